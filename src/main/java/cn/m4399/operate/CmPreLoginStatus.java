/*
 * Holds the pre-login result parsed from a JSON reply and decides whether it can still be used.
 * fromJson fills the code, description, operator type, trace id and an absolute expiry time.
 * isValid needs both a zero code and an unexpired time.
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 预取号状态。
 */
public class CmPreLoginStatus {
    /**
     * 2 min
     */
    private static final int DEFAULT_EXPIRE_MS = 1000 * 60 * 2;

    /**
     * Starts at 80104, so a status is not valid unless parsing reaches the mapping and sets a code
     * of 0.
     */
    int resultCode = 80104;
    String resultDesc;
    String operatorType;
    String traceId;
    long expiredAt;

    public static CmPreLoginStatus fromJson(JSONObject result) {
        CmPreLoginStatus status = new CmPreLoginStatus();
        // Any exception is printed and swallowed, and the partly filled status is still returned.
        try {
            status.resultCode = ResultCodeMapper.map(result.optInt("resultCode", 80104), 80104);
            status.resultDesc = result.optString("desc", "false");
            status.operatorType = result.optString("operatorType", "");

            // scripExpiresIn is added to the current time. For example, 60000 makes the status
            // valid for one minute. When the field is missing or zero, a success code gets the
            // default lifetime. Any other code leaves expiredAt at 0, which isValid always
            // rejects.
            final long expiresIn = result.optLong("scripExpiresIn");
            if (expiresIn != 0) {
                status.expiredAt = System.currentTimeMillis() + expiresIn;
            } else if (status.resultCode == 0) {
                status.expiredAt = System.currentTimeMillis() + DEFAULT_EXPIRE_MS;
            }

            status.traceId = result.optString("traceId", "");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * 预取号是否有效。
     */
    public boolean isValid() {
        // Compares against the wall clock, so a change to the device time can shorten or extend
        // validity.
        return resultCode == 0 && System.currentTimeMillis() < expiredAt;
    }

    @NonNull
    @Override
    public String toString() {
        return "CmPreLoginStatus{" +
                "resultCode=" + resultCode +
                ", resultDesc='" + resultDesc + '\'' +
                ", operatorType='" + operatorType + '\'' +
                ", traceId='" + traceId + '\'' +
                ", expiredAt=" + expiredAt +
                '}';
    }
}
