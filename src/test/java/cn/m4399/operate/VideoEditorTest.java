package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import cn.m4399.operate.ffmpeg.Ffmpeg;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkFileIO;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoEditorTest {
    private File dir;

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        dir = RuntimeEnvironment.getApplication().getFilesDir();
    }

    /** A test video of the given seconds, made by the same ffmpeg. */
    public static String makeVideo(File dir, int seconds, String size) {
        String path = new File(dir, "src" + seconds + ".mp4").getPath();
        int id = Ffmpeg.exec(new String[]{"-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=25",
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:v", "libopenh264", "-c:a", "aac", "-y", path}, null);
        assertEquals(0, Ffmpeg.waitFor(id));
        return path;
    }

    public static double durationOf(File dir, String path) {
        String log = new File(dir, "probe.log").getPath();
        new File(log).delete();
        Ffmpeg.waitFor(Ffmpeg.exec(new String[]{"-i", path}, log));
        Matcher m = Pattern.compile("Duration: (\\d+):(\\d+):([\\d.]+)").matcher(SdkFileIO.read(log));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60 + Double.parseDouble(m.group(3));
    }

    static class Recorder implements ClipCallback {
        final List<Float> progress = new ArrayList<>();
        Boolean success;

        public void onStart() {
        }

        public void onProgress(float percent) {
            progress.add(percent);
        }

        public void onFinish(boolean ok, String message) {
            success = ok;
        }
    }

    /** Runs the main looper on a fake clock, stepMs at a time, until the clip has answered. */
    static void await(Recorder recorder, long stepMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 60000;
        while (recorder.success == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            Thread.sleep(10);
        }
        assertNotNull("clip did not answer", recorder.success);
    }

    @Test
    public void clipWritesTheChosenRangeWithRisingProgress() throws Exception {
        String src = makeVideo(dir, 4, "160x120");
        String out = new File(dir, "clip.mp4").getPath();
        Recorder recorder = new Recorder();
        new VideoEditor().clip(src, 1000, 2000, out, recorder);
        await(recorder, 33);

        assertTrue(recorder.success);
        assertEquals(2.0, durationOf(dir, out), 0.2);
        assertFalse(recorder.progress.isEmpty());
        for (int i = 1; i < recorder.progress.size(); i++) {
            assertTrue(recorder.progress.get(i) >= recorder.progress.get(i - 1));
        }

        // fastClip copies the streams of the range.
        Recorder fast = new Recorder();
        new VideoEditor().fastClip(src, 0, 3000, new File(dir, "fast.mp4").getPath(), fast);
        await(fast, 33);
        assertTrue(fast.success);
        assertTrue(durationOf(dir, new File(dir, "fast.mp4").getPath()) < 3.6);
    }

    @Test
    public void cancelStopsTheClipAndAnswersIt() throws Exception {
        String src = makeVideo(dir, 15, "320x240");
        Recorder recorder = new Recorder();
        FfmpegTask task = new VideoEditor().clip(src, 0, 15000, new File(dir, "c.mp4").getPath(), recorder);
        long start = System.currentTimeMillis();
        while (recorder.progress.isEmpty()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            Thread.sleep(10);
        }
        Thread.sleep(300);
        task.cancel();
        task.cancelTask();
        await(recorder, 33);
        assertFalse(recorder.success);
        assertTrue(System.currentTimeMillis() - start < 20000);
    }

    /** Progress runs on the time the file should take at the learnt speed: size / speed ms. */
    @Test
    public void progressFollowsSizeOverSpeed() throws Exception {
        final List<long[]> ticks = new ArrayList<>();
        final boolean[] done = {false};
        final FfmpegTask task = new FfmpegTask(new String[]{"-re", "-f", "lavfi", "-i",
                "testsrc=duration=2:size=32x32:rate=10", "-f", "null", "-"}, new FfmpegTask.ProgressRange() {
            public float getMax() {
                return 10000f; // bytes
            }

            public float getMin() {
                return 1f; // bytes per ms
            }
        });
        final long start = SystemClock.elapsedRealtime();
        new Thread(new Runnable() {
            public void run() {
                task.run(new TaskListener<ClipResult>() {
                    public void onProgress(float p) {
                        ticks.add(new long[]{SystemClock.elapsedRealtime() - start, (long) (p * 1000)});
                    }

                    public void onError(Throwable e) {
                        done[0] = true;
                    }

                    public void onSuccess(ClipResult result) {
                        assertEquals(0, result.code);
                        done[0] = true;
                    }

                    public void onCancel() {
                        done[0] = true;
                    }
                });
            }
        }).start();
        while (!done[0]) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        assertTrue(ticks.size() > 10);
        for (long[] tick : ticks) {
            if (tick[0] < 9000) {
                assertEquals(tick[0] / 10.0, tick[1], 60);
            } else {
                assertTrue(tick[1] <= 990);
            }
        }
    }

    @Test
    public void commandKeepsCallOrder() {
        FfmpegCommand command = new FfmpegCommand().setInput("in.mp4").setStartTime(1500).setDuration(2000)
                .setVideoCodec("copy").setAudioCodec("copy").enableOverwrite();
        String[] args = command.addRawArg("out.mp4").toArray();
        assertArrayEquals(new String[]{"-i", "in.mp4", "-ss", "1500ms", "-t", "2000ms", "-vcodec", "copy",
                "-acodec", "copy", "-y", "out.mp4"}, args);
        command.setFrameRate(30f).setSize(640, 480).setThreads(1);
        assertEquals(12, args.length);
        command.clearArgs();
        assertArrayEquals(new String[]{"-r", "30.0"}, command.setFrameRate(30).toArray());
    }
}
