/*
 * Runs a cloud-game pay request from a string map, and forwards a local order to the game box
 * client as a broadcast. handle shows a progress dialog and checks the order, the user fields and
 * the device JSON, in that order. It then registers the device, logs the user in and hands order,
 * dialog and listener to AppContext.pay; each failure before login dismisses the dialog. forward
 * writes the same keys that handle and parseOrder read into the Intent extras.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.log.JULLogger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云游戏支付支持，订单读取下列字段：
 * <ul>
 * <li>money</li> 支付金额。
 * <p>
 * <li>mark</li> 订单标记。
 * <p>
 * <li>support_excess</li> 面额不足时是否支持继续支付。
 * <p>
 * <li>commodity</li> 商品名称。
 * <p>
 * <li>passthrough</li> 透传字串。
 */
class CloudPayHandler {
    /**
     * Action of the broadcast sent by forward; only receivers registered for this exact action get
     * the forwarded order.
     */
    private final static String ACTION_CLOUD_PAY =
            "PayForCloud.ACTION_CLOUD_PAY";

    /**
     * Receives every result of this handler: validation errors through reportError, and the final
     * pay outcome through AppContext.pay.
     */
    final OperateCenter.OnRechargeFinishedListener listener;

    public CloudPayHandler(OperateCenter.OnRechargeFinishedListener listener) {
        this.listener = listener;
    }

    /**
     * Reports an error and returns null when money is missing, unparsable or zero, or when mark is
     * empty. For example, money "abc" fails to parse, stays 0 and is rejected, while "600" becomes
     * 600.
     */
    private Order parseOrder(Map<String, String> args) {
        String strMoney = args.get("money");

        int money = 0;
        if (null != strMoney) {
            try {
                money = Integer.parseInt(strMoney);
            } catch (Throwable ignore) {
            }
        }
        if (0 == money) {
            reportError(Res.string("m4399_ope_pay_cloud_error_order_args"));
            return null;
        }

        String mark = args.get("mark");
        // mark 字段必需
        if (TextUtils.isEmpty(mark)) {
            reportError(Res.string("m4399_ope_pay_cloud_error_order_args"));
            return null;
        }

        Order order = new Order(money, mark);
        String strExcess = args.get("support_excess");
        // Only the text "true", in any letter case, turns excess payment on; a missing or
        // different value leaves it false.
        boolean supportExcess = false;
        if (null != strExcess) {
            try {
                supportExcess = Boolean.parseBoolean(strExcess);
            } catch (Throwable ignore) {
            }
        }
        order.supportExcess(supportExcess);

        String commodity = args.get("commodity");
        if (!TextUtils.isEmpty(commodity)) {
            order.commodity(commodity);
        }
        // The passthrough always goes through withSource, so even an absent value becomes a JSON
        // object that carries the source field.
        order.passthrough(withSource(args.get("passthrough")));
        return order;
    }

