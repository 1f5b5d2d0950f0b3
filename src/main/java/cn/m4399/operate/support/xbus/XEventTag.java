/*
 * Names an event by a numeric id, made from the segment allocated for a class plus an offset
 * within it. It also carries the mutable sticky flag that the bus checks when registering and
 * posting.
 */
package cn.m4399.operate.support.xbus;

import androidx.annotation.NonNull;

public class XEventTag {

    public final int segmentId;
    public final int offsetId;

    boolean sticky = false;

    public XEventTag(Class<?> clazz, int offsetId) {
        this.segmentId = AddressLocator.allocClassSegment(clazz);
        this.offsetId = offsetId;
    }

    // Id of this event: class segment plus offset.
    public int id() {
        // Example: segment 100 plus offset 3 gives id 103. Different events of one class need
        // different offsets to get different ids.
        return segmentId + offsetId;
    }

    public XEventTag sticky(boolean sticky) {
        this.sticky = sticky;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        return "XEventTag{" + "segmentId=" + segmentId + ", offsetId=" + offsetId + ", sticky="
                + sticky + '}';
    }
}
