// Stand-in for the Cocos engine's service wrapper (com.cocos.service.SDKWrapper): creates the
// service classes listed under "serviceClasses" in assets/service.json and hands each activity
// call to them.
package com.cocos.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

public final class SDKWrapper {
    private static final SDKWrapper INSTANCE = new SDKWrapper();
    private final List<SDKInterface> services = new ArrayList<>();

    public interface SDKInterface {
        void init(Context context, Bundle bundle);

        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        default void onBackPressed() {
        }

        default void onConfigurationChanged(Configuration newConfig) {
        }

        default void onDestroy() {
        }

        default boolean onKeyDown(int keyCode, KeyEvent event) {
            return false;
        }

        default void onLowMemory() {
        }

        default void onNewIntent(Intent intent) {
        }

        default void onPause() {
        }

        default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        }

        default void onRestart() {
        }

        default void onRestoreInstanceState(Bundle savedInstanceState) {
        }

        default void onResume() {
        }

        default void onSaveInstanceState(Bundle outState) {
        }

        default void onStart() {
        }

        default void onStop() {
        }

        default void onWindowFocusChanged(boolean hasFocus) {
        }
    }

    public static SDKWrapper shared() {
        return INSTANCE;
    }

    public List<SDKInterface> getServices() {
        return services;
    }

    public void init(Activity activity, Bundle bundle) {
        services.clear();
        try (InputStream in = activity.getAssets().open("service.json"); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            JSONArray names = new JSONObject(s.next()).getJSONArray("serviceClasses");
            for (int i = 0; i < names.length(); i++) {
                services.add((SDKInterface) Class.forName(names.getString(i)).getDeclaredConstructor().newInstance());
                Log.i("SDKWrapper", "service " + names.getString(i));
            }
        } catch (Exception e) {
            Log.e("SDKWrapper", "services not loaded", e);
        }
        for (SDKInterface sdk : services) sdk.init(activity, bundle);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (SDKInterface sdk : services) sdk.onActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        for (SDKInterface sdk : services) sdk.onBackPressed();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (SDKInterface sdk : services) sdk.onConfigurationChanged(newConfig);
    }

    public void onDestroy() {
        for (SDKInterface sdk : services) sdk.onDestroy();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        for (SDKInterface sdk : services) handled |= sdk.onKeyDown(keyCode, event);
        return handled;
    }

    public void onLowMemory() {
        for (SDKInterface sdk : services) sdk.onLowMemory();
    }

    public void onNewIntent(Intent intent) {
        for (SDKInterface sdk : services) sdk.onNewIntent(intent);
    }

    public void onPause() {
        for (SDKInterface sdk : services) sdk.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (SDKInterface sdk : services) sdk.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onRestart() {
        for (SDKInterface sdk : services) sdk.onRestart();
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        for (SDKInterface sdk : services) sdk.onRestoreInstanceState(savedInstanceState);
    }

    public void onResume() {
        for (SDKInterface sdk : services) sdk.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        for (SDKInterface sdk : services) sdk.onSaveInstanceState(outState);
    }

    public void onStart() {
        for (SDKInterface sdk : services) sdk.onStart();
    }

    public void onStop() {
        for (SDKInterface sdk : services) sdk.onStop();
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        for (SDKInterface sdk : services) sdk.onWindowFocusChanged(hasFocus);
    }
}
