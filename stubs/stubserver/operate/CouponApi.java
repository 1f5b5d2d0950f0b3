// Coupon endpoints of the operate server stand-in (OperateServer hands them here). Each user (by
// login state) holds coupons; the popup endpoint grants the welcome (auto) and VIP coupons once,
// offers the sign-in coupons and lists the held coupons that expire within 3 days; a claim moves a
// sign-in coupon to the user's coupons; the coupon list splits them by the pay amount's threshold.
package stubserver.operate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class CouponApi {
    static final long DAY = 86400;
    /** Coupons a sign-in day offers (day 2 not reached yet), and what is left of each. */
    static final String[][] SIGN_IN = {{"1", "c101", "3", "0"}, {"1", "c102", "5", "30"}, {"2", "c103", "10", "60"}};
    static final Map<String, Integer> STOCK = new ConcurrentHashMap<>(Map.of("c101", 100, "c102", 0, "c103", 100));
    /** Login state to that user's coupons. */
    public static final Map<String, User> USERS = new ConcurrentHashMap<>();

    public static final class User {
        public final List<JsonObject> coupons = new ArrayList<>();
        boolean welcomed;
        final Map<String, Integer> signIn = new ConcurrentHashMap<>();
    }

    /** The reply for a coupon path, or null when the path is none of them. */
    public static synchronized JsonObject answer(String path, Map<String, String> form) {
        String state = form.getOrDefault("state", "");
        if (!path.matches("/openapiv2/(gbcoupon-popup|gbcoupon-get|pay-couponList)\\.html")) {
            return null;
        }
        if (state.isEmpty()) {
            return reply(606, "not logged in", null);
        }
        User user = USERS.computeIfAbsent(state, s -> new User());
        long now = System.currentTimeMillis() / 1000;
        switch (path) {
            case "/openapiv2/gbcoupon-popup.html":
                return popup(user, now, form.getOrDefault("connects", ""));
            case "/openapiv2/gbcoupon-get.html":
                return claim(user, now, form.getOrDefault("cid", ""));
            default:
                return list(user, now, Integer.parseInt(form.getOrDefault("money", "0")));
        }
    }

    private static JsonObject popup(User user, long now, String connects) {
        String muted = connects.isEmpty() ? "" : JsonParser.parseString(connects).getAsJsonObject()
                .has("not_reminding") ? JsonParser.parseString(connects).getAsJsonObject().get("not_reminding").getAsString() : "";
        JsonObject result = new JsonObject();
        int n = 0;
        if (!user.welcomed) {
            user.welcomed = true;
            JsonObject vip = entry(2, "VIP gift", "close_to_mycoupon", "View", coupon("v1", "VIP 8 off", 8, 0, now + 30 * DAY),
                    coupon("v2", "VIP 15 off 100", 15, 100, now + 30 * DAY), coupon("v3", "VIP 1000 off 5000", 1000, 5000, now + 30 * DAY));
            vip.getAsJsonObject("config").addProperty("title_vip", "VIP 1");
            vip.getAsJsonObject("config").addProperty("title_month", "This month's VIP coupons");
            JsonObject auto = entry(3, null, "close_get", "Got it", coupon("w1", "Welcome 2 off", 2, 0, now + 2 * DAY),
                    coupon("w2", "Welcome 20 off 100", 20, 100, now + 30 * DAY));
            auto.addProperty("get_type", 1);
            auto.getAsJsonObject("config").add("title", JsonParser.parseString("[\"Welcome\",\" coupons\"]"));
            for (JsonObject e : new JsonObject[]{vip, auto}) {
                e.getAsJsonArray("coupons").forEach(c -> user.coupons.add(c.getAsJsonObject()));
                result.add(String.valueOf(n++), e);
            }
        }
        if (!muted.contains("5:")) {
            result.add(String.valueOf(n++), signIn(user));
        }
        JsonObject expiring = entry(4, "Coupons expiring", "close_to_mycoupon", "Use them", new JsonObject[0]);
        for (JsonObject c : user.coupons) {
            if (c.get("expire").getAsLong() - now < 3 * DAY) {
                expiring.getAsJsonArray("coupons").add(c);
            }
        }
        JsonObject config = expiring.getAsJsonObject("config");
        config.addProperty("title_1", "Expiring ");
        config.addProperty("title_2", "soon");
        config.addProperty("not_reminding", "Don't remind me for 3 days");
        config.addProperty("not_reminding_days", 3);
        if (expiring.getAsJsonArray("coupons").size() > 0 && !muted.matches("(.*,)?4(,.*)?")) {
            result.add(String.valueOf(n), expiring);
        }
        JsonObject body = reply(result.size() > 0 ? 200 : 201, "ok", result);
        JsonObject stored = new JsonObject();
        stored.addProperty("not_reminding", muted);
        body.add("connects", stored);
        return body;
    }

    private static JsonObject signIn(User user) {
        JsonObject e = entry(5, "Sign-in coupons", "close_to_mycoupon", "My coupons", new JsonObject[0]);
        JsonObject config = e.getAsJsonObject("config");
        config.addProperty("activity_time", "Sign in each day to claim");
        config.addProperty("id", "a1");
        config.addProperty("not_reminding", "Don't remind me today");
        config.addProperty("not_reminding_days", 1);
        JsonObject days = new JsonObject(), groups = new JsonObject();
        for (String[] s : SIGN_IN) {
            boolean reached = s[0].equals("1");
            days.addProperty(s[0], reached);
            if (!groups.has(s[0])) {
                JsonObject g = new JsonObject();
                g.addProperty("day", "Day " + s[0]);
                g.addProperty("achieve", reached);
                g.add("coupons", new JsonArray());
                groups.add(s[0], g);
            }
            JsonObject c = coupon(s[1], s[2] + " off " + s[3], Integer.parseInt(s[2]), Integer.parseInt(s[3]), 0);
            c.addProperty("button", "Claim");
            c.addProperty("status", user.signIn.getOrDefault(s[1], !reached ? 5 : STOCK.get(s[1]) > 0 ? 1 : 4));
            groups.getAsJsonObject(s[0]).getAsJsonArray("coupons").add(c);
        }
        e.add("days", days);
        e.add("coupons", groups);
        return e;
    }

    private static JsonObject claim(User user, long now, String cid) {
        for (String[] s : SIGN_IN) {
            if (!s[1].equals(cid)) {
                continue;
            }
            if (!s[0].equals("1")) {
                return reply(11808, "Sign in on <b>day " + s[0] + "</b> to claim this coupon.", null);
            }
            if (user.signIn.containsKey(cid)) {
                return reply(11808, "You have claimed this coupon already.", null);
            }
            if (STOCK.get(cid) <= 0) {
                return reply(11803, "All of these coupons are gone.", null);
            }
            STOCK.merge(cid, -1, Integer::sum);
            user.signIn.put(cid, 3);
            user.coupons.add(coupon(cid, s[2] + " off " + s[3], Integer.parseInt(s[2]), Integer.parseInt(s[3]), now + 7 * DAY));
            return reply(200, "Claimed: " + s[2] + " off " + s[3], null);
        }
        return reply(404, "no such coupon", null);
    }

    // The user's unexpired coupons: usable when the amount reaches their threshold, the largest first.
    private static JsonObject list(User user, long now, int money) {
        JsonArray usable = new JsonArray(), unusable = new JsonArray();
        JsonObject best = null;
        for (JsonObject c : user.coupons) {
            if (c.get("expire").getAsLong() <= now) {
                continue;
            }
            JsonObject item = c.deepCopy();
            item.addProperty("id", item.get("coupon_ids").getAsJsonArray().get(0).getAsString());
            if (c.get("min_recharge").getAsInt() > money) {
                unusable.add(item);
            } else if (best == null || item.get("quota").getAsInt() > best.get("quota").getAsInt()) {
                if (best != null) {
                    usable.add(best);
                }
                best = item;
            } else {
                usable.add(item);
            }
        }
        JsonObject result = new JsonObject();
        if (best != null) {
            result.add("best", best);
        }
        result.add("useAbleList", usable);
        result.add("unUseAbleList", unusable);
        return reply(200, "ok", result);
    }

    private static JsonObject entry(int type, String title, String func, String button, JsonObject... coupons) {
        JsonObject e = new JsonObject(), config = new JsonObject(), b = new JsonObject();
        e.addProperty("type", type);
        b.addProperty("name", button);
        b.addProperty("func", func);
        JsonArray buttons = new JsonArray();
        buttons.add(b);
        config.add("buttons", buttons);
        config.add("btn_x", new JsonObject());
        if (title != null) {
            config.addProperty("title", title);
        }
        JsonObject use = new JsonObject();
        use.addProperty("name", "Use now");
        JsonArray uses = new JsonArray();
        uses.add(use);
        config.add("buttons_use", uses);
        e.add("config", config);
        JsonArray list = new JsonArray();
        for (JsonObject c : coupons) {
            list.add(c);
        }
        e.add("coupons", list);
        return e;
    }

    static JsonObject coupon(String id, String name, int quota, int minRecharge, long expire) {
        JsonObject c = new JsonObject();
        JsonArray ids = new JsonArray();
        ids.add(id);
        c.add("coupon_ids", ids);
        c.addProperty("type", 1);
        c.addProperty("quota", quota);
        c.addProperty("min_recharge", minRecharge);
        c.addProperty("name", name);
        c.addProperty("expire", expire);
        c.addProperty("expire_time", expire == 0 ? "" : "Until " + new java.text.SimpleDateFormat("yyyy-MM-dd")
                .format(new java.util.Date(expire * 1000)));
        c.addProperty("icon_type", minRecharge == 0 ? 1 : 2);
        c.addProperty("icon_title", minRecharge == 0 ? "No minimum" : "Min " + minRecharge);
        return c;
    }

    static JsonObject reply(int code, String message, JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }
}
