/*
 * Tracks one face-verification flow and reports each step as an ActionTracker event tagged with
 * the current order. The verifying flag is set when an order is created and then follows each
 * outcome. A check keeps it true only on success, a fetch only with an order the face library can
 * start, a login result only while pending, and the end of face verification always clears it.
 * onOrderCreated should come first, because every event carries the order.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.component.ActivityLifecycle;

class FaceVerifyState implements FaceVerifyListener {
  /**
   * Compared against the class name of every activity created, to detect when the face-verify
   * screen opens.
   */
  private static final String FACE_VERIFY_ACTIVITY =
      "com.tencent.cloud.huiyansdkface.facelight.ui.FaceVerifyActivity";
  // 实名认证流程
  VerifyParams order;
  boolean verifying;

  /**
   * order is null until onOrderCreated runs, so earlier events carry no order.
   */
  private ActionTracker actionEvent(String eventId) {
    return ActionTracker.create(eventId, order);
  }

  @Override
  public void reportFaceCheckStart() {
    actionEvent("action_fv_check_start").reportStart();
  }

  @Override
  public void startFaceVerify(Activity activity) {
    // Subscribe the face-verify related events in this activity lifetime.
    actionEvent("action_tx_fv_start").reportStart();
    // The listener is registered on the Application so that it sees activities started by the
    // face-verify library. It unregisters itself on the first match, so each startFaceVerify
    // reports at most one camera event.
    activity
        .getApplication()
        .registerActivityLifecycleCallbacks(
            new ActivityLifecycle() {
              @Override
              public void onActivityCreated(@NonNull Activity act, Bundle savedInstanceState) {
                if (FACE_VERIFY_ACTIVITY.equals(act.getClass().getName())) {
                  actionEvent("action_tx_open_camera").report();
                  act.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
              }
            });
  }

  @Override
  public void reportLoginResult(FaceVerifyInfo info, VerifyResult result) {
    // A pending login result keeps the flow marked as in progress, and any other result ends it.
    verifying = result.isPending();
    actionEvent("action_tx_login")
        .append(info.getVerifyToken())
        .append(result.getMessage())
        .report();
  }

  void onOrderCreated(VerifyParams order) {
    // Sets the flag before reporting, so the event reflects the new order.
    verifying = true;
    this.order = order;
    actionEvent("action_fv_new_order").report();
  }

  @Override
  public void onFaceCheckEnd(AlResult<Void> result) {
    // A failed check ends the flow, while a successful one keeps it running.
    verifying = result.success();
    actionEvent("action_fv_check_end").append(result).report();
  }

  @Override
  public void reportFetchStart() {
    actionEvent("action_fv_fetch_start").reportStart();
  }

  @Override
  public void onFetchEnd(AlResult<FaceVerifyInfo> result) {
    // Only an order the face library can start keeps the flow running (201: verified before).
    verifying = result.code() == 200 && result.data() != null && result.data().isValid();
    actionEvent("action_fv_fetch_end").append(result).report();
  }

  @Override
  public void reportFaceEnd(FaceVerifyInfo info, VerifyResult result) {
    actionEvent("action_tx_fv_end")
        .append(info.getVerifyToken())
        .append(result.getMessage())
        .report();
    // Cleared only after reporting, whatever the outcome of verification.
    verifying = false;
  }

  @Override
  public void reportFaceInit() {
    actionEvent("action_tx_init").report();
  }
}
