package cn.m4399.operate.account.notice;

import android.text.format.DateFormat;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.Iterator;
import java.util.Map;

/**
 * After each login: fetches the user's notices and shows those not muted in a NoticeDialog, which
 * the account's DialogHolder keeps. The dialog's "don't remind" choice mutes its notices for today
 * (reminder type 1) or for good (type 2).
 */
public class NoticeManager {
    private static final String URL = "https://sdk-api.example/openapiv2/notice-index.html";
    private static final String KEY_MUTE = "key_notice_mute_";
    private static final NoticeManager instance = new NoticeManager();

    public static NoticeManager getInstance() {
        return instance;
    }

    public void check() {
        final UserModel user = SdkProvider.getInstance().getUserOrEmpty();
        final Map<String, String> params = SdkProvider.getInstance().getParamsMap();
        params.put("state", user.state);
        Request.post().api(URL).body(params)
                .execute(NoticeModel.class, new AlListener<NoticeModel>() {
                    @Override
                    public void onFinished(AlResult<NoticeModel> result) {
                        if (result.success()) {
                            show(result.data().notice, user);
                        }
                    }
                });
    }

    private void show(NoticeModel.Notice notice, UserModel user) {
        for (Iterator<NoticeModel.Notice.NoticeItem> it = notice.items.iterator(); it.hasNext(); ) {
            if (isMuted(user.uid, it.next().id)) {
                it.remove();
            }
        }
        if (notice.items.isEmpty() || !AlChecker.isActivityValid(SdkProvider.getInstance().getActivity())) {
            return;
        }
        NoticeDialog dialog = new NoticeDialog(notice);
        if (SdkProvider.getInstance().getHolder() != null) {
            SdkProvider.getInstance().getHolder().hold(dialog);
        }
        dialog.show();
    }

    void mute(NoticeModel.Notice notice) {
        String uid = SdkProvider.getInstance().getUserOrEmpty().uid;
        String until = notice.config.reminder.type == 1 ? today() : "forever";
        for (NoticeModel.Notice.NoticeItem item : notice.items) {
            SdkPreference.set(KEY_MUTE + uid + "_" + item.id, until);
        }
    }

    private boolean isMuted(String uid, String id) {
        String until = SdkPreference.get(KEY_MUTE + uid + "_" + id, "");
        return "forever".equals(until) || today().equals(until);
    }

    private static String today() {
        return DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
    }
}
