/*
 * Holds display and recording settings for face verification. Its fields are public and its
 * setters return this for chaining, e.g. new
 * FaceVerifyOptions().setColor("black").setPlayVoice(true).
 */
package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * 实名认证设置。
 */
public class FaceVerifyOptions {
    /**
     * These defaults apply until a setter runs: the language string shown, a white theme, no video
     * recording and no voice prompts.
     */
    public String language = "WBFaceVerifyLanguage_zh_cn";
    public String color = "white";
    public boolean recordVideo = false;
    public boolean playVoice = false;

    /**
     * 设置主题颜色。
     *
     * @param color 实名认证界面主题颜色
     */
    public FaceVerifyOptions setColor(String color) {
        this.color = color;
        return this;
    }

    /**
     * 是否需要语音播报。
     *
     * @param isPlayVoice 是否需要语音播报
     */
    public FaceVerifyOptions setPlayVoice(boolean isPlayVoice) {
        this.playVoice = isPlayVoice;
        return this;
    }

    /**
     * 设置语言，默认为 "WBFaceVerifyLanguage_zh_cn"。
     */
    public FaceVerifyOptions setLanguage(String language) {
        this.language = language;
        return this;
    }

    /**
     * 是否录制视频。
     *
     * @param isRecordVideo 是否录制
     */
    public FaceVerifyOptions setRecordVideo(boolean isRecordVideo) {
        this.recordVideo = isRecordVideo;
        return this;
    }

    @Override
    @NonNull
    public String toString() {
        // Used for logging; field values are written as stored, with string values quoted.
        return "FvOptions{" +
                ", language='" + language + '\'' +
                ", color='" + color + '\'' +
                ", isRecordVideo=" + recordVideo +
                ", isPlayVoice=" + playVoice +
                '}';
    }
}
