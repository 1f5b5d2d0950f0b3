package cn.m4399.operate.video.record.storage;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.support.persist.SdkFileIO;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The video records kept on the device, listed in records.json of the record directory. A record
 * is available while it is listed and its video file exists. Lists are newest first.
 */
public class VideoStorage {
    private final File dir;
    private final File index;

    public VideoStorage(@NonNull File dir) {
        this.dir = dir;
        this.index = new File(dir, "records.json");
    }

    private List<VideoRecord> load() {
        List<VideoRecord> records = new ArrayList<>();
        String text = SdkFileIO.read(index);
        try {
            JSONArray array = new JSONArray(text == null ? "[]" : text);
            for (int i = 0; i < array.length(); i++) {
                records.add(new VideoRecord(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Collections.sort(records, new Comparator<VideoRecord>() {
            @Override
            public int compare(VideoRecord a, VideoRecord b) {
                return Long.compare(b.getEditTime(), a.getEditTime());
            }
        });
        return records;
    }

    private void save(List<VideoRecord> records) {
        SdkFileIO.mkdirsIfNeed(dir);
        JSONArray array = new JSONArray();
        try (FileOutputStream out = new FileOutputStream(index)) {
            for (VideoRecord record : records) {
                array.put(record.toJson());
            }
            out.write(array.toString().getBytes("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    private synchronized VideoRecord[] ofType(int type) {
        List<VideoRecord> found = new ArrayList<>();
        for (VideoRecord record : load()) {
            if (record.getType() == type) {
                found.add(record);
            }
        }
        return found.toArray(new VideoRecord[0]);
    }

    public VideoRecord[] getVideos() {
        return ofType(VideoRecord.TYPE_VIDEO);
    }

    public VideoRecord[] getDrafts() {
        return ofType(VideoRecord.TYPE_DRAFT);
    }

    @Nullable
    public synchronized VideoRecord find(String id) {
        for (VideoRecord record : load()) {
            if (record.getId().equals(id)) {
                return record;
            }
        }
        return null;
    }

    public boolean isAvailable(@NonNull VideoRecord record) {
        return new File(record.getPath()).isFile() && find(record.getId()) != null;
    }

    /**
     * Drops the record from the list and, with alsoFiles, its video and thumbnail.
     */
    public synchronized void delete(@NonNull VideoRecord record, boolean alsoFiles) {
        List<VideoRecord> records = load();
        for (int i = records.size() - 1; i >= 0; i--) {
            if (records.get(i).getId().equals(record.getId())) {
                records.remove(i);
            }
        }
        save(records);
        if (alsoFiles) {
            new File(record.getPath()).delete();
            if (record.getThumbnailPath() != null) {
                new File(record.getThumbnailPath()).delete();
            }
        }
    }

    /**
     * Lists a video file as a new record of the type, with its length and first frame read from
     * the file.
     */
    public synchronized VideoRecord add(@NonNull String path, int type) {
        long now = System.currentTimeMillis();
        String id = Long.toString(now, 36) + Integer.toString(path.hashCode() & 0xffff, 36);
        long duration = 0;
        File thumbnail = new File(dir, id + ".jpg");
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = length == null ? 0 : Long.parseLong(length);
            Bitmap frame = retriever.getFrameAtTime(0);
            SdkFileIO.mkdirsIfNeed(dir);
            if (frame != null) {
                try (FileOutputStream out = new FileOutputStream(thumbnail)) {
                    frame.compress(Bitmap.CompressFormat.JPEG, 80, out);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        VideoRecord record = new VideoRecord(id, type, path, thumbnail.getPath(), duration, now);
        List<VideoRecord> records = load();
        records.add(record);
        save(records);
        return record;
    }

    /**
     * The available records of both lists, for the player to step through.
     */
    public synchronized List<VideoRecord> getPlaylist() {
        List<VideoRecord> playlist = new ArrayList<>();
        for (VideoRecord record : load()) {
            if (new File(record.getPath()).isFile()) {
                playlist.add(record);
            }
        }
        return playlist;
    }

    /**
     * 65000 ms gives "01:05"; an hour or more adds the hours, "1:00:05".
     */
    public String formatDuration(long durationMs) {
        long seconds = durationMs / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
