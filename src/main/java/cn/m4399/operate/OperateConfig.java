package cn.m4399.operate;

import android.content.pm.ActivityInfo;

/**
 * The game's settings for the SDK: its game key, screen orientation and modes. Made by
 * {@link Builder}; only the notch flag changes afterwards, when notch detection turns it on.
 */
public class OperateConfig {
    private String gameKey;
    private int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    private boolean debugEnabled;
    private boolean forCloud;
    private boolean compatNotch;

    public String getGameKey() {
        return gameKey;
    }

    public int getOrientation() {
        return orientation;
    }

    public boolean isPortrait() {
        return orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                || orientation == ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
    }

    public boolean isDebugEnabled() {
        return debugEnabled;
    }

    public boolean isForCloud() {
        return forCloud;
    }

    public boolean compatNotch() {
        return compatNotch;
    }

    public void setCompatNotch(boolean compatNotch) {
        this.compatNotch = compatNotch;
    }

    public static class Builder {
        private final OperateConfig config = new OperateConfig();

        public Builder setGameKey(String gameKey) {
            config.gameKey = gameKey;
            return this;
        }

        public Builder setOrientation(int orientation) {
            config.orientation = orientation;
            return this;
        }

        public Builder setDebugEnabled(boolean debugEnabled) {
            config.debugEnabled = debugEnabled;
            return this;
        }

        public Builder setForCloud(boolean forCloud) {
            config.forCloud = forCloud;
            return this;
        }

        public Builder compatNotch(boolean compatNotch) {
            config.compatNotch = compatNotch;
            return this;
        }

        public OperateConfig build() {
            return config;
        }
    }
}
