package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.support.app.HtmlFragment;

// The web page of a game an anti-addiction popup links to.
public class BBSFragment extends HtmlFragment {
}
