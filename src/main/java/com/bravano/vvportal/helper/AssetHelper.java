/*
 * Copies one named asset into a file with the same name under a given directory, reading through
 * the application's AssetManager.
 */
package com.bravano.vvportal.helper;

import android.content.res.AssetManager;

import com.bravano.vvportal.VVPApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AssetHelper {
    public static void copyFileFromAssets(File dir, String file) throws IOException {
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        AssetManager am = VVPApplication.instance.getResources().getAssets();
        try {
            int c;
            bos = new BufferedOutputStream(new FileOutputStream(new File(dir, file)));
            bis = new BufferedInputStream(am.open(file));
            // This copies one byte per call, and the buffered streams keep each call from reaching
            // the file or asset directly.
            while ((c = bis.read()) != -1) {
                bos.write(c);
            }
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            // The exception is rethrown after logging so the caller still sees the failure, and
            // the finally block closes both streams either way.
            throw e;
        } finally {
            if (null != bos) {
                bos.close();
            }

            if (null != bis) {
                bis.close();
            }
        }
    }
}
