package cn.m4399.operate.video.edit.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.m4399.operate.VideoEditorTest;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoEditFragmentTest {
    private File dir;
    private AbsActivity activity;
    private Activity host;

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
        ShadowStatFs.registerStats(dir, 1000000, 1000000, 1000000);
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Opens a made video in the editor, with its first second trimmed off. */
    private VideoEditFragment openTrimmed(int seconds, String size) {
        String src = VideoEditorTest.makeVideo(dir, seconds, size);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
        // As VideoPlayLauncher.launch opens a record.
        host = Robolectric.buildActivity(Activity.class).setup().get();
        AbsActivity.Launcher(host, AbsActivity.class).fragment(VideoEditFragment.class)
                .arg(VideoEditFragment.INPUT_KEY, src)
                .arg(VideoEditFragment.OUTPUT_KEY, new File(dir, "clip.mp4").getPath()).start();
        Intent intent = shadowOf(host).getNextStartedActivity();
        activity = Robolectric.buildActivity(AbsActivity.class, intent).setup().get();
        idle(500);
        VideoEditFragment page = (VideoEditFragment) activity.getSupportFragmentManager()
                .findFragmentById(Res.id("m4399_ope_fragment_container"));
        SurfaceView surface = page.getView().findViewById(Res.id("m4399_ope_id_sv_video"));
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle(500);

        VideoEditSeekBarView bar = page.getView().findViewById(Res.id("m4399_ope_id_sb_seek_bar"));
        float oneSecond = (float) bar.getWidth() / seconds;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 10, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, oneSecond, 10, 0));
        assertEquals(1000, bar.getStart(), 50);
        assertTrue(bar.isStartChanged());
        return page;
    }

    private ClipProgressDialog publish(VideoEditFragment page) {
        page.getView().findViewById(Res.id("m4399_ope_id_btn_publish")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClipProgressDialog);
        return (ClipProgressDialog) dialog;
    }

    @Test
    public void publishClipsTheRangeWithRisingProgressAndSharesIt() throws Exception {
        VideoEditFragment page = openTrimmed(4, "160x120");
        ClipProgressDialog dialog = publish(page);
        int last = 0;
        for (int i = 0; i < 3000 && dialog.isShowing(); i++) {
            idle(33);
            assertTrue(dialog.getProgress() >= last);
            last = dialog.getProgress();
            Thread.sleep(5);
        }
        assertFalse(dialog.isShowing());
        assertEquals(100, dialog.getProgress());

        String output = page.getArguments().getString(VideoEditFragment.OUTPUT_KEY);
        assertEquals(3.0, VideoEditorTest.durationOf(dir, output), 0.2);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        idle(500);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backSavesTheTrimmedClipAmongTheDrafts() throws Exception {
        VideoEditFragment page = openTrimmed(4, "160x120");
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ClipProgressDialog);
        for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
            idle(33);
            Thread.sleep(5);
        }
        VideoRecord[] drafts = RecordManager.getInstance().storage.getDrafts();
        assertEquals(1, drafts.length);
        assertEquals(page.getArguments().getString(VideoEditFragment.OUTPUT_KEY), drafts[0].getPath());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelStopsTheClipAndClosesTheDialog() throws Exception {
        VideoEditFragment page = openTrimmed(15, "320x240");
        ClipProgressDialog dialog = publish(page);
        while (dialog.getProgress() == 0) {
            idle(33);
            Thread.sleep(5);
        }
        dialog.findViewById(Res.id("m4399_ope_id_ib_close")).performClick();
        for (int i = 0; i < 3000 && dialog.isShowing(); i++) {
            idle(33);
            Thread.sleep(5);
        }
        assertFalse(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
