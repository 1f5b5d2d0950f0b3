package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

import java.io.File;

/**
 * Video file jobs of the editor: keeping a clip among the drafts, and handing a video to the
 * platform the user shares it on.
 */
public class FileUtils {
    public static final JULLogger logger = JUL.getLogger("Video");

    /**
     * Keeps the clip as a draft record, so the drafts list shows it.
     */
    public static void saveVideo(@NonNull String path) {
        RecordManager.getInstance().storage.add(path, VideoRecord.TYPE_DRAFT);
    }

    /**
     * Offers the video to the apps that can share it; OK once the chooser is open.
     */
    public static void publish(@NonNull Activity activity, @NonNull String path,
                               @NonNull AlListener<Void> listener) {
        File file = new File(path);
        if (!file.isFile()) {
            logger.e("publish: no video at {0}", path);
            listener.onFinished(AlResult.BAD);
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("video/*")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        boolean started = cn.m4399.operate.support.ActivityExt.start(activity,
                Intent.createChooser(send, null));
        listener.onFinished(started ? AlResult.OK : AlResult.BAD);
    }
}
