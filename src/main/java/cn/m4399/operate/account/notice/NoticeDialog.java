/*
 * Shows one or more notices in a dialog and lets the user switch between them with tabs. The
 * dialog is built in two steps: initFrame applies the layout and the close button, then initView
 * themes the views and builds the tab list or tab row. It finishes by calling selectItem(0). Every
 * tab click, link tap, banner tap and close action goes through the shared selectedIndex.
 * selectItem sets that index, then loads the notice's title, HTML body and optional banner, and
 * reports the first visit to each notice. The "don't remind" box is only a view state until
 * dismiss reads it.
 */
package cn.m4399.operate.account.notice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import cn.m4399.operate.ActionHandler;
import cn.m4399.operate.Stats;
import cn.m4399.operate.component.UrlActionRouter;
import cn.m4399.operate.provider.SdkProvider;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlLog;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.component.webview.AlWebView;
import cn.m4399.operate.support.network.NetworkImageLoader;
import cn.m4399.operate.support.network.NetworkImageView;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Also listens for string results, which are passed to the URL action router.
 */
public class NoticeDialog extends AbsDialog implements AlListener<String> {
    ScrollView scrollView;
    TextView titleView;
    AlWebView messageView;
    WebView webView;
    NetworkImageView bannerView;
    NoticeListAdapter listAdapter;
    /**
     * The notice being shown; its items list is indexed by selectedIndex and by tab positions.
     */
    NoticeModel.Notice noticeData;
    /**
     * Taken from the notice config in initView and read by the adapters and the tab builder when
     * they pick drawables and colours.
     */
    boolean darkTheme;
    /**
     * Positions already opened in this dialog instance, so each notice's view report is sent at
     * most once per dialog.
     */
    List<Integer> visitedPositions = new ArrayList<>();
    /**
     * Index into noticeData.items of the current tab; the adapters read it to style rows, and
     * every report reads it.
     */
    int selectedIndex;

    /**
     * Opens on the provider's current activity, with width, layout and theme taken from resources.
     * The data is only stored here; the views are filled later in initView.
     */
    public NoticeDialog(NoticeModel.Notice data) {
        super(SdkProvider.getInstance().getActivity(), new Builder()
                .width(Res.dimen("m4399_notice_dialog_width"))
                .layout(Res.layout("m4399_ope_notice_main_dialog"))
                .theme(Res.style("m4399.Operate.Theme.Dialog.Content.Translucent")));
        noticeData = data;
    }

    // Lays out the tabs as a single-row grid, one column per notice
    private void setupGridView(GridView gridView) {
        int size = noticeData.items.size();
        // Each column takes 79 dp: a 71 dp cell plus 8 dp spacing. For 3 notices the row is
        // dip2px(237) wide and 23 dp high.
        int gridWidth = Res.dip2px(size * 79);
        int columnWidth = Res.dip2px(71);
        gridView.setLayoutParams(new LinearLayout.LayoutParams(gridWidth, Res.dip2px(23.0F)));
        gridView.setColumnWidth(columnWidth);
        gridView.setHorizontalSpacing(Res.dip2px(8.0F));
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setNumColumns(size);
        final NoticeGridAdapter gridAdapter = new NoticeGridAdapter(noticeData.items);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This only asks the grid to refresh. The views are rebuilt on a later layout
                // pass, after selectItem below has already moved selectedIndex.
                gridAdapter.notifyDataSetChanged();
                selectItem(position);
                try {
                    // selectItem has just run, so the report names the tab that was clicked. Any
                    // JSON or lookup failure is logged and swallowed, so the click still
                    // completes.
                    Stats.report(251, new JSONObject()
                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                            .put("btn_type", Res.getString(Res.string("m4399_ope_report_notice_dialog_btn_switch_tab")))
                            .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        });
        gridView.setAdapter(gridAdapter);
    }

