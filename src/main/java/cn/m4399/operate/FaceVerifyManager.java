/*
 * Drives face verification through shared static state. startFaceVerify checks preconditions,
 * fetches verify info from VerifyService, then starts the third-party face SDK, recording each
 * step on FaceVerifyState. The StatusListener gets its result from whichever step ends the flow;
 * SDK outcomes are first reported to the server by VerifyResultReporter. queryVerifyResult looks
 * up a verification by token, and init sets up VerifyService with default FaceVerifyOptions.
 */
package cn.m4399.operate;

import android.app.Activity;
import android.content.Context;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.log.JUL;
import cn.m4399.operate.support.log.JULLogger;

import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * 提供实名认证，即人脸识别功能。
 */
public class FaceVerifyManager {
    public static JULLogger logger = JUL.getLogger("FaceVerify");
    /**
     * Static, so every call shares one starter and one state; the verifying flag on state is what
     * rejects a second start.
     */
    private static final FaceVerifyStarter starter = new FaceVerifyStarter();
    private static final FaceVerifyState state = new FaceVerifyState();

    public static void startFaceVerify(final Activity activity, VerifyParams params,
                                       final StatusListener listener) {
        // A call made while verifying returns without notifying its listener.
        if (state.verifying) {
            logger.e("Face Verify already in processing, ignore this time");
            return;
        }

        // 状态开始记录
        state.onOrderCreated(params);

        state.reportFaceCheckStart();
        VerifyService service = VerifyService.getInstance();
        final VerifyConfig config = service.getConfig();
        AlResult<Void> r = starter.prepare(activity, config, params);
        // The state records the prepare result before it is checked, so failed preparations are
        // recorded too.
        state.onFaceCheckEnd(r);
        if (r.success()) {
            state.reportFetchStart();

            service.fetchInfo(params, new AlListener<FaceVerifyInfo>() {
                @Override
                public void onFinished(AlResult<FaceVerifyInfo> r) {
                    state.onFetchEnd(r);

                    int code = r.code();
                    // Code 201 is answered with the success-history message and a null extra, and
                    // 200 goes on to the SDK. Any other code passes the service's code and message
                    // through, with the caller's extra.
                    if (code == 201) {
                        listener.onResult(code, activity.getString(Res.string("fv_success_history")),
                                null);
                    } else if (code == 200) {
                        FaceVerifyInfo vi = r.data();
                        if (null != vi && vi.isValid()) {
                            initWbSdk(activity, config, vi, listener);
                        } else {
                            // Code 431 is used when a 200 response carries no info, or info that
                            // fails isValid.
                            listener.onResult(431,
                                    activity.getString(Res.string("fv_error_3rd_args")), null);
                        }
                    } else {
                        listener.onResult(code, r.message(), params.extra);
                    }
                }
            });
        } else {
            listener.onResult(r.code(), r.message(), params.extra);
        }
    }

    public static void init(Context context, VerifyConfig config) {
        VerifyService.getInstance().init(context, config, new FaceVerifyOptions());
    }

    public static void queryVerifyResult(String token, int queryApi, final StatusListener listener) {
        VerifyService service = VerifyService.getInstance();
        AlResult<Void> r = starter.checkQuery(service.getConfig(), token);
        if (r.success()) {
            service.queryResult(token, queryApi, new AlListener<FaceQueryResult>() {
                @Override
                public void onFinished(AlResult<FaceQueryResult> r) {
                    int rc = r.code();
                    FaceQueryResult qr = r.data();
                    // Only 200 and 201 forward the query result's extra; other codes pass null.
                    if (rc == 200 || rc == 201) {
                        listener.onResult(rc, r.message(), qr.getExtra());
                    } else {
                        listener.onResult(rc, r.message(), null);
                    }
                }
            });
        } else {
            listener.onResult(r.code(), r.message(), null);
        }
    }

    public static String getSdkVersion() {
        return VerifyService.getInstance().getVersion();
    }

    /**
     * Initializes the face SDK with the fetched info and the service's SDK key. A login failure is
     * reported and ends the flow. A login success starts verification in the SDK, whose finish
     * releases the SDK before the result is reported.
     */
    private static void initWbSdk(Activity activity, VerifyConfig config, final FaceVerifyInfo vi,
                                  final StatusListener listener) {
        logger.v("1.0 FaceVerify: init WbCloudFaceVerifySdk: {0}", vi);

        state.reportFaceInit();
        final WbCloudFaceVerifySdk wb = WbCloudFaceVerifySdk.getInstance();
        wb.initSdk(activity, vi.toSdkConfig(VerifyService.getInstance().getSdkKey()),
                new WbCloudFaceVerifyLoginListener() {
                    @Override
                    public void onLoginFailed(WbFaceError error) {
                        logger.v("2.1 FaceVerify: onLoginFailed: {0}", error);
                        VerifyResult r = VerifyResult.of(error);
                        report(r);
                        state.reportLoginResult(vi, r);
                    }

                    @Override
                    public void onLoginSuccess() {
                        state.reportLoginResult(vi, VerifyResult.LOGIN_OK);

                        logger.v("2.0 FaceVerify: start wbFaceVerifySdk");
                        state.startFaceVerify(activity);

                        wb.startWbFaceVerifySdk(activity, new WbCloudFaceVerifyResultListener() {
                            @Override
                            public void onFinish(WbFaceVerifyResult result) {
                                // The SDK is released as soon as verification finishes, before the
                                // result is converted and reported.
                                wb.release();

                                VerifyResult r = VerifyResult.of(result);
                                report(r);
                                state.reportFaceEnd(vi, r);
                            }
                        });
                    }

                    // The listener is called once the server report returns, whether or not the
                    // report succeeded. Only a successful report marks the result complete, and
                    // the code and message come from the SDK result, not from the report.
                    private void report(final VerifyResult result) {
                        logger.v("3.0 FaceVerify result: {0}", result);
                        VerifyResultReporter.report(result, config, vi, new AlListener<ReportResponse>() {
                            @Override
                            public void onFinished(AlResult<ReportResponse> r) {
                                if (ReportResponse.isSuccess(r.code())) {
                                    result.complete();
                                }
                                listener.onResult(result.code, result.message(), vi.extra);
                            }
                        });
                    }
                });
    }
}
