/*
 * Binds one video row: shows a thumbnail loaded from the record's thumbnail path through
 * BaseVideoListFragment's static cache, and the duration as formatted by storage. findViews must
 * run before bind, because bind writes to the views it finds.
 */
package cn.m4399.operate.video.record.videolist;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.RequiresApi;

import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.adapter.AlViewHolder;
import cn.m4399.operate.video.record.container.RecordManager;
import cn.m4399.operate.video.record.storage.VideoRecord;

/**
 * 视频列表项
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class VideoItemViewHolder extends AlViewHolder<VideoRecord> {
    private ImageView thumbnailView;
    private TextView durationView;

    @Override
    protected void bindData(int position, VideoRecord entity) {
        // The cache is null after a list fragment's onDestroy, so it is re-created here on demand.
        if (BaseVideoListFragment.thumbnailCache == null) {
            //初始化缩略图缓存
            BaseVideoListFragment.initThumbnailCache();
        }
        Bitmap bitmap;
        // On a cache miss the file is decoded with the shared sample options. A decoded bitmap is
        // put back into the cache. If decoding returns null, the image view is cleared, so a
        // recycled row does not keep the previous record's thumbnail.
        if (BaseVideoListFragment.thumbnailCache.get(entity.getThumbnailPath()) == null) {
            bitmap = BitmapFactory.decodeFile(entity.getThumbnailPath(), BaseVideoListFragment.decodeOptions);
        } else {
            bitmap = BaseVideoListFragment.thumbnailCache.get(entity.getThumbnailPath());
        }
        if (bitmap != null) {
            BaseVideoListFragment.thumbnailCache.put(entity.getThumbnailPath(), bitmap);
        }
        thumbnailView.setImageBitmap(bitmap);
        durationView.setText(RecordManager.getInstance().storage.formatDuration(entity.getDuration()));
    }

    @Override
    protected void initViews(View root) {
        thumbnailView = root.findViewById(Res.id("m4399_record_video_thumbnail"));
        durationView = root.findViewById(Res.id("m4399_record_video_item_duration"));
    }
}
