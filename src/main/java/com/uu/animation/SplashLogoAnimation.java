package com.uu.animation;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.uu.jsc.JsbCaller;
import com.uu.utils.ResourceUtils;

/**
 * Single listener for the splash image animation. When the fade ends it removes the image and
 * reports splash completion to script.
 */
public class SplashLogoAnimation implements Animation.AnimationListener {
    private static SplashLogoAnimation instance = null;
    private ImageView image;
    private boolean isDone = false;

    private void createAnimation(Activity activity, int animId, Animation.AnimationListener listener) {
        Animation anim = AnimationUtils.loadAnimation(activity, animId);
        anim.setFillEnabled(true);
        // Keeps the last animation frame on screen after it finishes, until onAnimationEnd clears it
        // and hides the image.
        anim.setFillAfter(true);
        image.startAnimation(anim);
        if (listener != null) {
            anim.setAnimationListener(listener);
        }
    }

    /**
     * Lazily created instance shared by fadeIn, checkSplash and splashDone.
     */
    public static SplashLogoAnimation getInstance() {
        if (instance == null) {
            instance = new SplashLogoAnimation();
        }
        return instance;
    }

    private void splashCallBack() {
        JsbCaller.splashCallBack();
    }

    /**
     * Resends the splash callback only once splashDone has run at least once. Before that it does
     * nothing.
     */
    public void checkSplash() {
        if (isDone) {
            splashCallBack();
        }
    }

    public void fadeIn(Activity activity) {
        image = new ImageView(activity);
        image.setImageResource(ResourceUtils.getDrawableId("start"));
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // MATCH_PARENT for both width and height, so the image covers the whole content
        // area.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        activity.addContentView(image, params);
        createAnimation(activity, ResourceUtils.getAnimId("logo_appear"), this);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // A second end call after the image is cleared returns early, so splashDone runs at most
        // once per fadeIn.
        if (image == null) {
            return;
        }
        // A view with an animation is drawn even when gone, so the kept frame is cleared first.
        image.clearAnimation();
        image.setVisibility(View.GONE);
        image = null;
        splashDone();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * The callback goes out before isDone is set, and isDone is never reset.
     */
    public void splashDone() {
        splashCallBack();
        isDone = true;
    }
}