    @Override
    protected void initFrame() {
        // The layout first, so that its close button is there to take the listener.
        applyFrame();
        setViewClickListener(Res.id("m4399_ope_id_base_dialog_iv_close"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This goes through the overridden dismiss, so the reminder box is honoured. The
                // report after it still names the last selected notice.
                dismiss();
                try {
                    Stats.report(251, new JSONObject()
                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                            .put("btn_type", Res.getString(Res.string("m4399_ope_report_notice_dialog_btn_close")))
                            .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        });
    }

    @Override
    protected void initView() {
        if (noticeData != null) {
            // darkTheme stays false unless the config sets it; it decides every drawable and
            // colour chosen below.
            darkTheme = noticeData.config.darkTheme;
        }
        LinearLayout bg = findViewById(Res.id("m4399_ope_id_fll_notice"));
        ImageView close = findViewById(Res.id("m4399_ope_id_base_dialog_iv_close"));
        scrollView = findViewById(Res.id("m4399_ope_id_sc_notice"));
        // The dark branch uses dark drawables and disables the scroll view; the light branch uses
        // light drawables and enables it.
        if (darkTheme) {
            bg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_notice_bg_dark")));
            close.setImageDrawable(Res.getDrawable(Res.drawable("m4399_ope_notice_dialog_close_bg_dark")));
            scrollView.setEnabled(false);
        } else {
            bg.setBackground(Res.getDrawable(Res.drawable("m4399_ope_notice_bg_light")));
            close.setImageDrawable(Res.getDrawable(Res.drawable("m4399_ope_notice_dialog_close_bg_light")));
            scrollView.setEnabled(true);
        }

        ImageView checkBox = findViewById(Res.id("m4399_ope_id_cb_select_not_tip"));
        // A reminder type of 0 hides the "don't remind" box. Any other type shows it with the tip
        // text from the config. The click listener is attached either way.
        final boolean isRemindOff = noticeData.config.reminder.type == 0;
        setViewVisible(Res.id("m4399_ope_id_cb_select_container"), !isRemindOff);
        if (!isRemindOff) {
            setViewText(Res.id("m4399_ope_id_tv_select_not_tip"), noticeData.config.reminder.tip);
        }
        setViewClickListener(Res.id("m4399_ope_id_cb_select_container"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the selected state changes here; dismiss reads it to decide whether to
                // mute.
                checkBox.setSelected(!checkBox.isSelected());
                try {
                    Stats.report(251, new JSONObject()
                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                            .put("btn_type", Res.getString(Res.string("m4399_ope_report_notice_dialog_btn_no_reminder")))
                            .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        });

        // Sent once each time the view is built, before any tab is selected.
        Stats.report(165);
        titleView = findViewById(Res.id("m4399_ope_id_atv_notice_title"));
        titleView.setTextColor(Res.getColor(darkTheme ? Res.color("m4399_ope_color_F8E5C5") : Res.color("m4399_ope_color_FF8266")));
        messageView = findViewById(Res.id("m4399_ope_id_atv_notice_message"));
        // The AlWebView is made transparent and its progress bar hidden. The inner WebView is then
        // used directly for loading content.
        messageView.setTransparent();
        messageView.findViewById(Res.id("m4399_smooth_progress_bar")).setVisibility(View.GONE);
        webView = messageView.findViewById(Res.id("m4399_native_webview"));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                JSONObject action = noticeData.items.get(selectedIndex).action;
                if (action != null) {
                    ActionHandler.ActionModel am = new ActionHandler.ActionModel();
                    am.parse(action);
                    ActionHandler.launch(SdkProvider.getInstance().getActivity(), am);
                }

                try {
                    Stats.report(251, new JSONObject()
                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                            .put("operate", Res.getString(Res.string("m4399_ope_report_notice_dialog_operate_jump2box")))
                            .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
                return true;
            }
        });

        bannerView = findViewById(Res.id("m4399_ope_id_niv_notice"));
        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A banner tap does the same as a link tap: it launches the current notice's
                // action, if present, and reports a jump.
                JSONObject action = noticeData.items.get(selectedIndex).action;
                if (action != null) {
                    ActionHandler.ActionModel am = new ActionHandler.ActionModel();
                    am.parse(action);
                    ActionHandler.launch(SdkProvider.getInstance().getActivity(), am);
                }
                try {
                    Stats.report(251, new JSONObject()
                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                            .put("operate", Res.getString(Res.string("m4399_ope_report_notice_dialog_operate_jump2box")))
                            .toString());
                } catch (Throwable e) {
                    AlLog.e(e, " exception: %s", e.getMessage());
                }
            }
        });

        if (noticeData != null) {
            ListView list = findViewById(Res.id("m4399_ope_id_list_notice"));
            if (list != null) {
                list.setBackground(Res.getDrawable(darkTheme ? Res.drawable("m4399_ope_notice_list_bg_dark")
                        : Res.drawable("m4399_ope_notice_list_bg_light")));
                // The adapter gets its own copy, so ArrayAdapter changes cannot reach
                // noticeData.items.
                List<NoticeModel.Notice.NoticeItem> items = new ArrayList<>(noticeData.items);
                // With one notice there is nothing to switch, so the list is hidden. With two or
                // more, the list is shown and the banner shrinks to 60 dp to make room.
                if (items.size() <= 1) {
                    list.setVisibility(View.GONE);
                } else {
                    bannerView.getLayoutParams().height = Res.dip2px(60f);
                    listAdapter = new NoticeListAdapter(getContext(), items);
                    list.setAdapter(listAdapter);
                    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Rect listRect = new Rect();
                            // Hit rects are relative to the parent list. For example, in a 300 px
                            // list, a row spanning 280 to 340 has a bottom beyond 300, so the list
                            // scrolls to it. A row that is not visible on screen at all also
                            // scrolls.
                            list.getHitRect(listRect);

                            Rect rect = new Rect();
                            view.getHitRect(rect);

                            Rect globalVisibleRect = new Rect();
                            boolean partialVisible = view.getGlobalVisibleRect(globalVisibleRect);
                            if (!partialVisible || rect.top < 0 || rect.bottom > listRect.height()) {
                                list.smoothScrollToPosition(list.getPositionForView(view));
                            }
                            listAdapter.notifyDataSetChanged();
                            selectItem(position);

                            try {
                                Stats.report(251, new JSONObject()
                                        .put("activity_id", noticeData.items.get(selectedIndex).id)
                                        .put("activity_name", noticeData.items.get(selectedIndex).title)
                                        .put("btn_type", Res.getString(Res.string("m4399_ope_report_notice_dialog_btn_switch_tab")))
                                        .toString());
                            } catch (Throwable e) {
                                AlLog.e(e, " exception: %s", e.getMessage());
                            }
                        }
                    });
                }
            }

            // The grid view is only a presence check here. The tabs are plain views added to
            // llNotice inside the horizontal scroll view.
            final GridView gridView = findViewById(Res.id("m4399_ope_id_gridview_notice"));
            final HorizontalScrollView horizontalView = findViewById(Res.id("m4399_ope_id_hs_notice"));
            if (gridView != null) {
                final LinearLayout llNotice = findViewById(Res.id("m4399_ope_id_ll_notice"));
                final Rect gridBounds = new Rect();
                // Refreshes gridBounds before every draw, so the tab clicks compare against the
                // row's current visible area on screen. Returning true lets the draw go ahead.
                llNotice.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // 获取 LinearLayout 在屏幕上的可视区域
                        llNotice.getGlobalVisibleRect(gridBounds);
                        return true;
                    }
                });
                if (noticeData.items.size() <= 1) {
                    llNotice.setVisibility(View.GONE);
                } else {
                    final List<View> views = new ArrayList<>();
                    for (int i = 0; i < noticeData.items.size(); i++) {
                        // One tab view per notice. Its tag holds the notice index, which the click
                        // handler and the restyling loop read back.
                        View view = LayoutInflater.from(getContext()).inflate(Res.layout("m4399_ope_notice_grid_item"), null);
                        TextView textView = view.findViewById(Res.id("m4399_ope_id_tv_content"));
                        if (darkTheme) {
                            view.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_dark")));
                            textView.setTextColor(Res.getColorStateList(Res.color("ct_notic_dark_text_selector")));
                        } else {
                            view.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_light")));
                            textView.setTextColor(Res.getColorStateList(Res.color("ct_notic_light_text_selector")));
                        }
                        view.setSelected(selectedIndex == i);
                        textView.setTypeface(null, selectedIndex == i ? Typeface.BOLD : Typeface.NORMAL);
                        textView.setText(noticeData.items.get(i).tabName);

                        // Tabs after the first get an 8 dp left margin, and the last gets a 16 dp
                        // right margin. With three tabs: tab 0 has no margins, tab 1 has 8 dp
                        // left, and tab 2 has 8 dp left and 16 dp right.
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, Res.dip2px(23f));
                        if (i != 0) {
                            params.leftMargin = Res.dip2px(8f);
                        }
                        if (i == noticeData.items.size() - 1) {
                            params.rightMargin = Res.dip2px(16f);
                        }
                        view.setTag(i);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                Rect rect = new Rect();
                                v.getGlobalVisibleRect(rect);
                                // curWidth is the part of the tab visible on screen. If a 200 px
                                // tab shows only 120 px at the row's left edge, the row scrolls by
                                // -80. If it is cut at the right edge, it scrolls by +80. A tab
                                // clipped anywhere else does not move the row.
                                int curWidth = rect.right - rect.left;
                                if (curWidth < v.getWidth()) {
                                    if (rect.left == gridBounds.left) {
                                        int delta = -(v.getWidth() - curWidth);
                                        horizontalView.smoothScrollBy(delta, 0);
                                    } else if (rect.right == gridBounds.right) {
                                        int delta = v.getWidth() - curWidth;
                                        horizontalView.smoothScrollBy(delta, 0);
                                    }
                                }
                                selectItem(position);

                                try {
                                    Stats.report(251, new JSONObject()
                                            .put("activity_id", noticeData.items.get(selectedIndex).id)
                                            .put("activity_name", noticeData.items.get(selectedIndex).title)
                                            .put("btn_type", Res.getString(Res.string("m4399_ope_report_notice_dialog_btn_switch_tab")))
                                            .toString());
                                } catch (Throwable e) {
                                    AlLog.e(e, " exception: %s", e.getMessage());
                                }

                                // Restyles every tab by its tag, so only the selected tab is
                                // marked selected and bold.
                                for (int i = 0; i < views.size(); i++) {
                                    View tabView = views.get(i);
                                    TextView textView = tabView.findViewById(Res.id("m4399_ope_id_tv_content"));
                                    int tabIndex = (int) tabView.getTag();
                                    if (tabIndex == selectedIndex) {
                                        tabView.setSelected(true);
                                        textView.setTypeface(null, Typeface.BOLD);
                                    } else {
                                        tabView.setSelected(false);
                                        textView.setTypeface(null, Typeface.NORMAL);
                                    }
                                }
                            }
                        });
                        llNotice.addView(view, params);
                        views.add(view);
                    }
                }
            }
            // Runs after the title, web and banner views are found, since selectItem writes to all
            // of them. It also sends the first notice's view report.
            selectItem(0);
        }

        Window window = getWindow();
        if (window != null) {
            // The window is stretched to full screen after the content views are set up.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    // The "don't remind" choice holds from the next login on.
    @Override
    public void dismiss() {
        // The box is looked up again and null-checked. Muting applies to the whole notice and
        // happens before the dialog closes. Both the close button and the back key arrive here.
        View checkBox = findViewById(Res.id("m4399_ope_id_cb_select_not_tip"));
        if (checkBox != null && checkBox.isSelected()) {
            NoticeManager.getInstance().mute(noticeData);
        }
        super.dismiss();
    }

    @Override
    public void onFinished(AlResult<String> target) {
        // Hands the result string to UrlActionRouter together with the current activity and this
        // dialog.
        UrlActionRouter.handleAction(SdkProvider.getInstance().getActivity(), this, target.data());
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back on key-up goes through the overridden dismiss, so the "don't remind" choice is
        // kept, and the event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    private void selectItem(int position) {
        // The view report is sent only on the first visit within this dialog. Its "first" flag
        // comes from a preference keyed by the notice id, which defaults to true and is then set
        // to false. Later dialogs showing the same notice therefore report false. The position is
        // recorded even if the report fails, so a failed report is not retried.
        selectedIndex = position;
        if (!visitedPositions.contains(position)) {
            try {
                boolean isFirstReported = SdkPreference.get(noticeData.items.get(selectedIndex).id, true);
                Stats.report(252, new JSONObject()
                        .put("activity_id", noticeData.items.get(selectedIndex).id)
                        .put("activity_name", noticeData.items.get(selectedIndex).title)
                        .put("first", isFirstReported)
                        .toString());
                if (isFirstReported) {
                    SdkPreference.set(noticeData.items.get(selectedIndex).id, false);
                }
            } catch (Throwable e) {
                AlLog.e(e, " exception: %s", e.getMessage());
            }
            visitedPositions.add(position);
        }

        titleView.setText(noticeData.items.get(position).title);
        // Both focus flags are cleared before the new content loads.
        webView.setFocusable(false);
        webView.setFocusableInTouchMode(false);
        // The body is wrapped in a full page and loaded with no base URL. Relative links in the
        // content have nothing to resolve against, and any taps are caught by the client above.
        webView.loadDataWithBaseURL(null, wrapHtml(noticeData.items.get(position).content), "text/html", "utf-8", null);
        // Posted so the height change runs after the current message, once loading has started.
        webView.post(new Runnable() {
            @Override
            public void run() {
                adjustWebHeight();
            }
        });

        // 是否显示banner
        if (!TextUtils.isEmpty(noticeData.items.get(position).banner.url)) {
            bannerView.setVisibility(View.VISIBLE);
            // The default and error images follow the theme. The transformer rounds the loaded
            // bitmap to 4 dp corners, with anti-aliasing and dithering, before it is set on the
            // banner view.
            NetworkImageLoader.newInstance(3)
                .url(noticeData.items.get(position).banner.url)
                .extraHeaders("referer", "4399")
                .defaultImageResId(darkTheme ? Res.drawable(
                        "m4399_ope_coupon_dialog_banner_default_dark") : Res.drawable(
                        "m4399_ope_coupon_dialog_banner_default_light"))
                .errorImageResId(darkTheme ? Res.drawable(
                        "m4399_ope_coupon_dialog_banner_error_dark") : Res.drawable(
                        "m4399_ope_coupon_dialog_banner_error_light"))
                .transformer(new NetworkImageLoader.Transformer() {
                    @Override
                    public Drawable transform(BitmapDrawable drawable) {
                        Bitmap bitmap = drawable.getBitmap();
                        RoundedBitmapDrawable roundedBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(Res.resource(), bitmap);
                        roundedBitmapDrawable.setCornerRadius(Res.dip2px(4.0F));
                        roundedBitmapDrawable.setAntiAlias(true);
                        roundedBitmapDrawable.setDither(true);
                        return roundedBitmapDrawable;
                    }
                })
                .into(bannerView);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * Content is inserted into the body unchanged. The style resets margins and padding and
     * left-aligns text. It breaks long words so text wraps instead of widening the page, and the
     * viewport stops zooming.
     */
    private String wrapHtml(String content) {
        return "<!DOCTYPE html>\n" +
                "<html>\n" +
                "<head>\n" +
                "    <meta charset=\"UTF-8\">\n" +
                "    <meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\">\n" +
                "    <title>img</title>\n" +
                "    <style>\n" +
                "        * {\n" +
                "            margin: 0;\n" +
                "            padding: 0;\n" +
                "            box-sizing: border-box;\n" +
                "            text-align: left;\n" +
                "            white-space: normal;\n" +
                "            word-break: break-all;\n" +
                "        }\n" +
                "    </style>\n" +
                "</head>\n" +
                "<body>\n" +
                content +
                "</body>\n" +
                "</html>";
    }

    private void adjustWebHeight() {
        // 自适应内容高度
        ViewGroup.LayoutParams params = webView.getLayoutParams();
        // WRAP_CONTENT lets the web view grow to its content, so the outer scroll view does the
        // scrolling.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        webView.setLayoutParams(params);
        webView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 50 ms the outer scroll view returns to the top, so a newly chosen notice
                // starts at its beginning.
                scrollView.scrollTo(0, 0);
            }
        }, 50);
    }

    /**
     * Vertical tab list used when the layout has a list; row styling depends on the dialog's
     * selectedIndex.
     */
    public class NoticeListAdapter extends ArrayAdapter<NoticeModel.Notice.NoticeItem> {
        public NoticeListAdapter(Context context, List<NoticeModel.Notice.NoticeItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // The theme is applied once, when a row is inflated. Recycled rows keep it and
                // only get the per-position state below.
                convertView = LayoutInflater.from(getContext()).inflate(Res.layout("m4399_ope_notice_list_item"), null);
                holder = new ViewHolder();

                holder.titleText = convertView.findViewById(Res.id("m4399_ope_id_tv_content"));
                holder.divider = convertView.findViewById(Res.id("m4399_ope_id_divider"));
                if (darkTheme) {
                    convertView.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_dark")));
                    holder.titleText.setTextColor(Res.getColorStateList(Res.color("ct_notic_dark_text_selector")));
                    holder.divider.setBackground(Res.getDrawable(Res.color("m4399_ope_color_575a7e")));
                } else {
                    convertView.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_light")));
                    holder.titleText.setTextColor(Res.getColorStateList(Res.color("ct_notic_light_text_selector")));
                    holder.divider.setBackground(Res.getDrawable(Res.color("m4399_ope_color_ffbdae")));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the selected row is pressed and enabled, so the colour selectors mark it. Every
            // other row is disabled.
            convertView.setPressed(selectedIndex == position);
            convertView.setEnabled(selectedIndex == position);

            holder.titleText.setEnabled(selectedIndex == position);
            holder.titleText.setTypeface(null, selectedIndex == position ? Typeface.BOLD : Typeface.NORMAL);
            holder.titleText.setText(getItem(position).tabName);
            // A divider is hidden on the first row, on the selected row, and on the row just below
            // it. With selectedIndex 2 in five rows, rows 0, 2 and 3 have none, and rows 1 and 4
            // show one.
            if (position == 0 || selectedIndex == position || selectedIndex == position - 1) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Adapter for the single-row grid set up in setupGridView. It keeps the list it is given and
     * reads the dialog's selectedIndex.
     */
    public class NoticeGridAdapter extends BaseAdapter {
        final List<NoticeModel.Notice.NoticeItem> items;

        public NoticeGridAdapter(List<NoticeModel.Notice.NoticeItem> items) {
            this.items = items;
        }

        @Override
        public NoticeModel.Notice.NoticeItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(Res.layout("m4399_ope_notice_grid_item"), null);
                holder = new ViewHolder();

                holder.titleText = convertView.findViewById(Res.id("m4399_ope_id_tv_content"));
                // Every cell's text stays selected. Its enabled state alone tells the selected tab
                // apart.
                holder.titleText.setSelected(true);
                if (darkTheme) {
                    holder.titleText.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_dark")));
                    holder.titleText.setTextColor(Res.getColorStateList(Res.color("ct_notic_dark_text_selector")));
                } else {
                    holder.titleText.setBackground(Res.getDrawable(Res.drawable("m4399_ope_ripple_border_radius_notice_light")));
                    holder.titleText.setTextColor(Res.getColorStateList(Res.color("ct_notic_light_text_selector")));
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (selectedIndex == position) {
                holder.titleText.setEnabled(true);
            } else {
                holder.titleText.setEnabled(false);
            }
            holder.titleText.setText(getItem(position).tabName);
            return convertView;
        }
    }

    /**
     * Shared by both adapters. Only the list adapter fills in the divider.
     */
    public static final class ViewHolder {
        TextView titleText;
        View divider;
    }
}
