/*
 * Turns clip callbacks into updates of a clip progress dialog: a fractional progress is scaled to
 * the dialog's maximum, and on finish the bar is filled, the dialog dismissed and the result
 * forwarded to the dialog's listener as OK or BAD. Failures show a toast unless the dialog was
 * cancelled, and successes report the clip duration.
 */
package cn.m4399.operate.video.edit.ui;

import androidx.annotation.Nullable;

import cn.m4399.operate.ClipCallback;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

class ClipProgressListener implements ClipCallback {
    final ClipProgressDialog clipDialog;

    ClipProgressListener(ClipProgressDialog clipDialog) {
        this.clipDialog = clipDialog;
    }

    @Override
    public void onStart() {
        clipDialog.setProgress(0);
    }

    @Override
    public void onProgress(float progress) {
        // Progress is a fraction scaled to the bar's maximum and truncated by the cast, e.g. 0.375
        // of 100 gives 37.
        clipDialog.setProgress((int)(clipDialog.getMax() * progress));
    }

    @Override
    public void onFinish(boolean result, @Nullable String error) {
        clipDialog.setProgress(clipDialog.getMax());
        clipDialog.dismiss();

        if (!clipDialog.cancelled && !result) {
            ActivityExt.toast(Res.string("m4399_ope_video_clip_failed"));
        }
        if (result) {
            clipDialog.fragment.reportDuration(clipDialog.params.durationMs);
        }

        clipDialog.listener.onFinished(result ? AlResult.OK : AlResult.BAD);
    }
}
