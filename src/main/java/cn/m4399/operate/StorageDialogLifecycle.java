/*
 * Tracks the activity behind a StorageDialog: each time that activity resumes, it rechecks free
 * space at the dialog's path and dismisses the dialog once the space is enough. It unregisters
 * itself at that point, or when that activity is destroyed.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.component.ActivityLifecycle;

class StorageDialogLifecycle extends ActivityLifecycle {
    final StorageDialog dialog;

    StorageDialogLifecycle(StorageDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        super.onActivityDestroyed(activity);

        if (dialog.activity == activity) {
            dialog.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        super.onActivityResumed(activity);

        // Callbacks arrive for every activity in the application, so other activities are ignored.
        if (dialog.activity != activity) {
            return;
        }

        // If there is enough space, dismiss the dialog.
        if (dialog.checker.hasEnoughSpace(dialog.path)) {
            dialog.dismiss();
            dialog.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
