package cn.m4399.operate;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * Texts of the game box download prompt, from the config's game_box.download object: the apk url,
 * the default title, the forced and normal variants of the dialog, and the optional card row.
 */
public class DialogStrings {
    public String downloadUrl = "";
    public String title = "";
    public final Texts dialog = new Texts();
    public final Texts forced = new Texts();
    public final Texts normal = new Texts();
    public String cardImage = "";
    public String cardText = "";

    public void parse(JSONObject o) {
        downloadUrl = o.optString("download_url");
        title = o.optString("title");
        forced.parse(o.optJSONObject("forced"));
        normal.parse(o.optJSONObject("normal"));
        cardImage = o.optString("card_image");
        cardText = o.optString("card_text");
    }

    // The title the caller of GameBoxManager.open gave, else the variant's own.
    String title(boolean force) {
        return TextUtils.isEmpty(dialog.title) ? (force ? forced : normal).title : dialog.title;
    }

    public static class Texts {
        public String title = "";
        public String negativeText = "";
        public String positiveText = "";
        public String content = "";

        void parse(JSONObject o) {
            if (o == null) {
                return;
            }
            title = o.optString("title");
            negativeText = o.optString("negative_text");
            positiveText = o.optString("positive_text");
            content = o.optString("content");
        }
    }
}
