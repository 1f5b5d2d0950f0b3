package cn.m4399.operate.heartbeat.anti;

import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

// Logger of the heartbeat.
final class Logs {
    static final JULLogger logger = JUL.getLogger("Heartbeat");
}
