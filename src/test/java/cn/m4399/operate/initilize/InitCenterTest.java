package cn.m4399.operate.initilize;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.component.NetworkErrorDialog;
import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ConfirmDialog;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.OperateServer;

@RunWith(RobolectricTestRunner.class)
public class InitCenterTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final AtomicReference<AlResult<Void>> result = new AtomicReference<>();

    private void init(String gameKey) {
        result.set(null);
        InitCenter.init(activity, new OperateConfig.Builder().setGameKey(gameKey).build(),
                new AlListener<Void>() {
                    @Override
                    public void onFinished(AlResult<Void> r) {
                        result.set(r);
                    }
                });
    }

    // Runs the main looper until init reports or an error dialog is up (the notch probe's window
    // is no ConfirmDialog).
    private void await(boolean dialog) throws InterruptedException {
        for (int i = 0; i < 200 && result.get() == null
                && !(dialog && ShadowDialog.getLatestDialog() instanceof ConfirmDialog
                && ShadowDialog.getLatestDialog().isShowing()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private void click(Dialog dialog, String id) {
        dialog.findViewById(Res.id(id)).performClick();
    }

    @Test
    public void initReadsConfigAndSwitchesFromTheServer() throws Exception {
        OperateServer.start();
        init("demo4399key");
        await(false);

        assertTrue(result.get().success());
        assertTrue(InitCenter.isInited());
        ProviderConfig config = SdkProvider.getInstance().getConfig2();
        assertEquals("Demo Game", config.game.name);
        assertEquals(2001, config.gameBox.gameId);
        assertEquals("demo-secret", config.heartbeat.secret);
        assertTrue(config.upgrade.jumpBoxSwitch);
        assertFalse(config.fastTask.isEnabled());
        assertEquals("Get activated", config.activation.buttonText);
        // The device registered with its install id.
        assertTrue(OperateServer.DEVICES.containsKey(SdkProvider.getInstance().deviceId()));
    }

    // Inits against a closed port: the init fails on the network and offers its dialog.
    private void initOnAClosedPort() throws Exception {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        OperateServer.start();
        System.setProperty("operate.server", "http://127.0.0.1:" + closedPort);
        init("demo4399key");
        await(true);
    }

    @Test
    public void networkFailureOffersRetryThatRecovers() throws Exception {
        initOnAClosedPort();

        assertNull(result.get());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NetworkErrorDialog);
        System.setProperty("operate.server", OperateServer.start());
        click(dialog, "m4399_id_tv_positive");
        await(false);

        assertFalse(dialog.isShowing());
        assertTrue(result.get().success());
        assertTrue(InitCenter.isInited());
    }

    @Test
    public void networkFailureQuitClosesTheDialogAndFails() throws Exception {
        initOnAClosedPort();
        Dialog dialog = ShadowDialog.getLatestDialog();
        click(dialog, "m4399_id_tv_negative");
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertFalse(result.get().success());
        System.setProperty("operate.server", OperateServer.start());
    }

    @Test
    public void refusedGameKeyShowsServerMessageAndFailsOnQuit() throws Exception {
        OperateServer.start();
        init("other-key");
        await(true);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertFalse(dialog instanceof NetworkErrorDialog);
        assertEquals("unknown game key", ((android.widget.TextView) dialog.findViewById(Res.id("m4399_id_tv_title"))).getText().toString());
        click(dialog, "m4399_id_tv_positive");

        assertFalse(result.get().success());
        assertEquals("unknown game key", result.get().message());
        assertFalse(InitCenter.isInited());
    }
}
