package cn.m4399.operate.support.network;

import android.text.TextUtils;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Http request, with common neccessaries, adapted simplifed interface.
 *
 * <p>
 * Start with {@link #get()}, {@link #head()} or {@link #post()} if you want to make a request,
 * set it up with {@link #api(String)}, {@link #params(String, String)}, {@link #header(String, String)}
 * and {@link #body(String, String)}, then run it with one of the {@code execute} methods.
 * </p>
 */
public class Request {
    /**
     * Both are in milliseconds, so 45 seconds.
     */
    public static final int TIMEOUT_CONNECTION = 45000;
    public static final int TIMEOUT_READ_STREAM = 45000;
    final Method httpMethod;
    /**
     * Created with User-Agent already set, and final, so the header methods always add into this
     * one object.
     */
    final Headers requestHeaders;

    Map<String, String> queryParams;
    Map<String, String> bodyParams;
    /**
     * An encoded body sent as it is, in place of the form body.
     */
    String rawBody;

    String apiUrl;

    boolean logEnabled;
    /**
     * When true, url() replaces apiUrl with the recovery lookup result.
     */
    boolean recoverEnabled = true;

    protected Request(Method httpMethod) {
        this.httpMethod = httpMethod;
        this.requestHeaders = Headers.createDefault();
    }

    /**
     * Builds the body text shown by print. A null or empty body gives "{}". Values made only of
     * digits stay unquoted, empty values become "", and all other values are quoted. Example: a=1,
     * b=x gives {"a":1, "b":"x"}. Entry order follows map iteration.
     */
    private static String bodyToJson(Request request) {
        Map<String, String> params = request.bodyParams;
        if (params == null) {
            return "{}";
        }
        Set<Map.Entry<String, String>> entries = params.entrySet();
        final Iterator<Map.Entry<String, String>> iterator = entries.iterator();
        if (!iterator.hasNext()) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder();
        // The first entry is preceded by '{' and each later one by ", ".
        char c = '{';
        while (true) {
            builder.append(c);
            Map.Entry<String, String> entry = iterator.next();
            String value = entry.getValue();
            if (TextUtils.isEmpty(value)) {
                value = "\"\"";
            } else if (!TextUtils.isDigitsOnly(value)) {
                value = "\"" + value + "\"";
            }

            builder.append('"')
                    .append(entry.getKey())
                    .append('"')
                    .append(':')
                    .append(value);

            if (!iterator.hasNext()) {
                builder.append('}');
                return builder.toString();
            }

            builder.append(',');
            c = ' ';
        }
    }

    /**
     * For a null map a new one is created, so callers must keep the returned map. Null or empty
     * keys are dropped, and a null or empty value is stored as "".
     */
    static Map<String, String> putEntry(Map<String, String> map, String key, String value) {
        if (map == null) {
            map = new HashMap<>();
        }
        if (!TextUtils.isEmpty(key)) {
            map.put(key, TextUtils.isEmpty(value) ? "" : value);
        }
        return map;
    }

    /**
     * Entries from map2 overwrite equal keys in map1. Callers must keep the returned map, since it
     * is new when map1 is null.
     */
    static Map<String, String> mergeMaps(Map<String, String> map1,
                                         Map<String, String> map2) {
        if (map1 == null) {
            map1 = new HashMap<>();
        }
        if (map2 != null) {
            map1.putAll(map2);
        }
        return map1;
    }

    public static Request get() {
        return new Request(Method.GET);
    }

    public static Request head() {
        return new Request(Method.HEAD);
    }

    public static Request post() {
        return new Request(Method.POST);
    }

    protected String getApiUrl() {
        return apiUrl;
    }

    public Request api(String apiUrl) {
        this.apiUrl = apiUrl;
        return this;
    }

    String getContentType() {
        return rawBody != null ? "text/plain; charset=UTF-8"
                : "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Request body(String key, String value) {
        // A null value is skipped here, while an empty value is still stored as "".
        if (!TextUtils.isEmpty(key) && value != null) {
            bodyParams = putEntry(bodyParams, key, value);
        }
        return this;
    }

    public Request body(Map<String, String> map) {
        bodyParams = mergeMaps(bodyParams, map);
        return this;
    }

    // An encoded body, sent as it is instead of the form parameters.
    public Request body(String encoded) {
        rawBody = encoded;
        return this;
    }

    public Map<String, String> body() {
        return bodyParams;
    }

    /**
     * Commit this request asynchronously, ignoring its result.
     */
    public void commit() {
        // The result is discarded, so failures go unseen.
        execute(new AlListener<Response>() {

            @Override
            public void onFinished(AlResult<Response> result) {

            }
        });
    }

    // Synchronously
    public <T extends ResponseModel> AlResult<T> execute(Class<T> clazz) {
        Response resp = new SyncRequest().send(this);
        return resp.interpret(clazz);
    }

    // Synchronously
    public Response execute() {
        return new SyncRequest().send(this);
    }

    // Asynchronously
    public void execute(AlListener<Response> listener) {
        new VolleyRawRequest().request(this, listener);
    }

    // Asynchronously
    public <T extends ResponseModel> void execute(Class<T> clazz, AlListener<T> listener) {
        new VolleyModelRequest().request(this, clazz, listener);
    }

    public Request header(Headers headers) {
        // Copies every entry, including the other object's User-Agent, over this request's values.
        requestHeaders.addAll(headers.getHeaderMap());
        return this;
    }

    public Request header(String key, String value) {
        requestHeaders.add(key, value);
        return this;
    }

    public Request header(Map<String, String> headers) {
        requestHeaders.addAll(headers);
        return this;
    }

    public Map<String, String> headers() {
        return requestHeaders.getHeaderMap();
    }

    public Request loggable(Logger logsys) {
        // Checked once at this call. A later change of the logger's level does not affect this
        // request.
        this.logEnabled = logsys.isLoggable(Level.FINER);
        return this;
    }

    public Request loggable(boolean enabled) {
        this.logEnabled = enabled;
        return this;
    }

    public boolean loggable() {
        return logEnabled;
    }

    public int method() {
        return httpMethod.value();
    }

    /**
     * Adds a query parameter, joined into the url.
     *
     * @param key   The unique key.
     * @param value The value of the key.
     * @return The request itself, aims to chain call.
     */
    public Request params(String key, String value) {
        queryParams = putEntry(queryParams, key, value);
        return this;
    }

    /**
     * Adds query parameters, joined into the url.
     *
     * @param map The map contains request parameters.
     * @return The request itself, aims to chain call.
     */
    public Request params(Map<String, String> map) {
        queryParams = mergeMaps(queryParams, map);
        return this;
    }

    public void print() {
        if (!logEnabled) {
            return;
        }
        // url() may rewrite apiUrl through recovery, so printing has the same effect as sending.
        final String url = url();
        final HashMap<String, String> headers = requestHeaders.getHeaderMap();

        if (httpMethod.equals(Method.POST)) {
            NetworkContext.networkLog.v("{0} {1}\n\tHeaders:{2}\n \tBody: {3}",
                    httpMethod.name, url, headers, bodyToJson(this));
        } else {
            NetworkContext.networkLog.v("{0} {1}\n\tHeaders:{2}",
                    httpMethod.name, url, headers);
        }
    }

    public Request recoverable(boolean recoverable) {
        this.recoverEnabled = recoverable;
        return this;
    }

    /**
     * With recovery on, each call stores the lookup result back into apiUrl, and only then are the
     * query parameters joined.
     */
    public String url() {
        if (recoverEnabled) {
            apiUrl = NetworkContext.recovery().lookup(apiUrl);
        }

        return Method.joinParams(apiUrl, queryParams);
    }
}
