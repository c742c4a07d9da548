/*
 * Static logging helper: i writes to Android's log under a fixed tag, error prints a stack trace,
 * and sta does nothing. The log file path is fixed once when the class loads, so it keeps that
 * day's name for the rest of the process. writeLogFile appends timestamped lines to that file and
 * clearLogFile deletes it, both as tasks on the application's executor service rather than on the
 * caller's thread.
 */
package com.bravano.vvportal.logs;

import android.util.Log;

import com.bravano.vvportal.VVPApplication;
import com.bravano.vvportal.util.FileTool;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogTool {
    public static File file;

    static {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String fileName = sdf.format(new Date(System.currentTimeMillis()));
        // Name has the form yyyy-MM-dd-log.txt inside the directory from FileTool.getAppFile().
        file = new File(FileTool.getAppFile(), fileName + "-log.txt");
    }

    public static void i(String msg){
        Log.i("------",msg);
    }

    public static void sta(String msg) {
    }

    public static void error(Throwable e) {
        if (e != null) {
            e.printStackTrace();
        }
    }

    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static void writeLogFile(final String msg) {
        // The timestamp is taken on the calling thread, so it records when the message was logged,
        // not when the queued write runs.
        final String str = format.format(new Date(System.currentTimeMillis()));
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Opens in append mode and closes the writer after each line; I/O failures are
                // only printed.
                try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file, true))) {
                    bufferedWriter.write(str + " : " + msg + "\n");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void clearLogFile() {
        VVPApplication.instance.executorService.execute(new Runnable() {
            @Override
            public void run() {
                // The check and the delete both run on the executor, after any writes already
                // queued ahead of it.
                if (file.exists()) {
                    file.delete();
                }
            }
        });
    }
}
