package cn.m4399.operate;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the source label handed to the game box app: the parts appended, joined by "-".
 */
public class ParamBuilder {
    private final List<String> parts = new ArrayList<>();

    public ParamBuilder append(String part) {
        parts.add(part);
        return this;
    }

    public String build() {
        return TextUtils.join("-", parts);
    }
}
