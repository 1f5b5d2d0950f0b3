package cn.m4399.operate.main.authenticate;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;

import cn.m4399.operate.OpeResultListener;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.toolbox.JSONModel;

/**
 * The real-name page of the signed-in user: name and resident ID number go to the server, which
 * checks the number and keeps the user's age for the anti-addiction rules. An accepted number
 * closes the page with code 0; a refused one stays, with the server's message; cancel gives 1.
 */
public class Authenticator {
    private static final String AUTH_URL = "https://m.api.example/openapiv2/realname-auth.html";

    public void start(final Activity activity, final OpeResultListener listener) {
        final ConfirmDialog[] page = new ConfirmDialog[1];
        page[0] = new ConfirmDialog(activity, new AbsDialog.Builder()
                .layout(Res.layout("m4399_ope_authenticate_dialog"))
                .title(Res.getString(Res.string("m4399_ope_authenticate_title")))
                .negativeButton(Res.getString(Res.string("m4399_ope_authenticate_cancel")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                listener.onResult(1, "cancelled");
                            }
                        })
                .positiveButton(Res.getString(Res.string("m4399_ope_authenticate_submit")),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submit(page[0], listener);
                            }
                        }), "");
        page[0].show();
    }

    private void submit(final ConfirmDialog page, final OpeResultListener listener) {
        String name = ((EditText) page.findViewById(Res.id("m4399_ope_id_et_name"))).getText().toString().trim();
        String idCard = ((EditText) page.findViewById(Res.id("m4399_ope_id_et_id_card"))).getText().toString().trim();
        AlContext.UserContainer user = AlContext.user();
        Request.post()
                .api(AUTH_URL)
                .body("uid", user == null ? "" : user.id())
                .body("state", user == null ? "" : user.state())
                .body("name", name)
                .body("id_card", idCard)
                .execute(JSONModel.class, new AlListener<JSONModel>() {
                    @Override
                    public void onFinished(AlResult<JSONModel> result) {
                        if (result.success() && result.code() == 200) {
                            page.dismiss();
                            listener.onResult(0, Res.getString(Res.string("m4399_ope_authenticate_success")));
                        } else {
                            page.setViewText(Res.id("m4399_id_tv_message"), result.message());
                        }
                    }
                });
    }
}
