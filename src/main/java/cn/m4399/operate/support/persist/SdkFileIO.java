package cn.m4399.operate.support.persist;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Small file helpers of the SDK; none throws.
 */
public class SdkFileIO {

    public static boolean accessible(File file) {
        return file != null && file.exists() && file.canRead();
    }

    public static boolean accessible(String path) {
        return path != null && accessible(new File(path));
    }

    // The whole file as UTF-8 text, null when it cannot be read.
    public static String read(File file) {
        if (!accessible(file)) {
            return null;
        }
        InputStream input = null;
        try {
            input = new FileInputStream(file);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return output.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            SdkIO.close(input);
        }
    }

    public static String read(String path) {
        return path == null ? null : read(new File(path));
    }

    // True when the directory exists afterwards.
    public static boolean mkdirsIfNeed(File dir) {
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean mkdirsIfNeed(String path) {
        return mkdirsIfNeed(new File(path));
    }

    // Creates the file (and its folders) if missing; true when it exists afterwards.
    public static boolean touchIfNeed(String path) {
        File file = new File(path);
        if (file.isFile()) {
            return true;
        }
        File parent = file.getParentFile();
        try {
            return (parent == null || mkdirsIfNeed(parent)) && file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    // Lets other apps (the package installer) read the file.
    public static boolean chmod(String path) {
        return new File(path).setReadable(true, false);
    }
}
