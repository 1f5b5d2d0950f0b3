/*
 * Shows a dialog with a captcha image from the captcha API and checks the code the user types.
 * initView caches the message and input views, loads the first image and lets a tap on the image
 * load a new one. Confirm needs a network, then sends a "checkcap" request with the user's uid,
 * token and the typed code. On "success" the subclass's onResult gets 0 and the dialog closes. Any
 * other answer loads a new image and shows the server's message. Cancel reports 1 and closes the
 * dialog. While a request runs, a spinner replaces the confirm button.
 */
package cn.m4399.operate.recharge.order.post;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.m4399.operate.AppContext;
import cn.m4399.operate.ApiEndpoints;
import cn.m4399.operate.provider.UserModel;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ActionDialog;
import cn.m4399.operate.support.component.progress.CircleProgressController;
import cn.m4399.operate.support.network.Request;
import cn.m4399.operate.support.network.Response;
import cn.m4399.operate.support.network.toolbox.JSONModel;

import java.util.HashMap;

import org.json.JSONObject;

public abstract class OrderCaptcha extends ActionDialog {
  private TextView messageView;
  private EditText inputView;

  public OrderCaptcha(Activity activity) {
    super(
        activity,
        new AbsDialog.Builder()
            .layout(Res.layout("m4399_ope_pay_order_catpcha_dialog"))
            .width(Res.dimen("m4399_dialog_width_304")));

    builder.negativeButton(
            Res.string("m4399_action_cancel"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // Cancel reports 1 before dismissing, so the subclass hears of it even though the
                // dialog is closing.
                onResult(1);
                dismiss();
              }
            })
        .positiveButton(
            Res.string("m4399_action_confirm"),
            new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                // With no network nothing is sent; a toast is shown and the dialog stays open.
                if (AlChecker.isNetworkValid()) {
                  submitCaptcha();
                  return;
                }
                ActivityExt.toast(Res.string("m4399_ope_pay_captcha_error_network"));
              }
            });
  }

  /**
   * Called with 0 after the server confirms the code and with 1 on cancel; a failed check does not
   * call it.
   */
  protected abstract void onResult(int orderStatus);

  /**
   * Swaps the confirm button and the spinner; turning loading off also clears the spinner's
   * drawable.
   */
  private void setLoading(boolean on) {
    setViewVisible(Res.id("m4399_id_tv_positive"), !on);
    ImageView pb = findViewById(Res.id("m4399_id_iv_cpb"));
    if (on) {
      CircleProgressController.apply(pb);
      setViewVisible(Res.id("m4399_id_iv_cpb"), true);
    } else {
      setViewVisible(Res.id("m4399_id_iv_cpb"), false);
      pb.setImageDrawable(null);
    }
  }

  private void showErrorRes(int res) {
    String msg = Res.getString(res);
    showMessage(msg);
  }

  /**
   * Also empties the input, so after any error the user types the code again.
   */
  private void showMessage(String msg) {
    TextView message = findViewById(Res.id("m4399_ope_pay_captcha_message"));
    message.setVisibility(View.VISIBLE);
    message.setText(msg);

    TextView pwdEdit = findViewById(Res.id("m4399_ope_pay_captcha_edt"));
    pwdEdit.setText("");
  }

  /**
   * Clears the input and hides the message before the request; callers that show an error must do
   * so after calling this.
   */
  private void reloadCaptcha() {
    inputView.setText("");
    messageView.setVisibility(View.GONE);

    setLoading(true);

    HashMap<String, String> request = new HashMap<>();
    request.put("ac", "captcha");
    request.put("label", "u");
    request.put("uid", SdkProvider.getInstance().getUserOrEmpty().uid);
    request.put("time", String.valueOf(System.currentTimeMillis()));
    Request.post()
        .api(ApiEndpoints.CAPTCHA_API)
        .loggable(AppContext.logger)
        .body(request)
        .execute(
            new AlListener<Response>() {
              @Override
              public void onFinished(AlResult<Response> result) {
                // An image counts only when the request succeeded and its bytes decode to a
                // bitmap; otherwise the request-failed message is shown.
                CaptchaImage image = result.success() ? new CaptchaImage(result.data()) : null;
                if (image != null && image.hasImage()) {
                  ImageView captcha = findViewById(Res.id("m4399_ope_pay_captcha_iv"));
                  captcha.setImageBitmap(image.image);
                } else {
                  showErrorRes(Res.string("m4399_ope_pay_captcha_msg_request_failed"));
                }
                // The spinner is removed whether or not an image arrived.
                setLoading(false);
              }
            });
  }

  private void submitCaptcha() {
    TextView pwdEdit = findViewById(Res.id("m4399_ope_pay_captcha_edt"));
    CharSequence captcha = pwdEdit.getText();
    // Codes shorter than 4 characters are rejected locally and no request is sent.
    if (TextUtils.isEmpty(captcha) || captcha.length() < 4) {
      showErrorRes(Res.string("m4399_ope_pay_captcha_error_length"));
      return;
    }

    messageView.setText(Res.string("m4399_ope_pay_captcha_msg_validating"));
    setLoading(true);

    HashMap<String, String> request = new HashMap<>();
    request.put("ac", "checkcap");
    request.put("label", "u");
    request.put("captcha", String.valueOf(captcha));
    UserModel user = SdkProvider.getInstance().getUserOrEmpty();
    request.put("uid", user.uid);
    request.put("token", user.accessToken);
    request.put("time", String.valueOf(System.currentTimeMillis()));
    Request.post()
        .api(ApiEndpoints.CAPTCHA_API)
        .loggable(AppContext.logger)
        .body(request)
        .execute(
            JSONModel.class,
            new AlListener<JSONModel>() {
              @Override
              public void onFinished(AlResult<JSONModel> result) {
                // A failed request has no data: it counts as failure with the network message.
                JSONObject json = result.success() ? result.data().json() : new JSONObject();

                // A missing "stat" defaults to "error", so only an explicit "success" passes.
                if ("success".equals(json.optString("stat", "error"))) {
                  onResult(0);
                  dismiss();
                  return;
                }

                // Reloading first matters: reloadCaptcha hides the message view, and the
                // showMessage call below makes it visible again. Its own callback also turns the
                // spinner off.
                reloadCaptcha();

                // The server's "msg" is shown when present; otherwise the network error text is
                // used.
                String message =
                    json.optString(
                        "msg",
                        Res.getString(Res.string("m4399_ope_pay_captcha_error_network")));
                showMessage(message);
              }
            });
  }

  @Override
  protected void initView() {
    messageView = findViewById(Res.id("m4399_ope_pay_captcha_message"));

    inputView = findViewById(Res.id("m4399_ope_pay_captcha_edt"));
    inputView.clearFocus();

    // The first captcha is requested as soon as the views are set up.
    reloadCaptcha();
    setViewClickListener(
        Res.id("m4399_ope_pay_captcha_iv"),
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            reloadCaptcha();
          }
        });
  }

  /**
   * Decodes the whole response body as one bitmap; the body must be non-null, and bytes that do
   * not decode leave image null, so hasImage is false.
   */
  static class CaptchaImage {
    Bitmap image;

    public CaptchaImage(Response response) {
      byte[] data = response.data();

      image = BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    boolean hasImage() {
      return image != null;
    }
  }
}
