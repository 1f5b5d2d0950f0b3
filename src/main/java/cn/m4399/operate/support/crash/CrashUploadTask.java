/*
 * Uploads the crash reports left by CrashInterceptor. It is run with the crash directory and the
 * upload URL, lists the .crash files, and POSTs each one's raw bytes over its own connection.
 * Every file that gets HTTP 200 is published, and onProgressUpdate then deletes it on the main
 * thread. A file whose upload fails stays in the directory for a later run.
 */
package cn.m4399.operate.support.crash;

import android.os.AsyncTask;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.network.Request;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class CrashUploadTask extends AsyncTask<String, File, Void> {
    /**
     * Copy chunk of 16 × 1024 = 16384 bytes, so a file is streamed rather than read whole.
     */
    private static final int BUFFER_SIZE = 16 * 1024;

    // Upload exception message.
    private boolean uploadFile(String urlString, File file) {
        DataInputStream inStream = null;
        OutputStream outStream = null;
        HttpURLConnection connection = null;
        try {
            // Returns true only for a 200 response; any IOException, including a refused
            // connection, gives false.
            connection = openConnection(urlString);

            outStream = connection.getOutputStream();
            inStream = new DataInputStream(new FileInputStream(file));
            int bytesRead;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((bytesRead = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, bytesRead);
            }

            // Sends the request.
            connection.getInputStream();

            // Success means exactly 200. For error statuses getInputStream above throws
            // IOException, which ends in the catch with false.
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            AlContext.supportLog.v("Upload exception failed: {0}, {1}", urlString, e.getMessage());
            return false;
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.flush();
                    outStream.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException e) {
                AlContext.supportLog.e("Close stream failed: {0}, {1}", urlString, e.getMessage());
            }
        }
    }

    private File[] listCrashFiles(String parentPath) {
        File crashDir = new File(parentPath);
        // A missing directory gives an empty array. listFiles itself can still return null on an
        // I/O error, which doInBackground checks.
        if (!crashDir.exists()) {
            AlContext.supportLog.v("Parent of exception files not exists: {0}", parentPath);
            return new File[]{};
        }
        return crashDir.listFiles(
                new FileFilter() {
                    @Override
                    public boolean accept(File pathname) {
                        return pathname.getName().endsWith(CrashInterceptor.CRASH_SUFFIX);
                    }
                });
    }

    /**
     * Only configures the connection, which opens when uploadFile asks for the output stream.
     * setDoOutput(true) is what allows a request body.
     */
    private HttpURLConnection openConnection(String urlString) throws IOException {
        URL url = new URL(urlString);

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        // Set request header parameters
        connection.setConnectTimeout(Request.TIMEOUT_CONNECTION);
        connection.setReadTimeout(Request.TIMEOUT_READ_STREAM);
        connection.setRequestProperty("Charset", "UTF-8");
        connection.setUseCaches(false);
        connection.setDoOutput(true);

        // set request method POST
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", "text/html");
        connection.setRequestProperty("Cache-Control", "no-cache");

        return connection;
    }

    @Override
    protected Void doInBackground(String... params) {
        // params[0] is the crash directory and params[1] the upload URL, in the order init passes
        // them.
        File[] candidates = listCrashFiles(params[0]);
        if (candidates != null) {
            for (File file : candidates) {
                // Files are sent one after another; a failed file is skipped and the loop moves
                // on.
                if (uploadFile(params[1], file)) {
                    publishProgress(file);
                }
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(File... values) {
        // Each publishProgress carries one file, deleted here on the main thread after its upload
        // succeeded. A failed delete is only logged, so that file is sent again on a later run.
        boolean success = values[0].delete();
        AlContext.supportLog.v("Delete exception record file {0} {1}",
                values[0].getAbsoluteFile(), success ? "success" : "failed");
    }
}
