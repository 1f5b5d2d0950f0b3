package cn.m4399.operate.video.edit.ui;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * Goes on to the clip once the storage check passes; a failed check answers the caller BAD.
 */
class StorageCheckListener implements AlListener<Void> {
    private final VideoEditFragment fragment;
    private final VideoEditFragment.ClipParams params;
    private final AlListener<Void> listener;

    StorageCheckListener(@NonNull VideoEditFragment fragment, @NonNull VideoEditFragment.ClipParams params,
                         @NonNull AlListener<Void> listener) {
        this.fragment = fragment;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onFinished(AlResult<Void> result) {
        if (result.success()) {
            fragment.showClipProgress(params, listener);
        } else {
            listener.onFinished(AlResult.BAD);
        }
    }
}
