package cn.m4399.operate.support.persist;

import java.io.Closeable;
import java.io.IOException;

public class SdkIO {

    // Closes quietly: a null stream or a failing close is ignored.
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
