package cn.m4399.operate;

import androidx.annotation.Nullable;

/**
 * One cloud save of the game: its slot index, title, last update (seconds since the epoch, set by
 * the server) and data. Listed saves carry no data.
 */
public class Archive {
    public final int index;
    public final String title;
    public final int updateTime;
    @Nullable
    public final String data;

    public Archive(int index, String title, int updateTime, @Nullable String data) {
        this.index = index;
        this.title = title;
        this.updateTime = updateTime;
        this.data = data;
    }
}
