package cn.m4399.operate.main.upgrade;

import cn.m4399.operate.GameBoxManager;
import cn.m4399.operate.UpgradeInfo;
import cn.m4399.operate.UpgradeProgress;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.download.UrlProjection;
import cn.m4399.operate.support.download.WebkitDownloader;
import cn.m4399.operate.support.network.Request;

import java.io.File;
import java.util.Map;

/**
 * The game's own upgrade: asks the upgrade server whether a newer version than the running one
 * exists, then downloads its apk (one download at a time, shared with the game box download) and
 * opens the installer.
 */
public class UpgradeManager {
    private static final String CHECK_URL = "https://m.4399api.com/openapiv2/upgrade-check.html";

    /**
     * The progress gets 0 and the newer version, else the server's code (or the network
     * failure's) and its message; the info carries the same code and message.
     */
    public static void check(final UpgradeProgress<UpgradeInfo> progress) {
        progress.onStart();
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("versioncode", String.valueOf(App.versionCode()));
        params.put("versionname", App.versionName());
        Request.post().api(CHECK_URL).body(params).execute(GameUpgradeInfo.class, new AlListener<GameUpgradeInfo>() {
            @Override
            public void onFinished(AlResult<GameUpgradeInfo> result) {
                GameUpgradeInfo info = result.success() ? result.data() : new GameUpgradeInfo();
                int code = result.success() ? 0 : result.code();
                String message = result.success()
                        ? Res.getString(Res.string("m4399_ope_upd_new_version"), info.getVersionName())
                        : result.message();
                progress.onFinished(code, message, info.code(code).message(message));
            }
        });
    }

    // Downloads the new apk, then opens the installer.
    public static void upgrade(GameUpgradeInfo info, UpgradeProgress<Void> progress) {
        download(info, progress, true);
    }

    // Downloads the new apk only; a later upgrade installs it at once.
    public static void upgradeSilently(GameUpgradeInfo info, UpgradeProgress<Void> progress) {
        download(info, progress, false);
    }

    private static void download(GameUpgradeInfo info, final UpgradeProgress<Void> progress, final boolean install) {
        final UrlProjection projection = WebkitDownloader.getProjection(info.getDownloadUrl());
        if (projection.status(false) == 8 && new File(projection.filepath()).isFile()) {
            progress.onStart();
            finish(projection, progress, install, 0, Res.getString(Res.string("m4399_download_toast_success")));
            return;
        }
        GameBoxManager.download(projection, new UpgradeProgress<Void>() {
            @Override
            public void onStart() {
                progress.onStart();
            }

            @Override
            public void onProgress(long... values) {
                progress.onProgress(values);
            }

            @Override
            public void onFinished(int code, String message, Void data) {
                finish(projection, progress, install, code, message);
            }
        });
    }

    private static void finish(UrlProjection projection, UpgradeProgress<Void> progress, boolean install,
                               int code, String message) {
        if (code == 0 && install) {
            App.install(projection.filepath());
        }
        progress.onFinished(code, message, null);
    }
}
