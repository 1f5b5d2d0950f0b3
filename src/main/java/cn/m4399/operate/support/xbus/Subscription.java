/*
 * Holds one subscriber's registration options: an allocated id, a priority that orders delivery, a
 * one-shot flag, the thread mode to deliver on, and whether it is still active. Each setter
 * returns this, so options can be chained before the subscription is registered.
 */
package cn.m4399.operate.support.xbus;

import androidx.annotation.NonNull;

public class Subscription implements Comparable<Subscription> {
    int id;
    int priority = -1;
    boolean snap;
    boolean active;

    ThreadMode threadMode = ThreadMode.MAIN;
    Subscriber subscriber;

    public Subscription(Subscriber subscriber) {
        this.subscriber = subscriber;
        this.id = AddressLocator.allocObjectId();
        this.active = true;
    }

    @Override
    public int compareTo(Subscription o) {
        // The result is negated so sorting puts higher priorities first. For example, priorities
        // 5, -1 and 2 sort as 5, 2, -1.
        return -Integer.compare(this.priority, o.priority);
    }

    public Subscription priority(int priority) {
        this.priority = priority;
        return this;
    }

    /** Listen only once. */
    public Subscription snap(boolean snap) {
        this.snap = snap;
        return this;
    }

    public Subscription threadMode(ThreadMode threadMode) {
        this.threadMode = threadMode;
        return this;
    }

    @NonNull
    @Override
    public String toString() {
        String result = "Subscription{subscriber=" + subscriber + ", id=" + id;
        // -1 is the default and is left out of the text.
        if (priority > -1) {
            result += ", priority=" + priority;
        }
        if (snap) {
            result += ", snap=" + snap;
        }
        return result + ", active=" + active + ", threadMode=" + threadMode + '}';
    }
}
