package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.app.AbsDialog;

/**
 * Tells the user that storage is short. While it shows, StorageDialogLifecycle checks again each
 * time its activity comes back and closes it once there is room.
 */
class StorageDialog extends AbsDialog {
    final StorageChecker checker;
    final Activity activity;
    final String path;

    StorageDialog(@NonNull StorageChecker checker, @NonNull Activity owner,
                  @NonNull AbsDialog.Builder builder, @NonNull Activity activity,
                  @NonNull String path) {
        super(owner, builder);
        this.checker = checker;
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void show() {
        activity.getApplication().registerActivityLifecycleCallbacks(new StorageDialogLifecycle(this));
        super.show();
    }
}
