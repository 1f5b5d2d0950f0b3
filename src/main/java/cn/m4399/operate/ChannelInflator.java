package cn.m4399.operate;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.Navigation;

import java.util.List;

/** 通道显示适配接口 */
public abstract class ChannelInflator {

  /** 填充界面 */
  public abstract void setupView(
      AbsActivity activity,
      View root,
      boolean webAvailable,
      boolean isRequested,
      final ChannelFocus focus,
      ChannelOptions options);

  /**
   * Each getter looks up AppContext.current() on every call and caches nothing, so screens always
   * see the current pay state.
   */
  protected final PayConfig getPayConfig() {
    return AppContext.current().getPayConfig();
  }

  protected final CouponManager getCouponManager() {
    return AppContext.current().getCouponManager();
  }

  protected final OrderModel getPayOrder() {
    return AppContext.current().getOrder();
  }

  protected final List<Coupon> getUsableCoupons() {
    return AppContext.current().getCoupons();
  }

  protected final List<Coupon> getUnusableCoupons() {
    return AppContext.current().getUnusableCoupons();
  }

  protected final UserModel getCurrentUser() {
    return SdkProvider.getInstance().getUserOrEmpty();
  }

  /**
   * The back action calls the activity's onBackPressed, so the toolbar back button and the system
   * back key follow the same path.
   */
  protected Navigation createNavigation(final AbsActivity sdkActivity, View root) {
    return new Navigation(root).backAction(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        sdkActivity.onBackPressed();
      }
    });
  }

  /**
   * Unlike setTextResource, this assumes both TextViews exist in viewRoot. The payable amount is
   * shown as a plain integer string, so 600 appears as "600".
   */
  protected void fillOrderInfo(View viewRoot) {
    final OrderModel paidOrder = getPayOrder();
    // 计算实付金额
    final int actualPay = paidOrder.getPayAmount();

    // 标题
    ((TextView) viewRoot.findViewById(Res.id("m4399_ope_pay_order_commodity")))
        .setText(paidOrder.getPayment().getTitle());
    // 实付金额
    ((TextView) viewRoot.findViewById(Res.id("m4399_ope_pay_order_payable")))
        .setText(String.valueOf(actualPay));
  }

  /**
   * Silently does nothing when the layout has no view with textId.
   */
  protected final void setTextResource(View root, int textId, @StringRes int strId) {
    final TextView view = root.findViewById(textId);
    if (null != view) {
      view.setText(strId);
    }
  }

  /**
   * Forces clickable and focusable so the listener fires even if the layout declared the view
   * otherwise. A missing view is skipped.
   */
  protected final void bindClick(View root, int viewId, View.OnClickListener listener) {
    final View button = root.findViewById(viewId);
    if (null != button) {
      button.setClickable(true);
      button.setFocusable(true);
      button.setOnClickListener(listener);
    }
  }
}
