package cn.m4399.operate.account.notice;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.m4399.operate.support.network.ResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of notice-index.html: the notices to show after login, with the dialog's theme and its
 * "don't remind" option.
 */
public class NoticeModel implements ResponseModel {
    public Notice notice = new Notice();

    @Override
    public boolean isSuccess(int status, JSONObject json) {
        return json.optInt("code") == 200;
    }

    @Override
    public void parse(JSONObject json) {
        JSONObject config = json.optJSONObject("config");
        if (config != null) {
            notice.config.darkTheme = config.optBoolean("dark_theme");
            JSONObject reminder = config.optJSONObject("reminder");
            if (reminder != null) {
                notice.config.reminder.type = reminder.optInt("type");
                notice.config.reminder.tip = reminder.optString("tip");
            }
        }
        JSONArray items = json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            Notice.NoticeItem item = new Notice.NoticeItem();
            item.id = o.optString("id");
            item.title = o.optString("title");
            item.content = o.optString("content");
            item.tabName = o.optString("tab_name", item.title);
            JSONObject banner = o.optJSONObject("banner");
            item.banner.url = banner == null ? "" : banner.optString("url");
            item.action = o.optJSONObject("action");
            notice.items.add(item);
        }
    }

    public static class Notice {
        public List<NoticeItem> items = new ArrayList<>();
        public Config config = new Config();

        public static class Config {
            public boolean darkTheme;
            public Reminder reminder = new Reminder();
        }

        // type 0: no "don't remind" option; 1: not again today; 2: never again.
        public static class Reminder {
            public int type;
            public String tip;
        }

        public static class NoticeItem {
            public String id;
            public String title;
            public String content;
            public String tabName;
            public Banner banner = new Banner();
            public JSONObject action;
        }

        public static class Banner {
            public String url;
        }
    }
}
