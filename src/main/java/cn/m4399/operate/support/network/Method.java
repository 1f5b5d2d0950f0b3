package cn.m4399.operate.support.network;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP methods, valued as com.android.volley.Request.Method.
 */
public enum Method {
    GET(0, "GET"),
    POST(1, "POST"),
    HEAD(4, "HEAD");

    private final int value;
    public final String name;

    Method(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int value() {
        return value;
    }

    /**
     * Appends the parameters to the url as an encoded query, after "?" or, if the url already has
     * a query, after "&".
     */
    public static String joinParams(String url, Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return url;
        }
        Uri.Builder builder = new Uri.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        String query = builder.build().getEncodedQuery();
        return url + (url.contains("?") ? "&" : "?") + query;
    }

    /**
     * A connection to the request's url with this method, its timeouts and headers set, not yet
     * connected.
     */
    public HttpURLConnection openConnection(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        connection.setRequestMethod(name);
        connection.setConnectTimeout(Request.TIMEOUT_CONNECTION);
        connection.setReadTimeout(Request.TIMEOUT_READ_STREAM);
        for (Map.Entry<String, String> header : request.headers().entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        return connection;
    }
}
