package cn.m4399.operate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.provider.Settings;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class StorageCheckerTest {

    @Test
    public void shortStorageShowsTheDialogUntilThereIsRoom() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity activity = controller.get();
        String path = "/data/clips";
        ShadowStatFs.registerStats(path, 100000, 10000, 10000); // 40,960,000 bytes free
        final AlResult<?>[] answer = new AlResult[1];
        AlListener<Void> listener = new AlListener<Void>() {
            @Override
            public void onFinished(AlResult<Void> result) {
                answer[0] = result;
            }
        };

        StorageChecker checker = new StorageChecker();
        checker.checkSpace(activity, path, listener);
        assertFalse(answer[0].success());
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StorageDialog && dialog.isShowing());

        // Its button opens the storage settings; the dialog stays until space is freed.
        dialog.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertEquals(Settings.ACTION_INTERNAL_STORAGE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertTrue(dialog.isShowing());
        ShadowStatFs.registerStats(path, 100000, 20000, 20000);
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // With room the check passes at once and shows nothing more.
        checker.checkSpace(activity, path, listener);
        assertTrue(answer[0].success());
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }
}
