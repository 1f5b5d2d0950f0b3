// Stand-in for the compliance (real-name and anti-addiction) server. Setting: compliance.server.
// Envelope: {"success":true,"data":{...},"now":<epoch s>}; errors HTTP 4xx/5xx with
// {"success":false,"data":{"code":n,"error":"<code>","msg":"..."}}. Rules: the age comes from the
// ID number's birth date (age groups 0, 8, 16, 18); the game is rated MIN_AGE+ (younger: not
// allowed); minors play only 20:00-21:00 (Beijing time) on Fridays, weekends and the fixed-date
// holidays; pay limits per payment and per month, in fen: under 8 none, 8-15 5000/20000,
// 16-17 10000/40000. Tokens last TOKEN_TTL seconds. A test may set CLOCK and MIN_AGE, or call expireTokens.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

public final class ComplianceServer {
    public static volatile Clock CLOCK = Clock.systemUTC();
    public static volatile int MIN_AGE = 8;
    public static volatile long TOKEN_TTL = 30L * 24 * 3600;
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final Pattern NAME = Pattern.compile("[\\u4e00-\\u9fa5·]{2,30}");
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK = "10X98765432";
    private static final String REMAINING = "# ${remaining} #";

    /** A verified person: identity number and birth date. */
    private static final class Identity {
        final String idcard;
        final LocalDate birth;
        final Map<String, Integer> paidByMonth = new HashMap<>();

        Identity(String idcard, LocalDate birth) {
            this.idcard = idcard;
            this.birth = birth;
        }
    }

    private static final Map<String, Identity> IDENTITIES = new HashMap<>();
    private static final Map<String, Identity> TOKENS = new HashMap<>();
    private static final Map<String, Long> EXPIRES = new HashMap<>();
    private static final Map<String, String> TAP_ACCOUNTS = new HashMap<>();
    private static String url;

    public static synchronized String start() throws IOException {
        if (url == null) {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", ComplianceServer::handle);
            server.start();
            url = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty("compliance.server", url);
        return url;
    }

    /** Every issued token is expired from now on. */
    public static synchronized void expireTokens() {
        EXPIRES.replaceAll((k, v) -> 0L);
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String in = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject req = in.isEmpty() ? new JsonObject() : JsonParser.parseString(in).getAsJsonObject();
            JsonObject data;
            synchronized (ComplianceServer.class) {
                data = route(ex, req);
            }
            body = envelope(true, data);
        } catch (Fail f) {
            status = f.status;
            JsonObject e = new JsonObject();
            e.addProperty("code", f.status);
            e.addProperty("error", f.error);
            e.addProperty("msg", f.getMessage());
            body = envelope(false, e);
        } catch (RuntimeException e) {
            status = 400;
            body = "{\"success\":false,\"data\":{\"code\":400,\"error\":\"bad_request\",\"msg\":\"" + e + "\"}}";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, b.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(b);
        }
    }

    private static String envelope(boolean success, JsonObject data) {
        JsonObject o = new JsonObject();
        o.addProperty("success", success);
        o.add("data", data);
        o.addProperty("now", CLOCK.millis() / 1000);
        return o.toString();
    }

    private static JsonObject route(HttpExchange ex, JsonObject req) {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
        String token = ex.getRequestHeaders().getFirst("X-TAP-Anti-Addiction-Token");
        switch (path) {
            case "/real-name/v1/get-global-config":
                return globalConfig();
            case "/real-name/v1/anti-addiction-token":
                return TOKENS.containsKey(token) ? state(user(token), token) : failed();
            case "/real-name/v1/anti-addiction-token-manual":
                return manual(req.get("name").getAsString(), req.get("idcard").getAsString());
            case "/real-name/v1/anti-addiction-token-taptap":
                return tapAuth(ex.getRequestHeaders().getFirst("Authorization"), token);
            case "/real-name/v1/anti-addiction-token-upgrade":
                throw new Fail(400, "invalid_token", "unknown v1 token");
            case "/anti-addiction/v1/get-config-by-token":
                return userConfig(user(token));
            case "/anti-addiction/v1/heartbeat":
                return heartbeat(user(token));
            case "/anti-addiction/v1/payable":
                return payable(user(token), Integer.parseInt(param(query, "amount")));
            case "/anti-addiction/v1/payment-submit":
                return submit(user(token), req.get("amount").getAsInt());
            default:
                throw new Fail(404, "not_found", path);
        }
    }

    private static Identity user(String token) {
        Identity id = TOKENS.get(token);
        if (id == null) throw new Fail(401, "invalid_token", "unknown anti-addiction token");
        if (EXPIRES.get(token) <= CLOCK.millis() / 1000) throw new Fail(401, "token_expired", "token expired");
        return id;
    }

