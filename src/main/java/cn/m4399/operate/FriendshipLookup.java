package cn.m4399.operate;

import cn.m4399.operate.api.FriendshipModel;
import cn.m4399.operate.api.OpeDataListener;

import java.util.Collections;

/**
 * Whether the current user follows the callee, and whether the callee follows back.
 */
class FriendshipLookup {
    void fetch(String callee, OpeDataListener<FriendshipModel> listener) {
        FriendshipFetcher.post("friendship-info.html", Collections.singletonMap("callee", callee), listener);
    }
}
