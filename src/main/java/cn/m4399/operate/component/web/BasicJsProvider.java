/*
 * Serves as the JavaScript bridge that a web view exposes to its pages. Pages call registerEvent
 * to bind event names to their own JS functions. Native code later calls handleEvent to invoke the
 * bound function through getWebView. Getter methods return JSON strings built with JSONStringer
 * that describe the device, the game box app, the SDK, the game and the user. Other methods open
 * pages, run actions or report stats. Subclasses must supply getActivity, and they override
 * getWebView and dismiss to give the bridge a view and a close action.
 */
package cn.m4399.operate.component.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import cn.m4399.operate.ActionHandler;
import cn.m4399.operate.AppContext;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.PayConfig;
import cn.m4399.operate.Stats;
import cn.m4399.operate.dll.DLLImplApk;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.NetworkContext;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

// 供网页调用的 js 接口
@Keep
public abstract class BasicJsProvider {
    /**
     * The JS object name under which a subclass registers this bridge, as GeneralHtmlFragment does
     * with addJsInterface.
     */
    public static final String exposedName = "basicNativeApi";

    /**
     * Maps an event name to the name of the JS function that handles it. Registering the same name
     * again replaces the earlier handler.
     */
    private final Map<String, String> events = new HashMap<>();
    public static final String E_BACK_PRESSED = "e_back_pressed";

    protected abstract Activity getActivity();

    @JavascriptInterface
    @Keep
    public void registerEvent(String name, String handler) {
        AlLog.v("[FAB] ======>> register event and handler: %s, %s", name, handler);
        // 注册事件/动作名及该动作的处理函数
        events.put(name, handler);
    }

    /**
     * Returns true only when a non-empty handler is registered and a web view exists. The handler
     * then receives args. GeneralHtmlFragment uses the return value to decide whether the page
     * consumed a back press.
     */
    public boolean handleEvent(String name, Object... args) {
        String handler = events.get(name);
        AlLog.v("[FAB] ========>> '%s <--> %s'", name, handler);

        if (!TextUtils.isEmpty(handler) && getWebView() != null) {
            getWebView().invokeJsMethod(handler, args);
            return true;
        } else {
            return false;
        }
    }

    /**
     * With this default null, handleEvent always returns false and user() always reports the empty
     * user.
     */
    protected AlWebView getWebView() {
        return null;
    }

    /**
     * An empty hook that a subclass overrides to close its page when JS calls it.
     */
    @JavascriptInterface
    @Keep
    public void dismiss() {
    }

    @JavascriptInterface
    public void browserByIntent(String urlOrIntent) {
        try {
            // 无前缀补齐至url
            if (!urlOrIntent.startsWith("http://") && !urlOrIntent.startsWith("https://")) {
                urlOrIntent = "http://" + urlOrIntent;
            }
            Uri uri = Uri.parse(urlOrIntent);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Any failure to start the view intent, including a null activity or no app to handle
            // it, is caught and logged.
            getActivity().startActivity(intent);
        } catch (Throwable throwable) {
            AlLog.e(throwable, "this is a customer exception: %s", throwable.getMessage());
        }
    }

    @JavascriptInterface
    public void openBrowserPage(String url) {
        try {
            Uri uri = Uri.parse(url);
            // Unlike browserByIntent, no scheme is added, and the intent is started through
            // ActivityExt rather than getActivity.
            ActivityExt.start(new Intent(Intent.ACTION_VIEW, uri));
        } catch (Throwable throwable) {
            AlLog.e(throwable, "this is a customer exception: %s", throwable.getMessage());
        }

    }

    @JavascriptInterface
    public String lookupUrl(String originUrl) {
        // Both methods hand the domain or URL straight to NetworkContext.recovery().
        return NetworkContext.recovery().lookup(originUrl);
    }

    @JavascriptInterface
    public void reportDomain(String domain, int errorCode) {
        NetworkContext.recovery().reportHttp(domain, errorCode);
    }

    @JavascriptInterface
    public String device() throws JSONException {
        // Returns the device model, system version, API level and network type as one JSON object
        // string.
        return new JSONStringer().object()
                .key("model").value(Build.MODEL)
                .key("version").value(Device.SystemVersion)
                .key("api").value(Build.VERSION.SDK_INT)
                .key("network").value(Device.networkType())
                .endObject().toString();
    }

