package cn.m4399.operate;

// The end of a real-name check: its state, the message, and the extra data the check carried.
public interface StatusListener {
    void onResult(int state, String content, String tip);
}
