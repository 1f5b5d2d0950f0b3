/*
 * Keeps per-user floating ball flags in SdkPreference, appending the current user's uid to every
 * key so each account has its own state. Notice keys also carry a caller-supplied tag. Two methods
 * read a flag and flip it on first use, returning the value from before the flip.
 */
package cn.m4399.operate.extension.fab;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.persist.SdkPreference;

public class FabPrefs {
    private static final String FIRST_CREATE_KEY = "key_first_create_ball";
    private static final String CLICKED_KEY = "key_has_clicked_ball";
    private static final String PROMPT_NOTICE_KEY = "key_has_prompt_notice";
    private static final String NEW_MSG_KEY = "key_has_click_new_msg";

    private String getFirstCreateKey() {
        return FIRST_CREATE_KEY + "_" + sdkProvider().getUserOrEmpty().uid;
    }

    private String getClickedBallKey() {
        return CLICKED_KEY + "_" + sdkProvider().getUserOrEmpty().uid;
    }

    private String getPromptNoticeKey(String tag) {
        return PROMPT_NOTICE_KEY + "_" + sdkProvider().getUserOrEmpty().uid + "_" + tag;
    }

    private String getNewMsgKey() {
        return NEW_MSG_KEY + "_" + sdkProvider().getUserOrEmpty().uid;
    }

    private SdkProvider sdkProvider() {
        return SdkProvider.getInstance();
    }

    // 判断该消息是否与已保存的消息 id 相同
    public boolean isNewMessage(String id) {
        // True only when the given id equals the stored one; with no stored id it returns false,
        // and id must not be null.
        return id.equals(SdkPreference.get(getNewMsgKey(), null));
    }

    // 返回是否已提示过，并标记为已提示
    boolean shouldPromptNotice(String tag) {
        // The first call for a tag returns false and stores true, so every later call for that tag
        // and user returns true.
        boolean prompted = SdkPreference.get(getPromptNoticeKey(tag), false);
        if (!prompted) {
            SdkPreference.set(getPromptNoticeKey(tag), true);
        }
        return prompted;
    }

    // 判断首次创建悬浮球
    boolean consumeFirstCreate() {
        // Defaults to true when unset, so only the first call per user returns true.
        boolean firstCreated = SdkPreference.get(getFirstCreateKey(), true);
        if (firstCreated) {
            SdkPreference.set(getFirstCreateKey(), false);
        }

        return firstCreated;
    }

    void saveNewMsgId(String id) {
        SdkPreference.set(getNewMsgKey(), id);
    }

    // 是否未点击过悬浮球
    boolean isBallNotClicked() {
        return !SdkPreference.get(getClickedBallKey(), false);
    }

    // 标记已点击过悬浮球
    void markBallClicked() {
        SdkPreference.set(getClickedBallKey(), true);
    }
}
