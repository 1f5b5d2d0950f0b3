/*
 * Manages downloading and installing the game-box app. init parses the server's download info into
 * a static DialogStrings that the open calls depend on, and resolveDownloadUrl may later swap its
 * URL for a redirect target. Each open call looks up a download projection for that URL and tags
 * it with the game-box package name. It then shows a toast, starts an install, or shows a
 * DownloadDialog. download and cancelDownload share one static TaskDownload, and the projection
 * status follows it: 2 while running, 8 when done, 16 when failed.
 */
package cn.m4399.operate;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.download.TaskDownload;
import cn.m4399.operate.support.download.UrlProjection;
import cn.m4399.operate.support.download.WebkitDownloader;
import cn.m4399.operate.support.network.Method;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkFileIO;

import java.io.File;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GameBoxManager {
    /**
     * Static and shared by every instance. It stays null until init receives a non-null JSON
     * object, and each open overload returns early while it is null.
     */
    private static DialogStrings info;
    public static DialogInterface.OnDismissListener dismissListener;
    /**
     * The one download in flight. download refuses to start another while this task is RUNNING,
     * and cancelDownload clears it.
     */
    static TaskDownload downloadTask;

    private void startOrInstall(
            final Activity context, UrlProjection projection, final String title,
            final boolean close, final String source) {
        // The title is written into the shared static info, so the last caller's title is the one
        // later returned by getInfo().
        info.dialog.title = title;

        new WebkitDownloader() {
            @Override
            protected void onResolved(final UrlProjection projection) {
                // 2: downloading, 8: download complete
                final int status = WebkitDownloader.getProjection(projection.url()).status(close);
                String text;
                if (status == 2) {
                    text = "m4399_download_toast_running";
                } else if (status == 8 && new File(projection.filepath()).exists()) {
                    // When App.install returns false, the user is told to open the file instead of
                    // seeing the success toast.
                    text = App.install(projection.filepath()) ?
                            "m4399_download_toast_success" : "m4399_download_toast_open_file";
                } else {
                    // Any other status, such as failed (16) or complete with the file gone, shows
                    // a DownloadDialog and returns before the toast line.
                    AbsDialog dialog = new DownloadDialog(context, projection, close, source);
                    dialog.show();
                    return;
                }
                ActivityExt.toast(Res.string(text));
            }
        }.startDownload(projection.url());
    }

    private void startDownloadDialog(
            final Activity context, UrlProjection projection, final String title,
            final boolean close, final String source, final AlListener<Void> listener,
            final DialogInterface.OnDismissListener callback) {
        info.dialog.title = title;

        new WebkitDownloader() {
            @Override
            protected void onResolved(final UrlProjection projection) {
                // Unlike startOrInstall, this path always shows the dialog whatever the projection
                // status, and hands it the caller's download listener and dismiss callback.
                new DownloadDialog(
                        context, projection, close, source, listener, callback).show();

                // Building the JSON and reporting are wrapped so that any failure is only logged
                // and cannot affect the dialog already shown.
                try {
                    final String state = Res.getString(
                            Res.string("m4399_ope_report_gbd_dialog_download_did_not"));

                    Stats.report(261,
                            new JSONObject().put("source", source)
                                    .put("function_state", state)
                                    .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        }.startDownload(projection.url());
    }

    /**
     * Singleton download method
     */
    public static void download(final UrlProjection projection, final UpgradeProgress<Void> progressImpl) {
        final String filepath = projection.filepath();

        // A second call while a task is RUNNING returns silently, so its progressImpl receives no
        // callbacks at all.
        if (downloadTask != null && downloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        downloadTask = new TaskDownload(new AlProgress<Void>() {
            @Override
            public void onStart() {
                progressImpl.onStart();
            }

            @Override
            public void onProgress(long... progress) {
                progressImpl.onProgress(progress);
            }

            @Override
            public void onFinished(AlResult<Void> result) {
                // The code, message and data are forwarded before the status update. Codes other
                // than 0 and -1 leave the projection status as it was.
                final int code = result.code();
                progressImpl.onFinished(code, result.message(), result.data());

                // For successfully or failed.
                if (code == 0 || code == -1) {
                    // Mark the download as complete, or as failed so the next open offers it again.
                    projection.setStatus(code == 0 ? 8 : 16);
                }
            }
        });

        // The target file must already exist or be creatable. If not, the caller gets code 3 with
        // the IO error text and no task is executed.
        if (SdkFileIO.touchIfNeed(filepath)) {
            SdkFileIO.chmod(filepath);
            // The thread-pool executor lets this download run alongside other AsyncTasks, such as
            // RedirectResolver, instead of queueing behind them on the serial default executor.
            downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    projection.url(), filepath);

            // Add a new download by custom_dialog
            projection.addDownloadByCustom();
            // Update the status immediately.
            projection.setStatus(2);
        } else {
            progressImpl.onFinished(3,
                    Res.getString(Res.string("m4399_download_error_io")), null);
        }
    }

    /**
     * Cancel downloading.
     */
    public static void cancelDownload() {
        if (downloadTask != null) {
            // cancel(true) may interrupt the worker thread. Nulling the field lets the next
            // download call start a fresh task at once.
            downloadTask.cancel(true);
            downloadTask = null;
        }
    }

    public static DialogStrings getInfo() {
        return info;
    }

    /**
     * source is a string resource id; its text goes through ParamBuilder before use. Otherwise
     * this behaves like the String overload.
     */
    public void open(Activity context, String title, boolean close, int source) {
        if (info == null) return;

        String src = new ParamBuilder().append(Res.getString(source)).build();
        // The projection is looked up by the current download URL, so once RedirectResolver has
        // finished, its resolved address is the one used.
        final UrlProjection projection = WebkitDownloader.getProjection(info.downloadUrl);
        // Use pkg-name to check whether the game-box is installed
        projection.pkgName("com.m4399.gamecenter");

        startOrInstall(context, projection, title, close, src);
    }

    public void open(Activity context, String title, boolean close, String src) {
        if (info == null) {
            return;
        }

        final UrlProjection projection = WebkitDownloader.getProjection(info.downloadUrl);
        // Use pkg-name to check whether the game-box is installed
        projection.pkgName("com.m4399.gamecenter");

        startOrInstall(context, projection, title, close, src);
    }

    /**
     * Skips the status check of startOrInstall and goes straight to the download dialog, with
     * callbacks for download and dismissal.
     */
    public void open(
            Activity context, String title, boolean close, String src,
            AlListener<Void> downloadListener, DialogInterface.OnDismissListener listener) {
        if (info == null) return;

        final UrlProjection projection = WebkitDownloader.getProjection(info.downloadUrl);
        // Use pkg-name to check whether the game-box is installed
        projection.pkgName("com.m4399.gamecenter");

        startDownloadDialog(context, projection, title, close, src, downloadListener, listener);
    }

    /**
     * @param context caller
     * @param close   whether need to close game after downloading
     * @param source  string resource of the source
     */
    public void openByRes(Activity context, boolean close, int source) {
        // Precondition: init must already have parsed download info, because info.title is read
        // here before open performs its null check.
        String src = new ParamBuilder().append(Res.getString(source)).build();
        open(context, info.title, close, src);
    }

    public void init(JSONObject gameBoxDownloadInfo) {
        // A null argument leaves any earlier info in place instead of clearing it.
        if (gameBoxDownloadInfo != null) {
            (info = new DialogStrings()).parse(gameBoxDownloadInfo);
        }
    }

    public void resolveDownloadUrl() {
        // Only a non-empty URL of a parsed info is resolved.
        if (info != null && !TextUtils.isEmpty(info.downloadUrl)) {
            // Resolution runs off the main thread. Open calls made before it finishes still use
            // the unresolved URL.
            new RedirectResolver().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, info.downloadUrl);
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class RedirectResolver extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String url;
            HttpURLConnection connection = null;
            try {
                connection = Method.HEAD.openConnection(
                        Request.head().api(params[0]));
                // Redirects are not followed, so the Location header of the first response is
                // taken as the resolved address. With no Location, the original URL is kept.
                connection.setInstanceFollowRedirects(false);
                url = connection.getHeaderField("Location");
                url = TextUtils.isEmpty(url) ? params[0] : url;
                params[0] = url;
            } catch (final Exception e) {
                // Any failure returns an empty string, which onPostExecute treats as "keep the
                // current URL".
                url = "";
                ActionHandler.logger.e("get gamebox download url failed {0}", e.getMessage());
                e.printStackTrace();
            } finally {
                // Disconnecting in finally releases the connection whether or not the header was
                // read.
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return url;
        }

        @Override
        protected void onPostExecute(String result) {
            // Keep the current url when resolving failed.
            if (TextUtils.isEmpty(result)) {
                return;
            }
            if (!result.startsWith("http://") && !result.startsWith("https://")) {
                result = "https://" + result;
            }

            // This runs on the main thread and writes into the shared static info, so later open
            // calls download from the resolved address.
            info.downloadUrl = result;
        }
    }
}
