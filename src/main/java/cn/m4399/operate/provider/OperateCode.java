package cn.m4399.operate.provider;

/**
 * Result codes failure callbacks hand to the game.
 */
public interface OperateCode {
    // The server refused or failed the request.
    int FAILED = 3;
    // Anything else: a check, the network, the reply's signature or format.
    int ERROR = 5;
}
