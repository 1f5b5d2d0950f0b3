package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.content.DialogInterface;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.CouponInfo;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.Map;

/**
 * Offers the coupon the user may still receive for this amount; receiving claims it from the coupon
 * server (gbcoupon-get.html) and tells the listener, which reloads the coupons.
 */
public class CouponListDialog extends AbsDialog {
    private static final String CLAIM_URL = "https://api.coupon-sdk.example/openapiv2/gbcoupon-get.html";

    public CouponListDialog(final Activity activity, final CouponInfo.Receivable receivable,
                            final AlListener<Void> listener) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_pay_coupon_dialog"))
                .title(Res.getString(Res.string("m4399_ope_coupon_more_receiver"), receivable.amount))
                .positiveButton(Res.string("m4399_ope_pay_coupon_receive"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                claim(receivable.id, new AlListener<JSONModel>() {
                                    @Override
                                    public void onFinished(AlResult<JSONModel> result) {
                                        dialog.dismiss();
                                        listener.onFinished(new AlResult<Void>(result));
                                    }
                                });
                            }
                        }));
    }

    private static void claim(String couponId, AlListener<JSONModel> listener) {
        Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", SdkProvider.getInstance().getUserOrEmpty().state);
        params.put("cid", couponId);
        Request.post().api(CLAIM_URL)
                .loggable(AppContext.logger)
                .body(params)
                .execute(JSONModel.class, listener);
    }
}
