package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * A triple of strings: key, value and scope.
 */
public class StringTriple {
    public final String key;
    public final String value;
    public final String scope;

    /**
     * All three fields are fixed here. The non-null annotations are not checked in this
     * constructor.
     */
    public StringTriple(@NonNull String key, @NonNull String value,
                        @NonNull String scope) {
        this.key = key;
        this.value = value;
        this.scope = scope;
    }
}
