package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.dranodex.clsdk.utils.ToastUtil;

/**
 * Opens the channel's agreement pages in the phone's browser.
 */
public final class ExternalLinkOpener {
    public enum LinkType {
        USER_AGREEMENT("https://api.game-sdk.example/agreement/user.html"),
        PRIVACY_POLICY("https://api.game-sdk.example/agreement/privacy.html"),
        CHILD_INFO("https://api.game-sdk.example/agreement/child.html");

        final String url;

        LinkType(String url) {
            this.url = url;
        }
    }

    private ExternalLinkOpener() {
    }

    public static void open(Activity activity, LinkType type) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(type.url)));
        } catch (ActivityNotFoundException e) {
            ToastUtil.centerL(type.url, activity);
        }
    }
}
