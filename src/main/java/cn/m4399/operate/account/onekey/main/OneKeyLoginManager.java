package cn.m4399.operate.account.onekey.main;

import android.content.Context;

import cn.m4399.operate.CmLoginInfo;
import cn.m4399.operate.CmPreLoginStatus;
import cn.m4399.operate.account.OauthModel;
import cn.m4399.operate.account.onekey.carrier.CarrierSignIn;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.persist.SdkPreference;

import org.json.JSONObject;

/**
 * One-key login: the carrier signs in with the SIM's number and hands a one-time access code,
 * which the operate server trades for the user (source "quick"). Without a number the carrier
 * refuses and the caller goes on its other way. The carrier's prefetch (whether this SIM can sign
 * in) is kept while it holds.
 */
public class OneKeyLoginManager {
    private static final OneKeyLoginManager instance = new OneKeyLoginManager();
    private AlListener<OauthModel> signedIn;
    private CmPreLoginStatus preLogin;

    public static OneKeyLoginManager getInstance() {
        return instance;
    }

    public void login(Context context, AlListener<Void> unavailable, AlListener<OauthModel> signedIn) {
        this.signedIn = signedIn;
        if (preLogin == null || !preLogin.isValid()) {
            preLogin = CmPreLoginStatus.fromJson(CarrierSignIn.preLogin(context));
        }
        JSONObject r = preLogin.isValid() ? CarrierSignIn.authorize(context) : null;
        if (r == null || r.optInt("resultCode", -1) != 0) {
            this.signedIn = null;
            unavailable.onFinished(new AlResult<Void>(AlResult.BAD));
            return;
        }
        new CmLoginInfo(r.optString("scrip"), r.optString("token"), r.optString("operatorType"),
                r.optString("traceId"), r.optString("mobile")).submit();
    }

    // The carrier's result: its access code goes to the server once.
    public void submit(CmLoginInfo info) {
        final AlListener<OauthModel> listener = signedIn;
        signedIn = null;
        if (listener == null) {
            return;
        }
        // Read by the next oauth requests and by isQuickLogin.
        SdkPreference.set("key_login_type", "quick");
        SdkProvider.getInstance().oauthLogin(info.getAccessCode(), "", "quick", listener);
    }
}
