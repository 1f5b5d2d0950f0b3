package cn.m4399.operate.main.bindphone;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.SafeBindPhone;
import cn.m4399.operate.component.HtmlFullScreenFragment54;
import cn.m4399.operate.provider.SdkProvider;

/**
 * The bind-phone page. When it closes, the game's bindPhone listener hears whether the account
 * now has a phone (2 bound, 0 not).
 */
public class BindPhoneFragment extends HtmlFullScreenFragment54 {
    @Override
    public void onDestroy() {
        super.onDestroy();
        final OpeResultListener listener = SdkProvider.getInstance().getResultListener();
        if (listener != null && SdkProvider.getInstance().isLoggedIn()) {
            SafeBindPhone.checkBound(listener);
        }
    }
}
