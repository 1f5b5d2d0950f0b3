package cn.m4399.operate.account;

import cn.m4399.operate.LoginInfo;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlResult;

/**
 * Reads the anti-addiction answer for a login: 100 and 200 pass, 201 to 203 are shown by the
 * anti-addiction popups themselves, a failure ends the login with its message.
 */
public class AccountUtils {
    public static boolean isFailed(AlResult<LoginInfo> r) {
        return !r.success();
    }

    public static boolean shouldToast(AlResult<LoginInfo> r) {
        return isFailed(r);
    }

    public static boolean isPassed(AlResult<LoginInfo> r) {
        return r.success() && (r.code() == 100 || r.code() == 200);
    }

    public static boolean isHandled(AlResult<LoginInfo> r) {
        return r.success() && r.code() >= 201 && r.code() <= 203;
    }

    // Real-name verification comes before binding a phone.
    public static boolean skipBindPhone(AlResult<LoginInfo> r) {
        return r.data() != null && r.data().verify != null;
    }

    public static boolean needsLogout(AlResult<LoginInfo> r) {
        return r.data() != null && r.data().logout != null;
    }

    public static void clearAccount() {
        AccountLogout.clearAccount(SdkProvider.getInstance().getUserOrEmpty(), true);
    }

    public static void onAntiDisabled() {
        AccountCenter.logger.w("Anti-addiction is off, the login goes on unchecked");
    }
}
