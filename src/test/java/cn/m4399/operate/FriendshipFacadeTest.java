package cn.m4399.operate;

import static org.junit.Assert.*;

import cn.m4399.operate.api.FriendshipModel;

import org.junit.Test;

public class FriendshipFacadeTest extends ServicesTest {
    private final FriendshipFacade friends = FriendshipFacade.getInstance();

    @Test
    public void aFollowIsReadBackByBothSides() throws Exception {
        Answer<Void> follow = new Answer<>();
        friends.add("2002", follow);
        assertEquals(0, await(follow).code);

        Answer<FriendshipModel> following = new Answer<>();
        friends.fetchFriends(1, 1, following);
        assertEquals("2002", await(following).data.users.get(0).uid);

        login("2002");
        Answer<FriendshipModel> followers = new Answer<>();
        friends.fetchFriends(2, 1, followers);
        // The follower's nick, and its avatar by the config's avatar rule (middle -> big).
        assertEquals("nick1001", await(followers).data.users.get(0).nick);
        assertEquals("https://avatar.example/big/1001.png", followers.data.users.get(0).avatar);

        Answer<FriendshipModel> relation = new Answer<>();
        friends.fetchFriend("1001", relation);
        assertTrue(await(relation).data.followed);
        assertFalse(relation.data.following);
    }

    @Test
    public void checksDropTheCallWithoutAnAnswer() throws Exception {
        Answer<Void> noCallee = new Answer<>();
        friends.add("", noCallee);
        Answer<Void> self = new Answer<>();
        friends.add("1001", self);
        assertEquals(400, await(self).code);
        assertFalse(noCallee.done);
    }
}
