package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.m4399.operate.support.security.Sign;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

// The anti-addiction server's rules: age from the ID number, play time per user, the signed answer.
public class HeartbeatApiTest {
    private static final LocalDate DAY = LocalDate.of(2026, 12, 18);

    @Test
    public void ageFromIdNumber() {
        assertEquals(36, HeartbeatApi.age("110101199001011237", DAY));
        assertEquals(11, HeartbeatApi.age("110101201506011232", DAY));
        assertEquals(-1, HeartbeatApi.age("110101199001011234", DAY)); // check digit
        assertEquals(-1, HeartbeatApi.age("110101199013011230", DAY)); // month 13
        assertEquals(-1, HeartbeatApi.age("11010119900101123", DAY));
    }

    @Test
    public void minorIsLimitedByDailyTimeAdultPlaysOn() throws Exception {
        HeartbeatApi.PLAYERS.computeIfAbsent("21", k -> new HeartbeatApi.Player()).age = 11;
        HeartbeatApi.PLAYERS.computeIfAbsent("22", k -> new HeartbeatApi.Player()).age = 36;
        assertEquals(200, beat("21", 3000, DAY).get("code").getAsInt());
        JsonObject over = beat("21", 600, DAY);
        assertEquals(203, over.get("code").getAsInt());
        assertEquals("kill_process", over.getAsJsonObject("result").getAsJsonObject("popup")
                .getAsJsonObject("primary").get("action").getAsString());
        assertEquals(200, beat("21", 0, DAY.plusDays(1)).get("code").getAsInt()); // a new day
        assertEquals(200, beat("22", 7200, DAY).get("code").getAsInt());
    }

    @Test
    public void answerIsSignedWithTheSecret() throws Exception {
        Map<String, String> form = form("23", 0);
        String text = HeartbeatApi.heartbeat(form, DAY);
        String sign = JsonParser.parseString(text).getAsJsonObject().get("sign").getAsString();
        String body = text.replace(",\"sign\":\"" + sign + "\"", "");
        assertEquals(Sign.md5(body + "demo-secret"), sign);
        form.put("ptid", "other");
        assertTrue(HeartbeatApi.heartbeat(form, DAY).startsWith("{\"code\":401"));
    }

    private static JsonObject beat(String uid, int duration, LocalDate day) throws Exception {
        return JsonParser.parseString(HeartbeatApi.heartbeat(form(uid, duration), day)).getAsJsonObject();
    }

    private static Map<String, String> form(String uid, int duration) {
        Map<String, String> form = new HashMap<>();
        form.put("gid", "demo4399key");
        form.put("ptid", "demo-ptid");
        form.put("uid", uid);
        form.put("duration", String.valueOf(duration));
        return form;
    }
}
