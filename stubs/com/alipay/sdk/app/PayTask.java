// Stand-in for the Alipay app SDK's PayTask (com.alipay.sdk:alipaysdk-android): the served SDK
// pays through the Alipay app or Alipay's web servers, neither of which a test run may reach. This
// one answers as a payment left unpaid: resultStatus 6001 (cancelled), or the unpaid status the
// setting alipay.status names (8000 still processing, 4000 failed); never 9000 (paid).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    public String getVersion() {
        return "stand-in";
    }

    /** Blocks like the real one, then reports the order as not paid. */
    public String pay(String orderInfo, boolean showLoading) {
        int status = Integer.getInteger("alipay.status", 6001);
        return "resultStatus={" + (status == 9000 ? 6001 : status) + "};memo={not paid};result={}";
    }
}
