package cn.m4399.operate.component;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;

/**
 * A text view for the SDK's HTML texts: its links ("labels") are clickable and hand their url to
 * the label listener instead of opening it.
 */
public class AlignTextView extends TextView {
    private AlListener<String> labelListener;

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param html     text with links
     * @param colorRes colour resource of the text
     * @param spacing  extra line spacing in dp
     * @param sizeSp   text size in sp
     */
    public void setAlignText(String html, int colorRes, float spacing, int sizeSp) {
        setTextColor(Res.getColor(colorRes));
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        setLineSpacing(Res.dip2px(spacing), 1.0f);
        SpannableStringBuilder text = new SpannableStringBuilder(AlText.htmlFormat(html == null ? "" : html));
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (labelListener != null) {
                        labelListener.onFinished(new AlResult<String>(AlResult.OK, span.getURL()));
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnALabelClick(AlListener<String> listener) {
        labelListener = listener;
    }
}
