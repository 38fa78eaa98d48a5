/*
 * Downloads one file on a background thread into the sound file that AppHelper maps to the URL's
 * last path segment. It reads in 1 KB chunks, publishes a percent after each chunk and writes the
 * chunk out. Any exception deletes the target file, both streams are closed either way, and the
 * task returns null.
 */
package com.apps.just4laughs.utils;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadSoundFile extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... stringUrl) {
        InputStream input = null;
        OutputStream output = null;
        File file = null;
        try {
            int count;
            // Only the first argument is used; extra URLs are ignored.
            URL url = new URL(stringUrl[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            // The length comes from this first connection, while the bytes are read through a
            // second stream opened by url.openStream().
            int lenghtOfFile = connection.getContentLength();
            input = new BufferedInputStream(url.openStream());
            // Keeps the text after the last slash, so a path ending in "media/laugh.mp3" gives
            // "laugh.mp3".
            String filename = stringUrl[0].substring(stringUrl[0].lastIndexOf('/') + 1);
            file = AppHelper.getInstance().getSoundFile(filename);
            output = new FileOutputStream(file);
            byte data[] = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // Percent of the reported length, e.g. 512 of 2048 bytes gives 25; a length of -1
                // gives negative values, and 0 throws ArithmeticException, which deletes the file
                // in the catch.
                publishProgress((int) (100L * total / lenghtOfFile));
                output.write(data, 0, count);
            }
            output.flush();
        } catch (Exception ignored) {
            // A failed download leaves no partial file, so the next use fetches it again.
            if (file != null) {
                file.delete();
            }
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
    }
}
