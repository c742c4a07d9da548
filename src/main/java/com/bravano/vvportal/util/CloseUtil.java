/*
 * Static helper for closing streams in finally blocks, so that a failing close is only logged and
 * does not replace the exception that is already propagating.
 */
package com.bravano.vvportal.util;

import java.io.Closeable;
import java.io.IOException;

import com.bravano.vvportal.logs.LogTool;

public class CloseUtil {

    private CloseUtil() {
    }

    /**
     * 关闭流，忽略null，关闭异常只记录日志
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogTool.error(e);
        }
    }
}
