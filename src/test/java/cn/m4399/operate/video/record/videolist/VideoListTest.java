package cn.m4399.operate.video.record.videolist;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import cn.m4399.operate.VideoPlayLauncher;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.app.AbsActivity;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.video.edit.ui.VideoEditFragment;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;
import cn.m4399.operate.video.record.storage.VideoStorage;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoListTest {
    private VideoStorage storage;
    private ActivityController<AbsActivity> controller;

    @Before
    public void init() {
        AlContext.init(RuntimeEnvironment.getApplication(), new AlContext.Options(), null, null);
        storage = RecordManager.getInstance().storage;
    }

    private VideoRecord record(String name, int type) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name + ".mp4");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(name);
        }
        VideoRecord record = storage.add(file.getPath(), type);
        Thread.sleep(2); // distinct edit times keep the order
        return record;
    }

    private AbsActivity openMyVideos() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VideoPlayLauncher.openMyVideos(host);
        controller = Robolectric.buildActivity(AbsActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        idle();
        return controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Fragment page() {
        return controller.get().getSupportFragmentManager().findFragmentById(Res.id("m4399_ope_fragment_container"));
    }

    private GridView grid() {
        return page().getView().findViewById(Res.id("m4399_record_video_grid_videos"));
    }

    private void click(int id) {
        page().getView().findViewById(id).performClick();
        idle();
    }

    private void check(int row) {
        GridView grid = grid();
        grid.performItemClick(grid.getChildAt(row), row, row);
        idle();
    }

    private boolean checked(int row) {
        return ((CheckBox) grid().getChildAt(row).findViewById(Res.id("m4399_record_video_indicator"))).isChecked();
    }

    private void confirmDelete() {
        click(Res.id("m4399_ope_record_video_delete"));
        ShadowDialog.getLatestDialog().findViewById(Res.id("m4399_id_tv_positive")).performClick();
        idle();
    }

    @Test
    public void listsShowTheRecordsOnTheDevice() throws Exception {
        record("a", VideoRecord.TYPE_VIDEO);
        record("b", VideoRecord.TYPE_VIDEO);
        VideoRecord draft = record("d", VideoRecord.TYPE_DRAFT);
        openMyVideos();
        assertTrue(page() instanceof MyVideoFragment);
        assertEquals(2, grid().getAdapter().getCount());
        assertEquals(2, grid().getChildCount());

        View drafts = page().getView().findViewById(Res.id("m4399_record_id_nav_tv_drafts"));
        assertTrue(drafts.isClickable());
        click(Res.id("m4399_record_id_nav_tv_drafts"));
        assertTrue(page() instanceof DraftsFragment);
        assertEquals(1, grid().getAdapter().getCount());
        assertEquals(draft.getId(), ((VideoRecord) grid().getAdapter().getItem(0)).getId());

        controller.get().onBackPressed();
        idle();
        assertTrue(page() instanceof MyVideoFragment);

        // A tapped record opens in the editor.
        grid().performItemClick(grid().getChildAt(0), 0, 0);
        Intent editor = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(storage.getVideos()[0].getPath(), editor.getStringExtra(VideoEditFragment.INPUT_KEY));
    }

    @Test
    public void deletingTwoSelectedRemovesExactlyThose() throws Exception {
        VideoRecord a = record("a", VideoRecord.TYPE_VIDEO);
        VideoRecord b = record("b", VideoRecord.TYPE_VIDEO);
        VideoRecord c = record("c", VideoRecord.TYPE_VIDEO);
        openMyVideos();
        click(Res.id("m4399_record_id_nav_tv_edit"));
        // Newest first: c, b, a.
        check(0);
        check(2);
        confirmDelete();

        VideoRecord[] left = storage.getVideos();
        assertEquals(1, left.length);
        assertEquals(b.getId(), left[0].getId());
        assertFalse(new File(a.getPath()).exists() || new File(c.getPath()).exists());
        assertEquals(1, grid().getAdapter().getCount());
    }

    @Test
    public void selectionsStayWithTheirRecordsWhenStorageChanges() throws Exception {
        VideoRecord a = record("a", VideoRecord.TYPE_VIDEO);
        VideoRecord b = record("b", VideoRecord.TYPE_VIDEO);
        record("c", VideoRecord.TYPE_VIDEO);
        openMyVideos();
        click(Res.id("m4399_record_id_nav_tv_edit"));
        check(1); // b

        // Elsewhere c becomes a draft; the list checks again on resume. Rows: b, a with b checked.
        File index = new File(RuntimeEnvironment.getApplication().getFilesDir(), "m4399_record/records.json");
        String json = SdkFileIO.read(index).replaceFirst("(\"id\":\"[^\"]*\",\"type\":)0(,\"path\":\"[^\"]*c\\.mp4\")", "$11$2");
        try (FileWriter writer = new FileWriter(index)) {
            writer.write(json);
        }
        controller.pause().resume();
        idle();
        assertEquals(2, grid().getAdapter().getCount());
        assertTrue(checked(0));
        assertFalse(checked(1));

        // A new video e joins at the head, unchecked. Rows: e, b, a with b checked.
        VideoRecord e = record("e", VideoRecord.TYPE_VIDEO);
        controller.pause().resume();
        idle();
        assertEquals(3, grid().getAdapter().getCount());
        assertEquals(e.getId(), ((VideoRecord) grid().getAdapter().getItem(0)).getId());
        assertFalse(checked(0));
        assertTrue(checked(1));
        assertFalse(checked(2));
        confirmDelete();
        assertNull(storage.find(b.getId()));
        assertNotNull(storage.find(a.getId()));
        assertNotNull(storage.find(e.getId()));
    }
}
