/*
 * Singleton that opens the game-box launcher with the entry source string and launcher defaults,
 * but only when the provider config enables the game-box entry.
 */
package cn.m4399.operate;

import android.app.Activity;

import androidx.annotation.NonNull;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.Res;

@SuppressWarnings("WeakerAccess")
public class GameBoxEntry {
    private GameBoxEntry() {
    }

    @NonNull
    public static GameBoxEntry getInstance() {
        // Holder is initialised on first access, so the single instance is created lazily by class
        // loading.
        return Holder.INSTANCE;
    }

    public void open(@NonNull Activity context) {
        if (!isEnabled()) return;

        new GameBoxLauncher()
                .source(Res.string("m4399_ope_game_box_from_ea"))
                .defaults()
                .start(context);
    }

    public boolean isEnabled() {
        return SdkProvider.getInstance().getConfig2().gameBox.entryEnabled;
    }

    static class Holder {
        private static final GameBoxEntry INSTANCE = new GameBoxEntry();
    }
}
