// Pay status part of the operate server stand-in (OperateServer hands its paths here first): what a
// paid order brought, added as "status" to the order's result (pay.html?ac=result, RechargeApi's),
// and the claim of a coupon it offers (pay-couponGet.html). Billing is RechargeApi's (only test
// code marks an order paid); the rebates are real: the rules are paystatus.json's tiers of a
// user's paid total. Each tier that an order's payment reaches offers its coupon on that order's
// result, the tiers still ahead are shown to reach, and a claim moves the coupon into the user's
// coupons (CouponApi), once.
package stubserver.operate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.RechargeApi;

public final class PayStatusApi {
    /** Coupon ids claimed, by porder. */
    public static final Map<String, Set<String>> CLAIMED = new ConcurrentHashMap<>();

    /** The reply for a pay status path, or null when the path is none of them. */
    public static synchronized JsonObject answer(Path data, String path, Map<String, String> form) throws IOException {
        boolean result = path.equals("/openapiv2/pay.html") && "result".equals(form.get("ac"));
        if (!result && !path.equals("/openapiv2/pay-couponGet.html")) {
            return null;
        }
        JsonObject rules = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("paystatus.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject order = RechargeApi.ORDERS.get(form.getOrDefault("porder", ""));
        if (result) {
            JsonObject reply = RechargeApi.answer(path, form);
            if (reply.has("result")) {
                reply.getAsJsonObject("result").add("status", status(rules, order));
            }
            return reply;
        }
        if (order == null || !form.getOrDefault("state", "").equals(str(order, "state"))) {
            return CouponApi.reply(404, "no such order", null);
        }
        String cid = form.getOrDefault("cid", "");
        JsonObject tier = null;
        for (JsonElement t : reached(rules, order)) {
            if (cid.equals(str(t.getAsJsonObject(), "id"))) {
                tier = t.getAsJsonObject();
            }
        }
        if (tier == null) {
            return CouponApi.reply(11808, "This coupon is for <b>paid orders</b> that reach it.", null);
        }
        if (!CLAIMED.computeIfAbsent(str(order, "porder"), p -> ConcurrentHashMap.newKeySet()).add(cid)) {
            return CouponApi.reply(11808, "You have claimed <b>this coupon</b> already.", null);
        }
        long expire = System.currentTimeMillis() / 1000 + tier.get("days").getAsLong() * CouponApi.DAY;
        JsonObject c = CouponApi.coupon(cid + "-" + str(order, "porder"), str(tier, "name"), tier.get("money").getAsInt(),
                tier.get("min_recharge").getAsInt(), expire);
        CouponApi.USERS.computeIfAbsent(str(order, "state"), s -> new CouponApi.User()).coupons.add(c);
        return CouponApi.reply(200, "Claimed: " + str(tier, "name"), null);
    }

    // The tiers this order reached (to claim, or claimed: then "use" goes back to the game) and those ahead.
    private static JsonObject status(JsonObject rules, JsonObject order) {
        Set<String> claimed = CLAIMED.getOrDefault(str(order, "porder"), Set.of());
        JsonArray got = new JsonArray(), ahead = new JsonArray();
        for (JsonElement t : reached(rules, order)) {
            String id = str(t.getAsJsonObject(), "id");
            got.add(coupon(t.getAsJsonObject(), claimed.contains(id) ? "Use" : "Claim", !claimed.contains(id),
                    claimed.contains(id) ? "exit" : "get_at_sdk"));
        }
        int after = paidBefore(order) + money(order);
        for (JsonElement t : rules.getAsJsonArray("tiers")) {
            int reach = t.getAsJsonObject().get("reach").getAsInt();
            if (reach > after) {
                JsonObject c = coupon(t.getAsJsonObject(), "Recharge", false, "exit");
                c.addProperty("name", "Recharge " + (reach - after) + " more: " + str(t.getAsJsonObject(), "name"));
                ahead.add(c);
            }
        }
        JsonObject result = new JsonObject();
        result.add("obtained", section(got.size() == 0 ? "" : str(rules, "obtained_title"), got));
        result.add("continue", section(ahead.size() == 0 ? "" : str(rules, "continue_title"), ahead));
        result.add("obtain", rules.get("obtain"));
        result.add("recommend", rules.get("recommend"));
        return result;
    }

    // Tiers the user's paid total passed with this order: total before it < reach <= total after it.
    private static JsonArray reached(JsonObject rules, JsonObject order) {
        int before = paidBefore(order), after = before + money(order);
        JsonArray list = new JsonArray();
        for (JsonElement t : rules.getAsJsonArray("tiers")) {
            int reach = t.getAsJsonObject().get("reach").getAsInt();
            if (order.get("paid").getAsBoolean() && before < reach && reach <= after) {
                list.add(t);
            }
        }
        return list;
    }

    private static int paidBefore(JsonObject order) {
        int total = 0;
        for (JsonObject o : RechargeApi.ORDERS.values()) {
            if (o.get("paid").getAsBoolean() && str(o, "state").equals(str(order, "state"))
                    && o.get("created").getAsLong() < order.get("created").getAsLong()) {
                total += money(o);
            }
        }
        return total;
    }

    private static int money(JsonObject order) {
        return Integer.parseInt(str(order, "pay_money"));
    }

    private static JsonObject coupon(JsonObject tier, String button, boolean obtainable, String action) {
        JsonObject c = new JsonObject(), op = new JsonObject();
        c.addProperty("id", str(tier, "id"));
        c.addProperty("name", str(tier, "name"));
        c.addProperty("type", tier.get("type").getAsInt());
        c.addProperty("icon_type", tier.get("type").getAsInt());
        c.addProperty("icon", "Rebate");
        c.addProperty("money", String.valueOf(tier.get("money").getAsInt()));
        c.addProperty("min_recharge", String.valueOf(tier.get("min_recharge").getAsInt()));
        c.addProperty("period", tier.get("days").getAsInt() + " days");
        c.addProperty("range", "This game");
        op.addProperty("button_text", button);
        op.addProperty("obtainable", obtainable);
        op.addProperty("action", action);
        c.add("operation", op);
        return c;
    }

    private static JsonObject section(String title, JsonArray list) {
        JsonObject s = new JsonObject();
        s.addProperty("title", title);
        s.add("list", list);
        return s;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