    static int age(LocalDate birth, LocalDate today) {
        return (int) ChronoUnit.YEARS.between(birth, today);
    }

    /** The age group the client receives: 0 (under 8), 8, 16 or 18 (adult). */
    static int ageLimit(int age) {
        return age >= 18 ? 18 : age >= 16 ? 16 : age >= 8 ? 8 : 0;
    }

    private static LocalDate today() {
        return ZonedDateTime.now(CLOCK.withZone(ZONE)).toLocalDate();
    }

    /** The birth date of a well-formed 18-character ID number with a right check character, else null. */
    static LocalDate birthOf(String idcard) {
        if (idcard == null || !idcard.matches("[1-9]\\d{16}[\\dX]")) return null;
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (idcard.charAt(i) - '0') * WEIGHTS[i];
        if (CHECK.charAt(sum % 11) != idcard.charAt(17)) return null;
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static JsonObject manual(String name, String idcard) {
        LocalDate birth = birthOf(idcard);
        if (!NAME.matcher(name).matches() || birth == null) return failed();
        Identity id = IDENTITIES.computeIfAbsent(idcard, k -> new Identity(k, birth));
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, id);
        EXPIRES.put(token, CLOCK.millis() / 1000 + TOKEN_TTL);
        return state(id, token);
    }

    /**
     * TapTap quick verification: a signed request (MAC header, time within 5 minutes) of a TapTap
     * account is linked to the person whose valid token it carries; an unlinked account has no
     * record here.
     */
    private static JsonObject tapAuth(String authorization, String token) {
        if (authorization == null || !authorization.matches("MAC id=\"[^\"]+\",ts=\"\\d{10}\",nonce=\"[a-z0-9]{5}\",mac=\"[^\"]+\"")) {
            throw new Fail(401, "invalid_authorization", "MAC authorization required");
        }
        long ts = Long.parseLong(authorization.replaceAll(".*ts=\"(\\d+)\".*", "$1"));
        if (Math.abs(CLOCK.millis() / 1000 - ts) > 300) throw new Fail(400, "invalid_time", "signature time out of range");
        String kid = authorization.replaceAll("MAC id=\"([^\"]+)\".*", "$1");
        if (TOKENS.containsKey(token)) {
            user(token);
            TAP_ACCOUNTS.put(kid, token);
        }
        String linked = TAP_ACCOUNTS.get(kid);
        return linked != null && EXPIRES.get(linked) > CLOCK.millis() / 1000 ? state(TOKENS.get(linked), linked) : failed();
    }

