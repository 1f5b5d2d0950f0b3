package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * Whether the signed-in account's state has been checked for this login, and whether that check
 * was skipped (anti-addiction policy off): a skipped check counts as passed.
 */
public class AccountStateChecker {
    private static boolean checked;
    private static boolean skipped;

    public static void check(boolean skip, AlListener<Boolean> listener) {
        skipped = skip;
        checked = true;
        listener.onFinished(new AlResult<>(AlResult.OK, skip));
    }

    public static boolean isChecked() {
        return checked;
    }

    public static boolean isSkipped() {
        return skipped;
    }
}
