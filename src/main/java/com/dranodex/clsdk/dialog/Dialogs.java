package com.dranodex.clsdk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The plain look shared by the launch dialogs: a white panel with a title, content rows and a
 * row of buttons, not cancelable.
 */
final class Dialogs {
    private Dialogs() {
    }

    static Dialog create(Activity activity, String title, View... rows) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = dp(activity, 16);
        panel.setPadding(pad, pad, pad, pad);
        TextView t = text(activity, title, 18, Color.BLACK);
        t.setGravity(Gravity.CENTER);
        panel.addView(t);
        for (View row : rows) {
            panel.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog.setContentView(panel);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    static TextView text(Activity activity, String s, int sp, int color) {
        TextView t = new TextView(activity);
        t.setText(s);
        t.setTextSize(sp);
        t.setTextColor(color);
        t.setPadding(0, dp(activity, 6), 0, dp(activity, 6));
        return t;
    }

    /** Blue underlined-looking link text. */
    static TextView link(Activity activity, String s, View.OnClickListener l) {
        TextView t = text(activity, s, 14, Color.rgb(0x1e, 0x6f, 0xd9));
        t.setOnClickListener(l);
        return t;
    }

    /** A row of buttons; the first is the main one (filled), the others grey. */
    static LinearLayout buttons(Activity activity, Button... buttons) {
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setBackgroundColor(i == 0 ? Color.rgb(0xff, 0x8a, 0x00) : Color.rgb(0xdd, 0xdd, 0xdd));
            buttons[i].setTextColor(i == 0 ? Color.WHITE : Color.BLACK);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            lp.setMargins(dp(activity, 6), dp(activity, 12), dp(activity, 6), 0);
            row.addView(buttons[i], lp);
        }
        return row;
    }

    static Button button(Activity activity, String s, View.OnClickListener l) {
        Button b = new Button(activity);
        b.setText(s);
        b.setOnClickListener(l);
        return b;
    }

    static int dp(Activity activity, int dp) {
        return (int) (dp * activity.getResources().getDisplayMetrics().density);
    }
}
