/*
 * Keeps pay state tied to the signed-in user: it loads the pay config, watches SdkProvider for
 * user changes, and keeps an order history, an optional delivering monitor and the balance cache
 * in line with the current uid. A successful config load calls syncUser, which registers this
 * object as an observer and binds the current valid user; later user changes arrive through
 * update. checkPayConfig decides from the game key whether to keep the config and only switch user
 * history, or to drop the config.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.recharge.order.history.DeliveringMonitor;
import cn.m4399.operate.recharge.order.history.OrderHistory;
import cn.m4399.operate.recharge.status.PayStatusTracker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按当前用户管理支付配置与订单历史。
 */
class PayStateManager implements Observer {
    final PayConfigLoader payConfigLoader = new PayConfigLoader();
    final BalanceLoader balanceLoader = new BalanceLoader();
    /**
     * Taken from AppContext once, when this object is constructed.
     */
    final CouponManager couponManager = AppContext.getInstance().getCouponManager();
    final WalletLoader walletLoader = new WalletLoader();
    final CouponInfoLoader couponInfoLoader = new CouponInfoLoader();
    final PayStatusTracker payStatusTracker = new PayStatusTracker();
    /**
     * Null until a user is bound and again after sign-out; deliveringHistory exists only once a
     * delivering listener has been set.
     */
    OrderHistory orderHistory;
    DeliveringMonitor deliveringHistory;

    private String currentUid;
    private SingleGame.OnDeliveringGoodsListener deliveringGoodsListener;
    private String cachedPayConfig;

    public PayStateManager() {
    }

    /**
     * Used when the signed-in uid changes: a new history replaces the old one, and any running
     * monitor is stopped before its replacement starts, so at most one runs.
     */
    private void switchUserHistory(String uid) {
        this.currentUid = uid;
        this.orderHistory = new OrderHistory(uid, payConfigLoader.config.historyDays);

        if (null != deliveringGoodsListener) {
            if (deliveringHistory != null) {
                deliveringHistory.stop();
            }
            this.deliveringHistory = new DeliveringMonitor(
                    deliveringGoodsListener);
            deliveringHistory.start();
        }
        balanceLoader.resetCache();
    }

    private void syncUser() {
        // Observable.addObserver skips an observer already registered, so repeated successful
        // loads do not register this object twice.
        cachedPayConfig = SdkProvider.getInstance().getUid();
        SdkProvider.getInstance().addObserver(this);

        // 注意，这里是获取最新的用户信息，并更新相关数据
        UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        if (user.isValid()) {
            bindUser(user.uid);
        }
    }

    /**
     * Sign-out drops the uid and history and stops the monitor, so the next update with a uid goes
     * to bindUser.
     */
    private void clearUser() {
        currentUid = null;
        orderHistory = null;
        if (deliveringHistory != null) {
            deliveringHistory.stop();
            deliveringHistory = null;
        }
        balanceLoader.resetCache();
    }

    PayConfig getPayConfig() {
        return payConfigLoader.config;
    }

