/*
 * Runs an Alipay payment for an order that the server has already prepared. buildParams sends the
 * configured payment body, and checkResponse accepts a server reply only when "params" and "order"
 * are both non-empty. pay then appends the URL-encoded sign and the RSA sign type to those params
 * and calls PayTask.pay on a new thread. It posts the raw result string to a Handler, which turns
 * resultStatus into a status code, reports failures and then calls the listener.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.toolbox.JSONLint;
import cn.m4399.operate.support.security.Encode;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

import org.json.JSONObject;

class AliPayChannel extends PayChannel {
    /**
     * What identifies the message that carries Alipay's raw result string from the worker thread
     * to the handler.
     */
    private static final int MSG_PAY_RESULT = 1;

    @Override
    protected Map<String, String> buildParams() {
        ProviderConfig config = SdkProvider.getInstance().getConfig2();
        return new ChainedMap<String, String>().chain("body", config.payment.body);
    }

    @Override
    protected boolean checkResponse(JSONObject response) {
        // pay reads "params" and "sign" from this same response, so a reply that passes here can
        // still have an empty sign.
        return new JSONLint().notEmpty("params").notEmpty("order").on(response);
    }

    private void reportFailure(int resultCode, String params, String respData) {
        // The action name always comes out as "pay.third.77.invoke_api". The report carries the
        // status code, the full signed params and the parsed message.
        new ErrorReporter().setAction(String.format("pay.third.%s.invoke_api", "77"))
                .setParams(params)
                .setErrorResponse(respData)
                .setStatusCode(resultCode)
                .send();
    }

    @Override
    protected void pay(final FragmentActivity activity,
                       JSONObject response,
                       final AlListener<PayStatus> listener) {
        onPayStart();

        String rawParams = response.optString("params");
        // Example: params a=1 and sign s give a=1&sign="<url-encoded s>"&sign_type="RSA". The sign
        // is encoded before it is quoted, so any quotes or ampersands in it cannot split the
        // string.
        final String payParams = String.format("%s&sign=\"%s\"&%s", rawParams,
                Encode.urlEncode(response.optString("sign")), "sign_type=\"RSA\"");

        // A Handler built with only a callback binds to the Looper of the thread that calls pay.
        // The result is delivered on that thread, so pay must be called from a thread that has a
        // Looper.
        final Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                switch (msg.what) {
                    case MSG_PAY_RESULT: {
                        // 0: 成功，1: 取消，2: 处理中，3: 失败。
                        AlResult<PayStatus> result = parseResult((String) msg.obj);
                        // Only status 3 is reported. Cancel (1) and processing (2) go to the
                        // listener without a report.
                        if (result.code() == 3) {
                            reportFailure(result.code(), payParams, result.message());
                        }
                        listener.onFinished(result);
                    }
                    break;
                    default:
                        break;
                }
                return false;
            }
        });

        // PayTask.pay blocks until the Alipay flow returns, so it runs on its own thread.
        // setState(2) is called before that blocking call starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PayTask aliPay = new PayTask(activity);
                AppContext.logger.v("AliPay pay will start: {0}", aliPay.getVersion());
                setState(2);

                final String payResult = aliPay.pay(payParams, true);
                AppContext.logger.v("AliPay({0}) result: {1}", aliPay.getVersion(), payResult);

                handler.obtainMessage(MSG_PAY_RESULT, payResult).sendToTarget();
            }
        }).start();
    }

    private AlResult<PayStatus> parseResult(String result) {
        // The result is split on ';' and the number inside the braces of the resultStatus field is
        // taken. For example, resultStatus={6001};memo={} gives 6001. Without such a field the
        // code stays 0 and falls to the default branch. A non-numeric value makes parseInt throw.
        String[] arr = result.split(";");
        int resultCode = 0;
        for (String field : arr) {
            if (field.startsWith("resultStatus")) {
                String code = field.substring(field.indexOf("{") + 1, field.lastIndexOf("}"));
                resultCode = Integer.parseInt(code);
            }
        }

        // 9000 maps to success (0). 6001 maps to cancel (1). 4000, 4001 and 6002 map to failure
        // (3). Any other value maps to processing (2), which is still flagged successful.
        switch (resultCode) {
            case 4000:
                return toPayResult(new AlResult(3, false, Res.string("m4399_ope_pay_impl_ali_pay_system_abnormal")));
            case 4001:
                return toPayResult(new AlResult(3, false, Res.string("m4399_ope_pay_status_failed_details_e_data")));
            case 6001:
                return toPayResult(new AlResult(1, false, Res.string("m4399_ope_pay_status_cancelled_details")));
            case 6002:
                return toPayResult(new AlResult(3, false, Res.string("m4399_ope_pay_impl_ali_pay_network_error")));
            case 9000:
                return toPayResult(new AlResult(0, true, Res.string("m4399_ope_pay_status_success_details")));
            default:
                return toPayResult(new AlResult(2, true, Res.string("m4399_ope_pay_status_processing_details")));
        }
    }
}
