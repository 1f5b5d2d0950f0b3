package cn.m4399.operate.video.edit.ui;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;

import cn.m4399.operate.FfmpegTask;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

/**
 * Runs one clip while showing its progress. The close button cancels it; the dialog closes and
 * answers when the clip ends, through ClipProgressListener.
 */
class ClipProgressDialog extends ProgressBarDialog {
    final VideoEditFragment fragment;
    final VideoEditFragment.ClipParams params;
    final AlListener<Void> listener;
    volatile boolean cancelled;
    private FfmpegTask task;

    ClipProgressDialog(@NonNull final VideoEditFragment fragment, @NonNull Activity activity,
                       @NonNull AbsDialog.Builder builder, @NonNull final VideoEditFragment.ClipParams params,
                       @NonNull final AlListener<Void> listener) {
        super(activity, builder);
        this.fragment = fragment;
        this.params = params;
        // A finished clip is remembered, so the same range is not clipped again.
        this.listener = new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                if (result.success()) {
                    fragment.clipParams = params;
                }
                listener.onFinished(result);
            }
        };
    }

    @Override
    protected void initView() {
        super.initView();
        setViewClickListener(Res.id("m4399_ope_id_ib_close"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelClip();
            }
        });
        task = fragment.editor.clip(params.path, params.startMs, params.durationMs,
                params.outputPath, new ClipProgressListener(this));
    }

    void cancelClip() {
        if (task == null || cancelled) {
            return;
        }
        cancelled = true;
        task.cancel();
        task.cancelTask();
    }
}
