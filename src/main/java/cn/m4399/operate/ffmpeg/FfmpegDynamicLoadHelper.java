package cn.m4399.operate.ffmpeg;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * Makes the clip codec ready for an editor screen and lets it go when the screen ends. Both
 * answer on the main thread, after the caller's own setup has run.
 */
public class FfmpegDynamicLoadHelper {
    private final Handler handler = new Handler(Looper.getMainLooper());
    public FfmpegDynamicLoadHelper(@NonNull Activity activity) {
        // The codec needs no activity on this host.
    }

    /**
     * @param reload unused here: the codec is unpacked once per process
     */
    public void load(boolean reload, @NonNull final AlListener<Void> listener) {
        AlContext.executor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean loaded = Ffmpeg.load() != null;
                answer(listener, loaded ? AlResult.OK : AlResult.BAD);
            }
        });
    }

    public void release(@NonNull AlListener<Void> listener) {
        answer(listener, AlResult.OK);
    }

    private void answer(final AlListener<Void> listener, final AlResult<Void> result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinished(result);
            }
        });
    }
}
