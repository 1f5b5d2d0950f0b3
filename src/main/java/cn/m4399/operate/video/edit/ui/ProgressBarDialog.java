/*
 * A progress dialog whose maximum and progress live in fields, so they can be set before the
 * layout exists. The bar is looked up in initView, which then pushes the stored values to it and
 * refreshes the percent label.
 */
package cn.m4399.operate.video.edit.ui;

import android.app.Activity;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;

import java.util.Locale;

public class ProgressBarDialog extends ActionDialog {
    private int max = 100;
    private int progress = 0;
    private ProgressBar progressBar;

    public ProgressBarDialog(@NonNull Activity context, AbsDialog.Builder params) {
        super(context, params);
    }

    /**
     * The bar is null until initView runs; the stored value is applied there instead.
     */
    private void applyMax() {
        if (progressBar == null) return;

        progressBar.setMax(max);
    }

    private void applyProgress() {
        if (progressBar == null) return;

        progressBar.setProgress(progress);
    }

    private void updateLabel() {
        // A maximum of 0 shows 100% rather than dividing by zero; otherwise the share is rounded,
        // e.g. progress 2 of max 3 gives round(66.67) = 67, shown as "67%".
        int progressPercent = max == 0 ? 100 : Math.round(100.0f * progress / max);
        setViewText(Res.id("m4399_ope_id_tv_progress"),
                String.format(Locale.CHINA, "%d", progressPercent) + "%");
    }

    public void setMax(int max) {
        this.max = max;
        applyMax();
        updateLabel();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        applyProgress();
        updateLabel();
    }

    @Override
    protected void initView() {
        progressBar = findViewById(Res.id("m4399_ope_id_pb_progress"));

        applyMax();
        applyProgress();
        updateLabel();
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }
}
