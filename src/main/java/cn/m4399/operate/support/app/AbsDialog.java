package cn.m4399.operate.support.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import cn.m4399.operate.support.Res;

/**
 * Base of the SDK's dialogs, set up by a {@link Builder}: layout, width, theme, title and the two
 * buttons (views m4399_id_tv_title, m4399_id_tv_positive and m4399_id_tv_negative of the layout).
 * onCreate runs {@link #initFrame()} (by default {@link #applyFrame()}), {@link #initData()}, then
 * {@link #initView()} (by default {@link #bindEvents()} and {@link #fillViews()}).
 */
public class AbsDialog extends Dialog {
    protected final Builder builder;
    // The views exist only from onCreate on; looking them up earlier would install the window's
    // decor before its features are set.
    private boolean created;

    public AbsDialog(Activity activity, Builder builder) {
        super(activity, builder.theme != 0 ? builder.theme : Res.style("m4399.Theme.Dialog.Base"));
        this.builder = builder;
        setCancelable(builder.cancelable);
        setOwnerActivity(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        initFrame();
        initData();
        initView();
    }

    protected void initFrame() {
        applyFrame();
    }

    // Lays out the dialog from the builder and binds its title and buttons.
    protected void applyFrame() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (builder.layout != 0) {
            setContentView(builder.layout);
        }
        int width = resolveWidth(builder.width);
        if (width != 0 && getWindow() != null) {
            getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setViewText(Res.id("m4399_id_tv_title"), builder.title);
        bindButton(Res.id("m4399_id_tv_positive"), builder.positiveText, builder.positiveListener,
                DialogInterface.BUTTON_POSITIVE);
        bindButton(Res.id("m4399_id_tv_negative"), builder.negativeText, builder.negativeListener,
                DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * A width is a layout constant (MATCH_PARENT, WRAP_CONTENT), a dimen resource id (it carries
     * the package in its top byte) or pixels.
     */
    static int resolveWidth(int width) {
        if (width < 0 || width == 0) {
            return width;
        }
        return width >>> 24 != 0 ? Res.getDimen(width) : width;
    }

    // A button without text is hidden.
    private void bindButton(int id, CharSequence text, final DialogInterface.OnClickListener listener,
                            final int which) {
        View view = findViewById(id);
        if (view == null) {
            return;
        }
        setViewVisible(id, !TextUtils.isEmpty(text));
        setViewText(id, text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(AbsDialog.this, which);
                } else {
                    dismiss();
                }
            }
        });
    }

    protected void initData() {
    }

    protected void initView() {
        bindEvents();
        fillViews();
    }

    protected void bindEvents() {
    }

    protected void fillViews() {
    }

    // Lets the back key and touches outside close a cancelable dialog.
    protected void bindCommonEvents() {
        setCanceledOnTouchOutside(builder.cancelable);
    }

    // The setters below skip views the layout does not have, and do nothing before onCreate.

    private View view(int id) {
        return created ? findViewById(id) : null;
    }

    public void setViewText(int id, CharSequence text) {
        View view = view(id);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setViewVisible(int id, boolean visible) {
        View view = view(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setViewClickListener(int id, View.OnClickListener listener) {
        View view = view(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public static class Builder {
        int layout;
        int width;
        int theme;
        boolean cancelable = true;
        CharSequence title;
        CharSequence positiveText;
        CharSequence negativeText;
        DialogInterface.OnClickListener positiveListener;
        DialogInterface.OnClickListener negativeListener;

        private static CharSequence text(int res) {
            return res == 0 ? null : Res.getString(res);
        }

        public Builder layout(int layout) {
            this.layout = layout;
            return this;
        }

        // Pixels, a dimen resource id or MATCH_PARENT / WRAP_CONTENT.
        public Builder width(int width) {
            this.width = width;
            return this;
        }

        public Builder theme(int theme) {
            this.theme = theme;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder title(int title) {
            return title(text(title));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder positiveButton(int text, DialogInterface.OnClickListener listener) {
            return positiveButton(text(text), listener);
        }

        public Builder positiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder negativeButton(int text, DialogInterface.OnClickListener listener) {
            return negativeButton(text(text), listener);
        }

        public Builder negativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }
    }
}
