package com.dranodex.clsdk.plugin;

import static com.reyun.game.sdk.TrackingTest.await;
import static org.junit.Assert.assertEquals;

import com.cocos.game.AppActivity;
import com.cocos.lib.JsbBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.TrackingReceiver;

/** Script's role and custom events reach the tracking receiver through CLSingleData. */
@RunWith(RobolectricTestRunner.class)
public class CLSingleDataTest {
    @Test
    public void roleRegisterLoginAndCustomEventReachReceiver() throws Exception {
        TrackingReceiver.start();
        TrackingReceiver.clear();
        Robolectric.buildActivity(AppActivity.class).setup();
        String role = "\"roleId\":\"r1\",\"roleName\":\"hero\",\"gameLevel\":\"5\",\"zoneId\":\"z1\",\"zoneName\":\"Zone 1\"}";
        JsbBridge.sendToNative("submitRoleInfo", "{\"action\":2," + role);
        JsbBridge.sendToNative("submitRoleInfo", "{\"action\":3," + role);
        JsbBridge.sendToNative("event_tracking", "{\"eventType\":\"open_bag\",\"dataJson\":\"{}\"}");

        JSONObject register = await("register", 1);
        JSONObject event = TrackingReceiver.events("register").get(0);
        assertEquals("a1b2c3d4e5f60718293a4b5c6d7e8f90|r1|default", event.getString("appid") + "|" + event.getString("who") + "|" + register.getString("_channelid"));
        assertEquals("hero|z1", register.getString("role") + "|" + register.getString("serverid"));
        JSONObject login = await("loggedin", 1);
        assertEquals("r1|5|z1|hero", login.getString("accountid") + "|" + login.getString("level") + "|" + login.getString("serverid") + "|" + login.getString("role"));
        await("event", 1);
        assertEquals("open_bag", TrackingReceiver.events("event").get(0).getString("what"));
    }
}
