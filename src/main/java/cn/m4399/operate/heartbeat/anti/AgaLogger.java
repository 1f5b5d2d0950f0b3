package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

// Logger of the anti-addiction popups.
final class AgaLogger {
    static final JULLogger LOG = JUL.getLogger("AgaPopup");
}
