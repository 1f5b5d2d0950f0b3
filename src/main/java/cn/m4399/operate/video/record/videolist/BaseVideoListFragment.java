/*
 * Base for the video grid screens: loads the available records of one list type, shows them in a
 * GridView of thumbnail rows, and offers an edit mode with per-row and select-all check boxes and
 * a confirmed bulk delete. Subclasses supply the layout, row holder, item layout, list type and
 * source array. initView must run first, since it builds the lists, adapter and views every other
 * method uses. records and selections are parallel lists kept in step by index. selectedCount,
 * recordCount and the thumbnail cache are static, so they are shared by all instances and by the
 * row holders.
 */
package cn.m4399.operate.video.record.videolist;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.m4399.operate.NotchCompat;
import cn.m4399.operate.VideoPlayLauncher;
import cn.m4399.operate.component.AbsFullScreenFragment;
import cn.m4399.operate.support.AlChecker;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlAdapter;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.support.app.AbsDialog;
import cn.m4399.operate.support.app.ConfirmDialog;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
abstract class BaseVideoListFragment extends AbsFullScreenFragment {
    /**
     * Keyed by thumbnail path and sized in KB; created by initThumbnailCache, emptied and set to
     * null in onDestroy, and re-created on demand by VideoItemViewHolder.
     */
    static LruCache<String, Bitmap> thumbnailCache;
    /**
     * loadRecords sets inSampleSize 4, so thumbnails decode at a quarter of their width and
     * height: a 1280x720 image becomes a 320x180 bitmap.
     */
    static BitmapFactory.Options decodeOptions;

    /**
     * Number of records in storage that isAvailable accepts, as of the last countRecords call;
     * DraftsFragment's row holder compares positions against it.
     */
    static int recordCount;
    /**
     * Number of checked rows, which drives the delete button label and the select-all box; changed
     * by row check changes, select-all, pruning and deletion, and reset to 0 by loadRecords.
     */
    private static int selectedCount;

    private TextView deleteButton;

    AlAdapter<VideoRecord> adapter;
    private GridView gridView;
    private CheckBox selectAllBox;

    List<VideoRecord> records = new ArrayList<>();
    /**
     * One flag for each entry of records at the same index; both lists are always edited together
     * so a position names the same record in each.
     */
    private List<Boolean> selections = new ArrayList<>();

    boolean editMode;
    //第一次进入不需要刷新记录数据
    private boolean justLoaded;

