package cn.m4399.operate.recharge.order.history;

import static org.junit.Assert.*;

import cn.m4399.operate.support.AlContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OrderDatabaseTest {
    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    private static OrderDbModel order(String payId, String mark, int status, long createAt) {
        OrderDbModel m = new OrderDbModel();
        m.userId = "1001";
        m.money = 6;
        m.mark = mark;
        m.channelId = "77";
        m.payId = payId;
        m.status = status;
        m.createAt = createAt;
        return m;
    }

    /** Orders stand in the history newest first, change state, and expire when the table is opened again. */
    @Test
    public void historyKeepsQueriesAndExpiresOrders() {
        long now = System.currentTimeMillis();
        OrderDatabase db = new OrderDatabase("orders", "history", 60_000);
        db.insert(order("p1", "m1", 2, now - 1000));
        db.insert(order("p2", "m2", 0, now));
        db.insert(order("p1", "again", 3, now));
        db.insert(order("p3", "m3", 3, now - 120_000));

        OrderDbModel[] all = db.queryAll();
        assertEquals(3, all.length);
        assertEquals("p2", all[0].payId);
        assertEquals("m1", db.queryByMark("m1")[0].mark);
        assertEquals(0, db.queryByMark("again").length);
        assertEquals(2, db.queryPending().length);
        assertEquals(2, db.queryUndelivered().length);

        db.updateState("p1", 0, 1);
        assertEquals(2, db.queryByStatus(0).length);
        assertEquals(1, db.queryPending().length);
        db.deleteByPayId("p2");
        assertEquals(2, db.queryAll().length);

        // Opening the table again drops the order older than the 60 s expiry.
        OrderDbModel[] kept = new OrderDatabase("orders", "history", 60_000).queryAll();
        assertEquals(1, kept.length);
        assertEquals("p1", kept[0].payId);
        assertEquals(1, kept[0].deliverState);
    }
}
