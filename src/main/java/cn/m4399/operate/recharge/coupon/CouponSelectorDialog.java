package cn.m4399.operate.recharge.coupon;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.m4399.operate.Coupon;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.AbsDialog;

import java.util.List;

/**
 * Picks the coupon the order uses among the available ones; the negative button uses none.
 */
public class CouponSelectorDialog extends AbsDialog {
    private final List<Coupon> coupons;
    private final OnCouponPickedListener listener;

    public CouponSelectorDialog(Activity activity, List<Coupon> coupons,
                                final OnCouponPickedListener listener) {
        super(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_pay_coupon_dialog"))
                .title(Res.string("m4399_ope_pay_coupon_select_title"))
                .negativeButton(Res.string("m4399_ope_pay_coupon_unused"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onPicked(null);
                            }
                        }));
        this.coupons = coupons;
        this.listener = listener;
    }

    @Override
    protected void fillViews() {
        ListView list = findViewById(Res.id("m4399_ope_pay_coupon_list"));
        final AlAdapter<Coupon> adapter = new AlAdapter<>(list, coupons, CouponHolder.class,
                Res.layout("m4399_ope_pay_coupon_item"));
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                listener.onPicked(adapter.getItem(position));
            }
        });
    }

    public interface OnCouponPickedListener {
        /**
         * @param coupon the coupon picked, null for none
         */
        void onPicked(Coupon coupon);
    }

    /**
     * A coupon row: its quota, name and the least amount it takes.
     */
    static class CouponHolder extends AlViewHolder<Coupon> {
        private TextView quota;
        private TextView name;

        @Override
        protected void initViews(View itemView) {
            quota = itemView.findViewById(Res.id("m4399_ope_pay_coupon_item_quota"));
            name = itemView.findViewById(Res.id("m4399_ope_pay_coupon_item_name"));
        }

        @Override
        protected void bindData(int position, Coupon data) {
            quota.setText(String.valueOf(data.quota));
            name.setText(Res.getString(Res.string("m4399_ope_pay_coupon_item_fmt"), data.name,
                    data.minRecharge));
        }
    }
}
