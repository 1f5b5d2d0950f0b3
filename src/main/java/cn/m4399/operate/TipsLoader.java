package cn.m4399.operate;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/**
 * Gives the one-time hint shown over the video editor.
 */
public class TipsLoader {
    public static class TipsData {
        public final String text;

        TipsData(String text) {
            this.text = text;
        }
    }

    public static void load(@NonNull AlListener<TipsData> listener) {
        TipsData data = new TipsData(Res.getString(Res.string("m4399_ope_video_edit_tips")));
        listener.onFinished(new AlResult<>(AlResult.OK, data));
    }
}
