/*
 * Checked exception carrying the non-network failure code and message of a cloud-save request;
 * toString places the code between the class name and the message.
 */
package cn.m4399.operate.service.archive;

import androidx.annotation.NonNull;

public class CloudArchiveResponseFailedException extends Exception {
    private final int mCode;


    public CloudArchiveResponseFailedException(int code, @NonNull String message) {
        super(message);
        mCode = code;
    }

    public int code() {
        return mCode;
    }


    @NonNull
    @Override
    public String toString() {
        return getClass().getName() + ": " + code() + ": " + getLocalizedMessage();
    }
}
