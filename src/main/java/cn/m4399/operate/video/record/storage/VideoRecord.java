package cn.m4399.operate.video.record.storage;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One recorded video on the device: a finished video (type 0) or a draft (type 1), with its file,
 * thumbnail, length in ms and the time it was last edited.
 */
public class VideoRecord {
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_DRAFT = 1;

    private final String id;
    private final int type;
    private final String path;
    private final String thumbnailPath;
    private final long duration;
    private final long editTime;

    public VideoRecord(@NonNull String id, int type, @NonNull String path, String thumbnailPath,
                       long duration, long editTime) {
        this.id = id;
        this.type = type;
        this.path = path;
        this.thumbnailPath = thumbnailPath;
        this.duration = duration;
        this.editTime = editTime;
    }

    VideoRecord(JSONObject json) {
        this(json.optString("id"), json.optInt("type"), json.optString("path"),
                json.optString("thumbnail"), json.optLong("duration"), json.optLong("edit_time"));
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("type", type).put("path", path)
                .put("thumbnail", thumbnailPath).put("duration", duration).put("edit_time", editTime);
    }

    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getPath() {
        return path;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public long getDuration() {
        return duration;
    }

    public long getEditTime() {
        return editTime;
    }
}
