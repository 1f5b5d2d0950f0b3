/*
 * Exposes native actions to the customer service page as a JavaScript interface. Calls that touch
 * views or start screens only build a Message with a code from 0 to 4 and send it to a main-looper
 * Handler. The Handler shows the keyboard, opens feedback, returns to the game, opens a
 * full-screen page or opens the dialer. Calls for the device id, stat forwarding and domain
 * recovery run directly on the calling thread. The fragment calls hideSoftInputFromWindow
 * directly.
 */
package cn.m4399.operate.extension.ics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.widget.EditText;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import cn.m4399.operate.ActivityHelper;
import cn.m4399.operate.Stats;
import cn.m4399.operate.UrlHelper;
import cn.m4399.operate.component.FeedbackFragment;
import cn.m4399.operate.component.HtmlFullScreenFragment;
import cn.m4399.operate.component.OperateActivity;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.ActivityExt;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.app.HtmlFragment;
import cn.m4399.operate.support.network.NetworkContext;

@Keep
public class CustomerServiceJs {
    private final FragmentActivity fragmentActivity;
    private final EditText edtQuestion;

    /**
     * Holds only the latest message. Each call builds a fresh Message, so one already queued is
     * not changed by later calls.
     */
    private Message message;
    /**
     * Runs on the main thread, where view and activity work must happen, because JavaScript
     * interface methods are called on a background thread.
     */
    private final Handler handler =
            new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);
                    // A missing activity or input box drops every message, including those that
                    // use neither.
                    if (fragmentActivity == null || edtQuestion == null) return;
                    if (msg.what == 0) { // INPUT_QUESTION
                        showSoftInputFromWindow();
                    } else if (msg.what == 1) { // START_FEEDBACK
                        showFeedbackFullScreenDialog();
                    } else if (msg.what == 2) { // BACK_TO_GAME
                        // Returns to the game first, then finishes this activity.
                        ActivityHelper.backToGame(fragmentActivity);
                        fragmentActivity.finish();
                    } else if (msg.what == 3) { // START_PAGE
                        HtmlFragment.Creator()
                                .clazz(HtmlFullScreenFragment.class)
                                .url(((String) msg.obj))
                                .start(fragmentActivity, OperateActivity.class);
                    } else if (msg.what == 4) { // TEL
                        // ACTION_DIAL only opens the dialer with the number filled in, without
                        // placing the call. NEW_TASK lets it start as a separate task.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + msg.obj));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        fragmentActivity.startActivity(intent);
                    }
                }
            };

    public CustomerServiceJs(FragmentActivity activity, EditText edtQuestion) {
        this.fragmentActivity = activity;
        this.edtQuestion = edtQuestion;
    }

    @JavascriptInterface
    public String device() {
        // Returned to the page directly from the calling thread.
        return SdkProvider.getInstance().getUid();
    }

    @JavascriptInterface
    public void inputQuestion() {
        message = new Message();
        message.what = 0; // INPUT_QUESTION;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void startFeedback() {
        message = new Message();
        message.what = 1; // START_FEEDBACK;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void backToGame() {
        message = new Message();
        message.what = 2; // BACK_TO_GAME;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void startPage(String url) {
        message = new Message();
        message.what = 3; // START_PAGE;
        message.obj = url;
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void forwardEvent(int event, String data) {
        // Forwarded unchanged to Stats; the page chooses the event code.
        Stats.report(event, data);
    }

    @JavascriptInterface
    public void reportDomain(String host, int errorCode) {
        // Lets the page report a failing host with its error code to domain recovery.
        NetworkContext.recovery().reportHttp(host, errorCode);
    }

    @JavascriptInterface
    public String lookupUrl(String url) {
        // Returns whatever domain recovery's lookup gives for this URL.
        return NetworkContext.recovery().lookup(url);
    }

    @JavascriptInterface
    public void makePhone(String phoneNum) {
        message = new Message();
        message.what = 4; // START_TEL;
        message.obj = phoneNum;
        handler.sendMessage(message);
    }

    void hideSoftInputFromWindow() {
        if (edtQuestion == null) return;
        InputMethodManager imm =
                ((InputMethodManager)
                        edtQuestion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            // Uses the input box's window token to close the keyboard, then moves the caret to the
            // start.
            imm.hideSoftInputFromWindow(edtQuestion.getWindowToken(), 0);
        }
        edtQuestion.setSelection(0);
    }

    void showSoftInputFromWindow() {
        if (edtQuestion == null) return;
        // The box must be focusable and focused before showSoftInput, which opens the keyboard for
        // the focused view; the caret goes to the end of the text.
        edtQuestion.setFocusable(true);
        edtQuestion.setFocusableInTouchMode(true);
        edtQuestion.requestFocus();
        edtQuestion.setSelection(edtQuestion.length());
        InputMethodManager imm =
                ((InputMethodManager)
                        edtQuestion.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.showSoftInput(edtQuestion, 0);
        }
    }

    /**
     * Fetches the "complaintAdd" entry, then opens FeedbackFragment with its title and its URL
     * plus the sdk_version query; a failure only shows its message.
     */
    private void showFeedbackFullScreenDialog() {
        // Reached through message 1, so the lookup starts on the main thread.
        Accomplice.action(
                fragmentActivity,
                "complaintAdd",
                new AlListener<Accomplice.Entry>() {
                    @Override
                    public void onFinished(AlResult<Accomplice.Entry> response) {
                        if (!response.success()) {
                            ActivityExt.toast(response.message());
                            return;
                        }
                        Accomplice.Entry suggestionData = response.data();
                        HtmlFragment.Creator()
                                .clazz(FeedbackFragment.class)
                                .title(suggestionData.title)
                                .url(
                                        UrlHelper.appendQuery(
                                                suggestionData.url,
                                                "sdk_version=" + SdkProvider.sdkVersion()))
                                .start(fragmentActivity, OperateActivity.class);
                    }
                });
    }
}
