package cn.m4399.operate.api;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.CouponManager;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.lang.ref.WeakReference;

/**
 * The coupon view a game puts on its own screen (OperateFacade.getAuthenticateView): the number of
 * coupons the logged-in user holds, from the coupon list server. A tap tells the game through its
 * view listener; the coupon listener is told when the user picks "use" in a coupon popup.
 */
public class CloudGameCouponViewProvider {

    private final CouponManager coupons = new CouponManager();
    private WeakReference<TextView> viewRef;

    public View getView(Activity activity, String gameAppId, OpeResultListener couponClickListener,
                        final OpeResultListener clickCouponViewListener) {
        cn.m4399.operate.coupon.CouponManager.getInstance().setResultListener(couponClickListener);

        final TextView view = (TextView) LayoutInflater.from(activity)
                .inflate(Res.layout("m4399_ope_cloud_game_coupon_view"), null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCouponViewListener.onResult(0, String.valueOf(count()));
            }
        });
        viewRef = new WeakReference<>(view);
        refreshCouponView();
        return view;
    }

    /**
     * Reloads the user's coupons and shows their number; the view is hidden while there are none.
     * Before getView there is no view to refresh.
     */
    public void refreshCouponView() {
        if (viewRef == null || viewRef.get() == null) {
            return;
        }
        // Money 0: every coupon the user holds, whatever its threshold.
        coupons.fetchCoupons(0, new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                TextView view = viewRef.get();
                if (view == null) {
                    return;
                }
                view.setText(Res.getString(Res.string("m4399_ope_cloud_coupon_count"), count()));
                view.setVisibility(count() > 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private int count() {
        return coupons.getCoupons().usable.size() + coupons.getCoupons().unusable.size();
    }
}
