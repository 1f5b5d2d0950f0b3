package cn.m4399.operate.recharge.order.history;

import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayStatusProvider;
import cn.m4399.operate.SingleGame;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

/**
 * While started, asks the pay server every 30 s about the current user's orders that are not
 * delivered yet. An order the server reports paid is marked delivered in the history, notified and
 * handed to the game's listener; one it reports failed is marked failed.
 */
public class DeliveringMonitor {
    static final long PERIOD_MILLIS = 30_000;

    private final SingleGame.OnDeliveringGoodsListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;
    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (running) {
                checkOrders();
                handler.postDelayed(this, PERIOD_MILLIS);
            }
        }
    };

    public DeliveringMonitor(SingleGame.OnDeliveringGoodsListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(check);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(check);
    }

    void checkOrders() {
        UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        if (!user.isValid()) {
            return;
        }
        final OrderHistory history = new OrderHistory(user.uid, AppContext.getInstance().getPayConfig().historyDays);
        for (final OrderDbModel order : history.undelivered()) {
            Request.post()
                    .api(ApiEndpoints.ORDER_INQUIRY_URL)
                    .loggable(AppContext.logger)
                    .body("ac", "display")
                    .body("porder", order.payId)
                    .execute(JSONModel.class, new AlListener<JSONModel>() {
                        @Override
                        public void onFinished(AlResult<JSONModel> result) {
                            if (!running || !result.success() || result.data().json() == null) {
                                return;
                            }
                            AlResult<Void> status = PayStatusProvider.getPayStatus(order.channelId)
                                    .parseResult(result.data().json());
                            if (status.code() == 0) {
                                history.update(order.payId, 0, 1);
                                order.status = 0;
                                DeliveryNotifier.notifyDelivery(order);
                                listener.onDeliveringGoods(order.mark, order.payId, order.money, order.commodity);
                            } else if (status.code() == 3) {
                                history.update(order.payId, 3, 0);
                            }
                        }
                    });
        }
    }
}
