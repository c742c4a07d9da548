/*
 * Background thread that copies the content fetched from a URL into a file at the given path. The
 * URL content is opened before storage is checked. If external storage is not mounted, nothing is
 * written and a short toast is shown instead.
 */
package com.bravano.vvportal.epubx.download;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class DownLoadThread extends Thread {
	    private String downLoadUrl = null;
	    private String saveUrl = null;
	    private FileOutputStream out = null;
	    private File sdCardFile = null;
	    private InputStream in = null;
	    private Context context;
	    public DownLoadThread(String downLoadUrl, String saveUrl, Context context){
	        this.downLoadUrl = downLoadUrl;
	        this.saveUrl = saveUrl;
	        this.context = context;
	    }

	    @Override
	    public void run() {
	        try {
	            // getContent returns an Object, and the cast expects the URL's handler to yield a
	            // stream; anything else raises a ClassCastException that lands in the catch below.
	            URL url = new URL(downLoadUrl);
	            in = (InputStream) url.getContent();
	            // Only write when external storage is mounted
	            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
	                sdCardFile = new File(saveUrl);
	                out = new FileOutputStream(sdCardFile);
	                int i = 0;
	                byte[] bs = new byte[1024];
	                // Copies in 1 KB chunks and writes only the i bytes each read returned, so the
	                // last partial chunk adds no stale bytes.
	                while((i = in.read(bs)) != -1){
	                    out.write(bs,0,i);
	                }
	                if(out != null){
	                    out.close();
	                }
	                if(in != null){
	                    in.close();
	                }
	            }else {
	                // run() executes off the main thread, so the toast is posted to the main
	                // looper, which Toast needs.
	                new Handler(Looper.getMainLooper()).post(() ->
	                        Toast.makeText(context, "SD\u5361\u4e0d\u53ef\u7528\uff01", Toast.LENGTH_SHORT).show());
	            }
	        } catch (Exception e) {
	            // Any failure, from a malformed URL to a write error, is only printed; the code
	            // that started the thread gets no signal.
	            e.printStackTrace();
	        }
	    }
	}
