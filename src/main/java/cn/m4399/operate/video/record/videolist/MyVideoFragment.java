/*
 * Lists the finished videos (list type 0) in the shared grid, with an edit toggle and a drafts
 * button that opens DraftsFragment. The drafts button is hidden while editing a non-empty list. It
 * is enabled only while storage holds an available draft. It is re-evaluated on every adapter data
 * change and 800 ms after each resume. Back restores the orientation from the global config,
 * undoing the portrait lock set in the base initView, and then exits.
 */
package cn.m4399.operate.video.record.videolist;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;

import androidx.annotation.RequiresApi;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.Navigation;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

/**
 * 我的视频
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class MyVideoFragment extends BaseVideoListFragment {
    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_record_list_my_video_fragment");
    }

    @Override
    protected void initView() {
        super.initView();

        new Navigation(rootView)
                .title(Res.string("m4399_record_menu_my_video"))
                .toolsLayout(Res.layout("m4399_record_list_nav_right_multiple_text"),
                        new Navigation.ToolItem(Res.id("m4399_record_id_nav_tv_edit"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setEditMode(true);
                                        // setEditMode toggles editMode from the indicators'
                                        // visibility, so this reads the new mode: the drafts
                                        // button disappears on entering edit mode and returns on
                                        // cancel.
                                        setVisible(Res.id("m4399_record_id_nav_tv_drafts"), !editMode);
                                    }
                                }),
                        new Navigation.ToolItem(Res.id("m4399_record_id_nav_tv_drafts"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startFragment(new DraftsFragment(), true);
                                    }
                                })).backAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Fires on every notifyDataSetChanged, including after deletion and pruning, so the drafts
        // button follows the current edit mode and list size.
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateDraftsButton();
            }
        });


        updateNavButton(records.size(), Res.id("m4399_record_id_nav_tv_edit"));
    }

    @Override
    public Class<? extends AlViewHolder<VideoRecord>> getViewHolderClass() {
        return VideoItemViewHolder.class;
    }

    @Override
    public boolean onBackPressed() {
        setOrientation(OperateCenter.getInstance().getConfig().getOrientation());
        exit();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Unlike pruneRecords in the base onResume, this runs on every resume, the first one
        // included, with the same 800 ms delay.
        getRecordManager().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateDraftsButton();
            }
        }, 800);
    }

    @Override
    public int getItemLayout() {
        return Res.layout("m4399_record_list_my_video_item");
    }

    @Override
    public int getListType() {
        return VideoRecord.TYPE_VIDEO;
    }

    @Override
    public VideoRecord[] getAllRecords() {
        return RecordManager.getInstance().storage.getVideos();
    }

    /**
     * 根据 编辑、删除  状态 更新草稿箱按钮
     */
    public void updateDraftsButton() {
        // Shown when not editing, or when the list is empty and no edit mode can be active; while
        // editing a list of 2 videos it is hidden.
        setVisible(Res.id("m4399_record_id_nav_tv_drafts"), !editMode || records.size() == 0);

        //有可用草稿时草稿箱按钮可点击
        boolean hasDrafts = false;
        for (VideoRecord record : getRecordManager().storage.getDrafts()) {
            if (getRecordManager().storage.isAvailable(record)) {
                hasDrafts = true;
                break;
            }
        }
        // Passing 1 or 0 reuses updateNavButton's empty check only to enable or grey out the
        // button; a draft that isAvailable rejects does not count as a draft here.
        updateNavButton(hasDrafts ? 1 : 0, Res.id("m4399_record_id_nav_tv_drafts"));
    }
}
