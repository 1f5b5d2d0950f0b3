package cn.m4399.operate;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;

import cn.m4399.operate.extension.index.HtmlOrientation;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.app.ProgressDialog;
import cn.m4399.operate.support.download.UrlProjection;
import cn.m4399.operate.support.download.WebkitDownloader;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.ResponseModel;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionHandler {
    static JULLogger logger = JUL.getLogger("Action");
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static ActionModel model;
    private static int resultCode;
    private static String externalTrace;
    private static boolean fallbackUsed;
    private static boolean cloudRuntime;
    private static boolean fallback;
    private static boolean dialogShowing;

    public static int launch(@NonNull Activity activity, @NonNull ActionModel model) {
        ActionHandler.model = model;
        fallback = false;
        return dispatchByType(activity, new Intent(),
                ActionHandler.model.actionType, ActionHandler.model.actionArgs);
    }

    private static int getReportTitle(String type) {
        switch (type) {
            case "app":
            case "box":
                return Res.string("m4399_ope_action_report_box");
            case "outer_link":
                return Res.string("m4399_ope_action_report_outer_link");
            case "inner_link":
                return Res.string("m4399_ope_action_report_inner_link");
            case "toast":
                return Res.string("m4399_ope_action_report_toast");
            case "popup":
                return Res.string("m4399_ope_action_report_popup");
            case "sdk":
                return Res.string("m4399_ope_action_report_inner_sdk");
            case "download":
                return Res.string("m4399_ope_action_report_download");
            default:
                return Res.string("m4399_ope_action_report_box");
        }
    }

    public static int dispatchIntent(String key, Intent fbIntent) {
        resultCode = 37;
        fallback = false;
        if (fbIntent == null) fbIntent = new Intent();
        if (null != model && key.equals(model.key))  // Double check
            return dispatchByType(getProvider().getActivity(), fbIntent, model.actionType, model.actionArgs);
        else return resultCode;
    }

    /**
     * @return 1 : larger than, 0 : equal, -1 : less than.
     */
    public static int compareVersion(String boxVersion, String minBoxVersion) {
        if (boxVersion.equals(minBoxVersion)) return 0;
        // An empty minimum requirement is always met.
        if (TextUtils.isEmpty(minBoxVersion)) return 1;

        int diff = 0;

        String[] version1Array = boxVersion.split("\\.");
        String[] version2Array = minBoxVersion.split("\\.");
        int index = 0;
        int minLen = Math.min(version1Array.length, version2Array.length);
        while (index < minLen
                && (diff = Integer.parseInt(version1Array[index]) - Integer.parseInt(version2Array[index])) == 0) {
            index++;
        }
        if (diff != 0) {
            return diff > 0 ? 1 : -1;
        }
        for (int i = index; i < version1Array.length; i++) {
            if (Integer.parseInt(version1Array[i]) > 0) {
                return 1;
            }
        }
        for (int i = index; i < version2Array.length; i++) {
            if (Integer.parseInt(version2Array[i]) > 0) {
                return -1;
            }
        }
        return 0;
    }

    private static void startIntent(Activity activity, Intent intent) {
        try {
            if (AlChecker.isActivityValid(activity)) {
                resultCode = 31;
                activity.startActivity(intent);
                AlContext.Options options = AlContext.options();
                activity.overridePendingTransition(options.startInAnim, options.startOutAnim);
                Stats.report(45, model.resultJson);
            } else {
                if (null != activity) {
                    logger.e("use Intent Failed, activity {0} invalid", activity.getClass().getName());
                } else {
                    logger.e("use Intent Failed, null activity");
                }
            }
        } catch (Exception e) {
            logger.e("action launch app failed {0}", e.getMessage());
            e.printStackTrace();
            new ErrorReporter().setAction("operate.action.launch_app").
                    setIntent(intent).setThrowable(e).
                    setEntryName(activity.getClass().getSimpleName()).send();
        }
    }

    public static void jumpToWechat(final Activity activity, String searchText, final OpeResultListener listener) {
        if (cloudRuntime) {
            ActivityExt.toast(Res.string("m4399_ope_action_toast_cloud_not_support"));
            return;
        }
        final JSONObject result = new JSONObject();
        try {
            result.put("jumpPlatform", Res.getString(Res.string("m4399_record_publish_wechat")));
            if (AlChecker.isWechatInstalled()) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(searchText);
                Toast.makeText(activity, Res.string("m4399_ope_action_toast_copy_search"),
                        Toast.LENGTH_LONG).show();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppLauncher.trackJump(activity, listener, result);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Opens the WeChat launcher screen
                        intent.setComponent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
                        activity.startActivity(intent);
                    }
                }, 1000);
            } else {
                ActivityExt.toast(Res.string("m4399_ope_action_toast_wechat_install"));
                listener.onResult(3, "wechat not installed");
                result.put("jumpResult", "failed");
            }
            Stats.report(203, result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(3, e.getMessage());
        }
    }

    public static void requestAction(String key, final OpeResultListener listener) {
        final Dialog dialog = ProgressDialog.show(getProvider().getActivity(),
                Res.string("m4399_ope_loading"));
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("key", key);
        Request.post().api(INDEX_URL).
                body(params).execute(ActionModel.class, new AlListener<ActionModel>() {
            @Override
            public void onFinished(@NonNull AlResult<ActionModel> result) {
                dialog.dismiss();
                if (result.success()) {
                    model = result.data();
                    listener.onResult(0, result.message());
                } else {
                    if (result.isNetworkError()) ActivityExt.toast(result.message());
                    listener.onResult(3, result.message());
                }
            }
        });
    }

    public static void applyRuntime(JSONObject runtime) {
        cloudRuntime = "yun".equals(runtime.optString("runtime"));
    }

    private static int dispatchByType(final Activity activity, final Intent intent,
                                      final String type, final JSONObject object) {
        final String json = model.resultJson;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type) {
                    case "app":
                    case "box":
                        buildAndLaunchIntent(activity, intent, object, type);
                        return;
                    case "outer_link":
                        resultCode = 33;
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(object.optString("url")));
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                        Stats.report(47, json);
                        break;
                    case "inner_link":
                        resultCode = 32;
                        openHtmlPage(activity, object);
                        Stats.report(46, json);
                        break;
                    case "toast":
                        resultCode = 36;
                        ActivityExt.toast(object.optString("prompt"));
                        Stats.report(50, json);
                        break;
                    case "popup":
                        resultCode = 35;
                        showDefaultDialog(activity, object);
                        Stats.report(49, json);
                        break;
                    case "sdk":
                        resultCode = 32;
                        downloadDirect(activity, object);
                        break;
                    case "download":
                        resultCode = 34;
                        if (fallback && null == object) {
                            SdkLabelLoader.load(new AlListener<JSONObject>() {
                                @Override
                                public void onFinished(@NonNull AlResult<JSONObject> result) {
                                    handleDownload(activity, result.data(), false);
                                    Stats.report(48);
                                }
                            });
                        } else {
                            handleDownload(activity, object, true);
                            Stats.report(48, json);
                        }
                        break;
                    default:
                        return;
                }
                reportResult(type, object);
            }
        });
        return resultCode;
    }

    private static void buildAndLaunchIntent(Activity activity, Intent intent, JSONObject object, String type) {
        intent.setAction(object.optString("action"));
        final String pkg = object.optString("package");
        if (!TextUtils.isEmpty(pkg)) intent.setPackage(object.optString("package"));
        final String uriData = object.optString("uri_data");
        final int flags = object.optInt("flags");
        if (0 != flags) intent.setFlags(flags);
        if (!TextUtils.isEmpty(uriData)) intent.setData(Uri.parse(uriData));
        JSONObject extra = object.optJSONObject("extra");
        // Add extra info. Values can be String, Boolean or Integer.
        if (extra != null) {
            Iterator<String> iterator = extra.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (extra.opt(key) instanceof Integer) {
                    intent.putExtra(key, extra.optInt(key));
                } else if (extra.opt(key) instanceof Boolean) {
                    intent.putExtra(key, extra.optBoolean(key));
                } else {
                    intent.putExtra(key, extra.optString(key));
                }
            }
            externalTrace = extra.optString("intent_external_trace");
        }
        // Attach additional arguments when the action targets the box
        String boxVersion = "";
        if ("box".equals(type)) {
            // Account arguments are only handed to the box app itself
            if (TextUtils.isEmpty(intent.getPackage()) && intent.getComponent() == null) {
                intent.setPackage("com.m4399.gamecenter");
            }
            intent.putExtra("uid", getProvider().getUserOrEmpty().uid);
            intent.putExtra("access_token", getProvider().getUserOrEmpty().accessToken);
            intent.putExtra("client_id", getProvider().getConfig2().game.clientId);
            boxVersion = App.gameBoxVersionName();
        }
        if (AlChecker.isIntentSupported(intent) && !("box".equals(type) && // Match constraints.
                (TextUtils.isEmpty(boxVersion) ||
                        compareVersion(boxVersion, object.optString("min_box_version")) < 0))) {
            fallbackUsed = false;
            logger.v("use intent {0}", intent);
            startIntent(getProvider().getActivity(), intent);
            reportResult(type, extra);
        } else {
            logger.w("intent is not supported");
            fallbackUsed = true; // Use fallback if invalid.
            dispatchByType(activity, new Intent(), model.fallbackType, model.fallbackArgs);
        }
    }

    public static void startFallback(final Activity activity, ActionModel model) {
        ActionHandler.model = model; // Update model for fallback.
        fallback = true;
        if (AlChecker.isActivityValid(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SdkLabelLoader.load(new AlListener<JSONObject>() {
                        @Override
                        public void onFinished(@NonNull AlResult<JSONObject> result) {
                            dispatchByType(activity, new Intent(),
                                    ActionHandler.model.actionType, ActionHandler.model.actionArgs);
                        }
                    });
                }
            });
        }
    }

    private static void reportResult(String actionKey, JSONObject extras) {
        if (extras == null) return;
        try {
            String trace = extras.optString("intent_external_trace");
            JSONObject parameter = new JSONObject().
                    put("type", Res.getString(getReportTitle(actionKey))).
                    put("intent_external_trace", TextUtils.isEmpty(trace) ? externalTrace : trace).
                    put("location", extras.optString("location"));
            Stats.report(199, parameter.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static final String INDEX_URL =
            "https://m.4399api.com/openapiv2/enter-index.html";

    private static void showDownloadConfirm(final Activity activity, final UrlProjection projection, final JSONObject object) {
        ConfirmDialog aDialog = new ConfirmDialog(activity, new AbsDialog.Builder().
                cancelable(true).title(object.optString("title")).
                negativeButton(object.optString("negative_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).positiveButton(object.optString("positive_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (projection != null) {
                            projection.download();
                            ActivityExt.toast(Res.string("m4399_download_toast_running"));
                        }
                    }
                }), Html.fromHtml(object.optString("prompt")));
        aDialog.show();
    }

    private static void showTraceDownloadDialog(final Activity activity, final UrlProjection projection,
                                                final JSONObject object, final boolean shouldReport) {
        final String trace = TextUtils.isEmpty(object.optString("intent_external_trace")) ?
                externalTrace : object.optString("intent_external_trace");
        if (dialogShowing) return;
        DownloadDialog aDialog = new DownloadDialog(activity, new AbsDialog.Builder().
                title(object.optString("title")).
                negativeButton(object.optString("negative_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        DownloadDialog.reportTrace(197, trace);
                    }
                }).positiveButton(object.optString("positive_text"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (projection != null) {
                            projection.download();
                            ActivityExt.toast(Res.string("m4399_download_toast_running"));
                        }
                        DownloadDialog.reportTrace(shouldReport ? 198 : 196, trace);
                    }
                }), object.optString("prompt")) {
            @Override
            public void dismiss() {
                dialogShowing = false;
                super.dismiss();
            }

            @Override
            protected void onShown() {
                dialogShowing = true;
                super.onShown();
            }
        };
        aDialog.show();
    }

    public static void jumpToWeibo(final Activity activity, String weiboId, final OpeResultListener listener) {
        if (cloudRuntime) {
            ActivityExt.toast(Res.string("m4399_ope_action_toast_cloud_not_support"));
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("jumpPlatform", Res.getString(Res.string("m4399_ope_action_name_weibo")));
            if (AlChecker.isAppInstalled(WEIBO_PACKAGE)) {
                AppLauncher.trackJump(activity, listener, result);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String data = "sinaweibo://userinfo?uid=" + weiboId;
                intent.setData(Uri.parse(data));
                activity.startActivity(intent);
            } else {
                ActivityExt.toast(Res.string("m4399_ope_action_toast_weibo_install"));
                listener.onResult(3, "weibo client not installed");
                result.put("jumpResult", "failed");
            }
            Stats.report(203, result.toString());

        } catch (Exception e) {
            e.printStackTrace();
            listener.onResult(3, e.getMessage());
        }
    }

    private static SdkProvider getProvider() {
        return SdkProvider.getInstance();
    }

    private static void handleDownload(Activity activity, JSONObject arguments, boolean shouldReport) {
        if (AlChecker.isGameBoxInstalled() && !fallbackUsed) {
            ActivityExt.toast(Res.string("m4399_download_toast_install_already"));
        } else {
            String url = arguments.optString("url");
            if (url.contains(".apk")) {
                startWebkitDownload(activity, arguments, shouldReport);
            } else {
                ProgressDialog dialog = new ProgressDialog(activity,
                        Res.string("m4399_ope_loading"));
                dialog.show();
                new Thread(new ApkUrlResolver(url, arguments, activity,
                        dialog, shouldReport)).start();
            }
        }
    }

    private static void downloadDirect(Activity activity, JSONObject arguments) {
        DownloadPrep.prepare(activity);
        getProvider().getFabController().open(arguments.optString("url"), false);
    }

    static void startWebkitDownload(final Activity activity, final JSONObject arguments,
                                    final boolean shouldReport) {
        WebkitDownloader aDownloader = new WebkitDownloader() {
            @Override
            protected void onResolved(final UrlProjection projection) {
                switch (getProjection(projection.url()).status()) {
                    case 0:
                        ActivityExt.toast(Res.string("m4399_download_toast_install_already"));
                        break;
                    case 2:
                        ActivityExt.toast(Res.string("m4399_download_toast_running"));
                        break;
                    case 8:
                        if (new File(projection.filepath()).exists()) {
                            ActivityExt.toast(Res.string(App.install(projection.filepath()) ?
                                    "m4399_download_toast_success" :
                                    "m4399_download_toast_open_file"));
                        } else {
                            showTraceDownloadDialog(activity, projection, arguments, shouldReport);
                        }
                        break;
                    default:
                        if (arguments.optString("package", "com.m4399.gamecenter").equals("com.m4399.gamecenter")) {
                            showTraceDownloadDialog(activity, projection, arguments, shouldReport);
                        } else {
                            showDownloadConfirm(activity, projection, arguments);
                        }
                }
            }
        };

        String url = fallback && !TextUtils.isEmpty(SdkLabelLoader.cache.optString("url")) ?
                SdkLabelLoader.cache.optString("url") : arguments.optString("url");
        aDownloader.startDownload(WebkitDownloader.getProjection(url).url());
    }

    private static void showDefaultDialog(final Activity activity, final JSONObject object) {
        showDownloadConfirm(activity, null, object);
    }

    private static void openHtmlPage(Activity activity, JSONObject extra) {
        HtmlOrientation.open(activity, extra.optString("title"),
                extra.optString("url"), extra.optString("orientation"));
    }

    public static class ActionModel implements ResponseModel {
        JSONObject actionArgs;
        String actionType;
        String key;
        String resultJson;
        String fallbackType;
        JSONObject fallbackArgs;

        @Override
        public boolean isSuccess(int code, JSONObject json) {
            return json.optInt("code") == 200 && !json.isNull("result");
        }

        @Override
        public void parse(JSONObject json) {
            JSONObject realJson = new JSONObject();
            try {
                realJson.put("result", json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            resultJson = realJson.toString();
            key = json.optString("key");
            actionType = json.optString("action_type");
            fallbackType = json.optString("fallback_type");
            actionArgs = json.optJSONObject("action_args");
            fallbackArgs = json.optJSONObject("fallback_args");
        }
    }
}
