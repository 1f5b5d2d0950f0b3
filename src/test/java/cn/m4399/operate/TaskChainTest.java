package cn.m4399.operate;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// The handler chains of the tasks: which results are kept behind a retry and which reach the listener.
@RunWith(RobolectricTestRunner.class)
public class TaskChainTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<AlResult<String>> heard = new ArrayList<>();
    private final List<AlListener<String>> pending = new ArrayList<>();

    // Answers each load with the next result; with none left, holds the load open.
    private Loader<String> answers(AlResult<?>... results) {
        final LinkedList<AlResult<?>> queue = new LinkedList<>(Arrays.asList(results));
        return listener -> {
            if (queue.isEmpty()) pending.add(listener);
            else listener.onFinished(new AlResult<String>(queue.poll(), "data"));
        };
    }

    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(Res.id(id))).getText().toString();
    }

    @Test
    public void retryableTaskRetriesNetworkErrorsAndFailuresUntilSuccess() {
        new RetryableTask<>(activity, answers(new AlResult<Void>(183, false, "timeout"),
                new AlResult<Void>(403, false, "refused"), AlResult.OK), heard::add).start();

        Dialog network = ShadowDialog.getLatestDialog();
        assertEquals(Res.getString(Res.string("m4399_ope_network_error_title")), text(network, "m4399_id_tv_title"));
        network.findViewById(Res.id("m4399_id_tv_positive")).performClick();
        Dialog failure = ShadowDialog.getLatestDialog();
        assertNotSame(network, failure);
        assertEquals("refused", text(failure, "m4399_id_tv_message"));
        assertTrue(heard.isEmpty());
        failure.findViewById(Res.id("m4399_id_tv_positive")).performClick();

        assertEquals(1, heard.size());
        assertTrue(heard.get(0).success());
        assertEquals("data", heard.get(0).data());
        assertFalse(failure.isShowing());
    }

    @Test
    public void callbackTaskPassesFailuresOnAndRunsOneLoadAtATime() {
        CallbackTask<String> task = new CallbackTask<>(activity,
                answers(new AlResult<Void>(403, false, "refused")), heard::add);
        task.start();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(403, heard.get(0).code());

        // The next load stays open: a second start is dropped, not queued.
        task.start();
        task.start();
        assertEquals(1, pending.size());
        pending.get(0).onFinished(new AlResult<String>(184, false, "no connection"));
        assertEquals(1, heard.size());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
