package cn.m4399.operate.support.network;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A {@link NetworkImageView} that loads its url again even when it is unchanged.
 */
public class AllowSameURLNetworkImageView extends NetworkImageView {

    public AllowSameURLNetworkImageView(Context context) {
        super(context);
    }

    public AllowSameURLNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean reloadsSameUrl() {
        return true;
    }
}
