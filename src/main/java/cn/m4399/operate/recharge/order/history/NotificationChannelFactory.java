/*
 * Wraps the NotificationChannel constructor in a static method marked for Android O, so callers
 * can build a channel from an id, a display name and an importance.
 */
package cn.m4399.operate.recharge.order.history;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

public abstract class NotificationChannelFactory {
  @TargetApi(Build.VERSION_CODES.O)
  public static NotificationChannel createChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