    void queryPayInfo(final Activity activity, final OpeResultListener listener) {
        // Sized for the three loads started below, each passing its result to collect.
        final ResultCollector multiHandler = new ResultCollector(3) {
            @Override
            public void onResult(int reason, String data) {
                listener.onResult(reason, data);
            }
        };

        balanceLoader.resetCache();
        balanceLoader.queryAmount(activity, new AlListener<Double>() {
            @Override
            public void onFinished(AlResult<Double> result) {
                multiHandler.collect(result);
            }
        });

        // Both coupon loads use the current order's original amount, so an order must exist before
        // this is called.
        couponInfoLoader.load(AppContext.getInstance().currentOrder().origin.money(), new AlListener<CouponInfo>() {
            @Override
            public void onFinished(AlResult<CouponInfo> result) {
                multiHandler.collect(result);
            }
        });

        couponManager.load(AppContext.getInstance().currentOrder().origin.money(), new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                multiHandler.collect(result);
            }
        });
    }

    void queryWallet(final OpeResultListener listener) {
        final ResultCollector multiHandler = new ResultCollector(1) {
            @Override
            public void onResult(int reason, String data) {
                listener.onResult(reason, data);
            }
        };

        walletLoader.query(new AlListener<WalletLoader.Wallet>() {
            @Override
            public void onFinished(AlResult<WalletLoader.Wallet> result) {
                multiHandler.collect(result);
            }
        });
    }

    /**
     * A user is bound here only when none is bound yet and the SDK user is valid; with a user
     * already bound, the monitor for this listener starts at the next bind or user switch.
     */
    void setDeliveringGoodsListener(@NonNull final SingleGame.OnDeliveringGoodsListener listener) {
        this.deliveringGoodsListener = listener;

        // 注意，这里是获取最新的用户信息，并更新相关数据
        UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        if (TextUtils.isEmpty(currentUid) && user.isValid()) {
            bindUser(user.uid);
        }
    }

    void loadPayConfig(final AlListener<PayConfig> listener) {
        payConfigLoader.load(new AlListener<PayConfig>() {
            @Override
            public void onFinished(AlResult<PayConfig> result) {
                // Users are synced before the caller hears back, so a valid user is already bound
                // when the listener runs; failures skip the sync but still reach the listener.
                if (result.success()) {
                    syncUser();
                }
                listener.onFinished(result);
            }
        });
    }

    void checkPayConfig(String cachedConfig, String uid) {
        // Starts as a different app, so a missing stored string or a JSON parse failure both lead
        // to dropping the config.
        boolean diffApp = true;
        try {
            if (null != cachedPayConfig) {
                JSONObject cachedJson = new JSONObject(cachedPayConfig);
                JSONObject incomeJson = new JSONObject(cachedConfig);
                diffApp = !TextUtils.equals(cachedJson.optString("GAME_KEY"),
                        incomeJson.optString("GAME_KEY"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same GAME_KEY: the config is kept and only a changed uid gets a fresh history.
        if (!diffApp) {
            // 还是之前的 APP，不用刷新支付配置
            if (!TextUtils.equals(uid, currentUid)) {
                AppContext.logger.v("CloudPay: create new user pay history");
                switchUserHistory(uid);
            }
            return;
        }
        // 清除之前的支付配置
        AppContext.logger.v("CloudPay: clear previous pay config");
        payConfigLoader.config = null;
    }

    void bindUser(String uid) {
        this.currentUid = uid;
        // Requires a loaded config, since historyDays is read from it.
        orderHistory = new OrderHistory(uid, payConfigLoader.config.historyDays);

        if (deliveringGoodsListener != null) {
            // One monitor at a time, as in switchUserHistory.
            if (deliveringHistory != null) {
                deliveringHistory.stop();
            }
            deliveringHistory = new DeliveringMonitor(deliveringGoodsListener);
            deliveringHistory.start();
        }
        balanceLoader.resetCache();
    }

    boolean hasPayConfig() {
        // Null and empty configs both count as not loaded.
        return null != payConfigLoader.config && !payConfigLoader.config.isEmpty();
    }

    /**
     * Same as loadPayConfig but with no caller to notify, so failures pass silently.
     */
    void refreshPayConfig() {
        payConfigLoader.load(new AlListener<PayConfig>() {
            @Override
            public void onFinished(AlResult<PayConfig> result) {
                if (result.success()) {
                    syncUser();
                }
            }
        });
    }

    @Override
    public void update(Observable o, Object arg) {
        // Notifications carrying anything other than a UserModel are ignored.
        if (!(arg instanceof UserModel)) {
            return;
        }

        UserModel user = (UserModel) arg;
        // Cases by prior state: no uid yet binds, an empty new uid clears, a different uid
        // switches, and the same uid changes nothing.
        if (null == currentUid) {
            // 之前没有登录过账号
            bindUser(user.uid);
        } else if (TextUtils.isEmpty(user.uid)) {
            // 之前登录过账号，现已退出
            clearUser();
        } else if (!TextUtils.equals(user.uid, currentUid)) {
            // 切换到其他账号
            switchUserHistory(user.uid);
        }
    }
}
