package cn.m4399.operate.coupon;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.xbus.Subscriber;
import cn.m4399.operate.support.xbus.XBus;
import cn.m4399.operate.support.xbus.XEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * Starts the coupon popups after each login, and pauses their chain while a page a coupon button
 * opened (user center, game box download prompt) is up, resuming it when that page closes.
 */
public class CouponCenter implements Observer, Subscriber {

    private static CouponCenter instance;
    private String loginState;
    private boolean paused;

    /**
     * Created once; it then follows the account and the coupon bus events.
     */
    public static synchronized CouponCenter getInstance() {
        if (instance == null) {
            instance = new CouponCenter();
            SdkProvider.getInstance().addObserver(instance);
            for (int type = CouponEvent.USER_CENTER_CANCEL; type <= CouponEvent.BOX_DOWNLOAD_OPEN; type++) {
                XBus.singleton().register(CouponEvent.tag(type), instance);
            }
        }
        return instance;
    }

    /**
     * The game runs its own mall: a coupon popup's "use" button hands the user over to it.
     */
    public void openMall(OpeResultListener listener) {
        CouponManager.getInstance().setResultListener(listener);
    }

    /**
     * A new valid login asks the server for the popups once; a logout stops them.
     */
    @Override
    public void update(Observable o, Object arg) {
        if (!(arg instanceof UserModel)) {
            return;
        }
        UserModel user = (UserModel) arg;
        if (!user.isValid()) {
            loginState = null;
            CouponManager.getInstance().setEnabled(false);
        } else if (!user.state.equals(loginState)) {
            loginState = user.state;
            CouponManager.getInstance().setEnabled(true);
            CouponManager.getInstance().requestPopup();
        }
    }

    @Override
    public void onEvent(XEvent event) {
        CouponManager manager = CouponManager.getInstance();
        int type = event.tag.offsetId;
        if (type == CouponEvent.USER_CENTER_OPEN || type == CouponEvent.BOX_DOWNLOAD_OPEN) {
            // Only a running popup chain is paused.
            if (manager.isCouponShowing() && manager.isEnabled()) {
                paused = true;
                manager.setEnabled(false);
            }
        } else if (paused) {
            paused = false;
            manager.setEnabled(true);
            // The chain may have ended meanwhile (the last popup opened the page).
            if (manager.isCouponShowing()) {
                AutoCoupon.resumeAuto();
            }
        }
    }
}
