package cn.m4399.operate;

import androidx.annotation.Nullable;

import cn.m4399.operate.api.FriendshipModel;
import cn.m4399.operate.api.OpeDataListener;

import java.util.Collections;

/**
 * Follows or unfollows the callee for the current user.
 */
class FriendshipWriter {
    void add(String callee, OpeDataListener<Void> listener) {
        write("friendship-follow.html", callee, listener);
    }

    void remove(String callee, OpeDataListener<Void> listener) {
        write("friendship-unfollow.html", callee, listener);
    }

    private void write(String api, String callee, final OpeDataListener<Void> listener) {
        FriendshipFetcher.post(api, Collections.singletonMap("callee", callee), new OpeDataListener<FriendshipModel>() {
            @Override
            public void onFinished(int code, @Nullable String message, @Nullable FriendshipModel data) {
                listener.onFinished(code, message, null);
            }
        });
    }
}
