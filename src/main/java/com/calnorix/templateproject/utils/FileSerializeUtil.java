/*
 * Copies the bytes at a URL into a file named icon.png, in a folder named after the package on
 * external storage. The copy runs on a new thread so the network read never blocks the caller. The
 * method returns at once and reports no result, since a failure is only printed.
 */
package com.calnorix.templateproject.utils;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class FileSerializeUtil {

    /**
     * Downloads the share icon, in the background, to <external storage>/<package>/icon.png.
     */
    public static void loadIconFileToSDCard(final String url, final String packageName, AssetManager assets) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(Environment.getExternalStorageDirectory(), packageName);
                    dir.mkdirs();
                    InputStream in = new URL(url).openStream();
                    OutputStream out = new FileOutputStream(new File(dir, "icon.png"));
                    byte[] buffer = new byte[4096];
                    int n;
                    // read returns -1 at the end of the stream, so the loop stops on any count
                    // that is not above zero.
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                    out.close();
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
