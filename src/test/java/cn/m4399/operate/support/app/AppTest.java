package cn.m4399.operate.support.app;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
    }

    @Test
    public void widthIsADimenIdPixelsOrALayoutConstant() {
        assertEquals(Res.dip2px(48), AbsDialog.resolveWidth(Res.dimen("m4399_ope_support_bar_height")));
        assertEquals(300, AbsDialog.resolveWidth(300));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT,
                AbsDialog.resolveWidth(ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Test
    public void confirmDialogShowsItsMessageAndAnswersItsButtons() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicInteger clicked = new AtomicInteger();
        ConfirmDialog dialog = new ConfirmDialog(activity, new AbsDialog.Builder()
                .title("Quit?")
                .positiveButton(Res.string("m4399_webview_file_choose_agree"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                clicked.set(which);
                            }
                        }), "Progress is saved.");
        // Setters before the views exist are ignored, not fatal.
        dialog.setViewText(Res.id("m4399_id_tv_title"), "early");
        dialog.show();

        assertEquals("Quit?", text(dialog, "m4399_id_tv_title"));
        assertEquals("Progress is saved.", text(dialog, "m4399_id_tv_message"));
        assertEquals("Allow", text(dialog, "m4399_id_tv_positive"));
        // No negative text: no negative button.
        assertEquals(View.GONE, dialog.findViewById(Res.id("m4399_id_tv_negative")).getVisibility());
        dialog.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, clicked.get());
    }

    @Test
    public void htmlPageOpensInItsHostActivity() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlFragment.Creator().title("Help").url("https://help.example/faq").start(game, AbsActivity.class);
        Intent started = shadowOf(game).getNextStartedActivity();
        AbsActivity page = Robolectric.buildActivity(AbsActivity.class, started).setup().get();

        TextView title = page.findViewById(Res.id("m4399_navigation_bar_title"));
        assertEquals("Help", title.getText().toString());
        WebView web = page.findViewById(Res.id("m4399_native_webview"));
        assertEquals("https://help.example/faq", shadowOf(web).getLastLoadedUrl());
        // Without page history, back leaves the page.
        page.findViewById(Res.id("m4399_navigation_bar_back")).performClick();
        assertTrue(page.isFinishing());
    }

    private static String text(android.app.Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }
}
