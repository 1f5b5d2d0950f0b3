/*
 * Shows the stored drafts in the shared video grid, adding each draft's edit time and a divider
 * under every row except the last. BaseVideoListFragment does the loading, selection and deletion;
 * this class supplies the drafts layout, the draft array from storage, list type 1 and its own row
 * holder. Its navigation bar has an edit toggle and a back action that calls navigateBack.
 */
package cn.m4399.operate.video.record.videolist;

import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.m4399.operate.support.AlText;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.Navigation;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

/**
 * 草稿箱列表
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class DraftsFragment extends BaseVideoListFragment {
    @Override
    protected int getLayoutId() {
        return Res.layout("m4399_record_list_drafts_fragment");
    }

    @Override
    protected void initView() {
        super.initView();

        new Navigation(rootView)
                .title(Res.string("m4399_record_my_video_drafts"))
                .toolsLayout(Res.layout("m4399_record_list_nav_right_multiple_text"),
                        new Navigation.ToolItem(Res.id("m4399_record_id_nav_tv_edit"),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        setEditMode(true);
                                    }
                                })).backAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateBack();
            }
        });

        // An empty drafts list disables and greys the edit button. countRecords then resets the
        // shared static recordCount to the number of available drafts. The row holder reads that
        // count to hide the last divider, so without this the count left by another list would be
        // used.
        updateNavButton(records.size(), Res.id("m4399_record_id_nav_tv_edit"));

        //刷新视频数据
        countRecords();
    }


    @Override
    public Class<? extends AlViewHolder<VideoRecord>> getViewHolderClass() {
        return DraftItemViewHolder.class;
    }

    @Override
    public int getItemLayout() {
        return Res.layout("m4399_record_list_drafts_item");
    }

    @Override
    public int getListType() {
        // pruneRecords compares this with each record's stored type, so a draft whose stored type
        // is no longer 1 is dropped from this list on a later resume.
        return VideoRecord.TYPE_DRAFT;
    }

    @Override
    public VideoRecord[] getAllRecords() {
        return RecordManager.getInstance().storage.getDrafts();
    }


    private static class DraftItemViewHolder extends VideoItemViewHolder {
        TextView editTimeView;
        View dividerView;

        @Override
        protected void bindData(int position, VideoRecord entity) {
            super.bindData(position, entity);
            String time = AlText.toDate(entity.getEditTime(), "yyyy-MM-dd HH:mm:ss");
            editTimeView.setText(time);
            // Hides the divider only on the last row: with recordCount 3, rows 0 and 1 show it and
            // row 2 does not.
            dividerView.setVisibility(position == recordCount - 1 ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void initViews(View root) {
            super.initViews(root);

            editTimeView = root.findViewById(Res.id("m4399_record_drafts_item_edit_time"));
            dividerView = root.findViewById(Res.id("m4399_id_divider_h"));
        }
    }
}
