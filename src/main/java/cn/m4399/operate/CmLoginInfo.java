/*
 * Holds the five values from a one-key login: scrip, access code, operator, trace id and mobile.
 * They are set once in the constructor, and submit hands this whole object to the
 * OneKeyLoginManager singleton.
 */
package cn.m4399.operate;

import cn.m4399.operate.account.onekey.main.OneKeyLoginManager;

public class CmLoginInfo {
    private final String scrip;
    private final String accessCode;
    private final String operator;
    private final String traceId;
    private final String mobile;

    public CmLoginInfo(String scrip, String accessCode, String operator, String traceId, String mobile) {
        this.scrip = scrip;
        this.accessCode = accessCode;
        this.operator = operator;
        this.traceId = traceId;
        this.mobile = mobile;
    }

    public String getScrip() {
        return scrip;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getOperator() {
        return operator;
    }

    /**
     * Passes this object to the shared manager, so every field must be set before calling it; none
     * can change afterwards.
     */
    public void submit() {
        OneKeyLoginManager.getInstance().submit(this);
    }

    public String getMobile() {
        return mobile;
    }

    public String getAccessCode() {
        return accessCode;
    }
}
