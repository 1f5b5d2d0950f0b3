package cn.m4399.operate.recharge.status;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.support.app.AbsActivity;

/**
 * Shows the pay status pages after a payment of the pay screen; PayStateManager holds one.
 */
public class PayStatusTracker {

    /**
     * Replaces the pay screen in its activity with the page of the current pay status. A payment
     * that did not succeed keeps the pay screen behind it, so the page's retry goes back to it;
     * after a success or while pending, back ends the recharge.
     */
    public void show(AbsActivity activity) {
        activity.replaceFragment(new PayStatusFragment(), !AppContext.getInstance().state().isSuccess());
    }
}
