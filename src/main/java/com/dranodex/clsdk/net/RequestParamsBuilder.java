package com.dranodex.clsdk.net;

import android.os.Build;

import com.dranodex.clsdk.CLSingleSdk;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Common parameters sent with every channel server request.
 */
public final class RequestParamsBuilder {
    private static final RequestParamsBuilder INSTANCE = new RequestParamsBuilder();

    public static RequestParamsBuilder getInstance() {
        return INSTANCE;
    }

    public Map<String, String> build() {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("sub_package_id", String.valueOf(CLSingleSdk.getInstance().getSubPackageId()));
        params.put("os", "android");
        params.put("os_version", String.valueOf(Build.VERSION.SDK_INT));
        params.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        return params;
    }
}
