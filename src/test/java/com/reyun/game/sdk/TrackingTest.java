package com.reyun.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.reyun.game.common.SdkUtils;
import com.reyun.game.utils.DatabaseManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import stubserver.TrackingReceiver;

/** The tracking jobs as the app calls them, read back from the receiver. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    static final String KEY = "0123456789abcdef0123456789ABCDEF";

    @Before
    public void setUp() {
        TrackingReceiver.start();
        TrackingReceiver.clear();
        Tracking.initWithKeyAndChannelId(RuntimeEnvironment.getApplication(), KEY, "ch1");
    }

    /** Waits, running the main looper, until the receiver holds n events at api; returns the last's context. */
    public static JSONObject await(String api, int n) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<JSONObject> events = TrackingReceiver.events(api);
            if (events.size() >= n) {
                return events.get(n - 1).getJSONObject("context");
            }
            Thread.sleep(50);
        }
        fail("no " + api + " event #" + n);
        return null;
    }

    @Test
    public void registerAndLoginReachReceiverWithHeartbeatAndAppList() throws Exception {
        Tracking.setRegisterWithAccountID("acc1", "qq", AccountType.MALE, "20", "s1", "hero");
        JSONObject reg = await("register", 1);
        assertEquals("acc1", TrackingReceiver.events("register").get(0).getString("who"));
        assertEquals(KEY, TrackingReceiver.events("register").get(0).getString("appid"));
        assertEquals("hero|s1|qq|MALE|20|ch1", reg.getString("role") + "|" + reg.getString("serverid") + "|"
                + reg.getString("accounttype") + "|" + reg.getString("gender") + "|" + reg.getString("age") + "|" + reg.getString("_channelid"));

        Tracking.setLoginWithAccountID("acc1", 0, "s2", "hero", AccountType.FEMALE, "20");
        JSONObject login = await("loggedin", 1);
        assertEquals("acc1|-1|s2|FEMALE", login.getString("accountid") + "|" + login.getString("level") + "|"
                + login.getString("serverid") + "|" + login.getString("gender"));
        assertEquals("s2", await("heartbeat", 1).getString("serverid"));
        assertTrue(await("pkginfo", 1).getJSONArray("pkglist").length() > 0);
    }

    @Test
    public void paymentIsSentOnlyWithValidValues() throws Exception {
        Tracking.setPayment(null, "alipay", "CNY", 6f, 60f, "gems", 1, 3);
        Tracking.setPayment("t0", "alipay", "CNYX", 6f, 60f, "gems", 1, 3);
        Tracking.setPayment("t0", "alipay", "CNY", 0f, 60f, "gems", 1, 3);
        Tracking.setPayment("t1", "alipay", "CNY", 6f, 60f, null, 1, 3);
        JSONObject pay = await("payment", 1);
        assertEquals("t1|alipay|CNY|6.0|60.0|null|1|3", pay.getString("transactionId") + "|" + pay.getString("paymentType") + "|"
                + pay.getString("currencytype") + "|" + pay.getString("currencyAmount") + "|" + pay.getString("virtualcoinamount") + "|"
                + pay.getString("iapname") + "|" + pay.getString("iapamount") + "|" + pay.getString("level"));
        assertEquals(1, TrackingReceiver.events("payment").size());
    }

    @Test
    public void customQuestAndEconomyEvents() throws Exception {
        Tracking.setEvent("bad", new HashMap<>(Collections.singletonMap("_deviceid", "x")));
        Tracking.setEvent("levelUp", new HashMap<>(Collections.singletonMap("k", "v")));
        Tracking.setOrder("o1", "CNY", 6f);
        JSONObject custom = await("event", 1);
        assertEquals("levelUp", TrackingReceiver.events("event").get(0).getString("what"));
        assertEquals("v|1", custom.getString("k") + "|" + custom.getString("_isReyunDefaultEvent"));
        JSONObject order = await("event", 2);
        assertEquals("o1", order.getString("_transactionId"));
        assertFalse(order.has("_isReyunDefaultEvent"));

        Tracking.setQuest("q1", QuestType.DONE, "main", 3);
        JSONObject quest = await("quest", 1);
        assertEquals("q1|DONE|main|3|ch1", quest.getString("questId") + "|" + quest.getString("queststatus") + "|"
                + quest.getString("questtype") + "|" + quest.getString("level") + "|" + quest.getString("channelid"));
        Tracking.setEconomy("sword", 2, 9.5f, 3);
        JSONObject economy = await("economy", 1);
        assertEquals("sword|2|9.5|ch1", economy.getString("itemname") + "|" + economy.getString("itemamount") + "|"
                + economy.getString("itemtotalprice") + "|" + economy.getString("channelid"));
    }

    @Test
    public void durationsAndAds() throws Exception {
        Tracking.setPageDuration("page1", 1999);
        JSONObject page = await("viewend", 1);
        assertEquals("page1|1", page.getString("_pageid") + "|" + page.getLong("_pageduration"));
        assertEquals(SdkUtils.md5(page.getString("_deviceid") + page.getLong("_create_timestamp")), page.getString("_sessionid"));
        Tracking.setAppDuration(59999);
        assertEquals(59, await("appduration", 1).getLong("_appduration"));
        Tracking.setAdShow("net", "a1");
        Tracking.setAdClick("net", "a1");
        assertEquals("net", await("adshow", 1).getString("_adPlatform"));
        assertEquals("a1", await("adclick", 1).getString("_adId"));
    }

    @Test
    public void recordsWaitWhileReceiverIsDownAndGoOutOnceBack() throws Exception {
        TrackingReceiver.stop();
        Tracking.setEvent("offline1");
        DatabaseManager db = DatabaseManager.getDatabase(RuntimeEnvironment.getApplication(), ModuleName.Tracking);
        for (int i = 0; i < 100 && db.query(0).records.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals(1, db.query(0).records.size());
        TrackingReceiver.start();
        Tracking.setEvent("online");
        await("event", 2);
        assertEquals("[online, offline1]", "[" + TrackingReceiver.events("event").get(0).getString("what") + ", "
                + TrackingReceiver.events("event").get(1).getString("what") + "]");
        assertTrue(db.query(0).records.isEmpty());
    }

    @Test
    public void badAppKeyIsRefusedAndExitStopsTheHeartbeat() throws Exception {
        Tracking.initWithKeyAndChannelId(RuntimeEnvironment.getApplication(), "short", "other");
        assertEquals(KEY + "|ch1", Tracking.getAppId() + "|" + Tracking.getChannelId());
        assertEquals(4, Tracking.mapApi2Byte(new String("receive/register")));

        Tracking.setLoginWithAccountID("acc2", 4, "s1", "hero", AccountType.UNKNOWN, "30");
        await("heartbeat", 1);
        Tracking.setLoginWithAccountID("acc2", 4, "s1", "hero", AccountType.UNKNOWN, "30");
        Tracking.exitSdk(); // before the next heartbeat, 1 s after the login
        await("loggedin", 2);
        Thread.sleep(1500);
        assertEquals(1, TrackingReceiver.events("heartbeat").size());
    }
}
