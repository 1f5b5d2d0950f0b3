package cn.m4399.operate.account;

import android.view.View;

/**
 * One choice of the quick oauth dialog: opens its login page.
 */
class ClickListener implements View.OnClickListener {
    private final OauthStepListener outer;
    private final String webUrl;

    ClickListener(OauthStepListener outer, String webUrl) {
        this.outer = outer;
        this.webUrl = webUrl;
    }

    @Override
    public void onClick(View v) {
        outer.loginManager.openLoginWeb(outer.activity, webUrl);
    }
}
