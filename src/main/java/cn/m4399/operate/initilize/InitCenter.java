package cn.m4399.operate.initilize;

import android.app.Activity;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.User;
import cn.m4399.operate.coupon.CouponCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

/**
 * Runs the SDK's init: the support layer's context, then {@link SdkProvider#init} (device ids,
 * notch, config from the server). The SDK counts as inited once that succeeded; it also keeps the
 * user last pushed by the account flow.
 */
public class InitCenter {
    private static boolean inited;
    private static User currentUser = new User();

    public static boolean isInited() {
        return inited;
    }

    public static void initGlobal(Activity activity, OperateConfig config) {
        init(activity, config, null);
    }

    public static void init(Activity activity, OperateConfig config, final AlListener<Void> listener) {
        OperateCenter.getInstance().setConfig(config);
        if (AlContext.appContext() == null) {
            AlContext.Options options = new AlContext.Options();
            options.appId = config.getGameKey();
            options.sdkVersion = SdkProvider.sdkVersion();
            options.buildType = config.isDebugEnabled() ? "debug" : "release";
            AlContext.init(activity, options, new CurrentUser(), SdkProvider.getInstance());
        }
        SdkProvider.getInstance().attachContext(activity);

        SdkProvider.getInstance().init(activity, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                inited = result.success();
                if (inited) {
                    // Follows the logins from now on, for the post-login coupon popups.
                    CouponCenter.getInstance();
                }
                if (listener != null) {
                    listener.onFinished(result);
                }
            }
        });
    }

    /**
     * Keeps the user the account flow ended with; an invalid one is kept as nobody.
     */
    public static void updateUser(boolean valid, User user) {
        currentUser = valid && user != null ? user : new User();
    }

    public static User currentUser() {
        return currentUser;
    }

    // The support layer's view of the logged-in user.
    private static class CurrentUser implements AlContext.UserContainer {
        @Override
        public String id() {
            return user().uid;
        }

        @Override
        public String name() {
            return user().name;
        }

        @Override
        public String state() {
            return user().state;
        }

        private UserModel user() {
            return SdkProvider.getInstance().getUserOrEmpty();
        }
    }
}
