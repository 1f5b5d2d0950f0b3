// Pay part of the operate server stand-in (OperateServer hands its paths here). Billing is an
// outside service and is not rebuilt: an order is created and kept (pay-index.html), and its
// inquiry (pay-inquiry.html) and its result (pay.html?ac=result) say it is not paid; only test code
// marks an order paid. The rest does its real work: the pay config (conf.html with func=pay, pay.html?ac=payconfig) from pay.json, the
// Youbi balance per user (pay-balance.html) that an exchange order spends, the order list of a user
// (pay.html?ac=history), the test-recharge whitelist (pay-virtualRecharge.html: nobody is on it)
// and the order captcha (pay-captcha.html: a code per user that checkcap compares).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class RechargeApi {
    /** Orders by porder; each holds what the client sent and "paid" (false until test code sets it). */
    public static final Map<String, JsonObject> ORDERS = new ConcurrentHashMap<>();
    /** Youbi balance by uid. */
    public static final Map<String, Integer> BALANCES = new ConcurrentHashMap<>();
    static final Map<String, String> CAPTCHAS = new ConcurrentHashMap<>();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() / 1000 * 1000);

    /** The reply for a pay path, or null when the path is none of them. */
    public static synchronized JsonObject answer(String path, Map<String, String> form) throws IOException {
        String ac = form.getOrDefault("ac", "");
        switch (path) {
            case "/openapiv2/conf.html":
                return "pay".equals(form.get("func")) ? ok(pay().getAsJsonObject("pay_config")) : null;
            case "/openapiv2/pay.html":
                if (ac.equals("history")) return ok(history(form.getOrDefault("uid", "")));
                if (ac.equals("result")) return result(form.getOrDefault("porder", ""));
                return ac.equals("payconfig") ? ok(pay().getAsJsonObject("channels")) : error(404, "no such ac: " + ac);
            case "/openapiv2/pay-index.html":
                return create(form);
            case "/openapiv2/pay-inquiry.html":
                return inquiry(form.getOrDefault("porder", ""));
            case "/openapiv2/pay-balance.html":
                JsonObject amount = new JsonObject();
                amount.addProperty("u_avallable_amount", BALANCES.getOrDefault(form.getOrDefault("uid", ""), 0));
                JsonObject balance = stat("success");
                balance.add("amount", amount);
                return balance;
            case "/openapiv2/pay-virtualRecharge.html":
                JsonObject white = new JsonObject();
                white.addProperty("is_white", 0);
                return ok(white);
            case "/openapiv2/pay-couponInfo.html":
                return couponInfo(form.getOrDefault("state", ""), Integer.parseInt(form.getOrDefault("money", "0")));
            case "/openapiv2/pay-captcha.html":
                return captcha(ac, form);
            default:
                return null;
        }
    }

    /** Keeps the order; an exchange order (ac=exchange) is paid from the Youbi balance at once. */
    private static JsonObject create(Map<String, String> form) {
        if (form.getOrDefault("state", "").isEmpty()) return error(606, "not logged in");
        int money = Integer.parseInt(form.getOrDefault("pay_money", "0"));
        if (money <= 0) return error(400, "bad pay_money");
        String porder = String.valueOf(SEQ.incrementAndGet());
        JsonObject order = new JsonObject();
        form.forEach(order::addProperty);
        order.addProperty("uid", uid(form));
        order.addProperty("porder", porder);
        order.addProperty("created", System.currentTimeMillis());
        order.addProperty("paid", false);
        JsonObject reply = ok(null);
        reply.addProperty("porder", porder);
        if ("exchange".equals(form.get("ac"))) {
            String uid = uid(form);
            int left = BALANCES.getOrDefault(uid, 0) - money;
            if (left < 0) return error(3, "balance too low");
            BALANCES.put(uid, left);
            order.addProperty("paid", true);
            reply.addProperty("ordernum", porder);
            reply.addProperty("stat", "success");
            reply.addProperty("order_stat", "1");
        } else {
            reply.addProperty("order", porder);
            reply.addProperty("params", "out_trade_no=\"" + porder + "\"&total_fee=\"" + money + "\"&subject=\""
                    + form.getOrDefault("subject", "") + "\"");
            reply.addProperty("sign", Integer.toHexString((porder + money).hashCode()));
        }
        ORDERS.put(porder, order);
        return reply;
    }

    private static JsonObject inquiry(String porder) {
        JsonObject order = ORDERS.get(porder);
        if (order == null) {
            JsonObject none = stat("error");
            none.addProperty("msg", "no such order");
            return none;
        }
        boolean paid = order.get("paid").getAsBoolean();
        JsonObject reply = stat("success");
        reply.addProperty("porder", porder);
        reply.addProperty("upstat", paid ? 1 : 0);
        reply.addProperty("order_stat", paid ? "1" : "0");
        reply.addProperty("msg", paid ? "" : "not paid");
        return reply;
    }

    /** A paid order's result (its money and no tips); an unpaid one is code 3 "not paid". */
    private static JsonObject result(String porder) {
        JsonObject order = ORDERS.get(porder);
        if (order == null) return error(404, "no such order");
        if (!order.get("paid").getAsBoolean()) return error(3, "not paid");
        JsonObject result = new JsonObject();
        result.addProperty("porder", porder);
        result.addProperty("money", order.get("pay_money").getAsString());
        result.addProperty("tips", "");
        return ok(result);
    }

    /** The user of a request: its uid field, else the UID of its device params. */
    private static String uid(Map<String, String> form) {
        if (form.containsKey("uid")) return form.get("uid");
        JsonObject device = JsonParser.parseString(form.getOrDefault("device", "{}")).getAsJsonObject();
        return device.has("UID") ? device.get("UID").getAsString() : "";
    }

    /** The best quota among the user's coupons (coupon part) that this amount reaches; nothing left to receive. */
    private static JsonObject couponInfo(String state, int money) {
        if (state.isEmpty()) return error(606, "not logged in");
        stubserver.operate.CouponApi.User user = stubserver.operate.CouponApi.USERS.get(state);
        int best = 0;
        long now = System.currentTimeMillis() / 1000;
        for (JsonObject c : user == null ? java.util.List.<JsonObject>of() : user.coupons) {
            if (c.get("min_recharge").getAsInt() <= money && c.get("expire").getAsLong() > now) {
                best = Math.max(best, c.get("quota").getAsInt());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("origin_label", "Price");
        result.addProperty("discount_format", best > 0 ? "Coupons take up to " + best + " off" : "");
        result.addProperty("overflow_format", "");
        JsonObject vip = new JsonObject();
        vip.addProperty("level", 0);
        result.add("vip", vip);
        return ok(result);
    }

    private static JsonObject history(String uid) {
        JsonArray list = new JsonArray();
        ORDERS.values().stream().filter(o -> uid.equals(o.has("uid") ? o.get("uid").getAsString() : ""))
                .sorted((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()))
                .forEach(list::add);
        JsonObject result = new JsonObject();
        result.add("list", list);
        return result;
    }

    private static JsonObject captcha(String ac, Map<String, String> form) {
        String uid = form.getOrDefault("uid", "");
        if (ac.equals("captcha")) {
            String code = String.format("%04d", Math.floorMod((uid + System.nanoTime()).hashCode(), 10000));
            CAPTCHAS.put(uid, code);
            JsonObject reply = ok(null);
            reply.addProperty("captcha", code);
            return reply;
        }
        boolean right = form.getOrDefault("captcha", "").equals(CAPTCHAS.remove(uid));
        JsonObject reply = stat(right ? "success" : "error");
        reply.addProperty("msg", right ? "" : "wrong captcha");
        return reply;
    }

    private static JsonObject pay() throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(OperateServer.DATA.resolve("pay.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static JsonObject stat(String stat) {
        JsonObject o = new JsonObject();
        o.addProperty("stat", stat);
        return o;
    }

    private static JsonObject ok(JsonObject result) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        o.addProperty("message", "ok");
        if (result != null) o.add("result", result);
        return o;
    }

    private static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }
}
