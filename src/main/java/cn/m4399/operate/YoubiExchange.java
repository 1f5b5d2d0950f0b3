/*
 * A PayChannel that pays an order from the youbi balance. buildParams sends ac=exchange,
 * checkAffordable rejects orders above the balance, and checkResponse requires an ordernum. pay
 * turns the response into a status immediately, without opening any page.
 */
package cn.m4399.operate;

import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.util.Map;

import org.json.JSONObject;

class YoubiExchange extends PayChannel {
    @Override
    protected Map<String, String> buildParams() {
        return new ChainedMap<String, String>()
                .chain("ac", "exchange");
    }

    @Override
    protected AlResult<Void> checkAffordable(String channelConfig) {
        // A balance equal to the amount is enough; for example, 10 against 10 passes, while 9
        // against 10 fails with code 3.
        if (AppContext.getInstance().getYoubiBalance() >= getOrderModel().getPayAmount()) {
            return AlResult.OK;
        }

        return new AlResult<Void>(3,
                false,
                Res.string("m4399_ope_pay_impl_youbi_not_affordable"));
    }

    @Override
    protected boolean checkResponse(JSONObject json) {
        return new JSONLint().notEmpty("ordernum").on(json);
    }

    @Override
    protected void pay(
            FragmentActivity context, JSONObject json, final AlListener<PayStatus> listener) {
        // The status provider for "0" parses the response, and the listener is called
        // synchronously.
        listener.onFinished(toPayResult(PayStatusProvider.getPayStatus("0").parseResult(json)));
    }
}
