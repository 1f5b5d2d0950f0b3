package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * A channel of the pay screen: the pay panel on the pay center layout; confirm pays the order
 * through the channel's PayChannel (Youbi exchanges from the balance, the others pay).
 */
class PanelChannelModel extends ChannelModel {

    PanelChannelModel(String channelId) {
        bindChannel(channelId);
        layoutId = Res.layout("m4399_ope_pay_center");
        inflator = new PayPanel();
        confirmText = Res.string(PayChannel.YOUBI.equals(channelId)
                ? "m4399_ope_pay_confirm_exchange" : "m4399_ope_pay_confirm");
        confirmAction = new ConfirmAction() {
            @Override
            public void perform(AbsActivity activity, PayOrder order, AlListener<PayStatus> result) {
                getPayImpl().start(activity, (OrderModel) order, result);
            }
        };
    }
}
