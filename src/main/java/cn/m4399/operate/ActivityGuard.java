/*
 * Decides whether an activity has to go through TaskStarter before the flow continues. If the
 * guard config is off, the callback gets OK at once. If the activity fails AlChecker, the callback
 * gets BAD. Otherwise TaskStarter receives the activity together with the callback.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.log.JUL;

public class ActivityGuard {

  public static void guardActivity(
      @NonNull Activity activity, @NonNull AlListener<Void> callback) {
    AlResult<Void> result;

    if (!isGuardEnabled()) {
      result = AlResult.OK;
    } else if (!AlChecker.isActivityValid(activity)) {
      JUL.sLog.e("activity not valid");
      result = AlResult.BAD;
    } else {
      // Returns without calling back, because the callback now belongs to TaskStarter. This method
      // calls it only on the two other paths.
      TaskStarter.start(activity, callback);
      return;
    }

    callback.onFinished(result);
  }

  public static boolean isGuardEnabled() {
    return SdkProvider.getInstance().getConfig2().guardConfig.enabled;
  }
}
