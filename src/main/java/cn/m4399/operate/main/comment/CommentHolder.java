package cn.m4399.operate.main.comment;

import android.app.Activity;

import cn.m4399.operate.GameBoxLauncher;
import cn.m4399.operate.support.Res;

/**
 * The game's main page, where players comment on it: its detail page in the game box (the box's
 * download prompt where the box is not installed).
 */
public class CommentHolder {
    public void show(Activity activity) {
        new GameBoxLauncher()
                .from(Res.string("m4399_ope_game_box_from_comment"))
                .toGameDetail()
                .launch(activity);
    }
}
