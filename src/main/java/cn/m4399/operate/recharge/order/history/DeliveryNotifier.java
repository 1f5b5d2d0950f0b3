/*
 * Builds and posts a system notification that tells the player whether an order's goods were
 * delivered. notifyDelivery takes the current activity from SdkProvider, builds the notification
 * from the order and posts it through the NotificationManager. An order with status 0 gets the
 * success texts, and any other status gets the failure texts. Below Android O a compat
 * notification is built with ticker, large icon, default alerts and auto-cancel. From O on, a
 * low-importance channel keyed by the package name is created first. Every build increments the
 * shared static badgeNumber, which becomes both the notification number and its posting id.
 */
package cn.m4399.operate.recharge.order.history;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;

/** Creates and posts system notifications for order delivery results. */
class DeliveryNotifier {
  /** Incremented for every notification built; also used as the notification id. */
  private static int badgeNumber = 0;

  /**
   * Reads the host app's icon resource id from its ApplicationInfo; if the package lookup fails,
   * the trace is printed and 0 is returned.
   */
  private int getAppIcon(Context context) {
    int resId = 0;
    try {
      PackageManager pm = context.getPackageManager();
      ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), 0);
      resId = info.icon;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return resId;
  }

  /**
   * The commodity text must be non-null. Every "+" in it is replaced by the localized "and" word,
   * and the result is the single argument of the success or failure template, so "Gold+Gem" is
   * inserted as "Gold", the and-word, then "Gem".
   */
  private String buildContentText(String text, boolean success) {
    String contentText =
        text.replace("+", Res.getString(Res.string("m4399_ope_pay_ntf_content_and")));
    return Res.getString(
        Res.string(
            success
                ? "m4399_ope_pay_ntf_content_success_text"
                : "m4399_ope_pay_ntf_content_failed_text"),
        new Object[] {contentText});
  }

  private String buildTitle(boolean success) {
    return Res.getString(
        Res.string(
            success
                ? "m4399_ope_pay_ntf_content_title_success"
                : "m4399_ope_pay_ntf_content_title_failed"));
  }

  /**
   * Formats the game name from the SDK config into the ticker template; on Android O and later the
   * same text also serves as the channel name.
   */
  private String buildTicker(boolean success) {
    return Res.getString(
        Res.string(
            success
                ? "m4399_ope_pay_ntf_ticker_text_success"
                : "m4399_ope_pay_ntf_ticker_text_failed"),
        new Object[] {SdkProvider.getInstance().getConfig2().game.name});
  }

  /**
   * Both branches pre-increment badgeNumber, so the first notification built has number 1 and each
   * later one gets the next value.
   */
  Notification buildNotification(Context context, OrderDbModel order) {
    boolean success = order.status == 0;
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
      return new NotificationCompat.Builder(context)
          .setTicker(buildTicker(success))
          .setSmallIcon(Res.drawable("m4399_ope_pay_small_ftnn_logo"))
          .setLargeIcon(
              BitmapFactory.decodeResource(context.getResources(), getAppIcon(context)))
          .setContentTitle(buildTitle(success))
          .setContentText(buildContentText(order.commodity, success))
          .setDefaults(Notification.DEFAULT_ALL)
          .setWhen(System.currentTimeMillis())
          .setAutoCancel(true)
          .setNumber(++badgeNumber)
          .build();
    }

    // 8.0
    NotificationManager notificationManager =
        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    // The channel id is the package name, so all delivery notifications share one channel;
    // creating a channel that already exists only updates it, and its name follows the latest
    // ticker text.
    String channelId = context.getPackageName();
    NotificationSupport.init();
    NotificationChannel notificationChannel =
        NotificationChannelFactory.createChannel(
            channelId, buildTicker(success), NotificationManager.IMPORTANCE_LOW);
    notificationManager.createNotificationChannel(notificationChannel);
    NotificationSupport.init();
    // This builder sets no ticker, large icon, defaults or auto-cancel, unlike the pre-O path.
    Notification.Builder builder = new Notification.Builder(context, channelId);
    return builder
        .setCategory(Notification.CATEGORY_MESSAGE)
        .setSmallIcon(Res.drawable("m4399_ope_pay_small_ftnn_logo"))
        .setContentTitle(buildTitle(success))
        .setContentText(buildContentText(order.commodity, success))
        .setWhen(System.currentTimeMillis())
        .setNumber(++badgeNumber)
        .build();
  }

  /**
   * Posts a delivery notification for the given order on the current activity.
   *
   * @param order Order instance.
   */
  static void notifyDelivery(final OrderDbModel order) {
    Activity current = SdkProvider.getInstance().getActivity();
    // Without a usable activity nothing is posted; only an error is logged.
    if (!AlChecker.isActivityValid(current)) {
      AppContext.logger.e("Notify delivering goods failed: Activity not valid");
      return;
    }

    Notification notification = new DeliveryNotifier().buildNotification(current, order);
    if (notification != null) {
      try {
        NotificationManager notificationManager =
            (NotificationManager) current.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
          // The id is the number just assigned from badgeNumber, so each post uses a new id and
          // does not replace earlier delivery notifications; any exception here is caught and
          // printed.
          notificationManager.notify(notification.number, notification);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
}
