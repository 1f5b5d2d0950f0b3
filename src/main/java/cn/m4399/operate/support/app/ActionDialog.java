package cn.m4399.operate.support.app;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * A dialog of actions in a layout of its own; {@link #onShown()} runs each time it shows.
 */
public class ActionDialog extends AbsDialog {

    public ActionDialog(Activity activity, Builder builder) {
        super(activity, builder);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                onShown();
            }
        });
    }

    protected void onShown() {
    }
}
