package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;

/**
 * The customer service phone of the config's contacts, and a call to it.
 */
public final class ContactUtils {

    public static String getServicePhone() {
        ProviderConfig.Contact tel = SdkProvider.getInstance().getConfig2().contacts.tel;
        return tel == null ? "" : tel.value;
    }

    /**
     * Opens the dialer with the service phone filled in; the user places the call.
     */
    public static void callService(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getServicePhone())));
    }

    private ContactUtils() {
    }
}
