/*
 * Gates the game launch behind privacy consent, an optional server-driven real-name and
 * anti-addiction check, and a permission flow. onCreate copies channel ids from the plugin params
 * into CLSingleSdk, builds the PermissionFlow whose finish starts the Cocos activity, then either
 * fades in a splash image or goes straight to showPrivacyDialog. checkAndLaunch chooses one of
 * three paths: start the game at once, run InitTask, or hand over to launchFlow. InitTask and its
 * two dialog callbacks share InitTask's flags and the P_F_PRI preferences file. Permission results
 * are forwarded to launchFlow, so it must exist before any request can return.
 */
package com.dranodex.clsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dranodex.clsdk.base.BaseTask;
import com.dranodex.clsdk.net.HttpRequest;
import com.dranodex.clsdk.net.RequestParamsBuilder;
import com.dranodex.clsdk.permission.PermissionFlow;
import com.dranodex.clsdk.dialog.AntiAddictionDialog;
import com.dranodex.clsdk.dialog.ExternalLinkOpener;
import com.dranodex.clsdk.dialog.PrivacyDialog;
import com.dranodex.clsdk.dialog.RealNameDialog;
import com.dranodex.clsdk.utils.LogUtil;
import com.dranodex.clsdk.utils.PreferencesUtil;
import com.dranodex.clsdk.utils.TimeUtil;
import com.dranodex.clsdk.utils.ToastUtil;

import org.json.JSONObject;

public class SplashActivity extends Activity {
    /**
     * Set to this in onCreate; the inner classes and listeners use it as their Context.
     */
    Activity activity;
    private String splashMode;
    /**
     * Created in onCreate before showPrivacyDialog runs, so every later proceed or handleResult
     * call finds it non-null.
     */
    private PermissionFlow launchFlow;

    /**
     * Keys in the single preferences file that holds consent, identity, verification and adult
     * state across launches.
     */
    static final class PrivacyPrefs {
        static final String FILE = "P_F_PRI";
        static final String KEY_REAL_NAME = "krn";   // real name
        static final String KEY_ID_CARD = "kic";   // id card
        static final String KEY_PRIVACY_AGREED = "khsp";   // 用户是否同意隐私协议
        static final String KEY_REAL_NAME_VERIFIED = "khrn";  // 是否已实名
        static final String KEY_ADULT = "kia";   // is adult
        static final String kui = "kui";

        /**
         * False until a real-name result has been stored by InitTaskVerifyCallback.
         */
        static boolean hasRealNameVerified(Context ctx) {
            return PreferencesUtil.getBoolean(ctx, FILE, KEY_REAL_NAME_VERIFIED, false);
        }

        static String getSavedIdCard(Context ctx) {
            return PreferencesUtil.getString(ctx, FILE, KEY_ID_CARD, "");
        }
    }

    final void showPrivacyDialog() {
        final Activity act = activity;
        // Consent is asked once; after it is stored, every later launch goes straight to
        // checkAndLaunch.
        boolean agreed = PreferencesUtil.getBoolean(act, PrivacyPrefs.FILE, PrivacyPrefs.KEY_PRIVACY_AGREED, false);
        if (!agreed) {
            PrivacyDialog.show(act, new PrivacyDialog.OnAgreeListener() {
                @Override
                public final void onAgree() {
                    // The flag is written before checkAndLaunch, so a crash later in the launch
                    // still skips the dialog next time.
                    PreferencesUtil.putBoolean(act, PrivacyPrefs.FILE, PrivacyPrefs.KEY_PRIVACY_AGREED, true);
                    checkAndLaunch();
                }
            }, new PrivacyDialog.OnUserAgreementListener() {
                @Override
                public final void onUserAgreementClick() {
                    ExternalLinkOpener.open(act, ExternalLinkOpener.LinkType.USER_AGREEMENT);
                }
            }, new PrivacyDialog.OnPrivacyListener() {
                @Override
                public final void onPrivacyClick() {
                    ExternalLinkOpener.open(act, ExternalLinkOpener.LinkType.PRIVACY_POLICY);
                }
            });
        } else {
            checkAndLaunch();
        }
    }

