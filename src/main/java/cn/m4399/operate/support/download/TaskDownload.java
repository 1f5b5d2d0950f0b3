package cn.m4399.operate.support.download;

import android.os.AsyncTask;

import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.NetworkContext;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkIO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a url into a file; executed with (url, path). The listener hears the start, the
 * progress (bytes done, bytes in all) and the end: code 0 when the file is complete, -1 when the
 * download failed or was cancelled (the partial file is then deleted).
 */
public class TaskDownload extends AsyncTask<String, Long, AlResult<Void>> {
    private final AlProgress<Void> listener;
    private String path;

    public TaskDownload(AlProgress<Void> listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
    }

    @Override
    protected AlResult<Void> doInBackground(String... params) {
        path = params[1];
        HttpURLConnection connection = null;
        InputStream input = null;
        OutputStream output = null;
        try {
            connection = (HttpURLConnection) new URL(NetworkContext.recovery().lookup(params[0])).openConnection();
            connection.setConnectTimeout(Request.TIMEOUT_CONNECTION);
            connection.setReadTimeout(Request.TIMEOUT_READ_STREAM);
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new AlResult<>(-1, false, "HTTP " + status);
            }
            long total = connection.getContentLength();
            input = connection.getInputStream();
            output = new FileOutputStream(path);
            byte[] buffer = new byte[8192];
            long done = 0;
            int count;
            while ((count = input.read(buffer)) != -1) {
                if (isCancelled()) {
                    return null;
                }
                output.write(buffer, 0, count);
                done += count;
                publishProgress(done, total);
            }
            return new AlResult<>(0, true, "success");
        } catch (Exception e) {
            return new AlResult<>(-1, false, String.valueOf(e.getMessage()));
        } finally {
            SdkIO.close(input);
            SdkIO.close(output);
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        listener.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(AlResult<Void> result) {
        if (!result.success()) {
            new File(path).delete();
        }
        listener.onFinished(result);
    }

    @Override
    protected void onCancelled() {
        if (path != null) {
            new File(path).delete();
        }
        listener.onFinished(new AlResult<Void>(-1, false, "cancelled"));
    }
}
