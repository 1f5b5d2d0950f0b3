/*
 * Builds and sends the request that opens the pay page. buildPayParams fills the provider's
 * parameter map with user, order and config values plus a signature from signPay. pay posts that
 * map to the pay-index endpoint with logging and hands the JSON to the listener.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;
import cn.m4399.operate.support.security.Encode;
import cn.m4399.operate.support.security.Sign;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

class PayRequest {
    private static final String PAY_INDEX_URL = "https://m.4399api.com/openapiv2/pay-index.html";

    /**
     * 价格验证串
     */
    private static String signPay(UserModel user, Order order, String mbPid8) {
        // If URL-encoding throws, the raw name goes into the signature.
        String name = user.name;
        try {
            name = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The prefix, fixed pay type "77", money, mark, uid, encoded name and access token are
        // concatenated, Base64-encoded and MD5-hashed. Characters 8 to 23 of the digest string are
        // kept, giving 16 characters.
        return Sign.md5(Encode.base64(
                mbPid8 + "77" + order.money() + order.mark() + user.uid + name + user.accessToken))
                .substring(8, 24);
    }

    /**
     * @return 拉起支付页所需的参数。
     */
    static Map<String, String> buildPayParams(Order order) {
        final SdkProvider provider = SdkProvider.getInstance();
        final UserModel user = provider.getUserOrEmpty();
        final ProviderConfig config = provider.getConfig2();

        Map<String, String> params = provider.getParamsMap();
        params.put("state", user.state);
        params.put("mark", order.mark());
        // The same "77" is part of the signed string in signPay, so changing one without the other
        // makes the signature disagree with the pay_type sent.
        params.put("pay_type", "77");

        params.put("token", user.accessToken);
        // subject is added only when the order has a commodity.
        if (order.hasCommodity()) {
            params.put("subject", order.commodity());
        }
        params.put("pay_money", String.valueOf(order.money()));
        // jelock is "1" when the order supports excess payment and "0" otherwise.
        params.put("jelock", order.supportExcess() ? "1" : "0");
        params.put("sdk_sign", signPay(user, order, AppContext.getInstance().getPayConfig().signPrefix));
        params.put("rtnType", "info");
        params.put("server", user.server);
        params.put("body", config.bodyInfo.value);

        return params;
    }

    void pay(Order order, AlListener<JSONModel> listener) {
        Request.post().api(PAY_INDEX_URL)
                .loggable(AppContext.logger)
                .body(buildPayParams(order))
                .execute(JSONModel.class, listener);
    }

}
