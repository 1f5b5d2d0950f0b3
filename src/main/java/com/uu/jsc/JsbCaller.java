/*
 * Two-way dispatcher between the Cocos script layer and Java. Incoming messages arrive in call as
 * an event name plus a data string; call matches the name against JavaEvent names, parses JSON
 * payloads into model objects through JsonParser and passes them to the static JavaEventHandler or
 * to BuglyAgent. Outgoing results go through triggerJsEvent, which logs a JsEvent name and a
 * message and sends them with JsbBridge.sendToScript; the callback methods and fadeIn wrap it.
 * setListenerHandler must run before any message is handled, because most branches dereference the
 * handler it stores.
 */
package com.uu.jsc;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;
import com.cocos.service.BuglyAgent;
import com.uu.model.AdModel;
import com.uu.model.AdResultModel;
import com.uu.model.BuglyErrorModel;
import com.uu.model.BuglyModel;
import com.uu.model.EventTrackingModel;
import com.uu.model.LoginModel;
import com.uu.model.OnlineModel;
import com.uu.model.OrderModel;
import com.uu.model.PlayerModel;
import com.uu.model.SplashDoneModel;
import com.uu.utils.CommonTools;
import com.uu.utils.JsonParser;
import com.uu.utils.OnJsOpenH5Browser;
import com.uu.utils.ResourceUtils;

public class JsbCaller {
    private static final String TAG = "JsbCaller";
    /**
     * Static, so one handler serves the whole process; each setListenerHandler call replaces it.
     */
    private static JavaEventHandler listenerHandler;
    private static boolean splashDone;

    /**
     * Reports an ad result to script: success is wrapped in AdResultModel, serialized to JSON and
     * sent as the ad event.
     */
    public static void adCallback(boolean success) {
        AdResultModel model = new AdResultModel(success);
        triggerJsEvent(JsEvent.AD, JsonParser.toJson(model));
    }

