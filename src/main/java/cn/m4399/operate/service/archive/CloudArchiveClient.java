/*
 * Blocking HTTP client for cloud saves. Each call builds a JSON request holding the game key, the
 * signing-certificate hash, the app version and the user's key and value. It encrypts that request
 * with Codec.Encoder and posts it to one endpoint. A failed result becomes an IOException for
 * network errors and a CloudArchiveResponseFailedException otherwise. A successful get or list
 * response is signature-checked, decrypted and parsed into Archive objects, while save ignores the
 * response body.
 */
package cn.m4399.operate.service.archive;

import androidx.annotation.NonNull;

import cn.m4399.operate.Archive;
import cn.m4399.operate.Codec;
import cn.m4399.operate.OperateCenter;
import cn.m4399.operate.SignedCipher;
import cn.m4399.operate.StringTriple;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.App;
import cn.m4399.operate.support.Res;
import cn.m4399.operate.support.network.Request;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CloudArchiveClient {

    private static final String baseUrl = "https://archive.api.example/archive/api/";
    private static final String listUrl = baseUrl + "list";
    private static final String saveUrl = baseUrl + "save";
    private static final String getUrl = baseUrl + "get";

    CloudArchiveClient(@NonNull String publicKey) {
        // Sets the key on the static Codec.Encoder, so it applies to every encrypt and cipher use
        // in the process, not only to this client.
        Codec.Encoder.setPublicKey(publicKey);
    }

    @NonNull
    private JSONObject decodeResponse(@NonNull ArchiveResponse response) throws GeneralSecurityException, JSONException {
        String payload = response.payload;
        String signature = response.signature;
        SignedCipher crypto = Codec.Encoder.cipher();
        // The signature is checked on the still-encrypted payload before decrypting; a mismatch
        // throws SignatureException, which is a GeneralSecurityException.
        if (!crypto.verify(payload, signature)) {
            throw new SignatureException(Res.getString(Res.string("m4399_cloud_archive_signature_error")));
        }

        String result = crypto.decrypt(payload);
        return new JSONObject(result);
    }

    /**
     * Always throws; callers reach it only when the result was not successful.
     */
    private void throwResponseError(@NonNull AlResult<ArchiveResponse> alResult) throws IOException, CloudArchiveResponseFailedException {
        if (alResult.isNetworkError()) {
            throw new IOException(Res.getString(Res.string("m4399_cloud_archive_network_error")));
        } else {
            throw new CloudArchiveResponseFailedException(alResult.code(), alResult.message());
        }
    }

    @NonNull
    public Archive getArchive(@NonNull StringTriple user, int index) throws GeneralSecurityException, JSONException, CloudArchiveResponseFailedException, IOException {
        // The game key is read from the operate center config on every call.
        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();

        String json = new JSONObject()
                .put("gamekey", gameKey)
                .put("cert_hash", App.signCertSha256())
                .put("version", App.versionName())
                .put("uid", user.key)
                .put("state", user.value)
                .put("index", index)
                .toString();
        // The whole JSON body is encrypted, and the response is mapped onto ArchiveResponse, whose
        // payload and signature feed decodeResponse.
        AlResult<ArchiveResponse> result = Request.post().api(getUrl).body(Codec.Encoder.encrypt(json)).execute(ArchiveResponse.class);

        if (!result.success()) {
            throwResponseError(result);
        }

        JSONObject obj = decodeResponse(result.data());
        return parseArchive(obj);
    }

    @NonNull
    public Archive parseArchive(@NonNull JSONObject obj) throws JSONException {
        int index = obj.getInt("index");
        String title = obj.getString("title");
        // A missing or mistyped key throws JSONException, which the facade reports with code 5.
        int updateTime = obj.getInt("updateTime");
        String data = obj.getString("data");
        return new Archive(index, title, updateTime, data);
    }

    @NonNull
    public List<Archive> listArchives(@NonNull StringTriple user) throws GeneralSecurityException, JSONException, CloudArchiveResponseFailedException, IOException {
        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();

        String json = new JSONObject()
                .put("gamekey", gameKey)
                .put("cert_hash", App.signCertSha256())
                .put("version", App.versionName())
                .put("uid", user.key)
                .put("state", user.value)
                .toString();
        AlResult<ArchiveResponse> result = Request.post().api(listUrl).body(Codec.Encoder.encrypt(json)).execute(ArchiveResponse.class);

        if (!result.success()) {
            throwResponseError(result);
        }

        JSONObject obj = decodeResponse(result.data());
        return parseArchiveList(obj);
    }

    public void saveArchive(@NonNull StringTriple user, @NonNull Archive archive) throws GeneralSecurityException, JSONException, CloudArchiveResponseFailedException, IOException {
        String gameKey = OperateCenter.getInstance().getConfig().getGameKey();

        String json = new JSONObject()
                .put("gamekey", gameKey)
                .put("cert_hash", App.signCertSha256())
                .put("version", App.versionName())
                .put("uid", user.key)
                .put("state", user.value)
                .put("index", archive.index)
                .put("title", archive.title)
                .put("data", archive.data)
                .toString();
        AlResult<ArchiveResponse> result = Request.post().api(saveUrl).body(Codec.Encoder.encrypt(json)).execute(ArchiveResponse.class);
        // Only success is checked here; the response payload is neither verified nor decrypted.
        if (!result.success()) {
            throwResponseError(result);
        }
    }

    @NonNull
    public List<Archive> parseArchiveList(@NonNull JSONObject obj) throws JSONException {
        List<Archive> archiveList = new ArrayList<>();

        JSONArray jsonArray = obj.getJSONArray("list");
        for (int i = 0, length = jsonArray.length(); i < length; i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            int index = item.getInt("index");
            String title = item.getString("title");
            int updateTime = item.getInt("updateTime");
            // List entries have no data field, so each Archive is built with null data; an empty
            // list array yields an empty list.
            archiveList.add(new Archive(index, title, updateTime, null));
        }

        return archiveList;
    }

}
