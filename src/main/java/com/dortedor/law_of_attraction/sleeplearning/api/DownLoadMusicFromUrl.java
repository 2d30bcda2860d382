/*
 * Downloads one file over HTTP on a worker thread and reports the outcome to a
 * DownLoadCompleteListener. onPreExecute shows a progress dialog on the main thread,
 * doInBackground fetches and writes the file, and onPostExecute dismisses that dialog and calls
 * onDownloadComplete on success or onError otherwise. The dialog field is shared between the first
 * and last step, so the task must be started through execute, which runs all three in that order.
 */
package com.dortedor.law_of_attraction.sleeplearning.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dortedor.law_of_attraction.sleeplearning.R;
import com.dortedor.law_of_attraction.sleeplearning.listener.DownLoadCompleteListener;
import com.dortedor.law_of_attraction.sleeplearning.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Saves the bytes at url as dir + fileName, with a progress dialog shown meanwhile, then tells the
 * listener whether it worked.
 */
public class DownLoadMusicFromUrl extends AsyncTask<Void, Void, Boolean> {
    private final Context context;
    private final String url;
    private final String dir;
    private final String fileName;
    private final DownLoadCompleteListener listener;
    private ProgressDialog dialog;

    public DownLoadMusicFromUrl(Context context, String url, String dir, String fileName,
                                DownLoadCompleteListener listener) {
        this.context = context;
        this.url = url;
        this.dir = dir;
        this.fileName = fileName;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        dialog = ProgressDialog.show(context, null, context.getString(R.string.downloading));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Any status other than 200, such as 404 for a missing file, returns before the output
            // file is created, so nothing is written to disk.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Utils.Log("Download failed: " + connection.getResponseCode() + " " + url);
                return false;
            }
            new File(dir).mkdirs();
            InputStream in = connection.getInputStream();
            // dir and fileName are joined without a separator, so dir must end with one, as
            // Constatnts.DIR does.
            OutputStream out = new FileOutputStream(dir + fileName);
            byte[] buffer = new byte[8192];
            // Copies in chunks of up to 8192 bytes until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
            return true;
        } catch (IOException e) {
            Utils.Log("Download failed: " + e);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean saved) {
        dialog.dismiss();
        if (saved) {
            listener.onDownloadComplete();
        } else {
            listener.onError();
        }
    }
}