    private void checkAndLaunch() {
        // Only the exact string "true" makes the server init run; a null or any other value does
        // not.
        String requestSdkServer = (String) PluginHandler.getInstance().getParams().get("request_sdk_server");

        // A TapTap client id alone, or both v4 id and token, starts the game directly, skipping
        // launchFlow and every check; a v4 id with an empty token falls through to the next test.
        if (!TextUtils.isEmpty(CLSingleSdk.getInstance().getTapClientId())) {
            startCocosGame();
        } else if (!TextUtils.isEmpty(CLSingleSdk.getInstance().getTapV4ClientId()) &&
                !TextUtils.isEmpty(CLSingleSdk.getInstance().getTapV4ClientToken())) {
            startCocosGame();
        } else if (!PreferencesUtil.getBoolean(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_ADULT, false) &&
                TextUtils.isEmpty(CLSingleSdk.getInstance().getHykbGameId()) && TextUtils.isEmpty(CLSingleSdk.getInstance().getM4399GameKey())) {
            // Reached only when the user is not yet marked adult and neither a Hykb nor a 4399 id
            // is set; every other case goes to launchFlow.
            if ("true".equals(requestSdkServer)) {
                // Runs on the thread pool rather than AsyncTask's default serial executor.
                new InitTask(activity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } else {
                launchFlow.proceed();
            }
        } else {
            launchFlow.proceed();
        }

    }

    // ===== 实名验证回调和 InitTask =====
    final class InitTask extends BaseTask {
        /**
         * These defaults stay in force when the response is an error, cannot be parsed, or lacks a
         * key.
         */
        private boolean requireRealName = true;
        boolean antiAddictionEnabled = true;
        boolean holidayLimit = false;
        boolean realNameUseApi = true;

        public InitTask(Activity act) {
            super(act);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // The returned value reaches onResult as its Object argument and is cast to String
            // there.
            return HttpRequest.request("InitTask", "https://api.game-sdk.example/api/index/init", RequestParamsBuilder.getInstance().build());
        }

        @Override
        protected final void onResult(Object s) {
            String result = (String) s;
            try {
                // A null or malformed result throws here; the catch shows a toast and the flow
                // below still runs with the default flags.
                JSONObject jsonObject = new JSONObject(result);
                int code = jsonObject.getInt("code");
                if (code == 0) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    // Each field counts as on only when it equals 1; if a later key is missing,
                    // getInt throws and the fields already assigned keep their new values.
                    requireRealName = data.getInt("real_name") == 1;
                    antiAddictionEnabled = data.getInt("anti_addiction") == 1;
                    holidayLimit = data.getInt("holiday") == 1;
                    realNameUseApi = data.getInt("real_name_use_api") == 1;
                } else {
                    ToastUtil.centerL("抱歉，出错了！\nmsg=" + jsonObject.getString("msg") + "\ncode=" + code, activity);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.centerL("JSON解析异常\nresult=" + result, activity);
            }

            // Required and unverified shows the dialog; verified goes to the age check whether or
            // not it is required; neither goes straight to launchFlow.
            if (requireRealName) {
                if (!PrivacyPrefs.hasRealNameVerified(activity)) {
                    RealNameDialog.show(activity, realNameUseApi, new InitTaskVerifyCallback(this), new InitTaskRefuseCallback(this));
                } else {
                    continueAfterVerify();
                }
            } else if (PrivacyPrefs.hasRealNameVerified(activity)) {
                continueAfterVerify();
            } else {
                launchFlow.proceed();
            }

        }

        final void continueAfterVerify() {
            // Age comes from the id card stored under KEY_ID_CARD. An adult gets KEY_ADULT set, which makes
            // checkAndLaunch skip the server init on later launches.
            int age = TimeUtil.getAgeFromIdCard(PreferencesUtil.getString(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_ID_CARD, ""));
            // An age of 18 or more sets KEY_ADULT; an id card saying the user turns 18 this year
            // but later counts only if TimeUtil returns 18.
            if (age >= 18) {
                PreferencesUtil.putBoolean(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_ADULT, true);
                launchFlow.proceed();
            } else if (!antiAddictionEnabled) {
                launchFlow.proceed();
            } else if (holidayLimit && TimeUtil.getHour() == 20) {
                CLSingleSdk.getInstance().startLoopToGetTime(activity);
                launchFlow.proceed();
            } else {
                AntiAddictionDialog.show(activity, new AntiAddictionDialog.OnConfirmListener() {
                    @Override
                    public final void onClick() {
                        // Confirming the dialog ends the activity and the whole process, so no
                        // launch path continues.
                        finish();
                        System.exit(0);
                    }
                }, AntiAddictionDialog.Mode.EXIT);

            }

        }

    }

    /**
     * Stores the dialog's identity data and resumes the age check in the InitTask that opened the
     * dialog.
     */
    final class InitTaskVerifyCallback implements RealNameDialog.OnVerifiedListener {
        final InitTask initTask;


        InitTaskVerifyCallback(InitTask initTask) {
            this.initTask = initTask;
        }

        @Override
        public final void onRealNameResult(String name, String idCard, boolean useApi, boolean noHoliday) {
            PreferencesUtil.putString(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_REAL_NAME, name);
            // Saved before continueAfterVerify because that method reads the age from this stored
            // id card.
            PreferencesUtil.putString(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_ID_CARD, idCard);
            PreferencesUtil.putBoolean(activity, PrivacyPrefs.FILE, PrivacyPrefs.KEY_REAL_NAME_VERIFIED, true);
            // Only when the server asked for API verification do the dialog's two flags replace
            // the server's anti-addiction and holiday values.
            if (initTask.realNameUseApi) {
                initTask.antiAddictionEnabled = useApi;
                initTask.holidayLimit = noHoliday;
            }
            initTask.continueAfterVerify();
        }
    }


    /**
     * Refusing opens the child information page and calls neither continueAfterVerify nor
     * launchFlow, so the launch does not advance from here.
     */
    final class InitTaskRefuseCallback implements RealNameDialog.OnRefuseListener {
        final InitTask initTask;


        InitTaskRefuseCallback(InitTask initTask) {
            this.initTask = initTask;
        }

        @Override
        public final void onRefuse() {
            ExternalLinkOpener.open(activity, ExternalLinkOpener.LinkType.CHILD_INFO);
        }
    }

    private void startCocosGame() {
        try {
            // The game activity is looked up by name, so this module needs no compile-time
            // dependency on it; if the class is absent the exception is only printed and the
            // splash stays open.
            Class<?> cls = Class.forName("com.cocos.game.AppActivity");
            Intent intent = new Intent(this, cls);
            startActivity(intent);
            // Reached only after startActivity returns, so a failed launch leaves this activity
            // alive.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Only the value "YES" selects the splash branch below.
        splashMode = "{PLACE_HOLDER}";
        // These values must be set before checkAndLaunch reads them; TextUtils.isEmpty there
        // treats a null value as unset.
        CLSingleSdk.getInstance().setTapClientId((String) PluginHandler.getInstance().getParams().get("taptap_client_id"));
        CLSingleSdk.getInstance().setTapV4ClientId((String) PluginHandler.getInstance().getParams().get("taptap_v4_client_id"));
        CLSingleSdk.getInstance().setTapV4ClientToken((String) PluginHandler.getInstance().getParams().get("taptap_v4_client_token"));
        CLSingleSdk.getInstance().setHykbGameId((String) PluginHandler.getInstance().getParams().get("hykb_game_id"));
        CLSingleSdk.getInstance().setM4399GameKey((String) PluginHandler.getInstance().getParams().get("4399_game_key"));
        launchFlow = PermissionFlow.create(this, new PermissionFlow.OnAllFinishListener() {
            @Override
            public void onAllFinish() {
                startCocosGame();
            }
        });
        if ("YES".equals(splashMode)) {
            LogUtil.i("need splash");
            setContentView(getResources().getIdentifier("cl_single_splash", "layout", getPackageName()));
            // Fades from transparent to opaque once over 2000 ms; with a repeat count of 0 the
            // REVERSE mode never takes effect.
            Animation alpha = new AlphaAnimation(0.0f, 1.0f);
            alpha.setRepeatMode(Animation.REVERSE);
            alpha.setRepeatCount(0);
            alpha.setDuration(2000);
            ImageView imageView = findViewById(getResources().getIdentifier("cl_single_splash_img", "id", getPackageName()));
            imageView.setAnimation(alpha);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The privacy dialog waits for the fade to end.
                    showPrivacyDialog();
                }

                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Stops here so the no-splash path below does not open the privacy dialog a second
            // time.
            return;
        }
        LogUtil.i("don't need splash");
        showPrivacyDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets launchFlow advance; its finish listener ends in startCocosGame.
        launchFlow.handleResult(this, requestCode, grantResults);
    }

}
