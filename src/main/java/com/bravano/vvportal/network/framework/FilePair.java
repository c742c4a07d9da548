/*
 * Holds one file for a multipart upload: a file name plus its content, given either as bytes or as
 * a local File. Each constructor sets one content field and leaves the other null.
 */
package com.bravano.vvportal.network.framework;

import java.io.File;

/**
 * multipart 上传的一个文件：文件名 + 内容（字节或本地文件）
 */
public class FilePair {
    public final String mFileName;
    public final byte[] mBinaryData;
    public final File mFile;

    public FilePair(String fileName, byte[] binaryData) {
        this.mFileName = fileName;
        this.mBinaryData = binaryData;
        this.mFile = null;
    }

    public FilePair(String fileName, File file) {
        this.mFileName = fileName;
        this.mBinaryData = null;
        this.mFile = file;
    }
}
