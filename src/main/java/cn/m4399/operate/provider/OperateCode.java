package cn.m4399.operate.provider;

/**
 * Result codes the SDK's public listeners hear: 0 success, 3 refused by the server, 5 a local
 * failure (state, arguments, network, reply checks).
 */
public interface OperateCode {
    int SUCCESS = 0;
    int SERVER_FAILED = 3;
    int LOCAL_FAILED = 5;
}
