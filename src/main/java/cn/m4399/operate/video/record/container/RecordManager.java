package cn.m4399.operate.video.record.container;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.video.record.storage.VideoStorage;

import java.io.File;

/**
 * Holds the device's video records (files/m4399_record) for the list and editor screens.
 */
public class RecordManager {
    private static RecordManager instance;

    public final VideoStorage storage;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;

    private RecordManager(@NonNull Context context) {
        this.context = context;
        this.storage = new VideoStorage(new File(context.getFilesDir(), "m4399_record"));
    }

    // Made anew when the app context changes, so the records follow the running app.
    public static synchronized RecordManager getInstance() {
        if (instance == null || instance.context != AlContext.appContext()) {
            instance = new RecordManager(AlContext.appContext());
        }
        return instance;
    }

    public void postDelayed(@NonNull Runnable task, long delayMs) {
        handler.postDelayed(task, delayMs);
    }
}
