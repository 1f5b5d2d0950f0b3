package com.dranodex.clsdk.net;

import com.dranodex.clsdk.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Blocking form POST to the channel server; call it from a worker thread. The system property
 * clsdk.server, when set, replaces the scheme and host the code names.
 */
public final class HttpRequest {
    private static final String HOST = "https://api.game-sdk.example";

    private HttpRequest() {
    }

    static String url(String url) {
        String server = System.getProperty("clsdk.server");
        return server != null && url.startsWith(HOST) ? server + url.substring(HOST.length()) : url;
    }

    /** Returns the response body, or null when the request fails or the status is not 200. */
    public static String request(String tag, String url, Map<String, String> params) {
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            HttpURLConnection conn = (HttpURLConnection) new URL(url(url)).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtil.e(tag + " HTTP " + status);
                return null;
            }
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                byte[] b = new byte[4096];
                for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
            }
            String result = buf.toString("UTF-8");
            LogUtil.i(tag + " <- " + result);
            return result;
        } catch (Exception e) {
            LogUtil.e(tag + " " + e);
            return null;
        }
    }
}
