package cn.m4399.operate;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlViewHolder;

/**
 * A row of the channel list (m4399_ope_pay_channel_item): the channel's name and its state label.
 */
class ChannelViewHolder extends AlViewHolder<ChannelState> {
    private final ChannelStateRenderer renderer = new ChannelStateRenderer();
    private TextView name;
    private FrameLayout label;

    @Override
    protected void initViews(View itemView) {
        name = itemView.findViewById(Res.id("m4399_ope_pay_channel_name"));
        label = itemView.findViewById(Res.id("m4399_ope_pay_channel_label"));
    }

    @Override
    protected void bindData(int position, ChannelState data) {
        name.setText(data.name);
        renderer.render(label, data);
    }
}
