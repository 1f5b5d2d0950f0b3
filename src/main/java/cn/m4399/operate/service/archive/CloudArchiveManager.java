/*
 * Validating layer between the async facade and CloudArchiveClient. Each operation first records a
 * stats event with the user's uid and scope. It then checks that init has run and that the user
 * has a non-empty key and value; for saves, it also checks that the archive has a title and data.
 * Only then does it delegate to the client. init creates the client once under the instance lock,
 * and any later call throws.
 */
package cn.m4399.operate.service.archive;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.m4399.operate.Archive;
import cn.m4399.operate.Stats;
import cn.m4399.operate.StringTriple;
import cn.m4399.operate.support.Res;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CloudArchiveManager {

    /**
     * Written under the lock in init but read without it; it is set only after client has been
     * assigned.
     */
    private boolean inited;
    private CloudArchiveClient client;

    private void checkInited() throws IllegalStateException {
        if (!isInited()) {
            throw new IllegalStateException(Res.getString(Res.string("m4399_cloud_archive_not_inited")));
        }
    }

    private void checkArchive(@Nullable Archive archive) throws IllegalArgumentException {
        if (archive == null) {
            throw new IllegalArgumentException(Res.getString(Res.string("m4399_cloud_archive_archive_cannot_be_null")));
        }

        if (TextUtils.isEmpty(archive.title)) {
            throw new IllegalArgumentException(Res.getString(Res.string("m4399_cloud_archive_archive_title_cannot_be_empty")));
        }

        if (TextUtils.isEmpty(archive.data)) {
            throw new IllegalArgumentException(Res.getString(Res.string("m4399_cloud_archive_archive_data_cannot_be_empty")));
        }
    }

    private void checkUser(@NonNull StringTriple user) throws IllegalStateException {
        // An empty key or value is treated as not logged in and raised as IllegalStateException.
        if (TextUtils.isEmpty(user.key) || TextUtils.isEmpty(user.value)) {
            throw new IllegalStateException(Res.getString(Res.string("m4399_cloud_archive_not_logged_in")));
        }
    }

    private void checkPublicKey(@Nullable String publicKey) throws IllegalArgumentException {
        if (TextUtils.isEmpty(publicKey)) {
            throw new IllegalArgumentException(Res.getString(Res.string("m4399_cloud_archive_public_key_cannot_be_empty")));
        }
    }

    @NonNull
    private String buildUserInfo(@NonNull StringTriple user) {
        JSONObject userInfo = new JSONObject();
        try {
            // The nested object holds the uid, and the scope under the name level; a JSONException
            // is only printed, leaving the outer object empty.
            userInfo.put("cloud_archive_user_info", new JSONObject()
                    .put("uid", user.key)
                    .put("level", user.scope));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return userInfo.toString();
    }

    @NonNull
    public Archive getArchive(@NonNull StringTriple user, int index) throws IllegalStateException, GeneralSecurityException, CloudArchiveResponseFailedException, JSONException, IOException {
        // The event is recorded before the checks, so it fires even when the call then fails for
        // missing init or login.
        Stats.report(60, buildUserInfo(user));
        checkInited();
        checkUser(user);
        return client.getArchive(user, index);
    }


    public void saveArchive(@NonNull StringTriple user, @NonNull Archive archive) throws IllegalStateException, IllegalArgumentException, GeneralSecurityException, CloudArchiveResponseFailedException, JSONException, IOException {
        Stats.report(59, buildUserInfo(user));
        checkInited();
        checkUser(user);
        // The archive checks run after the init and user checks, so a missing init is reported
        // first.
        checkArchive(archive);
        client.saveArchive(user, archive);
    }


    public void init(@NonNull String publicKey) throws IllegalStateException, IllegalArgumentException, GeneralSecurityException {

        synchronized (this) {
            // A second init throws even with the same key. An empty key throws before the client
            // is created and leaves inited false, so init can be retried: init("") fails, then
            // init with a real key succeeds.
            if (inited) {
                throw new IllegalStateException(Res.getString(Res.string("m4399_cloud_archive_already_init")));
            }
            checkPublicKey(publicKey);
            client = new CloudArchiveClient(publicKey);
            inited = true;
        }
    }

    public boolean isInited() {
        return inited;
    }

    @NonNull
    public List<Archive> listArchives(@NonNull StringTriple user) throws IllegalStateException, GeneralSecurityException, CloudArchiveResponseFailedException, JSONException, IOException {
        Stats.report(58, buildUserInfo(user));
        checkInited();
        checkUser(user);
        return client.listArchives(user);
    }


}
