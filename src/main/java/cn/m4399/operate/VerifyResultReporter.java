package cn.m4399.operate;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.network.Request;

// Sends a face library result to the server, which answers with the user's real-name state.
class VerifyResultReporter {
    private static final String REPORT_URL = "https://m.api.example/openapiv2/fv-report.html";

    static void report(final VerifyResult result, VerifyConfig config, FaceVerifyInfo info,
                       final AlListener<ReportResponse> listener) {
        Request.post()
                .api(REPORT_URL)
                .body("app_id", config.appId)
                .body("verify_token", info.getVerifyToken())
                .body("passed", result.passed ? "1" : "0")
                .body("message", result.getMessage())
                .execute(ReportResponse.class, new AlListener<ReportResponse>() {
                    @Override
                    public void onFinished(AlResult<ReportResponse> r) {
                        if (r.success() && result.passed) {
                            result.answer = r.data().state;
                            result.answerMessage = r.data().message;
                        }
                        listener.onFinished(r);
                    }
                });
    }
}
