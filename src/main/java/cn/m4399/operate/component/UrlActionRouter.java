/*
 * Routes a clicked link string to a native action based on its prefix. handleClick reports custom
 * clicks straight to the listener and passes everything else to handleAction. handleAction first
 * drops a quick repeat of the same string. It then tests the known prefixes in a fixed order and
 * runs the first match: copying to the clipboard, opening feedback or customer service, launching
 * GameBoxLauncher targets, or binding an ID card. A string that matches no prefix is opened as a
 * full-screen web page. The click filter keeps its state in static fields, so every caller shares
 * it.
 */
package cn.m4399.operate.component;

import android.app.Activity;
import android.net.Uri;
import android.os.SystemClock;

import cn.m4399.operate.BannerBuilder;
import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.extension.ics.CustomerServiceFragment;
import cn.m4399.operate.extension.ics.CustomerServiceFragment54;
import cn.m4399.operate.extension.person.NewBindIdCardFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.HtmlFragment;

public class UrlActionRouter {
    private final static int CLICK_INTERVAL_MS = 2000;
    /**
     * Static state shared by all callers, holding the last string that passed the filter and the
     * time it passed, from SystemClock.elapsedRealtime.
     */
    private static long lastClickTime = 0;
    private static String lastActionUrl = "";

    /**
     * A string starting with "customonclick:" only gets an OK result on the listener and skips
     * handleAction, so the click filter never sees it. Any other string never reaches the
     * listener.
     */
    public static void handleClick(Activity act, BannerBuilder banner, String url, AlListener<Void> l) {
        // 自定义点击，仅回调结果
        if (url.startsWith("customonclick:")) {
            l.onFinished(new AlResult<Void>(AlResult.OK));
            return;
        }

        // 默认跳转动作
        handleAction(act, banner, url);
    }

