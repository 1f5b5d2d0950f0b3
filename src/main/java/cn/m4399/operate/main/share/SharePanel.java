package cn.m4399.operate.main.share;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;

/**
 * Shares the game: the system share sheet with the game's name and its game box link.
 */
public class SharePanel {
    public static void show(Activity activity) {
        ProviderConfig config = SdkProvider.getInstance().getConfig2();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, Res.getString(Res.string("m4399_ope_share_text"),
                        config.game.name, config.gameBox.link));
        activity.startActivity(Intent.createChooser(send, Res.getString(Res.string("m4399_ope_share_title"))));
    }
}
