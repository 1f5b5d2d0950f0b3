package cn.m4399.operate.provider;

import cn.m4399.operate.support.network.ResponseModel;
import cn.m4399.operate.support.network.toolbox.JSONLint;

import java.net.HttpURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The game's settings from the config server (conf.html), completed by the function switches
 * (func-switch.html) and the init response's sdk_check. Every part is present after parse, with
 * its defaults where the server sends nothing.
 */
public class ProviderConfig implements ResponseModel {
    public String appId = "";
    public String gameKey = "";
    public Game game = new Game();
    public Team team = new Team();
    public TimeConfig timeConfig = new TimeConfig();
    public Heartbeat heartbeat = new Heartbeat();
    public AntiPolicy antiPolicy = new AntiPolicy();
    public Contacts contacts = new Contacts();
    public GameBox gameBox = new GameBox();
    public AvatarRule avatarRule = new AvatarRule();
    public Upgrade upgrade = new Upgrade();
    public UserCenterPages userCenterPages = new UserCenterPages();
    public BodyInfo bodyInfo = new BodyInfo();
    public Payment payment = new Payment();
    public FastTask fastTask = new FastTask();
    public GuardConfig guardConfig = new GuardConfig();
    public ActivationConfig activation = new ActivationConfig();

    @Override
    public boolean isSuccess(int callerStatus, JSONObject remote) {
        return new JSONLint().same(HttpURLConnection.HTTP_OK, "code").on(remote);
    }

    @Override
    public void parse(JSONObject r) {
        if (r == null) {
            return;
        }
        appId = r.optString("app_id", appId);
        gameKey = r.optString("game_key", gameKey);
        JSONObject o = obj(r, "game");
        game.name = o.optString("name");
        game.clientId = o.optString("client_id");
        game.team = o.optString("team");
        team.id = obj(r, "team").optString("id");
        o = obj(r, "time_config");
        timeConfig.foregroundTick = o.optLong("foreground_tick", timeConfig.foregroundTick);
        timeConfig.timeLimit = o.optLong("time_limit");
        o = obj(r, "heartbeat");
        heartbeat.interval = o.optInt("interval", heartbeat.interval);
        heartbeat.ptid = o.optString("ptid");
        heartbeat.secret = o.optString("secret");
        heartbeat.signRequired = o.optBoolean("sign_required");
        heartbeat.maxNetworkRetries = o.optInt("max_network_retries");
        heartbeat.retryDelay = o.optInt("retry_delay", heartbeat.retryDelay);
        antiPolicy.parse(obj(r, "anti_policy"));
        contacts.qq = Contact.from(obj(r, "contacts").optJSONObject("qq"));
        contacts.tel = Contact.from(obj(r, "contacts").optJSONObject("tel"));
        gameBox.parse(obj(r, "game_box"));
        o = obj(r, "avatar_rule");
        avatarRule.pattern = o.optString("pattern");
        avatarRule.replacement = o.optString("replacement");
        upgrade.customizedDisabled = obj(r, "upgrade").optBoolean("customized_disabled");
        o = obj(r, "user_center_pages");
        userCenterPages.coupon = o.optString("coupon");
        userCenterPages.myCoupon = o.optString("my_coupon");
        bodyInfo.value = obj(r, "body_info").optString("value");
        payment.body = obj(r, "payment").optString("body");
    }

    /**
     * The function switches: 1 turns a function on.
     */
    public void applySwitches(JSONObject switches) {
        fastTask.enabled = switches.optInt("fast_task") == 1;
        upgrade.jumpBoxSwitch = switches.optInt("upgrade_jump_box") == 1;
        gameBox.entryEnabled = switches.optInt("game_box_entry") == 1;
    }

    /**
     * The init response's sdk_check: whether the activation guard runs, and its dialog.
     */
    public void applySdkCheck(JSONObject sdkCheck) {
        guardConfig.enabled = sdkCheck.optInt("guard") == 1;
        JSONObject o = obj(sdkCheck, "activation");
        activation.title = o.optString("title");
        activation.buttonText = o.optString("button_text");
        activation.allowAlternateBox = o.optBoolean("allow_alternate_box");
    }

    private static JSONObject obj(JSONObject parent, String key) {
        JSONObject o = parent.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    public static class Game {
        public String name = "";
        public String clientId = "";
        public String team = "";
    }

    public static class Team {
        public String id = "";
    }

    public static class TimeConfig {
        // Seconds between foreground ticks, and the allowed run time in seconds (0: none).
        public long foregroundTick = 60;
        public long timeLimit;
    }

    public static class Heartbeat {
        public int interval = 75;
        public String ptid = "";
        public String secret = "";
        public boolean signRequired;
        public int maxNetworkRetries;
        public int retryDelay = 5;
    }

    public static class AntiPolicy {
        public boolean enabled;
        public int maxRetries;
        public String title = "";
        public CharSequence message = "";
        public DialogButton[] buttons = new DialogButton[0];

        void parse(JSONObject o) {
            enabled = o.optBoolean("enabled");
            maxRetries = o.optInt("max_retries");
            title = o.optString("title");
            message = o.optString("message");
            JSONArray array = o.optJSONArray("buttons");
            int n = array == null ? 0 : array.length();
            buttons = new DialogButton[n];
            for (int i = 0; i < n; i++) {
                JSONObject b = array.optJSONObject(i);
                buttons[i] = new DialogButton();
                buttons[i].text = b == null ? "" : b.optString("text");
                buttons[i].action = b == null ? "" : b.optString("action");
            }
        }

        public static class DialogButton {
            public String text;
            public String action;
        }
    }

    public static class Contacts {
        // Null when the server names none.
        public Contact qq;
        public Contact tel;
    }

    public static class Contact {
        public String title;
        public String value;

        static Contact from(JSONObject o) {
            if (o == null) {
                return null;
            }
            Contact c = new Contact();
            c.title = o.optString("title");
            c.value = o.optString("value");
            return c;
        }
    }

    public static class GameBox {
        public boolean forced;
        public boolean redirect;
        public boolean hasForum;
        public int forumId;
        public int gameId;
        public String link = "";
        public String boxId = "";
        public String circleId = "";
        public String giftId = "";
        public boolean entryEnabled;
        // The box download prompt (GameBoxManager.init), null when the server sends none.
        public JSONObject download;

        void parse(JSONObject o) {
            forced = o.optBoolean("forced");
            redirect = o.optBoolean("redirect");
            hasForum = o.optBoolean("has_forum");
            forumId = o.optInt("forum_id");
            gameId = o.optInt("game_id");
            link = o.optString("link");
            boxId = o.optString("box_id");
            circleId = o.optString("circle_id");
            giftId = o.optString("gift_id");
            download = o.optJSONObject("download");
        }
    }

    public static class AvatarRule {
        public String pattern = "";
        public String replacement = "";
    }

    public static class Upgrade {
        public boolean jumpBoxSwitch;
        public boolean customizedDisabled;
    }

    public static class UserCenterPages {
        public String coupon = "";
        public String myCoupon = "";
    }

    public static class BodyInfo {
        public String value = "";
    }

    public static class Payment {
        public String body = "";
    }

    public static class FastTask {
        boolean enabled;

        public boolean isEnabled() {
            return enabled;
        }
    }

    public static class GuardConfig {
        public boolean enabled;
    }

    public static class ActivationConfig {
        public String title = "";
        public String buttonText = "";
        public boolean allowAlternateBox;
    }
}
