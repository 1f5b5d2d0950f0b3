package cn.m4399.operate.support;

import androidx.annotation.NonNull;

/**
 * Result of a job: a code, a success flag, a message and optional data. The message is given as
 * text or as a string resource id, which is resolved only when message() is read.
 */
public class AlResult<T> {
    public static final AlResult OK = new AlResult<Void>(0, true, "success");
    public static final AlResult BAD = new AlResult<Void>(1, false, "failed");

    private final int code;
    private final boolean success;
    private final String message;
    private final int messageRes;
    private final T data;

    public AlResult(int code, boolean success, int messageRes) {
        this(code, success, null, messageRes, null);
    }

    public AlResult(int code, boolean success, String message) {
        this(code, success, message, 0, null);
    }

    public AlResult(int code, boolean success, String message, T data) {
        this(code, success, message, 0, data);
    }

    public AlResult(int code, boolean success, int messageRes, T data) {
        this(code, success, null, messageRes, data);
    }

    // Same code, state and message as the source, without its data.
    public AlResult(AlResult<?> source) {
        this(source, null);
    }

    // Same code, state and message as the source, carrying other data.
    public AlResult(AlResult<?> source, T data) {
        this(source.code, source.success, source.message, source.messageRes, data);
    }

    // Same code and state as the source, with other data and message.
    public AlResult(AlResult<?> source, T data, String message) {
        this(source.code, source.success, message, 0, data);
    }

    private AlResult(int code, boolean success, String message, int messageRes, T data) {
        this.code = code;
        this.success = success;
        this.message = message;
        this.messageRes = messageRes;
        this.data = data;
    }

    public int code() {
        return code;
    }

    public boolean success() {
        return success;
    }

    public String message() {
        if (message == null && messageRes != 0) {
            return Res.getString(messageRes);
        }
        return message;
    }

    public T data() {
        return data;
    }

    /**
     * Codes 181-187 are the transport failures of the network layer (auth, client, network, no
     * connection, parse, server, timeout).
     */
    public boolean isNetworkError() {
        return code >= 181 && code <= 187;
    }

    @NonNull
    @Override
    public String toString() {
        return "AlResult{code=" + code + ", success=" + success + ", message='" + message()
                + "', data=" + data + '}';
    }
}
