package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;

import java.util.Locale;

/**
 * Inquiry of a channel that is asked by the pay id (channel "55", whose reply counts once upstat is done).
 */
public class PayStatusInquiry extends ServerInquiry {
    public PayStatusInquiry(String payId, AlListener<Void> listener) {
        super(String.format(Locale.US, "%s?ac=display&porder=%s", ApiEndpoints.ORDER_INQUIRY_URL, payId),
                PayStatusProvider.getPayStatus("55"), listener);
    }
}
