/*
 * Acts as the script-facing handler when no channel service is wired in: init keeps the context
 * and registers this instance with JsbCaller, after which script calls are dispatched here.
 * getActivity casts that stored context, so gameReview needs init to have run with an Activity.
 * Only gameReview does work of its own here; the ad and tracking calls hand this instance to
 * shared stub code.
 */
package com.uu.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.cocos.service.SDKWrapper;
import com.tds.common.utils.TapGameUtil;
import com.uu.jsc.JavaEventHandler;
import com.uu.jsc.JavaEventHandlerStubs;
import com.uu.jsc.JsbCaller;
import com.uu.model.AdModel;
import com.uu.model.OnlineModel;
import com.uu.model.OrderModel;
import com.uu.model.PlayerModel;
import com.uu.utils.ResourceUtils;

/**
 * Fallback handler with no channel SDK. ad, loadAd and eventTracking go to JavaEventHandlerStubs,
 * and lifecycle events go to the SDKInterface defaults. gameReview opens the TapTap review page.
 * login, logout, pay, exit, submitPlayer and submitUserOnlineTime do nothing.
 */
public class DefaultSdk implements SDKWrapper.SDKInterface, JavaEventHandler {
    private static final String TAG = "SdkInitNotifier";

    /**
     * Null until init, and gameReview throws NullPointerException if it runs before then.
     */
    private Context mainActivity = null;

    @Override
    public void pay(OrderModel orderModel) {
    }


    @Override
    public void ad(AdModel adModel) {
        // This handler is passed along with the model, so the stub can call back into it, for
        // example through getActivity.
        JavaEventHandlerStubs.ad(this, adModel);
    }

    @Override
    public void eventTracking(String eventType, String dataJson) {
        // Both arguments are passed through unchanged, with this handler first.
        JavaEventHandlerStubs.eventTracking(this, eventType, dataJson);
    }


    @Override
    public void exit() {
    }

    /**
     * Opens the game's review page in TapTap on the UI thread, as the channel service does.
     */
    @Override
    public void gameReview() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity act = getActivity();
                // The app id comes from a string resource looked up by name at run time and is
                // read on the UI thread.
                TapGameUtil.openReviewInTapTap(act, act.getString(ResourceUtils.getStringId("taptap_app_id")));
            }
        });
    }

    @Override
    public Activity getActivity() {
        // A context that is not an Activity throws ClassCastException here.
        return (Activity)getContext();
    }

    public Context getContext() {
        return mainActivity;
    }

    @Override
    public void init(Context context, Bundle bundle) {
        mainActivity = context;

        // Registered after mainActivity is assigned, so script calls that arrive right after see
        // the context already set.
        JsbCaller.setListenerHandler(this);
    }

    @Override
    public void loadAd(AdModel adModel) {
        // Goes to the same stub class as ad, again with this handler first.
        JavaEventHandlerStubs.loadAd(this, adModel);
    }

    @Override
    public void login() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // None of the lifecycle callbacks touch mainActivity, so unlike the channel service they
        // are safe to receive before init.
        SDKWrapper.SDKInterface.super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        SDKWrapper.SDKInterface.super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SDKWrapper.SDKInterface.super.onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        SDKWrapper.SDKInterface.super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // The result is whatever the interface default returns, so this class does not change key
        // handling.
        return SDKWrapper.SDKInterface.super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onLowMemory() {
        SDKWrapper.SDKInterface.super.onLowMemory();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SDKWrapper.SDKInterface.super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        SDKWrapper.SDKInterface.super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SDKWrapper.SDKInterface.super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart() {
        SDKWrapper.SDKInterface.super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle bundle) {
        SDKWrapper.SDKInterface.super.onRestoreInstanceState(bundle);
    }

    @Override
    public void onResume() {
        SDKWrapper.SDKInterface.super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        SDKWrapper.SDKInterface.super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        SDKWrapper.SDKInterface.super.onStart();
    }

    @Override
    public void onStop() {
        SDKWrapper.SDKInterface.super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        SDKWrapper.SDKInterface.super.onWindowFocusChanged(hasFocus);
    }


    @Override
    public void submitPlayer(PlayerModel playerModel) {
    }

    @Override
    public void submitUserOnlineTime(OnlineModel onlineModel) {
    }
}
