/*
 * Base class for a payment-status screen that fills its views from the shared payment status held
 * by the app context singleton. Subclasses supply configureNavigation. bindPage wires the title
 * bar and the confirm button, while bindStatusViews fills the icon, subject and details. Every
 * read goes through getStatusInfo, so the page shows whatever status is current when it is bound
 * rather than a copy taken earlier.
 */
package cn.m4399.operate.recharge.status;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.OrderModel;
import cn.m4399.operate.PageCallback;
import cn.m4399.operate.PayStatus;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.app.Navigation;

abstract class PayStatusPage {
    int layoutId;

    abstract void configureNavigation(AbsActivity activity, Navigation nav);

    protected final OrderModel getOrder() {
        return AppContext.instance().order();
    }

    protected final PayStatus getStatusInfo() {
        return AppContext.instance().payStatus();
    }

    protected final void bindDetails(View container) {
        String servicePhone = AppContext.instance().rechargeSettings().serviceContact();
        TextView details = container.findViewById(Res.id("m4399_ope_pay_status_details"));
        PayStatus statusInfo = getStatusInfo();
        // Shows the service contact, rendered as HTML, when the status code is 2 or lower and a
        // contact is configured, and the status details otherwise. For example, code 1 with a
        // contact shows the contact, while code 1 with an empty contact, or code 5, shows the
        // details.
        CharSequence text = (statusInfo.code <= 2) && !TextUtils.isEmpty(servicePhone) ? AlText.htmlFormat(servicePhone) : statusInfo.details;
        details.setText(text);
    }

    protected void bindConfirmButton(final AbsActivity activity, View container) {
        TextView confirm = container.findViewById(Res.id("m4399_ope_pay_view_confirm_text"));
        // The confirm view is optional in the layout; when it is absent, nothing is bound.
        if (confirm != null) {
            PayStatus statusInfo = getStatusInfo();
            // Codes 0 and 41 get the return-to-game label and every other code gets the retry
            // label; either way, a tap only triggers back navigation.
            confirm.setText(statusInfo.code == 0 ||
                    statusInfo.code == 41 ?
                    Res.string("m4399_ope_pay_return_game") : Res.string("m4399_ope_pay_retry"));
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            });
        }
    }

    protected final void bindStatusViews(View view) {
        PayStatus statusInfo = getStatusInfo();

        // status icon
        ImageView imageView = view.findViewById(Res.id("m4399_ope_pay_status_ic"));
        imageView.setImageResource(statusInfo.icon);

        // status subject
        TextView statusSubject = view.findViewById(Res.id("m4399_ope_pay_status_subject"));
        statusSubject.setTextColor(Res.getColor(statusInfo.color));
        statusSubject.setText(statusInfo.subject);

        bindDetails(view);
    }

    protected final void bindNavigation(final AbsActivity activity, View view) {
        Navigation navigation = new Navigation(view);
        navigation.title(Integer.valueOf(Res.string("m4399_ope_pay_status")));
        navigation.backAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Called last so that a subclass can replace the default title and back action set just
        // above.
        configureNavigation(activity, navigation);
    }

    /**
     * Binds only the navigation and the confirm button; the icon, subject and details are filled
     * by bindStatusViews.
     */
    void bindPage(AbsActivity activity, View content, PageCallback host) {
        bindNavigation(activity, content);
        bindConfirmButton(activity, content);
    }
}
