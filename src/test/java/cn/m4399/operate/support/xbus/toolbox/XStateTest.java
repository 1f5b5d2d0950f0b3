package cn.m4399.operate.support.xbus.toolbox;

import static org.junit.Assert.*;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.xbus.Subscriber;
import cn.m4399.operate.support.xbus.Subscription;
import cn.m4399.operate.support.xbus.ThreadMode;
import cn.m4399.operate.support.xbus.XBus;
import cn.m4399.operate.support.xbus.XEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XStateTest {
    static class Page implements StatefulUI {
    }

    @Test
    public void preemptedStateIsActiveAgainWhenThePreemptingOneLeaves() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        final List<Integer> low = new ArrayList<>();
        XState loading = new XState(Page.class, 1, 1);
        XState alert = new XState(Page.class, 2, 5);
        XBus.singleton().register(loading.tag, new Subscription(new Subscriber() {
            @Override
            public void onEvent(XEvent event) {
                low.add(event.what());
            }
        }).threadMode(ThreadMode.POSTING));
        loading.enqueue();
        alert.enqueue();
        alert.dequeue();
        assertEquals("[1, 2, 1]", low.toString()); // active, preempted, active again
    }
}
