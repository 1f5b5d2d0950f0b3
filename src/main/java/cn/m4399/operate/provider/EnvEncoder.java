package cn.m4399.operate.provider;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes the device JSON sent as "env" when the init response asks for it (env_encrypt=1):
 * Base64 of its UTF-8 bytes, without line breaks.
 */
class EnvEncoder {

    /**
     * @return the encoded text, or null when there is nothing to encode
     */
    String encode(String json) {
        if (json == null) {
            return null;
        }
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
