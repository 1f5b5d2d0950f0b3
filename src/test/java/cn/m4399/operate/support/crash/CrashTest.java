package cn.m4399.operate.support.crash;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.support.AlContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.OperateServer;
import stubserver.operate.QuitApi;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    @Test
    public void crashIsWrittenAsKeyValueLinesAndUploadedOnTheNextStart() throws Exception {
        OperateServer.start();
        AlContext.Options options = new AlContext.Options();
        options.appId = "game";
        options.mainDirPath = tmp.getRoot().getPath();
        AlContext.init(RuntimeEnvironment.getApplication(), options, new AlContext.UserContainer() {
            public String id() { return "7"; }
            public String name() { return "ann"; }
            public String state() { return "s1"; }
        }, () -> "dev-1");
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The start's upload ends before the crash: on the pool it could list the record while
        // the game thread writes it, send part of it and delete it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CrashInterceptor.init();
        ShadowPausedAsyncTask.overrideExecutor(null);

        Thread game = new Thread(() -> {
            throw new IllegalStateException("boom");
        });
        game.start();
        game.join();
        File[] files = new File(tmp.getRoot(), "crash").listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d+\\.crash"));
        String text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
        Map<String, String> record = new HashMap<>();
        for (String line : text.split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) record.put(line.substring(0, eq), line.substring(eq + 1));
        }
        assertEquals("dev-1", record.get("device_id"));
        assertEquals("Android", record.get("device_plateform_type"));
        assertEquals("game", record.get("app_game_key"));
        assertEquals("s1", record.get("user_state"));
        assertEquals(files[0].getName(), record.get("error_time") + ".crash");
        assertEquals("java.lang.IllegalStateException: boom", record.get("error_msg"));

        // The next start sends the record to the server and drops the file once it is taken.
        CrashInterceptor.init();
        long end = System.currentTimeMillis() + 10000;
        while (files[0].exists() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(files[0].exists());
        assertTrue(QuitApi.CRASHES.contains(text));
    }
}