    /**
     * Parses passthrough as a JSON object and falls back to an empty object when it is empty or
     * not valid JSON. It then sets source to 8002, replacing any source already present: {"a":1}
     * becomes {"a":1,"source":8002}, and "x" becomes {"source":8002}.
     */
    private String withSource(String passthrough) {
        JSONObject json = null;
        try {
            if (!TextUtils.isEmpty(passthrough)) {
                json = new JSONObject(passthrough);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == json) {
            json = new JSONObject();
        }

        try {
            json.put("source", 8002);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    private void reportError(int errorMsgId) {
        // Always reports failure with code 5 and the message text looked up from the resource id.
        listener.onRechargeFinished(false, 5, Res.getString(errorMsgId));
    }

    private boolean checkUser(String state, String uid) {
        if (!AlText.nonEmpty(state, uid)) {
            reportError(Res.string("m4399_ope_pay_cloud_error_user_args"));
            return false;
        }

        return true;
    }

    /**
     * Unparsable device JSON returns false without calling reportError, so handle then only
     * dismisses the dialog. A parsed object with an empty or absent DEVICE_MODEL reports the
     * device error.
     */
    private boolean checkDevice(String device) {
        JSONObject json;
        try {
            json = new JSONObject(device);
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        if (TextUtils.isEmpty(json.optString("DEVICE_MODEL", ""))) {
            reportError(Res.string("m4399_ope_pay_cloud_error_device_error"));
            return false;
        }

        return true;
    }

    public void handle(final Activity activity, final Map<String, String> args) {
        AppContext.logger.v("Handle cloud pay request: {0}", args);

        final String state = args.get("state");
        final String uid = args.get("uid");
        String device = args.get("device");

        // The dialog is shown before any checking, so each branch below either dismisses it or
        // passes it on to AppContext.pay.
        final ProgressDialog dlg = ProgressDialog.show(activity,
                Res.string("m4399_ope_pay_cloud_message_processing"));

        final Order order = parseOrder(args);
        // The checks short-circuit: an invalid order stops before the user fields are examined, so
        // at most one error is reported.
        if (null != order && checkUser(state, uid) && checkDevice(device)) {
            try {
                // The device JSON is parsed again to add SDK_VERSION; if that fails, the original
                // string is kept and used below.
                JSONObject org = new JSONObject(device);
                org.putOpt("SDK_VERSION", SdkProvider.sdkVersion());
                device = org.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final SdkProvider provider = SdkProvider.getInstance();
            // The device identity and the device-to-uid binding are both set before login starts.
            provider.setDeviceIdentity(device);
            final AppContext ctx = AppContext.getInstance();
            ctx.bindDevice(device, uid);
            // 用户登录成功后发起支付
            provider.login(state, uid, new AlListener<UserModel>() {
                @Override
                public void onFinished(AlResult<UserModel> result) {
                    if (result.success()) {
                        // After a successful login, the activity is attached and the request's
                        // server id is stored on the user before paying; the dialog goes to
                        // AppContext.pay instead of being dismissed here.
                        provider.attachContext(activity);
                        provider.getUserOrEmpty().server = args.get("server_id");
                        ctx.pay(activity, dlg, order, listener);
                    } else {
                        reportError(Res.string("m4399_ope_pay_cloud_error_user"));
                        dlg.dismiss();
                    }
                }
            });
        } else {
            dlg.dismiss();
        }
    }

    public void forward(final Order order) {
        JULLogger logger = AppContext.logger;
        logger.v("Acme Operate SDK: recharge forward to game box client");
        final Intent intent = new Intent();
        intent.setAction(ACTION_CLOUD_PAY);

        // Values are sent as strings, matching how parseOrder reads them back: money 600 becomes
        // "600", and support excess becomes "true" or "false".
        intent.putExtra("money", String.valueOf(order.money()));
        intent.putExtra("mark", order.mark());
        intent.putExtra("commodity", order.commodity());
        intent.putExtra("support_excess", String.valueOf(order.supportExcess()));
        intent.putExtra("passthrough", order.passthrough());

        final SdkProvider inst = SdkProvider.getInstance();
        UserModel user = inst.getUserOrEmpty();
        intent.putExtra("state", user.state);
        intent.putExtra("uid", user.uid);
        intent.putExtra("server_id", user.server);

        OperateConfig config = OperateCenter.getInstance().getConfig();
        intent.putExtra("orientation", String.valueOf(config.getOrientation()));
        intent.putExtra("game_key", config.getGameKey());
        AppContext ctx = AppContext.getInstance();
        intent.putExtra("game_union", ctx.getPayConfig().gameUnion);

        intent.putExtra("device", inst.getUid());
        AlContext.appContext().sendBroadcast(intent);
        logger.v("Forward pay request: {0}", intent.getExtras());

        // After the broadcast, a successful result with code 42 and the forward message is posted
        // through AppContext.
        AlResult<Void> r = new AlResult<>(42, true,
                Res.string("m4399_ope_pay_cloud_message_forward"));
        ctx.postResult(r);
    }
}
