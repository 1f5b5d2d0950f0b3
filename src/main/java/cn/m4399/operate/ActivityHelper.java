package cn.m4399.operate;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.SdkProvider;

/**
 * Activity chores of the SDK's pages and dialogs.
 */
public class ActivityHelper {

    // The dialog about to show belongs to this activity: the SDK's later dialogs use it too.
    public static void prepareForDialog(Activity activity) {
        SdkProvider.getInstance().attachContext(activity);
    }

    // Leaves the SDK page for the game below it.
    public static void backToGame(FragmentActivity activity) {
        activity.finish();
    }
}
