/*
 * Builds the device, game and user parameters that go with SDK requests. buildBaseJson collects
 * identifier, game, channel and user fields; only once agreement is no longer needed does it add
 * screen, model, system, network and SM identifier fields. buildUidJson closes that object with a
 * UID, and buildDeviceParams puts the JSON under "env" encoded or "device" in plain, depending on
 * envEncrypt, which ConfigFetcher sets from the init response. init must run first so the channel,
 * UDID manager, model override and game version are loaded.
 */
package cn.m4399.operate.provider;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.OperateConfig;
import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Device;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.data.TimedDataSync;
import cn.m4399.operate.support.persist.PublicSetting;
import cn.m4399.operate.support.persist.SdkFileIO;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class DeviceProvider {

    /**
     * Optional file whose "model" and "version" fields override the device model and system
     * version in loadModelFile.
     */
    @SuppressLint("SdCardPath")
    private static final String MODEL_FILE_PATH = "/mnt/sdcard/model.json";

    private String model = Device.Model;
    private String systemVersion = Device.SystemVersion;
    private String customUid;
    private String screenSize;
    /**
     * The network type comes through a TimedDataSync built with 60 * 1000 ms, rather than from a
     * direct Device.networkType call on every build.
     */
    private final NetworkTypeCache networkCache = new NetworkTypeCache();

    final SmIdProvider smIdProvider = new SmIdProvider();

    /**
     * Empty and zero until init reads the app's version name and code.
     */
    private String gameVersion = "";
    private long gameVersionCode = 0L;

    private final ChannelProvider channel = new ChannelProvider();
    private final UdidManager udidManager = new UdidManager();
    private final UdidProvider udidStore = new UdidProvider();

    private final EnvEncoder encoder = new EnvEncoder();

    /**
     * False until ConfigFetcher copies the init response flag; it also decides whether
     * encryptedDeviceId returns an encoding or "".
     */
    boolean envEncrypt;

    static class NetworkTypeCache extends TimedDataSync<String> {
        public NetworkTypeCache() {
            super(60 * 1000L);
        }

        @Override
        protected String fetch() {
            return Device.networkType();
        }
    }

    /**
     * When envEncrypt is set, the JSON goes out encoded under "env", otherwise in plain under
     * "device". A null encoding also falls back to "device", so only one of the two keys is ever
     * present.
     */
    private ChainedMap<String, String> buildDeviceParams(String uidJson) {
        ChainedMap<String, String> params = new ChainedMap<>();

        if (envEncrypt) {
            String cloaked = encoder.encode(uidJson);

            // Falls back to the plain device params when encoding gives nothing.
            if (null != cloaked) {
                params.put("env", cloaked);
                return params;
            }
        }

        params.put("device", uidJson);
        return params;
    }

    /**
     * Returns the stringer with the object still open so buildUidJson can append UID and close it.
     * DEBUG is the string "true" or "false", or "" when there is no OperateConfig.
     */
    private JSONStringer buildBaseJson() throws JSONException {
        SdkProvider sdk = SdkProvider.getInstance();
        OperateConfig c = OperateCenter.getInstance().getConfig();

        JSONStringer stringer = new JSONStringer()
                .object()

                .key("DEVICE_IDENTIFIER").value(deviceId())
                .key("PLATFORM_TYPE").value("Android")
                .key("SDK_VERSION").value(SdkProvider.sdkVersion())

                .key("GAME_KEY").value(null == c ? "" : c.getGameKey())
                .key("GAME_VERSION").value(gameVersion)
                .key("GAME_VERSION_CODE").value(gameVersionCode)
                .key("BID").value(AlContext.appContext().getPackageName())
                .key("RUNTIME").value(App.runtime())
                .key("CANAL_IDENTIFIER").value(channel.getChannel())
                .key("UDID").value(udidManager.get())
                .key("DEBUG").value(null == c ? "" : String.valueOf(c.isDebugEnabled()))
                .key("VIP_INFO").value(sdk.getUserOrEmpty() == null ? "" : sdk.getUserOrEmpty().vipInfo)
                .key("TEAM").value(sdk.getConfig2() == null
                        || sdk.getConfig2().team == null ? "" : sdk.getConfig2().team.id);

        String serverId = sdk.getUserOrEmpty() != null ? sdk.getUserOrEmpty().server : "";
        // An empty server id leaves SERVER_SERIAL out instead of sending an empty value.
        if (!TextUtils.isEmpty(serverId)) {
            stringer.key("SERVER_SERIAL").value(serverId);
        }

        // While agreement is still needed, the JSON stops here with identifier and game fields
        // only; screen, model, system, game box, network and SM fields are left out.
        if (sdk.needAgree()) {
            return stringer;
        }

        stringer.key("SCREEN_RESOLUTION").value(screenResolution())
                .key("DEVICE_MODEL").value(model)
                .key("DEVICE_MODEL_VERSION").value(systemVersion)
                .key("SYSTEM_VERSION").value(Device.SystemVersion)
                .key("GAME_BOX_VERSION").value(App.gameBoxVersionNameCache())
                .key("NETWORK_TYPE").value(networkCache.get());

        // smIdProvider.getId() is passed as the fallback for the stored mock key.
        String gameMockSmKey = PublicSetting.get(SdkProvider.GAME_MOCK_SM_KEY,
                smIdProvider.getId());
        // An empty value leaves DEVICE_IDENTIFIER_SM out.
        if (!TextUtils.isEmpty(gameMockSmKey)) {
            stringer.key("DEVICE_IDENTIFIER_SM").value(gameMockSmKey);
        }
        return stringer;
    }

    private String buildUidJson(String sdkUid) {
        try {
            return buildBaseJson()
                    .key("UID").value(sdkUid)
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On a JSONException the caller gets the empty object "{}" rather than a partial document.
        return "{}";
    }

    private String screenResolution() {
        // Computed once and cached; a width of 1080 and a height of 2340 give "1080*2340".
        if (null == screenSize) {
            screenSize = Res.screenWidth() + "*" + Res.screenHeight();
        }
        return screenSize;
    }

    ChainedMap<String, String> deviceParams(String sdkUid) {
        return buildDeviceParams(buildUidJson(sdkUid));
    }

    String channelId() {
        return channel.getChannel();
    }

    /**
     * Wraps uid(), which in cloud mode with a custom uid is that raw string rather than a JSON
     * document.
     */
    ChainedMap<String, String> loginParams() {
        return buildDeviceParams(uid());
    }

    String encryptedDeviceId() {
        // Returns "" when encryption is off; when it is on, the encoder's result is returned as
        // is.
        return envEncrypt ? encoder.encode(uid()) : "";
    }

    void saveUdid(String udid) {
        udidManager.save(udid);
    }

    /**
     * A smaller JSON without device identifiers or user fields, used by ConfigFetcher as the body
     * of the init request.
     */
    String baseParamsJson() {
        OperateConfig c = OperateCenter.getInstance().getConfig();
        try {
            return new JSONStringer()
                    .object()

                    .key("SDK_VERSION").value(SdkProvider.sdkVersion())

                    .key("GAME_KEY").value(null == c ? "" : c.getGameKey())
                    .key("GAME_VERSION").value(gameVersion)
                    .key("GAME_VERSION_CODE").value(gameVersionCode)
                    .key("BID").value(AlContext.appContext().getPackageName())
                    .key("RUNTIME").value(App.runtime())
                    .key("CANAL_IDENTIFIER").value(channel.getChannel())
                    .endObject()
                    .toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "{}";
    }

    void setCustomUid(String customUid) {
        this.customUid = customUid;
    }

    String uid() {
        // Only in cloud mode with a non-empty custom uid is that value returned as given.
        // Otherwise the full device JSON is built with the user's uid, or with "" when there is
        // none.
        if (config() != null && config().isForCloud() && !TextUtils.isEmpty(customUid)
        ) {
            return customUid;
        }

        UserModel registeredUser = SdkProvider.getInstance().getUserOrEmpty();
        String uid = null != registeredUser && null != registeredUser.uid ?
                registeredUser.uid : "";
        return buildUidJson(uid);
    }

    String deviceId() {
        return udidStore.getUdid();
    }

    String model() {
        return model;
    }

    void init() {
        // The SM provider is initialized here only after agreement; otherwise
        // SdkProvider.initOperate initializes it later.
        if (!SdkProvider.getInstance().needAgree()) {
            smIdProvider.init();
        }

        channel.init();
        udidManager.init();

        loadModelFile();

        // Set after loadModelFile and before the log line below, whose uid() call already includes
        // these versions.
        gameVersion = App.versionName();
        gameVersionCode = App.versionCode();

        SdkProvider.logger.v("DeviceProvider had init: {0}", uid());
    }

    OperateConfig config() {
        return OperateCenter.getInstance().getConfig();
    }

    void loadModelFile() {
        if (!SdkFileIO.accessible(MODEL_FILE_PATH)) {
            return;
        }

        String jsonContent = SdkFileIO.read(MODEL_FILE_PATH);
        if (TextUtils.isEmpty(jsonContent)) {
            return;
        }

        try {
            // Carriage returns, line feeds and tabs are removed before parsing; a parse error is
            // logged and leaves both values unchanged.
            JSONObject model = new JSONObject(jsonContent.replaceAll("[\r\n\t]", ""));
            this.model = model.optString("model", this.model);
            // A missing "version" keeps the system's, as a missing "model" keeps the model.
            systemVersion = model.optString("version", systemVersion);
        } catch (JSONException e) {
            SdkProvider.logger.v(e.getMessage(), e);
        }
    }

    String udid() {
        return udidManager.get();
    }
}
