package cn.m4399.operate.support.download;

import android.app.DownloadManager;
import android.os.AsyncTask;

import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlProgress;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.security.Sign;

import java.io.File;

/**
 * A download url and where its file goes, with the state of its download, valued as Android's
 * DownloadManager statuses: 2 running, 4 paused, 8 done, 16 failed; 0 when the app it holds is
 * already installed, -1 before any download.
 */
public class UrlProjection {
    private final String url;
    private final String filepath;
    private String pkgName;
    private volatile int status = -1;

    UrlProjection(String url) {
        this.url = url;
        this.filepath = AlContext.options().mainDir() + File.separator + "download"
                + File.separator + Sign.md5(url) + ".apk";
        if (new File(filepath).isFile()) {
            status = DownloadManager.STATUS_SUCCESSFUL;
        }
    }

    public String url() {
        return url;
    }

    public String filepath() {
        return filepath;
    }

    // The package the downloaded apk installs.
    public UrlProjection pkgName(String pkgName) {
        this.pkgName = pkgName;
        return this;
    }

    public int status() {
        return status(true);
    }

    // The download state; with checkInstalled, 0 when the package is installed and not downloading.
    public int status(boolean checkInstalled) {
        if (checkInstalled && status != DownloadManager.STATUS_RUNNING && pkgName != null && AlChecker.isAppInstalled(pkgName)) {
            return 0;
        }
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    // Registers a download the caller runs itself, so every lookup of the url sees its state.
    public void addDownloadByCustom() {
        WebkitDownloader.projections.put(url, this);
    }

    // Starts downloading the file unless it is already downloading.
    public void download() {
        if (status == DownloadManager.STATUS_RUNNING || !SdkFileIO.touchIfNeed(filepath)) {
            return;
        }
        status = DownloadManager.STATUS_RUNNING;
        addDownloadByCustom();
        new TaskDownload(new AlProgress<Void>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onProgress(long... values) {
            }

            @Override
            public void onFinished(AlResult<Void> result) {
                status = result.success() ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED;
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filepath);
    }
}
