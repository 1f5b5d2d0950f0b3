package cn.m4399.operate.support.app;

import android.app.Activity;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * A title, a message (m4399_id_tv_message) and up to two buttons; the layout defaults to
 * m4399_ope_support_dialog_confirm_message.
 */
public class ConfirmDialog extends AbsDialog {
    private final CharSequence message;

    public ConfirmDialog(Activity activity, Builder builder) {
        this(activity, builder, (CharSequence) null);
    }

    public ConfirmDialog(Activity activity, Builder builder, int message) {
        this(activity, builder, Res.getString(message));
    }

    public ConfirmDialog(Activity activity, Builder builder, CharSequence message) {
        super(activity, builder.layout != 0 ? builder
                : builder.layout(Res.layout("m4399_ope_support_dialog_confirm_message")));
        this.message = message;
    }

    // The message is set with the frame, so subclasses that replace initView keep it.
    @Override
    protected void applyFrame() {
        super.applyFrame();
        View view = findViewById(Res.id("m4399_id_tv_message"));
        if (view instanceof TextView) {
            view.setVisibility(message == null ? View.GONE : View.VISIBLE);
            ((TextView) view).setText(message);
            ((TextView) view).setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
