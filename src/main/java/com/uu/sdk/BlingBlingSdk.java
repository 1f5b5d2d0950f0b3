/*
 * Script calls reach this handler through JsbCaller, and CLSingleSdk events come back through the
 * listener registered in init and return to script as JsbCaller callbacks. Ads take two steps:
 * loadAd asks for a video, onAdLoaded keeps the result in loadedAdvertise, and ad later plays it
 * and clears it. Login and logout update mUserID before the script hears of them. Activity
 * lifecycle events go to mCLSingleSdk with the host activity, except key, low-memory and
 * restore-state events, which use the interface defaults.
 */
package com.uu.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.service.SDKWrapper;
import com.dranodex.clsdk.CLSingleSdk;
import com.dranodex.clsdk.bean.Advertise;
import com.dranodex.clsdk.bean.LoginResult;
import com.dranodex.clsdk.bean.Order;
import com.dranodex.clsdk.bean.Statistics;
import com.dranodex.clsdk.bean.UserExtraData;
import com.dranodex.clsdk.listener.CLInitListener;
import com.dranodex.clsdk.plugin.CLSingleAd;
import com.dranodex.clsdk.plugin.CLSingleData;
import com.dranodex.clsdk.plugin.CLSingleJoint;
import com.dranodex.clsdk.utils.LogUtil;
import com.tds.common.utils.TapGameUtil;
import com.uu.jsc.JavaEventHandler;
import com.uu.jsc.JsbCaller;
import com.uu.model.AdModel;
import com.uu.model.LoginModel;
import com.uu.model.OnlineModel;
import com.uu.model.OrderModel;
import com.uu.model.PlayerModel;
import com.uu.utils.ResourceUtils;

/**
 * Bridges script calls to CLSingleSdk. init must run first, because every method reads mainActivity
 * or mCLSingleSdk, and both are null until then.
 */
public class BlingBlingSdk implements SDKWrapper.SDKInterface, JavaEventHandler {


    /**
     * The host context, given once in init and cast to Activity by getActivity for every SDK call
     * and dialog.
     */
    private Context mainActivity = null;
    private CLSingleSdk mCLSingleSdk;
    /**
     * Set only by onAdLoaded and cleared after a show request or on onAdShowFail. While it is
     * null, ad only logs, so each loaded ad can be played at most once.
     */
    private Advertise loadedAdvertise;
    /**
     * Set by onLoginSuccess and onSwitchAccount and reset to null by onLogout.
     */
    private String mUserID;

