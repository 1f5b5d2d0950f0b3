// Stand-in for the Alipay app SDK's PayTask (com.alipay.sdk:alipaysdk-android): the served SDK
// pays through the Alipay app or Alipay's web servers, neither of which a test run may reach. This
// one answers as a payment the user left unpaid (resultStatus 6001, cancelled).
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
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
