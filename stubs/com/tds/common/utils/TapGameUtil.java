// Stand-in for the TapTap SDK's game utility (com.tds.common.utils.TapGameUtil): opens the game's
// review page in whatever handles the link.
package com.tds.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class TapGameUtil {
    private TapGameUtil() {
    }

    public static void openReviewInTapTap(Activity activity, String appId) {
        Uri uri = Uri.parse("taptap://taptap.com/app?app_id=" + appId + "&tab_name=review");
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Log.e("TapGameUtil", "no app for " + uri);
        }
    }
}
