/*
 * Loads the pay configuration in two chained requests. fetchConfig posts the SDK's parameters with
 * func=pay to the config URL; on success, requestWithUnion posts the returned game union and the
 * SDK version to the pay config API. Only when both succeed is the channel info merged into the
 * config, the config field set and AppContext updated.
 */
package cn.m4399.operate;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;

import java.util.Map;

/**
 * Load pay config.
 */
public class PayConfigLoader {
    private static final String confUrl = "https://m.api.example/openapiv2/conf.html";
    private static final String payConfigApi = ApiEndpoints.BASE + "?ac=payconfig";
    public PayConfig config;

    /**
     * A failure here reaches the listener as a failed AlResult<PayConfig> built from the failed
     * response, and config stays unchanged.
     */
    private void requestWithUnion(final PayConfig pc, final AlListener<PayConfig> listener) {
        Request.post()
                .api(payConfigApi)
                .loggable(AppContext.logger)
                .body("game_union", pc.gameUnion)
                .body("sdk_version", SdkProvider.sdkVersion())
                .execute(PayConfigResponse.class, new AlListener<PayConfigResponse>() {
                    @Override
                    public void onFinished(AlResult<PayConfigResponse> result) {
                        if (result.success()) {
                            pc.setChannelInfo(result.data());
                            config = pc;
                            AppContext.getInstance().setPayConfig(pc);
                            listener.onFinished(new AlResult<>(AlResult.OK, pc));
                        } else {
                            listener.onFinished(new AlResult<PayConfig>(result));
                        }
                    }
                });
    }

    public void load(AlListener<PayConfig> listener) {
        fetchConfig(listener);
    }

    void fetchConfig(final AlListener<PayConfig> listener) {
        // func is put into the map returned by getParamsMap before the map is sent as the body.
        Map params = SdkProvider.getInstance().getParamsMap();
        params.put("func", "pay");
        Request.post()
                .api(confUrl)
                .loggable(AppContext.logger)
                .body(params)
                .execute(PayConfig.class, new AlListener<PayConfig>() {
                    @Override
                    public void onFinished(AlResult<PayConfig> result) {
                        if (result.success()) {
                            requestWithUnion(result.data(), listener);
                        } else {
                            listener.onFinished(result);
                        }
                    }
                });
    }
}
