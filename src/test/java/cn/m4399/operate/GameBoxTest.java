package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.main.comment.CommentHolder;
import cn.m4399.operate.main.share.SharePanel;
import cn.m4399.operate.main.upgrade.GameUpgradeInfo;
import cn.m4399.operate.main.upgrade.UpgradeManager;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.download.UrlProjection;
import cn.m4399.operate.support.download.WebkitDownloader;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class GameBoxTest {
    private static final String UPGRADE_APK = "https://m.4399api.com/gamebox/demo-game-1.1.0.apk";
    private Activity activity;
    private final List<Object[]> results = new ArrayList<>();
    private final OpeResultListener listener = new OpeResultListener() {
        @Override
        public void onResult(int code, String message) {
            results.add(new Object[]{code, message});
        }
    };

    @Before
    public void init() throws Exception {
        OperateServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK keeps the context of its first init; each test runs in a new application.
        if (AlContext.appContext() != null) {
            AlContext.init(activity, AlContext.options(), AlContext.user(), AlContext.properties());
        }
        final AlResult<?>[] done = new AlResult<?>[1];
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey("demo4399key").build(),
                new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> r) {
                        done[0] = r;
                    }
                });
        await(() -> done[0] != null && GameBoxManager.getInfo() != null
                && GameBoxManager.getInfo().downloadUrl.endsWith(".apk"));
        // Downloads are kept per url for the process: each test starts with none.
        for (String url : new String[]{GameBoxManager.getInfo().downloadUrl, UPGRADE_APK}) {
            WebkitDownloader.getProjection(url).setStatus(-1);
            new File(WebkitDownloader.getProjection(url).filepath()).delete();
        }
    }

    private static void await(Callable<Boolean> until) throws Exception {
        for (int i = 0; i < 200 && !until.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    private static void click(Dialog dialog, String id) {
        dialog.findViewById(Res.id(id)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextStarted() {
        return shadowOf((Application) AlContext.appContext()).getNextStartedActivity();
    }

    private static void installBox() {
        PackageInfo box = new PackageInfo();
        box.packageName = GameBoxLauncher.BOX_PACKAGE;
        box.versionName = "5.2.0";
        ShadowPackageManager pm = shadowOf(AlContext.appContext().getPackageManager());
        pm.installPackage(box);
        ComponentName main = new ComponentName(GameBoxLauncher.BOX_PACKAGE, "box.Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            pm.addIntentFilterForActivity(main, filter);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void installedBoxOpensOnTheForumPostWithTheServersForum() {
        installBox();
        new GameBoxLauncher().from(Res.string("m4399_ope_game_box_from_out"))
                .toForumPost(2, SdkProvider.getInstance().getConfig2().gameBox.forumId, "extra_main_api")
                .launch(activity);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameBoxLauncher.BOX_PACKAGE, intent.getPackage());
        assertEquals("forum_post", intent.getStringExtra("page"));
        assertEquals(1001, intent.getIntExtra("forum_id", 0));
        assertEquals(2001, intent.getIntExtra("game_id", 0));
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_from_out")), intent.getStringExtra("intent_external_trace"));
    }

    @Test
    public void facadeGatesTheForumTheDetailPageAndTheEntryOnTheConfig() {
        installBox();
        GameBoxEntry.getInstance().open(activity);
        assertEquals(GameBoxLauncher.BOX_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());

        // A game with no forum and no game id yet; the entry switched off.
        ProviderConfig.GameBox box = SdkProvider.getInstance().getConfig2().gameBox;
        box.hasForum = false;
        box.gameId = 0;
        box.entryEnabled = false;
        OperateFacade.openForumPage(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Res.getString(Res.string("m4399_ope_main_game_have_no_forum")), ShadowToast.getTextOfLatestToast());
        OperateFacade.openGameBoxSafe(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Res.getString(Res.string("m4399_ope_main_empty_no_inited")), ShadowToast.getTextOfLatestToast());
        GameBoxEntry.getInstance().open(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void missingBoxPromptsThenDownloadsTheResolvedApkAndTheNextOpenInstallsIt() throws Exception {
        new CommentHolder().show(activity);

        Dialog prompt = dialog();
        assertTrue(prompt instanceof DownloadDialog);
        assertEquals("Game box", text(prompt, "m4399_id_tv_title"));
        assertTrue(text(prompt, "m4399_ope_box_download_dialog_content").startsWith("Get gifts"));
        click(prompt, "m4399_id_tv_positive");
        assertFalse(prompt.isShowing());
        assertEquals(Res.getString(Res.string("m4399_download_toast_running")), ShadowToast.getTextOfLatestToast());
        final UrlProjection projection = WebkitDownloader.getProjection(GameBoxManager.getInfo().downloadUrl);
        await(() -> projection.status(false) == 8);
        assertEquals(64 * 1024, new File(projection.filepath()).length());

        // Asked again, the finished download goes to the installer.
        new CommentHolder().show(activity);
        Intent install = nextStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith(new File(projection.filepath()).getName()));
    }

    @Test
    public void upgradeCheckFindsTheServersVersionAndTheDownloadInstallsIt() throws Exception {
        final Object[][] found = new Object[1][];
        UpgradeManager.check(new Progress<UpgradeInfo>(found));
        await(() -> found[0] != null);
        assertEquals(0, found[0][0]);
        GameUpgradeInfo info = (GameUpgradeInfo) found[0][2];
        assertEquals("1.1.0", info.getVersionName());
        assertEquals(0, info.getCode());

        final Object[][] done = new Object[1][];
        UpgradeManager.upgrade(info, new Progress<Void>(done));
        await(() -> done[0] != null && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(0, done[0][0]);
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadIsNotMarkedDone() throws Exception {
        UrlProjection missing = WebkitDownloader.getProjection("https://m.4399api.com/gamebox/missing");
        final Object[][] done = new Object[1][];
        GameBoxManager.download(missing, new Progress<Void>(done));
        await(() -> done[0] != null);
        assertEquals(-1, done[0][0]);
        assertEquals(16, missing.status(false));
    }

    @Test
    public void versionCheckSendsToTheBoxOrAnswersItsCodes() throws Exception {
        SdkProvider.getInstance().getConfig2().upgrade.jumpBoxSwitch = false;
        VersionChecker.checkUpdate(activity, listener);
        assertEquals(5, results.get(0)[0]);

        SdkProvider.getInstance().getConfig2().upgrade.jumpBoxSwitch = true;
        VersionChecker.checkUpdate(activity, listener);
        await(() -> results.size() == 2);
        // The server has a newer version; the box is missing, so its download prompt shows.
        assertEquals(3, results.get(1)[0]);
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_not_installed")), results.get(1)[1]);
        assertTrue(dialog() instanceof DownloadDialog);

        // Offline, the failed check offers a retry; back online, the retry reaches the box.
        installBox();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("operate.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        VersionChecker.checkUpdate(activity, listener);
        await(() -> dialog() instanceof ConfirmDialog && dialog().isShowing());
        assertEquals(Res.getString(Res.string("m4399_ope_game_box_net_error_tip")), text(dialog(), "m4399_id_tv_message"));
        System.setProperty("operate.server", OperateServer.start());
        click(dialog(), "m4399_id_tv_positive");
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(GameBoxLauncher.BOX_PACKAGE, shadowOf(activity).getNextStartedActivity().getPackage());
        assertEquals(2, results.size());
    }

    private void request(String key) throws Exception {
        final int before = results.size();
        ActionHandler.requestAction(key, listener);
        await(() -> results.size() > before);
    }

    @Test
    public void serverActionsOfEachKindDoTheirThing() throws Exception {
        request("nothing");
        assertEquals(3, results.get(0)[0]);
        final Object[] label = new Object[1];
        SdkLabelLoader.load(new AlListener<org.json.JSONObject>() {
            @Override
            public void onFinished(AlResult<org.json.JSONObject> r) {
                label[0] = r.data().optString("url");
            }
        });
        await(() -> label[0] != null);
        assertEquals("https://m.4399api.com/gamebox/latest", label[0]);

        request("toast");
        assertEquals(0, results.get(1)[0]);
        assertEquals(37, ActionHandler.dispatchIntent("popup", null));
        ActionHandler.dispatchIntent("toast", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Double gold this weekend!", ShadowToast.getTextOfLatestToast());

        request("popup");
        ActionHandler.dispatchIntent("popup", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Notice", text(dialog(), "m4399_id_tv_title"));
        assertEquals("Servers restart at 02:00.", text(dialog(), "m4399_id_tv_message"));

        request("link");
        ActionHandler.dispatchIntent("link", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://m.api.example/news/1", shadowOf(activity).getNextStartedActivity().getDataString());

        // The box is missing: its fallback, the download of the box, resolves the link to the apk.
        request("open_box");
        ActionHandler.dispatchIntent("open_box", new Intent());
        await(() -> dialog() instanceof DownloadDialog);
        assertEquals("Install the game box to open it.", text(dialog(), "m4399_ope_box_download_dialog_content"));

        installBox();
        ActionHandler.dispatchIntent("open_box", new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent box = shadowOf(activity).getNextStartedActivity();
        assertEquals("gift", box.getStringExtra("page"));
        assertEquals("demo-client", box.getStringExtra("client_id"));
    }

    @Test
    public void weiboJumpNeedsTheAppThenOpensTheUser() {
        ActionHandler.jumpToWeibo(activity, "42", listener);
        assertEquals(3, results.get(0)[0]);

        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(AlContext.appContext().getPackageManager()).installPackage(weibo);
        ActionHandler.jumpToWeibo(activity, "42", listener);
        assertEquals(0, results.get(1)[0]);
        assertEquals("sinaweibo://userinfo?uid=42", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sharePanelOffersTheGameAndItsLink() {
        SharePanel.show(activity);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Demo Game"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://m.api.example/game/2001"));
    }

    private static class Progress<T> implements UpgradeProgress<T> {
        final Object[][] out;

        Progress(Object[][] out) {
            this.out = out;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long... progress) {
        }

        @Override
        public void onFinished(int code, String message, T data) {
            out[0] = new Object[]{code, message, data};
        }
    }
}
