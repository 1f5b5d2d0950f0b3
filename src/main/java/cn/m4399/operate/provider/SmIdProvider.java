package cn.m4399.operate.provider;

/**
 * The device-fingerprint id (sent as DEVICE_IDENTIFIER_SM), started only after the user agreed
 * to the privacy terms. The fingerprint service behind it is not part of this app, so the id
 * stays empty and the stored mock id (SdkProvider.GAME_MOCK_SM_KEY) is what gets sent.
 */
class SmIdProvider {
    void init() {
        SdkProvider.logger.v("fingerprint id requested, no fingerprint service in this app");
    }

    String getId() {
        return "";
    }
}
