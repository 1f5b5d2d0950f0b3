package cn.m4399.operate.heartbeat.anti;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.m4399.operate.TipEntity;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;

// A tip without buttons; after its seconds it reports that it is finished.
class TipDialog extends ConfirmDialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;
    private final int seconds;

    TipDialog(Activity activity, TipEntity tip, final AlListener<Void> onFinished) {
        super(activity, new AbsDialog.Builder().layout(Res.layout("m4399_ope_aga_popup_dialog")), tip.content);
        seconds = tip.seconds;
        finish = new Runnable() {
            @Override
            public void run() {
                onFinished.onFinished(new AlResult<Void>(AlResult.OK));
            }
        };
    }

    @Override
    public void show() {
        super.show();
        handler.postDelayed(finish, seconds * 1000L);
    }

    @Override
    public void dismiss() {
        handler.removeCallbacks(finish);
        super.dismiss();
    }
}
