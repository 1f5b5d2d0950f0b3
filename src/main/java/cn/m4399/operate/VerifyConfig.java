package cn.m4399.operate;

// The face check's settings: the game's app id and the look of the face screen.
public class VerifyConfig {
    public final String appId;
    FaceVerifyOptions options;

    public VerifyConfig(String appId) {
        this.appId = appId;
    }
}
