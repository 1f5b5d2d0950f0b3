/*
 * A single process-wide event bus. Subscriptions are registered against an event id, and posting
 * an event delivers it to the live subscriptions for that id from highest to lowest priority, on
 * the thread each one's ThreadMode asks for. Registrations live in two maps: subscriptions by id,
 * and lists of subscription ids by event id. Both are written under the bus lock. Each posting
 * thread keeps its own queue and flags, so a post made during delivery is queued rather than
 * recursed. Sticky events are stored by event id and replayed when a sticky tag is registered.
 */
package cn.m4399.operate.support.xbus;

import android.os.Looper;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class XBus {

    /**
     * Built eagerly. The private constructor means singleton() is the only way to reach the bus.
     */
    private static final XBus instance = new XBus();

    /** Sticky {@link XEvent}s, keyed by event id */
    private final Map<Integer, XEvent> stickyEvents = new ConcurrentHashMap<>();
    /** {@link Subscription}s, keyed by subscription id */
    private final Map<Integer, Subscription> subscriptions = new ConcurrentHashMap<>();
    /** {@link XEvent#id} as a key, and the value is a list of registered
     * {@link Subscription#id} */
    private final Map<Integer, List<Integer>> subscriptionsByEventId = new ConcurrentHashMap<>();
    /** Task executor */
    final Executor executor = AlContext.executor();

    private final Poster mainPoster = new MainPoster(Looper.getMainLooper(), 10);
    private final Poster backgroundPoster = new BackgroundPoster();
    private final Poster asyncPoster = new AsyncPoster();

    private XBus() {
    }

    public static XBus singleton() {
        return instance;
    }

    /**
     * Each thread gets its own PostingThreadState on its first get, so the queues and flags of
     * threads posting at the same time never mix.
     */
    private final ThreadLocal<PostingThreadState> postingThreadStates =
            new ThreadLocal<PostingThreadState>() {
                @Override
                protected PostingThreadState initialValue() {
                    return new PostingThreadState();
                }
            };

    private synchronized void dumpState() {
        AlContext.supportLog.v("======");
        Set<Integer> integers = subscriptions.keySet();
        AlContext.supportLog.v("Subscription set: {0}", integers);

        AlContext.supportLog.v("SubscriptionByEid: ");
        for (Map.Entry<Integer, List<Integer>> entry : subscriptionsByEventId.entrySet()) {
            AlContext.supportLog.v("\t {0}: {1}", entry.getKey(),
                    Arrays.toString(entry.getValue().toArray()));
        }
        AlContext.supportLog.v("======");
    }

    /**
     * Replays the stored sticky event for this id, if there is one, to a single new subscription.
     * It is called from register while the bus lock is held and uses the registering thread's
     * main-thread status.
     */
    private void deliverSticky(int eventId, Subscription subscription) {
        XEvent stickyEvent = stickyEvents.get(eventId);
        if (stickyEvent != null) {
            dispatch(subscription, stickyEvent, isMainThread());
        }
    }

    /**
     * Picks the delivery path by thread mode. POSTING always calls inline. MAIN calls inline only
     * on the main thread and queues on the main poster otherwise. MAIN_ORDERED always queues on
     * the main poster. BACKGROUND queues only when on the main thread and calls inline otherwise.
     * ASYNC always queues. Exceptions from inline calls reach the caller.
     */
    private void dispatch(Subscription subscription, XEvent xEvent, boolean isMainThread) {
        switch (subscription.threadMode) {
            case POSTING: {
                invokeSubscriber(xEvent, subscription);
                break;
            }
            case MAIN: {
                if (isMainThread) {
                    invokeSubscriber(xEvent, subscription);
                } else {
                    mainPoster.enqueue(subscription, xEvent);
                }
                break;
            }
            case MAIN_ORDERED: {
                mainPoster.enqueue(subscription, xEvent);
                break;
            }
            case BACKGROUND: {
                if (isMainThread) {
                    backgroundPoster.enqueue(subscription, xEvent);
                } else {
                    invokeSubscriber(xEvent, subscription);
                }
                break;
            }
            case ASYNC: {
                asyncPoster.enqueue(subscription, xEvent);
                break;
            }
            default: {
                AlContext.supportLog.e("Unknown thread mode: " + subscription.threadMode);
                break;
            }
        }
    }

    /**
     * Only logs when nothing handled the event. The message depends on whether the event's tag is
     * sticky.
     */
    private void postSingleEvent(XEvent event, PostingThreadState postingState) throws Error {


        if (!deliverToSubscribers(event, postingState)) {
            if (event.tag.sticky) {
                AlContext.supportLog.e("Sticky event now mismatch subscriber,  " + event);
            } else {
                AlContext.supportLog.e("No subscribers registered for " + event);
            }
        }
    }

    private boolean isMainThread() {
        // Threads without a looper get null from myLooper, so they count as not main.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * Delivers the event to its subscriptions in priority order, and stops sending it to
     * the remaining subscriptions once the delivery has been cancelled.
     */
    private boolean deliverToSubscribers(XEvent event, PostingThreadState postingState) {
        // The list is null if the id was never registered or if removeStickyEvent dropped it.
        List<Integer> subscriptionIds = subscriptionsByEventId.get(event.id);
        if (subscriptionIds == null) {
            return false;
        }

        // Collects the live subscriptions into a local list and prunes ids whose subscriptions
        // were unregistered. The shared list is copy-on-write, so removing while iterating it is
        // allowed. sid is an Integer, so remove drops that value, not an index. An id registered
        // twice appears twice and is delivered twice.
        List<Subscription> snapshot = new ArrayList<>();
        for (Integer sid : subscriptionIds) {
            final Subscription subscription = subscriptions.get(sid);
            if (subscription != null) {
                snapshot.add(subscription);
            } else {
                AlContext.supportLog.v("Subscription not exist, but it's id({0}) in " +
                        "SubscriptionsByEid, so remove it", sid);
                subscriptionIds.remove(sid);
            }
        }
        if (snapshot.isEmpty()) {
            return false;
        }

        // The sort is stable, so subscriptions with equal priority keep their registration order.
        Collections.sort(snapshot);
        boolean handled = false;
        for (Subscription subscription : snapshot) {
            postingState.event = event;
            postingState.subscription = subscription;
            boolean aborted = false;
            // canceled is read right after dispatch, because only a POSTING subscriber running
            // inline can set it through cancelEventDelivery. The finally clears the per-delivery
            // state so the next subscription starts fresh. An exception from one subscriber is
            // printed, and delivery continues with the next subscription.
            try {
                dispatch(subscription, event, postingState.isMainThread);
                aborted = postingState.canceled;
                handled = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                postingState.event = null;
                postingState.subscription = null;
                postingState.canceled = false;
            }
            if (aborted) {
                break;
            }
        }
        // True if any dispatch returned normally, even if that dispatch only queued the event on a
        // poster.
        return handled;
    }

    /**
     * Runs the callback on the current thread. For a snap subscription it then unregisters by
     * subscriber object, so every subscription of that same subscriber is removed and marked
     * inactive, not just this one.
     */
    void invokeSubscriber(XEvent xEvent, Subscription subscription) {
        AlContext.supportLog.v("[Invoke] {0}, {1}", xEvent, subscription);
        subscription.subscriber.onEvent(xEvent);
        if (subscription.snap) {
            unregister(subscription.subscriber);
        }
    }

    /**
     * Copies the event and subscription out of the pending post before releasing it. It skips
     * subscriptions that were deactivated after being queued.
     */
    void handlePendingPost(PendingPost pendingPost) {
        final XEvent event = pendingPost.event;
        final Subscription subscription = pendingPost.subscription;
        PendingPost.release(pendingPost);
        if (subscription.active) {
            invokeSubscriber(event, subscription);
        }
    }

    /**
     * Lets a POSTING subscriber stop delivery of the event it is handling to the lower-priority
     * subscriptions that follow. Each failed check logs and clears canceled, and only a full pass
     * sets it.
     */
    public void cancelEventDelivery(XEvent event) {
        PostingThreadState postingState = postingThreadStates.get();
        if (postingState == null) {
            AlContext.supportLog.e("currentPostingThreadState not exist");
            return;
        }

        if (!postingState.isPosting) {
            AlContext.supportLog.e("This method may only be called from inside event " +
                    "handling methods on the posting thread");
        } else if (event == null) {
            AlContext.supportLog.e("Event may not be null");
        } else if (postingState.event != event) {
            AlContext.supportLog.e("Only the currently handled event may be aborted");
        } else if (postingState.subscription.threadMode != ThreadMode.POSTING) {
            AlContext.supportLog.e("Event handlers may only abort the incoming event");
        } else {
            postingState.canceled = true;
            return;
        }
        postingState.canceled = false;
    }


    /**
     * Post the event to the subscribers registered for its id.
     */
    public void post(@NonNull XEvent xEvent) {
        AlContext.supportLog.v("[Post] {0}", xEvent);

        // ThreadLocal.get() builds a new state through initialValue when the thread has none.
        PostingThreadState postingState = postingThreadStates.get();
        if (postingState == null) {
            return;
        }
        List<XEvent> eventQueue = postingState.eventQueue;
        eventQueue.add(xEvent);

        // If this thread is already draining (a subscriber posted from inside delivery), the event
        // waits in the queue and the outer loop delivers it after the current one, in FIFO order.
        // isMainThread is captured once per drain.
        if (!postingState.isPosting) {
            postingState.isMainThread = isMainThread();
            postingState.isPosting = true;
            if (postingState.canceled) {
                AlContext.supportLog.v("Internal error. Abort state was not reset");
                return;
            }
            try {
                while (!eventQueue.isEmpty()) {
                    postSingleEvent(eventQueue.remove(0), postingState);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The flags are reset here so the next post on this thread starts a new drain.
                postingState.isPosting = false;
                postingState.isMainThread = false;
            }
        }
    }

    /**
     * Marks the event's tag sticky and stores the event, replacing any earlier event with the same
     * id, then posts it like any other event.
     */
    public void postStickyEvent(@NonNull XEvent xEvent) {
        xEvent.sticky(true);
        synchronized (stickyEvents) {
            stickyEvents.put(xEvent.id, xEvent);
        }
        post(xEvent);
    }

    /**
     * @param tag Static information of the event, {@link AddressLocator} has
     *            allocated a segment exclusive for this event.
     *
     * @see AddressLocator#allocClassSegment(Class)
     */
    public XBus register(XEventTag tag, Subscriber subscriber) {
        // The new Subscription keeps its defaults: priority -1, MAIN thread mode, and snap off.
        return register(tag, new Subscription(subscriber));
    }

    /**
     * @param subscription Full information of the subscription.
     */
    public XBus register(XEventTag tag, Subscription subscription) {
        final int eid = tag.id();
        final int sid = subscription.id;
        // The subscription is stored and its id appended under the bus lock, so the per-event list
        // is created once. The list is copy-on-write, so deliveries iterating it concurrently work
        // on a stable copy.
        synchronized (this) {
            subscriptions.put(sid, subscription);

            List<Integer> eventSubscriptions = subscriptionsByEventId.get(eid);
            if (eventSubscriptions != null) {
                eventSubscriptions.add(sid);
            } else {
                eventSubscriptions = new CopyOnWriteArrayList<>();
                eventSubscriptions.add(sid);
                subscriptionsByEventId.put(eid, eventSubscriptions);
            }

            // For a sticky tag, the stored event for this id is replayed at once, before the lock
            // is released.
            if (tag.sticky) {
                deliverSticky(eid, subscription);
            }
        }

        AlContext.supportLog.v("[Register] XEvent{id={0}} {1}, num(XEvent):{2}, " +
                "num(Subscription): {3}", eid, subscription, subscriptionsByEventId.size(),
                subscriptions.size());

        return this;
    }

    /**
     * Listen the event only once.
     */
    public XBus registerSnap(XEventTag tag, Subscriber subscriber) {
        Subscription subscription = new Subscription(subscriber);
        subscription.snap = true;

        return register(tag, subscription);
    }

    /**
     * Listen the event only once.
     */
    public XBus registerSnap(XEventTag tag, Subscription subscription) {
        subscription.snap = true;
        return register(tag, subscription);
    }

    public void removeStickyEvent(XEvent xEvent) {
        AlContext.supportLog.v("[Remove sticky event] {0}", xEvent);

        // Removes both the stored sticky event and the whole id list for this event, so existing
        // subscribers stop receiving it until they register again. Their entries stay in
        // subscriptions.
        synchronized (this) {
            final int eid = xEvent.id;
            stickyEvents.remove(eid);
            subscriptionsByEventId.remove(eid);
        }
    }

    /**
     * Matches subscribers by identity, removes them only from subscriptions and marks them inactive;
     * their ids in subscriptionsByEventId are pruned on the next delivery.
     */
    public synchronized XBus unregister(@NonNull Subscriber... subscribers) {
        // An empty argument list returns at once without touching any state.
        if (subscribers.length == 0) {
            return this;
        }

        // ConcurrentHashMap iterators tolerate the removals made inside this loop. Matching uses
        // ==, so an equal but distinct subscriber object is left registered.
        for (Map.Entry<Integer, Subscription> entry : subscriptions.entrySet()) {
            Subscription subscription = entry.getValue();
            for (Subscriber subscriber : subscribers) {
                if (subscriber == subscription.subscriber) {
                    final int sid = subscription.id;
                    subscriptions.remove(sid);
                    // Events already queued on a poster for it are skipped too.
                    subscription.active = false;
                    AlContext.supportLog.v("[Unregister] Remove subscription, id({0}), " +
                            "{1}", sid, subscriber);
                }
            }
        }
        return this;
    }

    /** Per-thread posting state, held in a ThreadLocal */
    final static class PostingThreadState {
        // in order of event posting
        final List<XEvent> eventQueue = new ArrayList<>();
        /**
         * True while this thread is draining its queue. A nested post only enqueues while it is
         * set.
         */
        boolean isPosting;
        boolean isMainThread;
        Subscription subscription;
        XEvent event;
        /**
         * Set only by cancelEventDelivery and cleared after each subscription's dispatch.
         */
        boolean canceled;
    }
}
