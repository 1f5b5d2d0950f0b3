/*
 * Shows the customer service web page in portrait with a native question box below it, and bridges
 * the two. Typed text goes to the page through javascript: URLs, and CustomerServiceJs is exposed
 * to the page as "android" to open the keyboard, pages, feedback and the dialer. A global layout
 * listener on the activity's decor view scrolls the content by the keyboard's height and asks the
 * page to scroll its editor to the bottom. initView creates the bridge before bindListeners, since
 * the send button and the touch handler use it. onDestroy removes the listener and restores the
 * configured orientation.
 */
package cn.m4399.operate.extension.ics;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.TextView;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.component.HtmlFullScreenBackGameFragment;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.DefaultTextWatcher;

import org.json.JSONObject;

/**
 * Hosts the customer service conversation page.
 *
 * <p>Always present the customer service conversation in portrait mode.
 */
public class CustomerServiceFragment extends HtmlFullScreenBackGameFragment
        implements View.OnTouchListener {
    /**
     * Kept so onDestroy can remove the same listener instance that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Only ever set true here, so once the keyboard has pushed the layout, every later touch on
     * the page asks the bridge to hide it.
     */
    private boolean keyboardVisible;
    private View decorView;
    private EditText questionInput;
    private CustomerServiceJs jsBridge;

    /**
     * Builds the listener and stores it in layoutListener; both views come from the fragment's
     * root layout.
     */
    private ViewTreeObserver.OnGlobalLayoutListener createLayoutListener(
            final View viewParent, final View viewContent) {
        layoutListener =
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (decorView == null) {
                            return;
                        }
                        Rect frame = new Rect();
                        decorView.getWindowVisibleDisplayFrame(frame);
                        // The gap between the parent's measured height and the visible frame is
                        // the space the keyboard covers. For example, parent 2000 and visible
                        // frame 1200 scrolls the content up by 800, while a gap of 0 scrolls back
                        // to the top.
                        int diffHeight = viewParent.getMeasuredHeight() - frame.height();
                        viewContent.scrollTo(0, diffHeight);
                        if (diffHeight > 0) {
                            keyboardVisible = true;
                        }
                        // Posted so the page is told to scroll after this layout pass, once the
                        // scroll has taken effect.
                        viewContent.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        webView.loadUrl("javascript:window.editorScrollToBottom(0);");
                                    }
                                });
                    }
                };
        return layoutListener;
    }

    private void bindListeners() {
        final TextView sendView = rootView.findViewById(Res.id("m4399_ope_id_tv_send"));
        questionInput.setMovementMethod(ScrollingMovementMethod.getInstance());
        questionInput.addTextChangedListener(
                new DefaultTextWatcher() {
                    @Override
                    public void afterTextChanged(Editable s) {
                        // Sending is enabled only for text that is not blank after trimming.
                        // Clearing the box after a send fires this again and disables the button.
                        sendView.setEnabled(
                                !TextUtils.isEmpty(questionInput.getText().toString().trim()));
                        // The page is notified of every edit, with no text passed.
                        webView.loadUrl("javascript:window.editorInputStatus();");
                    }
                });
        // Without a valid activity no listener is registered and decorView stays null, so
        // onDestroy has nothing to remove.
        if (AlChecker.isActivityValid(getActivity())) {
            decorView = getActivity().getWindow().getDecorView();
            decorView
                    .getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            createLayoutListener(
                                    rootView.findViewById(Res.id("m4399_ope_id_ll_parent")),
                                    rootView.findViewById(Res.id("m4399_ope_id_ll_content"))));
        }
        sendView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Quote the text so it is passed to the page as a plain string.
                        webView.loadUrl(
                                "javascript:window.editorRenderData("
                                        + JSONObject.quote(questionInput.getText().toString())
                                        + ");");
                        // Cleared only after the text has been handed to the page; the keyboard is
                        // hidden afterwards.
                        questionInput.setText("");
                        jsBridge.hideSoftInputFromWindow();
                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_ope_customer_service_fragment");
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        super.initView();
        // Always presents in portrait.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        questionInput = rootView.findViewById(Res.id("m4399_ope_id_edt_question"));

        // Registers JS
        jsBridge = new CustomerServiceJs(getActivity(), questionInput);
        webView.addJsInterface(jsBridge, "android");
        // Passes the current user's state and the game key to the page through the user agent.
        webView.appendUserAgent(
                "State/"
                        + SdkProvider.getInstance().getUserOrEmpty().state
                        + " GameKey/"
                        + OperateCenter.getInstance().getConfig().getGameKey());
        // onTouch returns false, so the web view still handles every touch.
        webView.setOnTouchListener(this);

        // Bind listeners.
        bindListeners();
    }

    @Override
    public void onDestroy() {
        // Restores the orientation from the SDK config, undoing the portrait lock set in initView.
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        if (decorView != null && layoutListener != null) {
            decorView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            // With decorView null, the listener returns at once if it still runs.
            decorView = null;
        }
        super.onDestroy();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (keyboardVisible) {
            jsBridge.hideSoftInputFromWindow();
        }
        return false;
    }

    @Override
    public void onUrlError(String errorUrl, String cause) {
        super.onUrlError(errorUrl, cause);

        // The question bar is hidden while the error view shows. Clicking the error container
        // brings the web view and bar back and reloads the same URL.
        findView(Res.id("m4399_ope_ll_question")).setVisibility(View.GONE);

        errorView.findViewById(Res.id("m4399_webview_error_view_container"))
                .setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                webView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                findView(Res.id("m4399_ope_ll_question")).setVisibility(View.VISIBLE);
                                webView.reloadUrl(url);
                            }
                        });
    }
}
