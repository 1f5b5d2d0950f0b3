package cn.m4399.operate;

/**
 * Pay-session hub; so far only the switch for request logging of the coupon requests.
 */
public class AppContext {
    public static boolean LOG_ENABLED = false;
}
