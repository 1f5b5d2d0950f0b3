package cn.m4399.operate;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.api.OpeDataListener;

/**
 * Opens the callee's profile page, where the player can follow them, in the browser.
 */
class FriendshipPageOpener {
    void open(Activity activity, String callee, OpeDataListener<Void> listener) {
        Uri page = Uri.parse(FriendshipFetcher.API + "friendship-page.html?callee=" + Uri.encode(callee));
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
            listener.onFinished(0, "success", null);
        } catch (ActivityNotFoundException e) {
            listener.onFinished(3, e.getMessage(), null);
        }
    }
}
