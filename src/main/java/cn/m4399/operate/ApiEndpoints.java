package cn.m4399.operate;

/**
 * Hosts of the pay servers (the operate.server setting points them elsewhere, see NetworkContext).
 */
public final class ApiEndpoints {
    public static final String BASE = "https://m.4399api.com/openapiv2/pay.html";
    public static final String ORDER_INQUIRY_URL = "https://m.4399api.com/openapiv2/pay-inquiry.html";
    public static final String BALANCE = "https://m.4399api.com/openapiv2/pay-balance.html";
    public static final String CAPTCHA_API = "https://m.4399api.com/openapiv2/pay-captcha.html";

    private ApiEndpoints() {
    }
}
