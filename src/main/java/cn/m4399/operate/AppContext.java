package cn.m4399.operate;

/**
 * Pay-session hub: the switch for request logging, and the pay config once the pay part has
 * loaded it (null before).
 */
public class AppContext {
    public static boolean LOG_ENABLED = false;
    private static final AppContext INSTANCE = new AppContext();
    PayConfig payConfig;

    public static AppContext instance() {
        return INSTANCE;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }
}
