package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;

/**
 * Moves between the SDK's screens and the game's.
 */
public class ActivityHelper {

    // The dialog about to show belongs to this activity: the SDK's later dialogs use it too.
    public static void prepareForDialog(Activity activity) {
        SdkProvider.getInstance().attachContext(activity);
    }

    // Brings the game's activity (the SDK's) back to the front, over the SDK's own screens.
    public static void backToGame(Activity from) {
        Activity game = SdkProvider.getInstance().getActivity();
        if (AlChecker.isActivityValid(game) && game != from) {
            from.startActivity(new Intent(from, game.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
        }
    }

    // Finishes every activity of the task, the game's too, to quit.
    public static void finishAll(Activity activity) {
        if (activity != null) {
            activity.finishAffinity();
        }
    }
}
