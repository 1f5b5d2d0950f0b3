package cn.m4399.operate;

import org.json.JSONObject;

// A bubble: its message, its button, and the game it opens when it closes.
public class BubbleEntity {
    public String content;
    public NoticeEntity notice;
    public GameEntity game;

    public static BubbleEntity from(JSONObject json) {
        BubbleEntity b = new BubbleEntity();
        b.content = json.optString("content");
        b.notice = NoticeEntity.from(json.optJSONObject("notice"));
        JSONObject game = json.optJSONObject("game");
        if (game != null) {
            b.game = new GameEntity();
            b.game.fromJson(game);
        }
        return b;
    }
}