    private void confirmDelete(final AlAdapter<VideoRecord> adapter) {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new AbsDialog.Builder()
                .title(Res.string("m4399_record_video_is_delete_title"))
                .negativeButton(Res.string("m4399_action_cancel"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                .positiveButton(Res.string("m4399_record_video_delete"),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Walks both lists in lockstep, deleting each selected record from
                                // storage and removing it from both lists through the iterators so
                                // indexes stay aligned; flags [true, false, true] over A, B, C
                                // leave only B.
                                Iterator<Boolean> selections = BaseVideoListFragment.this.selections.iterator();
                                Iterator<VideoRecord> records = BaseVideoListFragment.this.records.iterator();
                                while (selections.hasNext() && records.hasNext()) {
                                    boolean isSelected = selections.next();
                                    VideoRecord record = records.next();
                                    if (isSelected) {
                                        selections.remove();
                                        getRecordManager().storage.delete(record, true);
                                        records.remove();
                                    }
                                }
                                // The empty-list guard in setEditMode applies only when its
                                // argument is true, so this call still runs; because the
                                // indicators are visible, it switches editMode off and hides the
                                // edit bar.
                                selectedCount = 0;
                                setEditMode(false);
                                updateNavButton(BaseVideoListFragment.this.records.size(),
                                        Res.id("m4399_record_id_nav_tv_edit"));
                                // Recounts the available records in storage so recordCount matches
                                // the shortened list before the adapter redraws.
                                countRecords();
                                //刷新数据
                                setVisible(Res.id("m4399_record_video_empty_content"),
                                        BaseVideoListFragment.this.records.size() == 0);
                                //刷新Adapter
                                adapter.notifyDataSetChanged();
                                dialog.dismiss();
                            }
                        }), Res.string("m4399_record_video_is_delete_content"));
        dialog.show();
    }

    private void refreshDeleteButton() {
        // With a selection, for example 2 rows, the button shows the formatted count on a green
        // background; with none it shows the plain label in gray.
        if (selectedCount > 0) {
            deleteButton.setText(Res.getString(Res.string("m4399_record_video_delete_count"), selectedCount));
            deleteButton.setBackgroundResource(Res.drawable("m4399_ope_ripple_r4_green"));
            deleteButton.setTextColor(Color.WHITE);
        } else {
            deleteButton.setText(Res.string("m4399_record_video_delete"));
            deleteButton.setBackgroundResource(Res.drawable("m4399_ope_shape_r4_gray"));
            deleteButton.setTextColor(Color.BLACK);
        }
        // Keeps select-all in step: checked only when every record is selected (3 of 3) and
        // unchecked for 2 of 3 or none. setChecked does not trigger the box's click listener, so
        // rows are not reselected here.
        if (selectedCount > 0 && selectedCount == records.size() && !selectAllBox.isChecked()) {
            selectAllBox.setChecked(true);
        } else if (selectedCount > 0 && selectedCount != records.size() && selectAllBox.isChecked()
                || (selectedCount <= 0)) {
            selectAllBox.setChecked(false);
        }
    }

    /**
     * 初始化缩略图内存缓存，容量为最大可用内存的四分之一
     */
    static void initThumbnailCache() {
        // maxMemory is converted to KB so the capacity and sizeOf share one unit; a 256 MB heap
        // gives 262144 KB and a cache of 65536 KB.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheSize = maxMemory / 4;

        thumbnailCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Bitmap size in KB: a 320x180 ARGB_8888 bitmap has 1280 bytes per row, so 1280 *
                // 180 / 1024 = 225 KB.
                return value.getRowBytes() * value.getHeight() / 1024;
            }
        };

    }

    private void loadRecords() {
        // New list objects are made here, before initView builds the adapter around records; later
        // changes therefore edit this same list in place.
        records = new ArrayList<>();
        selections = new ArrayList<>();
        selectedCount = 0;

        for (VideoRecord record : getAllRecords()) {
            // Only records that storage reports as available are listed, each starting unselected.
            if (getRecordManager().storage.isAvailable(record)) {
                records.add(record);
                selections.add(false);
            }
        }

        // Re-creates the shared cache, dropping thumbnails cached by any other list screen.
        initThumbnailCache();
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = 4;

        editMode = false;
    }

    /**
     * 移除已失效或类型已改变的记录并刷新列表
     */
    private void pruneRecords() {
        // Unavailable records are deleted from storage and removed from both lists, and any
        // selection they held is subtracted from selectedCount. Available ones are looked up again
        // to check that their stored type still matches this list.
        Iterator<Boolean> selections = this.selections.iterator();
        Iterator<VideoRecord> records = this.records.iterator();

        while (selections.hasNext() && records.hasNext()) {
            boolean isSelected = selections.next();
            VideoRecord record = records.next();
            if (!getRecordManager().storage.isAvailable(record)) {
                if (isSelected) {
                    selectedCount--;
                }
                selections.remove();
                getRecordManager().storage.delete(record, true);
                records.remove();
            } else if (getRecordManager().storage.find(record.getId()).getType() != getListType()) {
                // A record whose stored type differs from getListType leaves both lists too, with
                // its selection.
                if (isSelected) {
                    selectedCount--;
                }
                selections.remove();
                records.remove();
            }
        }
        // An empty list hides the edit bar; otherwise the delete button and select-all box are
        // redrawn for the adjusted selectedCount.
        if (this.records.size() == 0) {
            setVisible(Res.id("m4399_record_video_rl_edit"), false);
        } else {
            refreshDeleteButton();
        }

        //刷新数据
        setVisible(Res.id("m4399_record_video_empty_content"), this.records.size() == 0);
        updateNavButton(this.records.size(), Res.id("m4399_record_id_nav_tv_edit"));
        countRecords();
        adapter.notifyDataSetChanged();
    }

    private void updateGridMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gridView
                .getLayoutParams();
        int margin = Res.dip2px(this.editMode ? 48f : 0f);
        params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, margin);
        gridView.setLayoutParams(params);
    }

    /**
     * @param cancelChecked 进入编辑模式时是否清除已选中状态；为 true 且列表为空时不处理
     */
    void setEditMode(boolean cancelChecked) {
        // An empty list ignores a request to enter edit mode, while calls with false, as after
        // deletion, still proceed.
        if (records.size() <= 0 && cancelChecked) {
            return;
        }
        // The mode comes from the grid, not the argument: it is true when the first row's
        // indicator is currently hidden, so each call toggles it, and a grid with no rows gives
        // false.
        this.editMode = gridView.findViewById(Res.id("m4399_record_video_indicator")) != null
                && gridView.findViewById(Res.id("m4399_record_video_indicator"))
                .getVisibility() == View.GONE;
        setViewText(Res.id("m4399_record_id_nav_tv_edit"),
                Res.getString(editMode ? Res.string("m4399_action_cancel") :
                        Res.string("m4399_record_video_edit")));
        // Only rows currently attached to the grid are updated; rows drawn later get the same
        // visibility from getView.
        for (int i = 0; i < gridView.getChildCount(); i++) {
            View child = gridView.getChildAt(i);
            CheckBox indicator = (CheckBox) child.findViewById(Res.id("m4399_record_video_indicator"));
            indicator.setVisibility(editMode ? View.VISIBLE : View.GONE);
            if (editMode && cancelChecked) {
                indicator.setChecked(false);
            }
        }
        setVisible(Res.id("m4399_record_video_rl_edit"), editMode);

        // Even in edit mode, an empty list keeps the edit bar hidden.
        if (records.size() == 0) {
            setVisible(Res.id("m4399_record_video_rl_edit"), false);
        }

        updateGridMargin();
        refreshDeleteButton();
    }

    void updateNavButton(int recordCount, int id) {
        TextView button = (TextView) findView(id);
        // A count of 0 disables the button, greys its text and removes its ripple background; any
        // other value only counts as non-zero.
        boolean isEmpty = recordCount == 0;
        button.setClickable(!isEmpty);
        button.setTextColor(Res.getColor(Res.color(isEmpty ?
                "m4399_ope_color_bbbbbb" : "m4399_ope_color_333333")));
        button.setBackground(isEmpty ? null :
                Res.getDrawable(Res.drawable(
                        "m4399_ope_support_ripple_border_radius_grey")));
        // Only the edit button's label changes: Cancel while editing a non-empty list, Edit
        // otherwise.
        if (id == Res.id("m4399_record_id_nav_tv_edit")) {
            button.setText(Res.getString(Res.string(!isEmpty && editMode
                    ? "m4399_action_cancel" : "m4399_record_video_edit")));
        }
    }

    @Override
    protected void initView() {
        // Portrait is forced while a list is shown; MyVideoFragment restores the configured
        // orientation when going back.
        setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //设置刘海屏
        NotchCompat.notifyActivityCreated(getActivity());
        // Lets the first onResume after this view is built skip pruneRecords, since the records
        // were just loaded.
        justLoaded = true;
        //初始化加载数据
        loadRecords();
        //宫格初始化
        gridView = (GridView) findView(Res.id("m4399_record_video_grid_videos"));
        adapter = new AlAdapter<VideoRecord>(
                gridView, records, getViewHolderClass(), getItemLayout()) {
            @Override
            public View getView(final int position, View convertView, final ViewGroup parent) {
                View item = super.getView(position, convertView, parent);
                CheckBox indicator = (CheckBox) item.findViewById(Res.id("m4399_record_video_indicator"));
                indicator.setVisibility(editMode ? View.VISIBLE : View.GONE);
                // The old listener is cleared before the stored check state is restored; otherwise
                // a recycled view would report a change for its previous row and shift
                // selectedCount.
                indicator.setOnCheckedChangeListener(null);
                // When a row past the end of selections is drawn, for example after records has
                // grown, an unselected flag is appended so get(position) does not fail.
                if (position == selections.size()) {
                    selections.add(false);
                }
                indicator.setChecked(selections.get(position));
                //点击多选
                indicator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Each real check change moves selectedCount by one and redraws the delete
                        // button and select-all box.
                        selections.set(position, isChecked);
                        if (isChecked) {
                            selectedCount++;
                        } else {
                            selectedCount--;
                        }
                        refreshDeleteButton();
                    }
                });
                return item;
            }
        };

        gridView.setAdapter(adapter);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            private long lastClickTime;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles the row's indicator, which runs its change listener;
                // otherwise the row opens the player with its record id and the storage playlist.
                if (editMode) {
                    CheckBox indicator = view.findViewById(Res.id("m4399_record_video_indicator"));
                    indicator.setChecked(!indicator.isChecked());
                } else if (AlChecker.isActivityValid(BaseVideoListFragment.this.getActivity())) {
                    long now = SystemClock.elapsedRealtime();
                    //一秒内的重复点击不再打开播放
                    if (now - lastClickTime > 1000) {
                        VideoPlayLauncher.launch(BaseVideoListFragment.this.getActivity(),
                                records.get(position).getId(), getRecordManager().storage.getPlaylist());
                    }
                    lastClickTime = now;
                }
            }
        });

        //删除按钮
        deleteButton = (TextView) findView(Res.id("m4399_ope_record_video_delete"));
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With nothing selected the button does nothing, so the confirmation dialog only
                // appears for a non-empty selection.
                if (selectedCount > 0) {
                    confirmDelete(adapter);
                }
            }
        });
        //全选
        selectAllBox = (CheckBox) findView(Res.id("m4399_record_video_all_select"));
        selectAllBox.setOnClickListener(new View.OnClickListener() {
            CheckBox checkBox;
            boolean isChecked;

            @Override
            public void onClick(View view) {
                // The box has already toggled when the click arrives, so its new state is copied
                // to every attached row and then to every flag.
                isChecked = selectAllBox.isChecked();
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    View child = gridView.getChildAt(i);
                    checkBox = (CheckBox) child.findViewById(Res.id("m4399_record_video_indicator"));
                    checkBox.setChecked(isChecked);
                }
                // Checking the attached rows above fires their listeners and changes
                // selectedCount, so the count is then overwritten with the full size or 0 to match
                // the flags.
                if (isChecked) {
                    selectedCount = selections.size();
                } else {
                    selectedCount = 0;
                }
                refreshDeleteButton();
                for (int i = 0; i < selections.size(); i++) {
                    selections.set(i, isChecked);
                }
            }
        });

        setVisible(Res.id("m4399_record_video_empty_content"), records.size() == 0);

        // From API 35 the root view is padded by the bottom system inset and the insets are
        // consumed; onResume requests them again.
        if (Build.VERSION.SDK_INT >= 35) {
            rootView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    int bottomInset = insets.getSystemWindowInsetBottom();

                    v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), bottomInset);
                    return insets.consumeSystemWindowInsets();
                }
            });
        }
    }

    /**
     * 更新记录数量
     */
    void countRecords() {
        // Counts the available records in storage, not in the list, so new recordings and
        // deletions made elsewhere are counted.
        recordCount = 0;
        for (VideoRecord record : getAllRecords()) {
            if (getRecordManager().storage.isAvailable(record)) {
                recordCount++;
            }
        }

        //如果有新的记录，将其放到列表首位
        if (recordCount > records.size()) {
            // When storage holds more available records than the list, for example 5 against 4,
            // each available record the list lacks is inserted at its head, unselected, keeping
            // the storage order.
            VideoRecord[] all = getAllRecords();
            for (int i = all.length - 1; i >= 0; i--) {
                if (getRecordManager().storage.isAvailable(all[i]) && !isListed(all[i])) {
                    records.add(0, all[i]);
                    selections.add(0, false);
                }
            }
        }
    }

    private boolean isListed(VideoRecord record) {
        for (VideoRecord listed : records) {
            if (listed.getId().equals(record.getId())) {
                return true;
            }
        }
        return false;
    }

    public abstract Class<? extends AlViewHolder<VideoRecord>> getViewHolderClass();

    @Override
    public void onDestroy() {
        // Empties the shared cache so its bitmaps can be reclaimed; the next row bound re-creates
        // it.
        if (thumbnailCache != null) {
            thumbnailCache.evictAll();
            thumbnailCache = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        //非首次进入时延迟刷新列表数据
        if (!justLoaded) {
            // Every resume after the first checks the list again, 800 ms later, through the record
            // manager's postDelayed.
            getRecordManager().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pruneRecords();
                }
            }, 800L);
        }
        justLoaded = false;
        // Requests the insets again so the padding listener installed in initView runs again for
        // this view.
        if (Build.VERSION.SDK_INT >= 35) {
            rootView.requestApplyInsets();
        }
    }

    public abstract int getItemLayout();

    RecordManager getRecordManager() {
        return RecordManager.getInstance();
    }

    public abstract int getListType();

    public abstract VideoRecord[] getAllRecords();
}
