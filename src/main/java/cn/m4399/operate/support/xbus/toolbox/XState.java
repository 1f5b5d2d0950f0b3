package cn.m4399.operate.support.xbus.toolbox;

import cn.m4399.operate.support.xbus.XBus;
import cn.m4399.operate.support.xbus.XEvent;
import cn.m4399.operate.support.xbus.XEventTag;

import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * A state associated with a {@link StatefulUI}. It notifies events when entering
 * and exiting a state.
 * <p>
 * A state is entered when it is the top state of the states that belong to
 * the same UI component. States with higher priorities will preempt states
 * with lower priorities. The top state must be exited before the underlying
 * top state can be entered. If states have the same priorities, after which
 * won't be preempted.
 */
public class XState implements Comparable<XState> {
    static final int IDLE = 0;
    static final int ACTIVE = 1;
    static final int PREEMPTED = 2;
    
    /**
     * One priority queue per UI class, keyed by class name and shared by every state of that
     * class, including states created later.
     */
    private static final Map<String, Queue<XState>> QUEUES = new HashMap<>();
    private final Class<? extends StatefulUI> uiClass;
    private final int priority;
    final XEventTag tag;
    int state;
    long timestamp;
    
    /**
     * @param uiClass the UI component that the state associated with
     * @param id the ID of the state in the UI component represents
     * @param priority the priority of the state
     */
    public XState(Class<? extends StatefulUI> uiClass, int id, int priority) {
        this.tag = new XEventTag(uiClass, id);
        this.uiClass = uiClass;
        this.priority = priority;
        
        String uiName = uiClass.getName();
        // The queue is created only once per UI class, so constructing further states never drops
        // states that are already queued.
        if (!QUEUES.containsKey(uiName)) {
            QUEUES.put(uiName, new PriorityQueue<XState>());
        }
    }
    
    private void activate() {
        state = ACTIVE;
        XBus.singleton().post(createEvent());
    }
    
    private void preempt() {
        state = PREEMPTED;
        XBus.singleton().post(createEvent());
    }
    
    private Queue<XState> getQueue() {
        return QUEUES.get(uiClass.getName());
    }
    
    private XEvent createEvent() {
        XEvent event = new StateEvent(tag);
        event.what(state);
        
        return event;
    }
    
    /**
     * Clear all states belong to the same UI component.
     */
    void clearQueue() {
        Queue<XState> states = getQueue();
        if (states.isEmpty()) return;
        
        states.clear();
    }
    
    /**
     * Add the state to the holder queue. If the queue is empty, activate the new state
     * and post active state change event. If the same state is already on the top of the
     * queue, nothing would happen; else if the priority of the new state is higher
     * than that of the top state, the top state would be preempted and post the state
     * preempted event, and the new state would be put into the queue and activated, post
     * the active and exiting state change events.
     */
    void enqueue() {
        // The timestamp is refreshed on every enqueue. A re-enqueued state therefore counts as the
        // newest among states of equal priority.
        state = IDLE;
        timestamp = System.currentTimeMillis();
        Queue<XState> queue = getQueue();
        if (!queue.isEmpty()) {
            XState top = queue.peek();
            // States are matched by id, not by instance. Enqueuing a state whose id is already on
            // top neither queues it again nor posts an event.
            if (top == null || id() == top.id()) { // No top state or re-active, omit it.
                return;
            }
            if (priority > top.priority) { // higher priority will preempt the top state
                // The preempted top stays queued, so the dequeue of the new state reactivates it.
                top.preempt();
            } else { // lower or equal priority can only wait
                // The new state waits behind the top without being activated. It becomes active
                // only when it reaches the top in dequeue.
                queue.offer(this);
                return;
            }
        }
        queue.offer(this);
        activate();
    }
    
    @Override
    public int compareTo(XState state) {
        // A higher priority sorts first, so the queue head is the highest-priority state.
        int result = state.priority - priority;
        if (result != 0) return result;
        // If the priorities are the same, the older one has the higher priority.
        return -Long.compare(state.timestamp, timestamp);
    }
    
    /**
     * Remove the state from the holder queue if it is at the top of the queue, then
     * activate the underlying state and post its active state change event.
     */
    void dequeue() {
        Queue<XState> queue = getQueue();
        if (queue.isEmpty()) return;
        XState top = queue.peek();
        // Only the top state can leave. Dequeuing a state that is still waiting further down does
        // nothing, and it stays queued.
        if (top == null || top.id() != id() || queue.poll() == null) {
            return;
        }
        // If the exited state was the top state, activate the top state of the queue.
        top = queue.peek();
        // The next head is activated even if it was activated before, so another active event is
        // posted for it.
        if (top != null) {
            top.activate();
        }
    }
    
    public int id() {
        return tag.id();
    }
    
    private static class StateEvent extends XEvent {
        
        public StateEvent(XEventTag tag) {
            super(tag);
        }
    }
}
