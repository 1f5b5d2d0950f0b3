/*
 * Checks free space at a path against a byte threshold, 50,000,000 bytes by default. When space is
 * short, checkSpace reports BAD to the listener at once and posts a storage dialog to the main
 * thread; its button opens the system storage settings. The dialog keeps this checker and the path
 * so StorageDialogLifecycle can recheck them later.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;

public class StorageChecker {
    /**
     * Decimal megabyte, 10^6 bytes, so DEFAULT_REQUIRED_SPACE is 50,000,000 bytes.
     */
    public static final long ONE_MB = 1000000;
    public static final long DEFAULT_REQUIRED_SPACE = 50 * ONE_MB;// 50MB

    /**
     * Required bytes.
     */
    private final long requiredBytes;

    public StorageChecker() {
        this(DEFAULT_REQUIRED_SPACE);
    }

    public StorageChecker(long requiredBytes) {
        this.requiredBytes = requiredBytes;
    }

    private void showInsufficientSpaceDialog(@NonNull final Activity activity,
                                             @NonNull final String path) {
        final AbsDialog.Builder builder = new AbsDialog.Builder()
                .width(Res.dimen("m4399_dialog_width_medium"))
                .layout(Res.layout("m4399_ope_insufficient_storage_space_dialog"))
                .cancelable(false)
                .positiveButton(
                        Res.string("m4399_ope_video_clean_space"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Jump to the Android phone space management interface
                                final Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
                                // The button leaves the dialog open; StorageDialogLifecycle
                                // dismisses it when the activity resumes with enough space.
                                ActivityExt.start(activity, intent);
                            }
                        });

        final StorageDialog dialog = new StorageDialog(this, activity, builder, activity, path);
        dialog.show();
    }

    public void checkSpace(@NonNull final Activity activity,
                           @NonNull final String path,
                           @NonNull final AlListener<Void> listener) {
        AlResult<Void> result;
        if (hasEnoughSpace(path)) {
            result = AlResult.OK;
        } else {
            // Posted to the main looper so checkSpace can be called from any thread; the listener
            // below gets BAD before the dialog appears.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showInsufficientSpaceDialog(activity, path);
                }
            });
            result = AlResult.BAD;

        }
        // The listener is called on the caller's thread in both cases.
        listener.onFinished(result);
    }

    public boolean hasEnoughSpace(@NonNull String path) {
        try {
            final StatFs statFs = new StatFs(path);
            // Free bytes are block size times available blocks, e.g. 4096 × 10000 = 40,960,000,
            // which is under 50,000,000, so the default checker answers false.
            long remain = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            // If less than the specified size, it will return false.
            if (remain < requiredBytes) {
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return true;
        }
        return true;
    }
}
