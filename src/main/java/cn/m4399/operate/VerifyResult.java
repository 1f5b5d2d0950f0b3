package cn.m4399.operate;

import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * A face library result. A passed face counts once the server took it (complete): its code is
 * then the real-name state the server gave (200 adult, 201 minor); untaken it stays 500.
 */
public class VerifyResult {
    static final VerifyResult LOGIN_OK = new VerifyResult(100, "login ok", true);
    public int code;
    private String message;
    private final boolean pending;
    boolean passed;
    int answer;
    String answerMessage;

    private VerifyResult(int code, String message, boolean pending) {
        this.code = code;
        this.message = message;
        this.pending = pending;
    }

    static VerifyResult of(WbFaceError error) {
        return new VerifyResult(500, error.getDesc() + " (" + error.getCode() + ")", false);
    }

    static VerifyResult of(WbFaceVerifyResult result) {
        if (!result.isSuccess()) return of(result.getError());
        VerifyResult r = new VerifyResult(500, "face passed, not reported", false);
        r.passed = true;
        return r;
    }

    boolean isPending() {
        return pending;
    }

    void complete() {
        if (answer != 0) {
            code = answer;
            message = answerMessage;
        }
    }

    public String message() {
        return message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return code + " " + message;
    }
}
