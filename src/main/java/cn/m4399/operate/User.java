package cn.m4399.operate;

/**
 * The logged-in user as the game sees it; an empty User stands for nobody logged in.
 */
public class User {
    private final String uid;
    private final String name;
    private final String nick;
    private final String state;

    public User() {
        this("", "", "", "");
    }

    public User(String uid, String name, String nick, String state) {
        this.uid = uid;
        this.name = name;
        this.nick = nick;
        this.state = state;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNick() {
        return nick;
    }

    public String getState() {
        return state;
    }
}
