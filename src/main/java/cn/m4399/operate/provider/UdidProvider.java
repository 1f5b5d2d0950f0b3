/*
 * Supplies a device UDID that stays the same across calls once stored. getUdid caches the value in
 * memory and asks the combined store; it generates and saves a new id only when no valid value is
 * found. The combined store prefers a valid id from the external files, falls back to the
 * preference copy, and rewrites the preference so both agree, while the external store only reads.
 * Every stored value is checked by length and checksum, so a malformed id counts as absent.
 */
package cn.m4399.operate.provider;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.persist.SdkFileIO;
import cn.m4399.operate.support.persist.SdkPreference;
import cn.m4399.operate.support.security.Sign;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

class UdidProvider {
    private final CombinedUdidStore store = new CombinedUdidStore();

    /**
     * Empty means not loaded yet; the synchronized getUdid keeps concurrent first calls from
     * generating two ids.
     */
    private String cachedUdid = "";

    @NonNull
    synchronized String getUdid() {
        if (TextUtils.isEmpty(cachedUdid)) {
            cachedUdid = store.read();
            if (!TextUtils.isEmpty(cachedUdid)) {
                return cachedUdid;
            }
            // The new id reaches preferences only, because the external store's save just logs.
            cachedUdid = UdidGenerator.generate();
            store.save(cachedUdid);
        }
        return cachedUdid;
    }

    private interface UdidStore {
        void clear();

        void save(@NonNull String udid);

        @NonNull
        String read();
    }

    /**
     * UDID of 62 characters: 14 datetime, 32 md5, "00", then a 14 character checksum
     * of the first 48 characters.
     */
    private static class UdidGenerator {
        private final static String PREFIX = "cn.m4399.uuid";

        private static final int UDID_LENGTH = 62;
        /**
         * 14 datetime + 32 + 2 gives the 48 characters covered by the checksum, and 48 + 14 gives
         * 62 in all.
         */
        private static final int PREFIX_LENGTH = 14 + 32 + 2;
        private static final int CHECKSUM_LENGTH = 14;

        @NonNull
        public static String generate() {
            // The 14-digit timestamp uses the device's default time zone and locale.
            String prefix = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())
                    +
                    Sign.md5(UUID.randomUUID().toString())
                    +
                    "00";

            return prefix + checksum(prefix);
        }

        /**
         * A null or non-62-character id fails at once; otherwise the last 14 characters must match
         * the checksum recomputed from the first 48.
         */
        public static boolean isValid(@Nullable String udid) {
            if (udid == null || udid.length() != UDID_LENGTH) {
                return false;
            }
            String prefix = udid.substring(0, PREFIX_LENGTH);
            String checksum = udid.substring(PREFIX_LENGTH);
            return checksum.equals(checksum(prefix));
        }

        @NonNull
        private static String checksum(@NonNull String prefix) {
            // The fixed PREFIX is prepended before hashing, and only the first 14 hash characters
            // are kept.
            String salted = PREFIX + prefix;
            return Sign.md5(salted).substring(0, CHECKSUM_LENGTH);
        }
    }

    private static class CombinedUdidStore implements UdidStore {
        private final ExternalUdidStore externalStore = new ExternalUdidStore();
        private final PreferenceUdidStore preferenceStore = new PreferenceUdidStore();

        @Override
        public void clear() {
            preferenceStore.clear();
        }

        @Override
        public void save(@NonNull String udid) {
            // Clearing first removes the old key before the new value is written.
            clear();
            preferenceStore.save(udid);
        }

        @Override
        @NonNull
        public String read() {
            String externalUdid = externalStore.read();
            String localUdid = preferenceStore.read();

            // Example: an invalid external id with a valid preference id makes the preference id
            // the result; if neither is valid, the result is "".
            if (!UdidGenerator.isValid(externalUdid)) {
                externalUdid = UdidGenerator.isValid(localUdid) ? localUdid : "";
            }

            // When the chosen id differs from the preference copy, the preference is overwritten,
            // including with "" when neither id was valid.
            if (!externalUdid.equals(localUdid)) {
                preferenceStore.save(externalUdid);
            }
            return externalUdid;
        }
    }

    private static class PreferenceUdidStore implements UdidStore {
        private static final String KEY = "local_udid";

        @Override
        public void clear() {
            SdkPreference.rm(KEY);
        }

        @Override
        public void save(@NonNull String udid) {
            SdkPreference.set(KEY, udid);
        }

        @Override
        @NonNull
        public String read() {
            String udid = SdkPreference.get(KEY, "");
            // An invalid stored value reads as "", the same as an absent one.
            return UdidGenerator.isValid(udid) ? udid : "";
        }
    }

    private static class ExternalUdidStore implements UdidStore {
        private static final String FILE_NAME = ".sys_idx0";
        /**
         * Searched in this order under the external storage root; the first file holding a valid
         * id wins.
         */
        private static final String[] DIRS = new String[]{
                ".system_ext",
                ".system_process",
                "Download",
                "Music",
                "Video",
                "Picture"
        };

        /**
         * Without WRITE_EXTERNAL_STORAGE granted, read returns "" and no file is opened.
         */
        private boolean hasStoragePermission() {
            return ContextCompat.checkSelfPermission(AlContext.appContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }

        private File storageRoot() {
            return Environment.getExternalStorageDirectory();
        }

        @NonNull
        private String readExternalUdid() {
            File root = storageRoot();
            for (String dir : DIRS) {
                try {
                    File hiddenExternalDir = new File(root, dir);
                    File f = new File(hiddenExternalDir, FILE_NAME);
                    if (f.exists()) {
                        String udid = SdkFileIO.read(f);
                        if (UdidGenerator.isValid(udid)) {
                            return udid;
                        }
                    }
                } catch (Exception e) {
                    // A failure in one directory is logged, and the scan moves on to the next.
                    SdkProvider.logger.e("read external udid failed", e);
                }
            }
            return "";
        }

        @Override
        public void clear() {
            // Only logs; the external file is never removed or written by this store.
            SdkProvider.logger.w("Do not access external file");
        }

        @Override
        public void save(@NonNull String udid) {
            SdkProvider.logger.w("Do not access external file");
        }

        @NonNull
        @Override
        public String read() {
            return hasStoragePermission() ? readExternalUdid() : "";
        }
    }
}
