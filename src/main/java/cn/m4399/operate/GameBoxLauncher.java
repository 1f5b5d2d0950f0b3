package cn.m4399.operate;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.m4399.operate.provider.ProviderConfig;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/**
 * Opens a page of the game box, another app (com.m4399.gamecenter), by an intent: the page name
 * in the extra "page", its arguments beside it, the game's id and key, and the trace of where the
 * jump came from (intent_external_trace). Where the box is not installed, the box download prompt
 * of GameBoxManager opens instead (unless guideDownload(false)).
 */
public class GameBoxLauncher {
    static final String BOX_PACKAGE = "com.m4399.gamecenter";
    private final Bundle extras = new Bundle();
    private String page = "home";
    private String trace = "";
    private CharSequence title;
    private boolean cancelable = true;
    private boolean guideDownload = true;

    // Where the jump comes from: a string resource, the first part of the trace.
    public GameBoxLauncher from(int source) {
        trace = new ParamBuilder().append(Res.getString(source)).build();
        return this;
    }

    public GameBoxLauncher fromLabel(int source) {
        return from(source);
    }

    public GameBoxLauncher source(int source) {
        return from(source);
    }

    public GameBoxLauncher setSource(int source) {
        return from(source);
    }

    public GameBoxLauncher params(ParamBuilder builder) {
        trace = builder.build();
        return this;
    }

    public GameBoxLauncher title(int title) {
        return title(Res.getString(title));
    }

    public GameBoxLauncher title(CharSequence title) {
        this.title = title;
        return this;
    }

    public GameBoxLauncher guideDownload(boolean guide) {
        guideDownload = guide;
        return this;
    }

    public GameBoxLauncher setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public GameBoxLauncher defaults() {
        return toHome();
    }

    public GameBoxLauncher prepare() {
        return this;
    }

    public GameBoxLauncher build() {
        return this;
    }

    private GameBoxLauncher to(String page) {
        this.page = page;
        return this;
    }

    public GameBoxLauncher toHome() {
        return to("home");
    }

    public GameBoxLauncher toPage(String path) {
        extras.putString("path", path);
        return to("page");
    }

    public GameBoxLauncher toFunc(int func, String arg) {
        extras.putInt("func", func);
        extras.putString("arg", arg);
        return to("func");
    }

    public GameBoxLauncher toGameDetail() {
        return to("game_detail");
    }

    public GameBoxLauncher toUrl(String url) {
        extras.putString("url", url);
        return to("url");
    }

    public GameBoxLauncher toForum() {
        extras.putInt("forum_id", config().forumId);
        return to("forum");
    }

    public GameBoxLauncher toForumPost(int category, int forumId, String extra) {
        extras.putInt("category", category);
        extras.putInt("forum_id", forumId);
        extras.putString("extra", extra);
        return to("forum_post");
    }

    public GameBoxLauncher toPostDetail(int postId, int forumId, String extra) {
        extras.putInt("post_id", postId);
        extras.putInt("forum_id", forumId);
        extras.putString("extra", extra);
        return to("post_detail");
    }

    public GameBoxLauncher toCircle() {
        extras.putString("circle_id", config().circleId);
        return to("circle");
    }

    public GameBoxLauncher toStrategy() {
        return to("strategy");
    }

    public GameBoxLauncher toDynamic() {
        return to("dynamic");
    }

    public GameBoxLauncher toWebsite() {
        return to("website");
    }

    public GameBoxLauncher toGift(String giftId) {
        extras.putString("gift_id", giftId);
        return to("gift");
    }

    public GameBoxLauncher toCoupon(String couponId) {
        return couponIds(couponId);
    }

    public GameBoxLauncher couponIds(String couponIds) {
        extras.putString("coupon_ids", couponIds);
        return to("coupon");
    }

    public GameBoxLauncher tag(String tag) {
        extras.putString("tag", tag);
        return to("coupon");
    }

    public GameBoxLauncher toActivity(int activityId, String url) {
        extras.putInt("activity_id", activityId);
        extras.putString("url", url);
        return to("activity");
    }

    public GameBoxLauncher activity(int activityId, String url) {
        return toActivity(activityId, url);
    }

    public GameBoxLauncher toolPath(String path) {
        extras.putString("tool_path", path);
        return this;
    }

    public GameBoxLauncher toTool(int appId, String title, String path) {
        extras.putInt("tool_id", appId);
        extras.putString("tool_title", title);
        extras.putString("tool_path", path);
        return to("tool");
    }

    public GameBoxLauncher openGame(int gameId, String gameKey, String extra) {
        extras.putInt("game_id", gameId);
        extras.putString("game_key", gameKey);
        extras.putString("extra", extra);
        return to("game_detail");
    }

    public void open(Activity activity) {
        defaults().launch(activity, null);
    }

    public void start(Activity activity) {
        launch(activity, null);
    }

    public void launch(Activity activity) {
        launch(activity, null);
    }

    /**
     * Starts the box on the page; the listener gets OK once it is started, else code 3 (box not
     * installed, download prompt shown unless guideDownload(false)).
     */
    public void launch(Activity activity, AlListener<Void> listener) {
        Intent intent = intent();
        if (AlChecker.isIntentSupported(intent) && AlChecker.isActivityValid(activity)) {
            activity.startActivity(intent);
            if (listener != null) listener.onFinished(AlResult.OK);
            return;
        }
        if (guideDownload && AlChecker.isActivityValid(activity)) {
            new GameBoxManager().open(activity, title == null ? null : title.toString(), !cancelable, trace);
        }
        if (listener != null) {
            listener.onFinished(new AlResult<Void>(3, false, Res.string("m4399_ope_game_box_not_installed")));
        }
    }

    Intent intent() {
        Intent intent = new Intent(Intent.ACTION_VIEW).setPackage(BOX_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Before init (openGameBoxDefault has no guard) the game is not known yet.
        ProviderConfig config = SdkProvider.getInstance().getConfig2();
        if (config != null) {
            intent.putExtra("game_id", config.gameBox.gameId).putExtra("game_key", config.gameKey);
        }
        intent.putExtras(extras)
                .putExtra("page", page)
                .putExtra("intent_external_trace", trace);
        if (title != null) intent.putExtra("title", title.toString());
        return intent;
    }

    private static ProviderConfig.GameBox config() {
        return SdkProvider.getInstance().getConfig2().gameBox;
    }
}
