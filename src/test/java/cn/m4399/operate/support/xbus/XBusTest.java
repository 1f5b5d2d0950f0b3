package cn.m4399.operate.support.xbus;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.m4399.operate.support.AlContext;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XBusTest {
    private final List<String> calls = new CopyOnWriteArrayList<>();

    static class Ping extends XEvent {
        Ping(int offset) {
            super(offset);
        }
    }

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    private Subscriber record(final String name) {
        return new Subscriber() {
            @Override
            public void onEvent(XEvent event) {
                calls.add(name + ":" + Thread.currentThread().getName().equals(Looper.getMainLooper().getThread().getName()));
            }
        };
    }

    @Test
    public void postingSubscribersRunByPriorityAndMayCancel() {
        XBus bus = XBus.singleton();
        final XEventTag tag = new XEventTag(Ping.class, 1);
        bus.register(tag, new Subscription(record("low")).threadMode(ThreadMode.POSTING).priority(1));
        bus.register(tag, new Subscription(new Subscriber() {
            @Override
            public void onEvent(XEvent event) {
                calls.add("high");
                if (event.what() == 9) {
                    XBus.singleton().cancelEventDelivery(event);
                }
            }
        }).threadMode(ThreadMode.POSTING).priority(5));
        bus.post(new Ping(1));
        assertEquals("[high, low:true]", calls.toString());
        calls.clear();
        bus.post(new Ping(1).what(9));
        assertEquals("[high]", calls.toString());
        // Events of the same class and offset share the id.
        assertEquals(tag.id(), new Ping(1).id);
        assertNotEquals(tag.id(), new Ping(2).id);
    }

    @Test
    public void mainModeHopsToTheMainThreadAndSnapsFire() throws Exception {
        XBus bus = XBus.singleton();
        XEventTag tag = new XEventTag(Ping.class, 3);
        bus.register(tag, record("main"));
        bus.registerSnap(tag, new Subscription(record("once")).threadMode(ThreadMode.POSTING));
        Thread poster = new Thread(() -> bus.post(new Ping(3)), "poster");
        poster.start();
        poster.join();
        // The snap ran on the posting thread; the main one waits for the main looper.
        assertEquals("[once:false]", calls.toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[once:false, main:true]", calls.toString());
        bus.post(new Ping(3));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[once:false, main:true, main:true]", calls.toString());
    }

    @Test
    public void backgroundAndAsyncLeaveTheMainThreadAndStickyReplays() throws Exception {
        XBus bus = XBus.singleton();
        bus.register(new XEventTag(Ping.class, 4), new Subscription(record("bg")).threadMode(ThreadMode.BACKGROUND));
        bus.register(new XEventTag(Ping.class, 4), new Subscription(record("async")).threadMode(ThreadMode.ASYNC));
        bus.post(new Ping(4));
        long end = System.currentTimeMillis() + 5000;
        while (calls.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(calls.contains("bg:false") && calls.contains("async:false"));
        calls.clear();

        bus.postStickyEvent(new Ping(5));
        bus.register(new XEventTag(Ping.class, 5).sticky(true),
                new Subscription(record("late")).threadMode(ThreadMode.POSTING));
        assertEquals("[late:true]", calls.toString());
    }

    @Test
    public void snapOnTheMainPosterFiresOnceForEventsAlreadyQueued() {
        XBus bus = XBus.singleton();
        XEventTag tag = new XEventTag(Ping.class, 6);
        bus.registerSnap(tag, new Subscription(record("once")).threadMode(ThreadMode.MAIN_ORDERED));
        bus.post(new Ping(6));
        bus.post(new Ping(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[once:true]", calls.toString());
    }
}
