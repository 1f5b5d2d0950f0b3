package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import org.json.JSONObject;

/**
 * Asks the inquiry url about an order and reads the reply with the channel's parser: 0 paid,
 * 2 processing, 1 timeout note, 3 failed. A reply that does not come gives the parser's initial
 * result.
 */
public class ServerInquiry implements Inquiry {
    private final String url;
    private final PayStatusParser parser;
    private final AlListener<Void> listener;

    public ServerInquiry(String url, PayStatusParser parser, AlListener<Void> listener) {
        this.url = url;
        this.parser = parser;
        this.listener = listener;
    }

    @Override
    public void inquire() {
        Request.get()
                .api(url)
                .loggable(AppContext.logger)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        JSONObject json = result.success() ? result.data().json() : null;
                        listener.onFinished(json != null ? parser.parseResult(json) : parser.getInitialResult());
                    }
                });
    }
}
