package cn.m4399.operate;

import org.json.JSONObject;

// A game to open: in the game box by id where it is installed, else its web page.
public class GameEntity {
    public int gameId;
    public String gameKey;
    public String title;
    public String url;

    void fromJson(JSONObject json) {
        gameId = json.optInt("game_id");
        gameKey = json.optString("game_key");
        title = json.optString("title");
        url = json.optString("url");
    }
}
