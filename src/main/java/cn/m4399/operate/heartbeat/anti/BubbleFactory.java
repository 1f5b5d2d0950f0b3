package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.BannerBuilder;
import cn.m4399.operate.BubbleEntity;
import cn.m4399.operate.support.Res;

// Shows an anti-addiction bubble; tapping its text opens its game, the close label closes it.
final class BubbleFactory {
    static BannerBuilder create(Activity activity, BubbleEntity bubble, final BubbleCallback callback) {
        View content = activity.getLayoutInflater().inflate(Res.layout("m4399_ope_aga_bubble"), null);
        ((TextView) content.findViewById(Res.id("m4399_id_tv_message"))).setText(bubble.content);
        final BannerBuilder banner = BannerBuilder.create().setContentView(content);
        banner.setViewClickListener(Res.id("m4399_ope_id_banner_action_negative"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.dismiss();
            }
        });
        if (bubble.game != null) {
            banner.setViewClickListener(Res.id("m4399_id_tv_message"), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    banner.dismiss();
                    callback.finish();
                }
            });
        }
        return banner.show(true);
    }
}
