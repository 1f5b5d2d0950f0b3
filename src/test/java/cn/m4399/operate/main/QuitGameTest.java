package cn.m4399.operate.main;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuitGameTest {

    @Test
    public void stayKeepsTheGameAndLeaveQuitsIt() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();

        QuitGame.exit(activity, answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(Res.id("m4399_id_tv_negative")).performClick();
        assertFalse(dialog.isShowing());

        QuitGame.exit(activity, answers::add);
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        assertEquals(List.of(false, true), answers);
    }
}
