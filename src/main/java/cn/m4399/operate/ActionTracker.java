package cn.m4399.operate;

import cn.m4399.operate.support.AlResult;

/**
 * One step event of a face check, with the check's user and what the step appends, to the
 * FaceVerify log.
 */
class ActionTracker {
    private final StringBuilder text;

    private ActionTracker(String eventId, VerifyParams order) {
        text = new StringBuilder(eventId).append(" uid=").append(order == null ? "" : order.uid);
    }

    static ActionTracker create(String eventId, VerifyParams order) {
        return new ActionTracker(eventId, order);
    }

    ActionTracker append(String s) {
        text.append(' ').append(s);
        return this;
    }

    ActionTracker append(AlResult<?> r) {
        return append(r.code() + ":" + r.message());
    }

    void reportStart() {
        FaceVerifyManager.logger.d("start {0}", text);
    }

    void report() {
        FaceVerifyManager.logger.d("{0}", text);
    }
}
