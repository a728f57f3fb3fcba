/*
 * Runs on an AsyncTask background thread: the first path argument names a local file, which is
 * streamed as an HTTP PUT to a new address under images/ of the storage address. doInBackground
 * turns a 2xx reply into that address, and any other reply or exception into null. onPostExecute
 * maps the two outcomes onto the listener.
 */
package uk.co.calreno.hackmeter.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import uk.co.calreno.hackmeter.Const;

/**
 * Uploads a picture to the image storage (the storage address setting) and gives back the
 * address it is served from; the listener is called on the main thread.
 */
public class S3Uploader extends AsyncTask<String, Void, String> {

    public interface S3UploaderListener {
        void onUploadComplete(String url);

        void onUploadFail();
    }

    private final S3UploaderListener listener;

    public S3Uploader(Context context, S3UploaderListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... paths) {
        try {
            File file = new File(paths[0]);
            // The random UUID prefix keeps apart uploads of files with the same name, giving
            // storage + images/<uuid>_photo.jpg.
            String url = Const.getStorageUrl() + "images/" + UUID.randomUUID() + "_" + file.getName();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "image/jpeg");
            // Fixed-length streaming sends the file length as Content-Length and writes the body
            // without buffering it all in memory first.
            connection.setFixedLengthStreamingMode(file.length());
            OutputStream out = connection.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            out.close();
            // getResponseCode blocks until the server answers the finished body.
            int code = connection.getResponseCode();
            connection.disconnect();
            // Integer division keeps only the hundreds digit, so 200 and 204 succeed while 301 or
            // 403 give null and reach onUploadFail.
            return code / 100 == 2 ? url : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String url) {
        if (url != null) {
            listener.onUploadComplete(url);
        } else {
            listener.onUploadFail();
        }
    }
}
