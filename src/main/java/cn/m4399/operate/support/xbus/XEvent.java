/*
 * Base class for bus events. The bus routes an event by its id alone, and the id is fixed at
 * construction from an XEventTag, either one built from the subclass and an offset or one passed
 * in. The other fields are optional payload and metadata set through chaining setters that return
 * this. Unset values (-1 for priority and what, zero for when) are left out of toString. next
 * links to another event, and toString prints only that event's id.
 */
package cn.m4399.operate.support.xbus;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public abstract class XEvent {
    /** Where the event is locating from. */
    String source;
    /** Where the event is going to. */
    String target;
    protected int priority = -1;

    public final XEventTag tag;
    public final int id;

    protected long when;
    protected int what = -1;
    protected Object data;

    /**
     * @param offset Offset of the event within the segment of its class.
     */
    public XEvent(int offset) {
        // getClass() is the runtime subclass, so each concrete event class gets its own segment,
        // and the offset tells its events apart.
        this.tag = new XEventTag(getClass(), offset);
        this.id = tag.id();
    }

    public XEvent(XEventTag tag) {
        // The tag is used as passed. Calling sticky on this event changes the flag for every event
        // that holds the same tag.
        this.tag = tag;
        this.id = tag.id();
    }

    /**
     * @param data Any object instance of anything you want to transmit.
     */
    public XEvent data(Object data) {
        this.data = data;
        return this;
    }

    public Object data() {
        return data;
    }

    public XEvent next(XEvent next) {
        this.next = next;
        return this;
    }

    XEvent next;

    public XEvent next() {
        return next;
    }

    public int priority() {
        return priority;
    }

    public XEvent priority(int priority) {
        this.priority = priority;
        return this;
    }

    public XEvent source(String source) {
        this.source = source;
        return this;
    }

    public String source() {
        return source;
    }

    public XEvent sticky(boolean sticky) {
        // Writes through to the tag, which is where register and postSingleEvent read stickiness
        // from.
        this.tag.sticky = sticky;
        return this;
    }

    public boolean sticky() {
        return tag.sticky;
    }

    public XEvent target(String target) {
        this.target = target;
        return this;
    }

    public String target() {
        return target;
    }

    @NonNull
    @Override
    public String toString() {
        String result = "XEvent{id=" + id;
        if (what > -1) {
            result += ", what=" + what;
        }
        if (!TextUtils.isEmpty(target)) {
            result += ", target='" + target + '\'';
        }
        if (!TextUtils.isEmpty(source)) {
            result += ", source='" + source + '\'';
        }
        if (priority > -1) {
            result += ", priority=" + priority;
        }
        if (when > 0) {
            result += ", when=" + when;
        }
        if (tag.sticky) {
            result += ", sticky=" + tag.sticky;
        }
        if (data != null) {
            result += ", data=" + data;
        }
        if (next != null) {
            // Only the id is printed, which keeps the text short and avoids endless recursion if
            // events link in a cycle.
            result += ", next=" + next.id;
        }
        result += '}';
        return result;
    }

    public int what() {
        return what;
    }

    public XEvent what(int what) {
        this.what = what;
        return this;
    }

    public long when() {
        return when;
    }

    public XEvent when(long when) {
        this.when = when;
        return this;
    }
}
