package cn.m4399.operate.recharge.order.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.PayStatus;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.Navigation;

import java.util.Arrays;

/**
 * The user's orders in the local history, newest first: what was bought, the amount to pay, when,
 * and the order's state. The status pages open it from their title bar.
 */
public class HistoryFragment extends Fragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(Res.layout("m4399_ope_pay_history_fragment"), container, false);
        new Navigation(root).title(Res.string("m4399_ope_pay_history_title")).backAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().onBackPressed();
            }
        });

        String uid = SdkProvider.getInstance().getUserOrEmpty().uid;
        OrderDbModel[] orders = new OrderHistory(TextUtils.isEmpty(uid) ? "" : uid,
                AppContext.getInstance().getPayConfig().historyDays).all();
        ListView list = root.findViewById(Res.id("m4399_ope_pay_history_list"));
        list.setEmptyView(root.findViewById(Res.id("m4399_ope_pay_history_empty")));
        list.setAdapter(new AlAdapter<>(list, Arrays.asList(orders), OrderHolder.class,
                Res.layout("m4399_ope_pay_history_item")));
        return root;
    }

    private static class OrderHolder extends AlViewHolder<OrderDbModel> {
        private TextView subject;
        private TextView time;
        private TextView state;

        @Override
        protected void initViews(View itemView) {
            subject = itemView.findViewById(Res.id("m4399_ope_pay_history_subject"));
            time = itemView.findViewById(Res.id("m4399_ope_pay_history_time"));
            state = itemView.findViewById(Res.id("m4399_ope_pay_history_state"));
        }

        @Override
        protected void bindData(int position, OrderDbModel order) {
            String what = TextUtils.isEmpty(order.commodity) ? "" : order.commodity + "  ";
            subject.setText(what + Res.getString(Res.string("m4399_ope_pay_history_amount"), order.payable));
            time.setText(DateFormat.format("yyyy-MM-dd HH:mm", order.createAt));
            state.setText(new PayStatus(order.status).historyText);
        }
    }
}
