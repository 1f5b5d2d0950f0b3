/*
 * Single entry point for friend and follow operations. Each public call checks its listener and id
 * through checkParams, then hands off to the fetcher, lookup, writer or page opener held by the
 * one shared instance. Rejected calls are only logged, and their listener is never called.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import cn.m4399.operate.api.FriendshipModel;
import cn.m4399.operate.api.OpeDataListener;
import cn.m4399.operate.initilize.InitCenter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.ChainedMap;

public class FriendshipFacade {
    /**
     * Created once in the static initializer, so getInstance always returns the same object.
     */
    private final static FriendshipFacade instance;

    static {
        instance = new FriendshipFacade();
    }

    private final FriendshipFetcher<FriendshipModel> fetcher = new FriendshipFetcher<>();
    private final FriendshipLookup lookup = new FriendshipLookup();
    private final FriendshipWriter writer = new FriendshipWriter();
    private final FriendshipPageOpener pageOpener = new FriendshipPageOpener();

    public static FriendshipFacade getInstance() {
        return instance;
    }

    /**
     * Fails on a null listener, an empty param, an SDK that is not initialized, or a user who is
     * not logged in. The not-initialized case returns false without any log line.
     */
    private <T> boolean checkParams(OpeDataListener<T> listener, String param) {
        if (listener == null) {
            Log.e(SdkProvider.PACKAGE_NAME,
                    "OpeDataListener listener cannot be null"
            );
            return false;
        }
        if (TextUtils.isEmpty(param)) {
            Log.e(SdkProvider.PACKAGE_NAME, "Param error");
            return false;
        }
        if (InitCenter.isInited()) {
            if (!SdkProvider.getInstance().isLoggedIn()) {
                Log.e(SdkProvider.PACKAGE_NAME, SdkProvider.PACKAGE_NAME + " User not Valid");
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * 获取好友与关注
     *
     * @param type     需要拉取的类型
     * @param page     页数
     * @param listener 监听器
     */
    public void fetchFriends(int type,
                         final int page,
                         OpeDataListener<FriendshipModel> listener) {
        // The type becomes its decimal text, so this param is never empty; for example, type 2
        // becomes "2".
        final String param = String.valueOf(type);
        if (!checkParams(listener, param)) return;
        // type is sent as text and page as the int given.
        ChainedMap apiParams = new ChainedMap<>()
                .chain("type", param)
                .chain("page", page);
        fetcher.fetch(apiParams, listener);
    }

    /**
     * 展示页面
     *
     * @param activity 当前展示的 Activity
     * @param callee   用户ID标识
     * @param listener 监听器
     */
    public void openPage(Activity activity,
                         String callee,
                         OpeDataListener<Void> listener) {
        // The activity is checked before the listener and callee, so an invalid activity is logged
        // even when the other arguments are also bad.
        if (!AlChecker.isActivityValid(activity)) {
            Log.e(SdkProvider.PACKAGE_NAME, "Activity not valid");
            return;
        }

        if (!checkParams(listener, callee)) return;
        pageOpener.open(activity, callee, listener);
    }

    /**
     * 关注
     *
     * @param callee   用户ID标识
     * @param listener 监听器
     */
    public void add(String callee, OpeDataListener<Void> listener) {
        if (!checkParams(listener, callee)) return;
        writer.add(callee, listener);
    }

    /**
     * 查看关注状态
     *
     * @param callee   关注方ID
     * @param listener 监听器
     */
    public void fetchFriend(String callee,
                            OpeDataListener<FriendshipModel> listener) {
        if (!checkParams(listener, callee)) return;
        lookup.fetch(callee, listener);

    }

    /**
     * 取消关注
     *
     * @param callee   关注方ID
     * @param listener 监听器
     */
    public void remove(String callee, OpeDataListener<Void> listener) {
        if (!checkParams(listener, callee)) return;
        writer.remove(callee, listener);
    }
}