    private static JsonObject state(Identity id, String token) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "pass");
        o.addProperty("anti_addiction_token", token);
        o.addProperty("age_limit", ageLimit(age(id.birth, today())));
        return o;
    }

    private static JsonObject failed() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failed");
        return o;
    }

    /** Days minors may play: Fridays, weekends and the fixed-date holidays (1 Jan, 1-5 May, 1-7 Oct). */
    static boolean playDay(LocalDate d) {
        int m = d.getMonthValue(), day = d.getDayOfMonth();
        return d.getDayOfWeek().compareTo(DayOfWeek.FRIDAY) >= 0
                || (m == 1 && day == 1) || (m == 5 && day <= 5) || (m == 10 && day <= 7);
    }

    /** Seconds a minor may still play now: up to 21:00 on a play day from 20:00, else 0. */
    static int remainingForMinor(ZonedDateTime now) {
        if (!playDay(now.toLocalDate())) return 0;
        ZonedDateTime from = now.withHour(20).withMinute(0).withSecond(0).withNano(0);
        ZonedDateTime to = from.plusHours(1);
        return now.isBefore(from) || !now.isBefore(to) ? 0 : (int) ChronoUnit.SECONDS.between(now, to);
    }

    private static JsonObject tips(String title, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("title", title);
        o.addProperty("description", description);
        return o;
    }

    private static JsonObject prompt(String title, String description, String negative, String positive) {
        JsonObject o = tips(title, description);
        o.addProperty("negative_button", negative);
        o.addProperty("positive_button", positive);
        return o;
    }

    private static JsonObject globalConfig() {
        JsonObject text = new JsonObject();
        text.add("taptap_auth", prompt("实名认证", "<p>根据国家相关规定，游戏用户需完成实名认证。可使用 TapTap 账号快速认证，或手动填写实名信息。</p>", "手动认证", "TapTap 快速认证"));
        text.add("manual_auth", prompt("实名认证", "根据国家新闻出版署相关规定，游戏用户需使用有效身份信息进行实名认证。您的信息仅用于实名认证，不会泄露给第三方。", "", "提交"));
        text.add("auth_waiting", prompt("认证审核中", "您的实名信息正在审核中，请稍后再试。", "", "重新查询"));
        text.add("auth_failed", prompt("认证未通过", "您的实名信息未通过认证，请重新填写真实信息。", "", "提交"));
        JsonObject o = new JsonObject();
        o.add("real_name_text", text);
        o.addProperty("manual_auth_enable", true);
        return o;
    }

    private static JsonObject userConfig(Identity id) {
        int age = age(id.birth, today());
        JsonObject realName = new JsonObject();
        realName.addProperty("age_limit", ageLimit(age));
        realName.addProperty("is_adult", age >= 18);
        JsonObject policy = new JsonObject();
        policy.addProperty("policy_active", "time_range");
        policy.addProperty("policy_model", "server");
        policy.addProperty("policy_heartbeat_interval", 120);
        JsonObject rating = new JsonObject();
        rating.addProperty("allow", age >= MIN_AGE);
        JsonObject text = new JsonObject();
        text.add("allow", tips("健康游戏提示", "您当前为未成年账号，今日游戏时间还剩余 " + REMAINING + " 分钟。"));
        text.add("reject", tips("健康游戏提示", rejectText()));
        com.google.gson.JsonArray days = new com.google.gson.JsonArray();
        for (LocalDate d = today(); d.isBefore(today().plusDays(60)); d = d.plusDays(1)) {
            if (playDay(d)) days.add(d.toString());
        }
        JsonObject range = new JsonObject();
        range.addProperty("time_start", "20:00");
        range.addProperty("time_end", "21:00");
        range.add("text", text);
        range.add("holidays", days);
        JsonObject local = new JsonObject();
        local.add("time_range", range);
        JsonObject o = new JsonObject();
        o.add("real_name", realName);
        o.add("anti_addiction", policy);
        o.add("content_rating_check", rating);
        o.add("local", local);
        return o;
    }

    private static String rejectText() {
        return "您当前为未成年账号，已被纳入防沉迷系统。根据国家相关规定，周五、周六、周日及法定节假日 20 点 - 21 点之外为健康保护时段，当前无法进入游戏。";
    }

    private static JsonObject heartbeat(Identity id) {
        ZonedDateTime now = ZonedDateTime.now(CLOCK.withZone(ZONE));
        if (age(id.birth, now.toLocalDate()) >= 18) {
            JsonObject o = tips("", "");
            o.addProperty("remain_time", 86400);
            return o;
        }
        int remain = remainingForMinor(now);
        JsonObject o = remain > 0
                ? tips("健康游戏提示", "您当前为未成年账号，今日游戏时间还剩余 " + (remain + 59) / 60 + " 分钟。")
                : tips("健康游戏提示", rejectText());
        o.addProperty("remain_time", remain);
        return o;
    }

    private static JsonObject payable(Identity id, int amount) {
        int age = age(id.birth, today());
        int single = age >= 18 ? Integer.MAX_VALUE : age >= 16 ? 10000 : age >= 8 ? 5000 : 0;
        int monthly = age >= 18 ? Integer.MAX_VALUE : age >= 16 ? 40000 : age >= 8 ? 20000 : 0;
        int paid = id.paidByMonth.getOrDefault(today().toString().substring(0, 7), 0);
        JsonObject o;
        if (single == 0) {
            o = tips("充值限制", "根据国家相关规定，未满 8 周岁的用户不能充值。");
        } else if (amount > single) {
            o = tips("充值限制", "根据国家相关规定，您单次充值金额不能超过 " + single / 100 + " 元。");
        } else if ((long) paid + amount > monthly) {
            o = tips("充值限制", "根据国家相关规定，您本月充值金额不能超过 " + monthly / 100 + " 元。");
        } else {
            o = tips("", "");
            o.addProperty("allow", true);
            return o;
        }
        o.addProperty("allow", false);
        return o;
    }

    private static JsonObject submit(Identity id, int amount) {
        String month = today().toString().substring(0, 7);
        int total = id.paidByMonth.merge(month, amount, Integer::sum);
        JsonObject o = new JsonObject();
        o.addProperty("amount", amount);
        o.addProperty("month_total", total);
        return o;
    }

    private static String param(String query, String name) {
        for (String kv : query.split("&")) {
            if (kv.startsWith(name + "=")) return kv.substring(name.length() + 1);
        }
        throw new Fail(400, "bad_request", "missing " + name);
    }

    private static final class Fail extends RuntimeException {
        final int status;
        final String error;

        Fail(int status, String error, String msg) {
            super(msg);
            this.status = status;
            this.error = error;
        }
    }
}
