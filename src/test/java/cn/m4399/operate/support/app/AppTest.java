package cn.m4399.operate.support.app;

import static org.junit.Assert.*;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.component.webview.FileChooseWebChromeClient;
import cn.m4399.operate.support.persist.SdkPreference;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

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

    // A provider that knows the type of its files, as a phone's documents provider does.
    public static class Files extends ContentProvider {
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/png"; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void severalPickedFilesReachThePage() {
        Robolectric.setupContentProvider(Files.class, "files.test");
        SdkPreference.set(FileChooseWebChromeClient.KEY_FILE_CHOOSER_SHOW_GRANT, true);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        HtmlFragment.Creator().url("https://help.example/upload").start(game, AbsActivity.class);
        AbsActivity page = Robolectric.buildActivity(AbsActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(Res.id("m4399_native_webview"));
        final AtomicReference<Uri[]> picked = new AtomicReference<>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, picked::set, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT); }
        });

        ClipData clip = ClipData.newRawUri("files", Uri.parse("content://files.test/a.png"));
        clip.addItem(new ClipData.Item(Uri.parse("content://files.test/b.png")));
        Intent data = new Intent();
        data.setClipData(clip);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, picked.get().length);
        assertEquals("content://files.test/b.png", picked.get()[1].toString());
    }

    private static String text(android.app.Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }
}
