/*
 * Describes one pay result for display. setCode picks a row of resource ids (subject string, icon,
 * colour, history text) from the status code, and the fluent setters add tip, details and request
 * code. Codes 0 to 4 index STATUS_STYLES, 41 uses SUCCESS_STYLE, and any other code falls back to
 * row 3. getInquiryUrl returns an explicit inquiry URL, or builds one from the pay flow's current
 * porder.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.Res;

import java.util.Locale;

/**
 * Pay Status Model
 */
public class PayStatus {
    /**
     * Holds the same ids as row 0, so that code 41 can use the success style without being index
     * 0.
     */
    private static final int[] SUCCESS_STYLE;

    /**
     * Rows are indexed by code. Each row holds four ids in the fixed order subject, drawable,
     * colour and history text, and setCode reads them by position.
     */
    private static final int[][] STATUS_STYLES;

    /**
     * 11 lies outside 0 to 4, so setCode shows this code with fallback row 3.
     */
    public static final int CODE_UNKNOWN = 11;

    static {
        SUCCESS_STYLE = new int[]{
                Res.string("m4399_ope_pay_status_success_subject"),
                Res.drawable("m4399_ope_pay_status_success"),
                Res.color("m4399_color_primary"),
                Res.string("m4399_ope_pay_history_status_success"),
        };
        STATUS_STYLES = new int[][]{{
                Res.string("m4399_ope_pay_status_success_subject"),
                Res.drawable("m4399_ope_pay_status_success"),
                Res.color("m4399_color_primary"),
                Res.string("m4399_ope_pay_history_status_success"),
        }, {
                Res.string("m4399_ope_pay_status_cancelled_subject"),
                Res.drawable("m4399_ope_pay_status_failed"),
                Res.color("m4399_ope_pay_status_failed_color"),
                Res.string("m4399_ope_pay_history_status_unfinished"),
        }, {
                Res.string("m4399_ope_pay_status_processing_subject"),
                Res.drawable("m4399_ope_pay_status_processing"),
                Res.color("m4399_ope_pay_status_processing_color"),
                Res.string("m4399_ope_pay_history_status_unfinished"),
        }, {
                Res.string("m4399_ope_pay_status_failed_subject"),
                Res.drawable("m4399_ope_pay_status_failed"),
                Res.color("m4399_ope_pay_status_failed_color"),
                Res.string("m4399_ope_pay_history_status_failed"),
        }, {
                Res.string("m4399_ope_pay_status_timeout_subject"),
                Res.drawable("m4399_ope_pay_status_failed"),
                Res.color("m4399_ope_pay_status_failed_color"),
                Res.string("m4399_ope_pay_history_status_unfinished"),
        },};
    }

    public int code;

    // Order Status Title
    public String subject;

    // 订单状态详情或此支付充值失败后的原因
    public String details;

    // 待支付和处理中，或者未知状态下提示文字，可以为空
    public String tip;

    public int icon;
    public int color;

    /**
     * A string resource id, not text; setCode resolves only subject to a String.
     */
    public int historyText;

    // 最近一次请求的状态码
    public int requestCode;

    // handling pay incomplete message
    private String inquiryUrl;

    public PayStatus(int code) {
        setCode(code);
    }

    public PayStatus setTip(String tip) {
        this.tip = tip;
        return this;
    }

    public PayStatus setTipRes(int tip) {
        this.tip = Res.getString(tip);
        return this;
    }

    public PayStatus setTipAndCode(int tip, int code) {
        this.tip = Res.getString(tip);
        this.requestCode = code;
        return this;
    }

    public PayStatus setDetailsRes(int textRes) {
        details = Res.getString(textRes);
        return this;
    }

    public PayStatus setDetails(String details) {
        this.details = details;
        return this;
    }

    public PayStatus setCode(int code) {
        this.code = code;
        this.requestCode = code;

        int[] idRes;
        if (code == 41) {
            idRes = SUCCESS_STYLE;
        } else {
            // Codes outside 0 to 4 use row 3; for example, -1, 5 and CODE_UNKNOWN (11) all do.
            int idx = code > -1 && code < STATUS_STYLES.length ? code : 3;
            idRes = STATUS_STYLES[idx];
        }

        this.subject = Res.getString(idRes[0]);
        this.icon = idRes[1];
        this.color = idRes[2];
        // History order's status.
        this.historyText = idRes[3];

        return this;
    }

    public void setInquiryUrl(String inquiryUrl) {
        this.inquiryUrl = inquiryUrl;
    }

    /**
     * Only codes 0 and 2 count as success; every other code, 41 included, returns false.
     */
    public boolean isSuccess() {
        return code == 0 || code == 2;
    }

    public String getInquiryUrl() {
        if (!TextUtils.isEmpty(inquiryUrl)) {
            return inquiryUrl;
        }

        // porder is read on each call, so the built URL follows the pay flow's current order.
        String porder = AppContext.getInstance().getPayFlow().getPorder();

        // With porder "P1", the result is ORDER_INQUIRY_URL followed by "?ac=display&porder=P1".
        // Locale.US keeps the formatting independent of the device locale.
        return String.format(Locale.US, "%s?ac=display&porder=%s", ApiEndpoints.ORDER_INQUIRY_URL, porder);
    }

    @Override
    @NonNull
    public String toString() {
        return "PayStatus{" +
                "code=" + code +
                ", subject='" + subject + '\'' +
                ", details='" + details + '\'' +
                ", tip='" + tip + '\'' +
                ", icon=" + icon +
                ", color=" + color +
                ", inquiryUrl='" + inquiryUrl + '\'' +
                '}';
    }
}
