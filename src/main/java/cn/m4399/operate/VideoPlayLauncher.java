package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.video.edit.ui.VideoEditFragment;
import cn.m4399.operate.video.record.storage.VideoRecord;
import cn.m4399.operate.video.record.videolist.MyVideoFragment;

import java.util.List;

/**
 * Opens the video screens: the list of the device's records, and a record in the editor, where it
 * plays and can be clipped and published.
 */
public class VideoPlayLauncher {

    public static void openMyVideos(@NonNull Activity activity) {
        AbsActivity.Launcher(activity, AbsActivity.class).fragment(MyVideoFragment.class).start();
    }

    /**
     * Plays the record of the playlist with the id; a clip of it is written beside it.
     */
    public static void launch(@NonNull Activity activity, @NonNull String recordId,
                              @NonNull List<VideoRecord> playlist) {
        for (VideoRecord record : playlist) {
            if (record.getId().equals(recordId)) {
                String input = record.getPath();
                String output = input.replaceFirst("(\\.[^./]*)?$", "_clip.mp4");
                AbsActivity.Launcher(activity, AbsActivity.class).fragment(VideoEditFragment.class)
                        .arg(VideoEditFragment.INPUT_KEY, input)
                        .arg(VideoEditFragment.OUTPUT_KEY, output)
                        .start();
                return;
            }
        }
    }
}
