package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;

import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;

/**
 * Opens a page of the game box app (com.m4399.gamecenter): the page and its arguments travel as
 * intent extras. Without the app a toast says so.
 */
public class GameBoxLauncher {
    static final String GAME_BOX_PACKAGE = "com.m4399.gamecenter";
    private final Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(GAME_BOX_PACKAGE);

    // The coupon page for these coupon ids.
    public GameBoxLauncher couponIds(String ids) {
        intent.putExtra("page", "coupon").putExtra("coupon_ids", ids);
        return this;
    }

    // Where the user came from, as ParamBuilder joined it.
    public GameBoxLauncher params(ParamBuilder params) {
        intent.putExtra("from", params.build());
        return this;
    }

    // An activity page of the game box, by id and page url.
    public GameBoxLauncher activity(int id, String url) {
        intent.putExtra("page", "activity").putExtra("activity_id", id).putExtra("url", url);
        return this;
    }

    public void launch(Activity activity) {
        if (!AlChecker.isGameBoxInstalled() || !ActivityExt.start(activity, intent)) {
            ActivityExt.toast(Res.string("m4399_ope_game_box_not_installed"));
        }
    }
}
