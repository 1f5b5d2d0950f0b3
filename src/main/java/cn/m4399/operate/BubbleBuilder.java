package cn.m4399.operate;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.fv.FvNoticeEntity;
import cn.m4399.operate.support.Res;

// Shows a real-name bubble: its message and a close label; its button is set by the caller.
public class BubbleBuilder {
    public BannerBuilder build(Activity activity, FvNoticeEntity entity) {
        View content = activity.getLayoutInflater().inflate(Res.layout("m4399_ope_aga_bubble"), null);
        ((TextView) content.findViewById(Res.id("m4399_id_tv_message"))).setText(entity.content);
        final BannerBuilder banner = BannerBuilder.create().setContentView(content);
        banner.setViewClickListener(Res.id("m4399_ope_id_banner_action_negative"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                banner.dismiss();
            }
        });
        return banner.show(true);
    }
}
