package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

/**
 * Tells a minor that play is not allowed now; its only button calls the confirm listener.
 */
public final class AntiAddictionDialog {
    public interface OnConfirmListener {
        void onClick();
    }

    /** EXIT: no play allowed at launch; TIME_UP: the allowed hour has ended during play. */
    public enum Mode {
        EXIT("根据国家防沉迷规定，未成年人仅可在周五、周六、周日和法定节假日20时至21时游戏，当前时段无法进入游戏。"),
        TIME_UP("今日的游戏时间已结束，根据国家防沉迷规定，请下线休息。");

        final String message;

        Mode(String message) {
            this.message = message;
        }
    }

    private AntiAddictionDialog() {
    }

    public static Dialog show(Activity activity, final OnConfirmListener listener, Mode mode) {
        final Dialog[] dialog = new Dialog[1];
        dialog[0] = Dialogs.create(activity, "防沉迷提示",
                Dialogs.text(activity, mode.message, 14, Color.DKGRAY),
                Dialogs.buttons(activity, Dialogs.button(activity, "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog[0].dismiss();
                        listener.onClick();
                    }
                })));
        dialog[0].show();
        return dialog[0];
    }
}