    @Override
    public void ad(final AdModel adModel) {
        // The show is posted to the UI thread, so it runs after ad returns; the outcome reaches
        // script later through adCallback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //广告预加载成功
                if (loadedAdvertise != null) {
                    // The fields given at load time are overwritten with this call's values before
                    // showing. For example, loading with reward count 5 and then calling ad with
                    // 10 shows the ad with count 10.
                    loadedAdvertise.setAdSpaceId(adModel.getId());
                    loadedAdvertise.setRewardName(adModel.getRewardName());
                    loadedAdvertise.setRewardCount(adModel.getRewardCount());
                    loadedAdvertise.setExtraInfo(adModel.getExtra());

                    LogUtil.i("播放广告, advertise : " + loadedAdvertise);
                    //播放广告
                    CLSingleAd.getInstance().showVideoAd(getActivity(), loadedAdvertise);
                    // Cleared right after the show request, so a second ad call without a new
                    // loadAd only logs; the result arrives through onAdReward or onAdShowFail.
                    loadedAdvertise = null;
                } else {
                    LogUtil.i("请先预加载广告");
                }
            }
        });

    }

    @Override
    public void eventTracking(String eventType, String dataJson) {
        // Only the event name is set on the Statistics object before it is passed on with the
        // activity.
        Statistics statistics = new Statistics();
        statistics.setCustomEvent(eventType);
        CLSingleData.getInstance().onCustomEvent(getActivity(), statistics);
    }

    @Override
    public void exit() {
        CLSingleJoint.getInstance().exit(getActivity());
    }

    @Override
    public void gameReview() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                // The app id is read from a string resource looked up by name at run time, on the
                // UI thread.
                TapGameUtil.openReviewInTapTap(act, act.getString(ResourceUtils.getStringId("taptap_app_id")));
            }
        });

    }

    @Override
    public Activity getActivity() {
        // Returns null before init, and a context that is not an Activity throws
        // ClassCastException here.
        return (Activity)getContext();
    }

    public Context getContext() {
        return mainActivity;
    }

    /**
     * Order matters here. mainActivity must be set before getActivity is used, and the listener is
     * passed to init before onCreate is forwarded. JsbCaller is pointed at this instance so script
     * calls land here.
     */
    @Override
    public void init(Context context, Bundle bundle) {
        mainActivity = context;
        JsbCaller.setListenerHandler(this);

        // 初始化
        mCLSingleSdk = CLSingleSdk.getInstance();

        mCLSingleSdk.init(getActivity(), new CLInitListener() {
            @Override
            public void onAdClick(Advertise advertise) {
                LogUtil.i("onAdClick, advertise : " + advertise);
            }

            @Override
            public void onAdLoadFail(Advertise advertise) {
                LogUtil.i("onAdLoadFail, advertise : " + advertise);

                // A failed load leaves loadedAdvertise unchanged, so an ad loaded earlier and not
                // yet shown can still be played.
                JsbCaller.loadAdCallback(false);
            }

            @Override
            public void onAdLoaded(Advertise advertise) {
                LogUtil.i("onAdLoaded, advertise : " + advertise);

                // Stored before the script is told the load succeeded, so an ad call made in
                // reaction to the callback finds it set.
                loadedAdvertise = advertise;
                JsbCaller.loadAdCallback(true);
            }

            @Override
            public void onAdReward(Advertise advertise) {
                LogUtil.i("onAdReward, advertise : " + advertise);


                // onAdShow and onAdClick only log, so the script gets adCallback once per played
                // ad: true here on reward, false on show failure.
                JsbCaller.adCallback(true);
            }

            @Override
            public void onAdShow(Advertise advertise) {
                LogUtil.i("onAdShow, advertise : " + advertise);
            }

            @Override
            public void onAdShowFail(Advertise advertise) {
                LogUtil.i("onAdShowFail, advertise : " + advertise);
                // Dropped on failure, so the script has to call loadAd again before the next ad.
                loadedAdvertise = null;

                JsbCaller.adCallback(false);
            }

            // Built on mainActivity, so it needs an Activity context. Cancelling or pressing the
            // positive button keeps the game running.
            @Override
            public void onGameExit() {
                LogUtil.i("onGameExit");
                AlertDialog.Builder dialog = new AlertDialog.Builder(mainActivity);
                dialog.setTitle("退出确认");
                dialog.setMessage("主公，现在还早，要不要再玩一会？");
                dialog.setCancelable(true);
                dialog.setPositiveButton("好吧", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //继续游戏
                    }
                });
                dialog.setNeutralButton("一会再玩", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //退出游戏
                        JsbCaller.exitCallback();
                        // The script is told through exitCallback first, because after finish,
                        // System.exit(0) ends the process at once and nothing later would run.
                        getActivity().finish();
                        System.exit(0);
                    }
                });
                dialog.create().show();
            }

            @Override
            public void onInitSuccess() {
                LogUtil.i("onInitSuccess");
            }

            @Override
            public void onLoginSuccess(LoginResult loginResult) {
                LogUtil.i("onInitSuccess, login result : " + loginResult);
                // The id is stored, then sent to the script together with the sub-package id from
                // CLSingleSdk as the channel.
                mUserID = loginResult.getUserId();

                LoginModel loginModel = new LoginModel();
                loginModel.setUserId(mUserID);
                loginModel.setChannel(CLSingleSdk.getInstance().getSubPackageId());
                JsbCaller.loginCallback(loginModel);
            }

            @Override
            public void onLogout() {
                LogUtil.i("onLogout");
                // Cleared before the script gets logoutCallback.
                mUserID = null;
                JsbCaller.logoutCallback();
            }

            @Override
            public void onPaySuccess(Order order) {
                LogUtil.i("onPaySuccess, order : " + order);
            }

            @Override
            public void onSwitchAccount(LoginResult loginResult) {
                LogUtil.i("onSwitchAccount, login result : " + loginResult);

                // On account switch only mUserID changes; no loginCallback is sent to the script
                // here.
                mUserID = loginResult.getUserId();
            }
        });

        // Forwarded after the listener is registered, so events raised during onCreate already
        // have a handler.
        mCLSingleSdk.onCreate(getActivity(), bundle);
    }

    @Override
    public void loadAd(final AdModel adModel) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A fresh Advertise is built for each load; the result comes back through
                // onAdLoaded or onAdLoadFail, which set or keep loadedAdvertise.
                Advertise advertise = new Advertise();
                advertise.setAdSpaceId(adModel.getId());
                advertise.setRewardName(adModel.getRewardName());
                advertise.setRewardCount(adModel.getRewardCount());
                advertise.setExtraInfo(adModel.getExtra());
                //预加载广告资源
                CLSingleAd.getInstance().loadVideoAd(getActivity(), advertise);
            }
        });
    }

    @Override
    public void login() {
        // In this class, login results reach the script only through onLoginSuccess in the init
        // listener.
        CLSingleJoint.getInstance().login(getActivity());
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCLSingleSdk.onActivityResult(getActivity(), requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        mCLSingleSdk.onBackPressed(getActivity());
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        mCLSingleSdk.onConfigurationChanged(getActivity(), configuration);
    }

    @Override
    public void onDestroy() {
        mCLSingleSdk.onDestroy(getActivity());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // onKeyDown, onLowMemory and onRestoreInstanceState bypass mCLSingleSdk and use the
        // SDKInterface defaults, returning whatever the default returns.
        return SDKWrapper.SDKInterface.super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.SDKInterface.super.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        mCLSingleSdk.onNewIntent(getActivity(), intent);
    }

    @Override
    public void onPause() {
        mCLSingleSdk.onPause(getActivity());

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Arrays and codes are passed through unchanged, together with the host activity.
        mCLSingleSdk.onRequestPermissionResult(getActivity(), requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        mCLSingleSdk.onRestart(getActivity());
    }



    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        SDKWrapper.SDKInterface.super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        mCLSingleSdk.onResume(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Like the other forwarded lifecycle calls, this throws NullPointerException if it runs
        // before init has set mCLSingleSdk.
        mCLSingleSdk.onSaveInstanceState(getActivity(), bundle);
    }

    @Override
    public void onStart() {
        mCLSingleSdk.onStart(getActivity());
    }

    @Override
    public void onStop() {
        mCLSingleSdk.onStop(getActivity());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        mCLSingleSdk.onWindowFocusChanged(getActivity(), hasFocus);
    }

    @Override
    public void pay(OrderModel orderModel) {
    }

    @Override
    public void submitPlayer(PlayerModel playerModel) {
        // Action codes: 1 submits role data through CLSingleJoint, 2 reports a register event, 3
        // reports a login event. Any other value is ignored.
        int action = playerModel.getAction();
        switch (action) {
            case 1: {
                UserExtraData userExtraData = new UserExtraData();
                // Action 1 always sends data type 3, whatever the player model holds.
                userExtraData.setDataType(3);
                userExtraData.setRoleId(playerModel.getRoleId());
                userExtraData.setRoleName(playerModel.getRoleName());
                // The level arrives as a string: "12" becomes 12, while a null or non-numeric
                // value throws NumberFormatException and nothing is submitted.
                userExtraData.setRoleLevel(Integer.parseInt(playerModel.getGameLevel()));
                userExtraData.setServerId(playerModel.getZoneId());
                userExtraData.setServerName(playerModel.getZoneName());
                CLSingleJoint.getInstance().submitExtraData(getActivity(), userExtraData);
            }
            break;
            case 2: {
                Statistics statistics = new Statistics();

                // For the statistics calls, the role id is what fills the user id field.
                statistics.setUserID(playerModel.getRoleId());
                statistics.setRoleName(playerModel.getRoleName());
                statistics.setServerId(playerModel.getZoneId());
                CLSingleData.getInstance().onRegister(getActivity(), statistics);
            }
            break;
            case 3: {
                Statistics statistics = new Statistics();

                statistics.setUserID(playerModel.getRoleId());
                statistics.setRoleName(playerModel.getRoleName());
                // Same parsing as action 1, so a bad level aborts the login report before onLogin
                // is called.
                statistics.setRoleLevel(Integer.parseInt(playerModel.getGameLevel()));
                statistics.setServerId(playerModel.getZoneId());
                CLSingleData.getInstance().onLogin(getActivity(), statistics);
            }
            break;
            // Unknown actions fall through without any log or callback to script.
            default:
                break;
        }
    }

    @Override
    public void submitUserOnlineTime(OnlineModel onlineModel) {
    }
}