    // 默认跳转动作
    public static void handleAction(final Activity act, Object partner, String url) {
        // 点击过滤
        if (lastActionUrl.equals(url) && (SystemClock.elapsedRealtime() - lastClickTime < CLICK_INTERVAL_MS)) {
            return;
        }
        // The time is stored only when an action passes the filter. With clicks at 0, 1500 and
        // 3000 ms on the same string, the click at 1500 is dropped and lastClickTime stays 0, so
        // the click at 3000 runs. A different string always passes at once.
        lastActionUrl = url;
        lastClickTime = SystemClock.elapsedRealtime();

        // 剪贴板
        if (url.startsWith("copy:")) {
            // replace removes every "copy:" in the string, not just the leading one, before the
            // rest is written to the clipboard.
            AlText.writeClipboard(url.replace("copy:", ""));
            ActivityExt.toast(Res.string("m4399_ope_auth_copy_success"));
            return;
        }

        // 问题反馈
        if (url.startsWith("jump-to-feedback")) {
            // The feedback page opens full screen when the string contains "fullscreen" anywhere.
            FeedbackFragment.open(act, url.contains("fullscreen"));
            return;
        }

        // 跳转客服页面
        if (url.startsWith("jump-to-server:") || url.startsWith("jump-to-54-server:")) {
            // CustomerServiceFragment54 is picked only for the "jump-to-54-server:" prefix on API
            // 23 or later. Every other case uses CustomerServiceFragment.
            HtmlFragment.Creator creator = HtmlFullScreenFragment54.newCreator()
                    .clazz(!url.startsWith("jump-to-server:") && Device.SDK_INT >= 23
                            ? CustomerServiceFragment54.class
                            : CustomerServiceFragment.class);

            String customTitle = Res.getString(Res.string("m4399_ope_index_customer_service_web_title"));
            // The link is what is left after the matching prefix is removed. The default title
            // comes from a string resource unless a "&title=" parameter overrides it.
            String link = url.replace(url.startsWith("jump-to-server:") ? "jump-to-server:" : "jump-to-54-server:", "");

            // 自定义链接标题
            if (url.contains("&title=")) {
                String tmpTitle = url.substring(url.indexOf("&title=")).replace("&title=", "");
                // The title runs up to the next '&' after the marker. For "...?a=1&title=Help&b=2"
                // the title is "Help". An '&' at position 0, which means an empty title, is not
                // treated as a terminator.
                customTitle = tmpTitle.indexOf("&") > 0 ? tmpTitle.substring(0, tmpTitle.indexOf("&")) : tmpTitle;
                if (url.startsWith("jump-to-server:")) {
                    // Only the "jump-to-server:" form strips the title parameter from the link,
                    // turning "?a=1&title=Help&b=2" into "?a=1&b=2". The 54 form keeps it in the
                    // link.
                    link = link.replace("&title=" + customTitle, "");
                }
            }

            creator.title(customTitle).url(link).start(act, OperateActivity.class);
            return;
        }

        // 跳转论坛
        if (url.startsWith("jump-to-circle")) {
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toCircle()
                    .launch(act);
            return;
        }

        // 跳转攻略
        if (url.startsWith("jump-to-strategy")) {
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toStrategy()
                    .launch(act);
            return;
        }

        // 跳转动态
        if (url.startsWith("jump-to-dynamic")) {
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toDynamic()
                    .launch(act);
            return;
        }

        // 跳转礼包
        if (url.startsWith("jump-to-gift")) {
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toGift(SdkProvider.getInstance().getConfig2().gameBox.giftId)
                    .launch(act);
            return;
        }

        // 跳转网站
        if (url.startsWith("jump-to-website")) {
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toWebsite()
                    .launch(act);
            return;
        }

        // 跳转帖子详情
        if (url.startsWith("jump-to-post-detail:")) {
            // The text after the prefix must be a plain integer post id. The forum id is taken
            // from the shared config.
            url = url.replace("jump-to-post-detail:", "");
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toPostDetail(Integer.parseInt(url), SdkProvider.getInstance().getConfig2().gameBox.forumId, "extra_a_label_click")
                    .launch(act);
            return;
        }

        // 跳转优惠券
        if (url.startsWith("jump-to-post-coupon:")) {
            url = url.replace("jump-to-post-coupon:", "");
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toCoupon(url)
                    .launch(act);
            return;
        }

        // 跳转游戏盒活动
        if (url.startsWith("jump-to-game-box-activies:")) {
            url = url.replace("jump-to-game-box-activies:", "");
            // The activity id is the number in the last path segment once ".html" is removed. For
            // ".../act/123.html" the id is 123, and the full URL is passed along as well.
            new GameBoxLauncher()
                    .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                    .toActivity(Integer.parseInt(Uri.parse(url).getLastPathSegment().replace(".html", "")), url)
                    .launch(act);
            return;
        }

        // 跳转游戏盒工具
        if (url.startsWith("jump-to-game-box-tool:")) {
            // Parse failures in this branch, such as a non-numeric tool id, are caught and
            // printed, so the method still returns normally.
            try {
                url = url.replace("jump-to-game-box-tool:", "");
                String customPath = url;
                String appId = "-1";
                String title = null;

                if (url.contains("&game-box-tool-id=")) {
                    // For "/p&game-box-tool-id=12&game-box-tool-title=Map" the path is "/p" and
                    // the id is "12". An id is cut at its next '&'.
                    customPath = url.substring(0, url.indexOf("&game-box-tool-id="));
                    appId = url.substring(url.indexOf("&game-box-tool-id=") + "&game-box-tool-id=".length());
                    if (appId.contains("&")) {
                        appId = appId.substring(0, appId.indexOf("&"));
                    }
                } else if (url.contains("&game-box-tool-title=")) {
                    // With a title but no id, the path ends at the title marker and the id stays
                    // "-1".
                    customPath = url.substring(0, url.indexOf("&game-box-tool-title="));
                }
                if (url.contains("&game-box-tool-title=")) {
                    // The title takes everything after its marker up to the end of the string.
                    title = url.substring(url.indexOf("&game-box-tool-title=") + "&game-box-tool-title=".length());
                }

                new GameBoxLauncher()
                        .fromLabel(Res.string("m4399_ope_game_box_from_a_label"))
                        .title(title)
                        .toolPath(customPath)
                        .toTool(Integer.parseInt(appId), title, customPath)
                        .launch(act);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // 跳转身份证绑定页面
        if (url.startsWith("jump-to-auth-H5:")) {
            url = url.replace("jump-to-auth-H5:", "");
            final String orientationTag = "&bindIdCardFragmentOrientation";
            // The orientation parameter is only stripped from the URL. Its value is not used here.
            if (url.contains(orientationTag + "=landscape")) {
                url = url.replace(orientationTag + "=landscape", "");
            } else if (url.contains(orientationTag + "=portrait")) {
                url = url.replace(orientationTag + "=portrait", "");
            }
            String customTitle = "";
            if (url.contains("&jump-to-auth-H5-title=")) {
                customTitle = url.substring(url.indexOf("&jump-to-auth-H5-title=")).replace("&jump-to-auth-H5-title=", "");
                url = url.replace("&jump-to-auth-H5-title=", "");
                url = url.replace(customTitle, "");
            } else {
                // A null title is passed when no title marker is present.
                customTitle = null;
            }
            // The bind result is ignored.
            NewBindIdCardFragment.open(act, customTitle, url, new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> ret) {

                }
            });
            return;
        }

        // 其他链接以全屏网页打开
        String title = null;
        if (url.contains("&android-custom-title=")) {
            title = url.substring(url.indexOf("&android-custom-title=")).replace("&android-custom-title=", "");
        }

        HtmlFragment.Creator()
                .clazz(HtmlFullScreenFragment.class)
                .navigation(title == null ? 1 : 0)
                .title(title)
                // 去掉'&android-custom-title='及标题
                .url(title != null ? url.replace("&android-custom-title=" + title, "") : url)
                .start(act, OperateActivity.class);
    }
}
