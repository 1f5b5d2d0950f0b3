/*
 * Payment tasks that turn a finished or pending payment into a single result on an
 * OpeResultListener. PayResultQueryTask forwards the server query result, and PassthroughPayTask
 * hands the listener to the context's result delivery. PayOrderTask first runs a channel-specific
 * inquiry and stores its outcome in the shared pay status. It then chooses between passthrough
 * delivery, a server query or an immediate reply. All three tasks read the context singleton
 * cached in sdk.
 */
package cn.m4399.operate.recharge.status;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.Inquiry;
import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.OrderModel;
import cn.m4399.operate.PayQuery;
import cn.m4399.operate.PayStatus;
import cn.m4399.operate.PayStatusInquiry;
import cn.m4399.operate.PayStatusProvider;
import cn.m4399.operate.PayTask;
import cn.m4399.operate.ServerInquiry;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

public class RechargeStatusActions {

    private static final AppContext sdk = AppContext.instance();

    static class PayResultQueryTask implements PayTask {
        @Override
        public void execute(final OpeResultListener listener) {
            sdk.rechargeSettings().queryPayResult(new AlListener<PayQuery.Result>() {
                @Override
                public void onFinished(AlResult<PayQuery.Result> result) {
                    listener.onResult(result.code(), result.message());
                }
            });
        }
    }

    static class PassthroughPayTask implements PayTask {
        @Override
        public void execute(final OpeResultListener listener) {
            sdk.deliverRechargeResult(listener);
        }
    }

    static class PayOrderTask extends PassthroughPayTask {

        @Override
        public void execute(final OpeResultListener listener) {
            // The order session is read from shared state when execute runs; its channel id
            // chooses the inquiry type below.
            final OrderModel session = AppContext.instance().order();
            String payType = session.getChannelId();
            AlListener ml = new AlListener<Void>() {
                @Override
                public void onFinished(AlResult<Void> result) {
                    AppContext.logger.v("///////*******: {0}", result);
                    int code = result.code();
                    // When the context reports broken, the inquiry result is discarded and code 3
                    // with the broken-state message is reported instead, without touching the
                    // shared pay status.
                    if (!sdk.isBroken()) {
                        // The code and message are written to the shared pay status before any
                        // reply, so status pages read this inquiry's outcome.
                        sdk.payStatus().setCode(code).setDetails(result.message());
                        if (code == 0) {
                            // The qualified super call reaches PassthroughPayTask.execute from
                            // inside the anonymous listener.
                            PayOrderTask.super.execute(listener);
                        } else if (code != 2) {
                            // not succeeded and not processing: ask the server
                            sdk.rechargeSettings().queryPayResult(new AlListener<PayQuery.Result>() {
                                @Override
                                public void onFinished(AlResult<PayQuery.Result> result) {
                                    listener.onResult(result.code(), result.message());
                                }
                            });
                        } else {
                            // Code 2 is answered at once, without a server query.
                            listener.onResult(2, "processing");
                        }
                    } else {
                        listener.onResult(3, Res.getString(Res.string("m4399_error_broken_state")));
                    }
                }
            };

            Inquiry inquiry;
            // Channel "55" is inquired by pay id; every other channel goes through the stored
            // inquiry URL, with the channel resolved from its id.
            if ("55".equals(payType)) {
                inquiry = new PayStatusInquiry(session.getPayId(), ml);
            } else {
                PayStatus payStatus = AppContext.instance().payStatus();
                inquiry = new ServerInquiry(payStatus.getInquiryUrl(), PayStatusProvider.getPayStatus(payType), ml);
            }
            inquiry.inquire();
        }

    }
}
