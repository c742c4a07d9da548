/*
 * Mutable holder for per-file byte counts and the current page; setVarDef zeroes all four fields
 * for reuse.
 */
package com.bravano.vvportal.download.thread;

/**
 * 用于记录当前文件的下载数据变量
 * 包括当前文件的总字节数，文件需要下载的字节数，当前已下载的字节数，当前页码
 */
public class ServerDownloadVar {
    //当前文件需要下载的字节数
    public long needBytes;
    //当前文件的字节数
    public long totalBytes;
    //已下载的字节数
    public int downloadBytes;
    //当前页码
    public int curPage;

    public void setVarDef() {
        needBytes = 0;
        totalBytes = 0;
        downloadBytes = 0;
        curPage = 0;
    }
}