    @JavascriptInterface
    public String gameBox() throws JSONException {
        return new JSONStringer().object()
                .key("installed").value(AlChecker.isGameBoxInstalled())

                .key("udid").value(SdkProvider.getInstance().getDeviceIdentity())
                .key("versionName").value(App.gameBoxVersionName())
                .key("versionCode").value(App.gameBoxVersionCode())
                .endObject().toString();
    }

    @JavascriptInterface
    public void openHtmlPage(final String entry) throws JSONException {
        // Malformed JSON throws here on the calling thread before anything is posted. Opening the
        // fragment runs on the UI thread.
        final JSONObject json = new JSONObject(entry);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlLog.v("[FAB] ### openHtmlPage?: %s", entry);
                GeneralHtmlFragment.openFragment(getActivity(), json);
            }
        });
    }

    @JavascriptInterface
    public String sdk() throws JSONException {
        boolean isPortrait = SdkProvider.getInstance().getFabController().isPortrait();
        // The key "device" carries getUid and "env" carries getEncodedUid.
        return new JSONStringer().object()
                .key("isPortrait").value(isPortrait)
                .key("device").value(SdkProvider.getInstance().getUid())
                .key("env").value(SdkProvider.getInstance().getEncodedUid())
                .key("versionName").value("2.10.1".replace("-SNAPSHOT", ""))
                .key("versionCode").value(116L)
                .key("implVersionCode").value(DLLImplApk.singleton().getVersionSymbol())
                .key("ua").value(AlContext.options().userAgent())
                .endObject().toString();
    }

    @JavascriptInterface
    public String game() throws JSONException {
        PayConfig config = AppContext.instance().getPayConfig();
        // "union" is an empty string when no pay config is set yet.
        return new JSONStringer().object()
                .key("union").value(config == null ? "" : config.gameUnion)
                .key("key").value(OperateCenter.getInstance().getConfig().getGameKey())
                .key("gameName").value(SdkProvider.getInstance().getConfig2().game.name)
                .key("pkgName").value(AlContext.appContext().getPackageName())
                .key("clientId").value(SdkProvider.getInstance().getConfig2().game.clientId)
                .key("boxId").value(SdkProvider.getInstance().getConfig2().gameBox.boxId)
                .key("forumId").value(SdkProvider.getInstance().getConfig2().gameBox.forumId)
                .key("circleId").value(SdkProvider.getInstance().getConfig2().gameBox.circleId)
                .key("orientation").value(OperateCenter.getInstance().getConfig().getOrientation())
                .key("team").value(SdkProvider.getInstance().getConfig2().game.team)
                .endObject().toString();
    }

    // A page of another host than the SDK's own gets the empty user.
    @JavascriptInterface
    public String user() throws JSONException {
        // The real user is returned only when the current page URL passes isOwnHost. Otherwise the
        // fields come from a new UserModel.
        UserModel user = getWebView() != null && NetworkContext.recovery().isOwnHost(getWebView().getUrl())
                ? SdkProvider.getInstance().getUserOrEmpty() : new UserModel();
        return new JSONStringer().object()
                .key("uid").value(user.uid)
                .key("accessToken").value(user.accessToken)
                .key("state").value(user.state)
                .key("avatar").value(user.avatar)
                .key("nick").value(user.nick)
                .key("name").value(user.name)
                .key("server").value(user.server)
                .key("accountType").value(SdkPreference.get("key_login_type", "4399"))
                .key("vipLevel").value(user.level)
                .endObject().toString();
    }

    @JavascriptInterface
    public void performAction(final String json) {
        final Activity activity = getActivity();
        // Without an activity the action is dropped silently.
        if (activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 解析并尝试执行具体动作
                try {
                    // Parsing and running the action both happen on the UI thread. Any exception
                    // is only printed.
                    JSONObject jsonObj = new JSONObject(json);
                    ActionHandler.ActionModel action = new ActionHandler.ActionModel();
                    action.parse(jsonObj);

                    ActionHandler.startFallback(activity, action);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @JavascriptInterface
    public void forwardEvent(int channelId, String content) {
        // Passes the channel id and content unchanged to Stats.report.
        Stats.report(channelId, content);
    }
}