    /**
     * Runs on whatever thread the bridge calls it from; only the two browser branches move their
     * work to the UI thread. A null eventName throws at the first equals, and a name matching no
     * JavaEvent does nothing after the log line.
     */
    public static void call(String eventName, final String data) {
        Log.i(TAG, "SDK日志 call=" + eventName + "--" + data);
        if (eventName.equals(JavaEvent.OpenH5Browser.getName())) {
            listenerHandler.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OnJsOpenH5Browser.open(listenerHandler.getActivity(), data);
                }
            });
        } else if (eventName.equals(JavaEvent.OPEN_EXTERNAL_BROWSER.getName())) {
            openExternalBrowser(data);
        } else if (eventName.equals(JavaEvent.INIT.getName())) {
            // Answers init by sending fade_in back to script.
            fadeIn();
        } else if (eventName.equals(JavaEvent.SPLASH.getName())) {
            // Sends splash back with the app version; SplashLogoAnimation reaches the same method
            // when its fade ends.
            splashCallBack();
        } else if (eventName.equals(JavaEvent.Copy.getName())) {
            CommonTools.copy(listenerHandler.getActivity(), data);
        } else if (eventName.equals(JavaEvent.LOGIN.getName())) {
            listenerHandler.login();
        } else if (eventName.equals(JavaEvent.OnLineTime.getName())) {
            OnlineModel onlineModel = convertParams(data, OnlineModel.class);
            listenerHandler.submitUserOnlineTime(onlineModel);
        } else if (eventName.equals(JavaEvent.LOGOUT.getName())) {
            listenerHandler.logout();
        } else if (eventName.equals(JavaEvent.RECHARGE.getName())) {
            OrderModel order = convertParams(data, OrderModel.class);
            listenerHandler.pay(order);
        } else if (eventName.equals(JavaEvent.SUBMIBT_ROLE_INFO.getName())) {
            PlayerModel player = convertParams(data, PlayerModel.class);
            listenerHandler.submitPlayer(player);
        } else if (eventName.equals(JavaEvent.Exit.getName())) {
            listenerHandler.exit();
        } else if (eventName.equals(JavaEvent.Bugly.getName())) {
            BuglyModel buglyModel = convertParams(data, BuglyModel.class);
            // The app id comes from the bugly_app_id string resource, while channel and version
            // come from the JSON payload.
            BuglyAgent.init(listenerHandler.getActivity().getString(ResourceUtils.getStringId("bugly_app_id")), buglyModel.getChannel(), buglyModel.getVersion());
        } else if (eventName.equals(JavaEvent.BuglyUser.getName())) {
            // bugly_user sets the user id, bugly_log adds a log line, each from the raw data string.
            BuglyAgent.setUserId(data);
        } else if (eventName.equals(JavaEvent.BuglyLog.getName())) {
            BuglyAgent.log(data);
        } else if (eventName.equals(JavaEvent.BuglyError.getName())) {
            BuglyErrorModel buglyErrorModel = convertParams(data, BuglyErrorModel.class);
            // Reports a script error through BuglyAgent with the fixed arguments 5 and JSError,
            // taking message and stack from the payload.
            BuglyAgent.postException(5, "JSError", buglyErrorModel.getStr(), buglyErrorModel.getStack());
        } else if (eventName.equals(JavaEvent.EVENT_TRACKING.getName())) {
            EventTrackingModel eventTrackingModel = convertParams(data, EventTrackingModel.class);
            listenerHandler.eventTracking(eventTrackingModel.getEventType(), eventTrackingModel.getDataJson());
        } else if (eventName.equals(JavaEvent.GAME_SCENE_INITED.getName())) {
            ((AppActivity)listenerHandler.getActivity()).onGameSceneInited();
        } else if (eventName.equals(JavaEvent.GAME_REVIEW.getName())) {
            listenerHandler.gameReview();
        } else if (eventName.equals(JavaEvent.AD.getName())) {
            listenerHandler.ad(convertParams(data, AdModel.class));
        } else if (eventName.equals(JavaEvent.LOAD_AD.getName())) {
            listenerHandler.loadAd(convertParams(data, AdModel.class));
        }
    }

    /**
     * Wrapper over JsonParser.toObject, so each branch names only the target model class.
     */
    private static <T> T convertParams(String data, Class<T> cls) {
        return JsonParser.toObject(data, cls);
    }

    public static void exitCallback() {
        triggerJsEvent(JsEvent.Exit);
    }

    /**
     * Called for the init message, so that script can start its fade-in.
     */
    public static void fadeIn() {
        triggerJsEvent(JsEvent.FadeIn);
    }

    public static void loadAdCallback(boolean success) {
        AdResultModel model = new AdResultModel(success);
        triggerJsEvent(JsEvent.LOAD_AD, JsonParser.toJson(model));
    }

    public static void loginCallback(LoginModel model) {
        triggerJsEvent(JsEvent.LOGIN, JsonParser.toJson(model));
    }

    public static void logoutCallback() {
        triggerJsEvent(JsEvent.LOGOUT);
    }

    /**
     * url is final so the Runnable can capture it; parsing the URI and starting the intent both
     * happen on the UI thread.
     */
    private static void openExternalBrowser(final String url) {
        listenerHandler.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse(url);
                // If no app handles the URI, it is logged.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    listenerHandler.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "no app for " + uri);
                }
            }
        });
    }

    /**
     * Must run before any script message is handled, because call and splashCallBack dereference
     * the stored handler. Registering a new JsbCallbackForwarder here is what routes script
     * messages into call.
     */
    public static void setListenerHandler(JavaEventHandler h) {
        listenerHandler = h;
        JsbBridge.setCallback(new JsbCallbackForwarder());
    }

    public static void splashCallBack() {
        // Set before the message is built, so it is already true if reading the resource throws.
        splashDone = true;
        // The version sent to script is the app_version string resource, wrapped in
        // SplashDoneModel and serialized to JSON.
        String version = listenerHandler.getActivity().getString(ResourceUtils.getStringId("app_version"));
        SplashDoneModel model = new SplashDoneModel(version);
        triggerJsEvent(JsEvent.SPLASH, JsonParser.toJson(model));
    }

    /**
     * Overload for events that carry no data, such as exit, logout and fade_in.
     */
    public static void triggerJsEvent(JsEvent event) {
        triggerJsEvent(event, "");
    }

    /**
     * Every outgoing message from this class passes through here, so the log line records all of
     * this class's Java-to-script traffic before JsbBridge.sendToScript delivers it.
     */
    public static void triggerJsEvent(JsEvent event, String msg) {
        Log.i(TAG, "SDK日志 triggerJsEvent=" + event.getName() + ",msg=" + msg);
        JsbBridge.sendToScript(event.getName(), msg);
    }
}
