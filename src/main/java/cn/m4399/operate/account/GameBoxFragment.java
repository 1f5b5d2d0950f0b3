package cn.m4399.operate.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

/**
 * Relays a login or account switch to the game box app (action in the argument
 * "LoginRelayFragment.KEY_ACTION_OAUTH"); the app answers with a one-time code, exchanged for the
 * user like the web login's. No answer ends the login as cancelled.
 */
public class GameBoxFragment extends Fragment {
    static final String KEY_ACTION = "LoginRelayFragment.KEY_ACTION_OAUTH";
    private static final int REQUEST_OAUTH = 4399;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Intent intent = new Intent(requireArguments().getString(KEY_ACTION))
                    .setPackage("com.m4399.gamecenter")
                    .putExtra("package", requireContext().getPackageName());
            try {
                startActivityForResult(intent, REQUEST_OAUTH);
            } catch (RuntimeException e) {
                finish(new AlResult<OauthModel>(LoginWebFragment.CODE_CANCELLED, false, e.getMessage()));
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("code") == null) {
            finish(new AlResult<OauthModel>(LoginWebFragment.CODE_CANCELLED, false,
                    Res.getString(Res.string("m4399_ope_account_login_cancelled"))));
            return;
        }
        SdkProvider.getInstance().oauthLogin(data.getStringExtra("code"), data.getStringExtra("uid"), "box",
                new AlListener<OauthModel>() {
                    @Override
                    public void onFinished(AlResult<OauthModel> result) {
                        finish(result);
                    }
                });
    }

    private void finish(AlResult<OauthModel> result) {
        LoginManager.getInstance().onOauthResult(result);
        if (getActivity() != null) {
            getActivity().finish();
        }
    }
}
