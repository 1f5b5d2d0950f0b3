/*
 * Holds one HTTP result (status, headers, raw bytes and a success flag), filled through the
 * package-private chained setters, and turns it into text, JSON or a typed model. content decodes
 * the bytes with the charset from Content-Type, and json parses that text only when the success
 * flag is set. interpret either returns a transport failure code or passes json() to parseResult.
 * VolleyModelRequest calls parseResult too, so both request paths build models the same way.
 */
package cn.m4399.operate.support.network;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import cn.m4399.operate.support.AlContext;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.ChainedMap;
import cn.m4399.operate.support.Reflect;
import cn.m4399.operate.support.Res;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    /**
     * Maps the transport failure codes 181 to 187 to string resource ids; 188 is the generic code
     * used elsewhere when none of these applies.
     */
    public static final ChainedMap<Integer, Integer> ErrorMessages = new ChainedMap<Integer, Integer>()
            .chain(181, Res.string("m4399_network_error_auth_failure"))
            .chain(182, Res.string("m4399_network_error_client"))
            .chain(184, Res.string("m4399_network_error_no_connection"))
            .chain(183, Res.string("m4399_network_error_network"))
            .chain(185, Res.string("m4399_network_error_parse"))
            .chain(186, Res.string("m4399_network_error_server"))
            .chain(187, Res.string("m4399_network_error_timeout"));

    private Map<String, String> responseHeaders;
    private long contentLength;
    private byte[] rawBytes;
    /**
     * May hold an HTTP status or one of the transport codes; interpret and message look it up in
     * ErrorMessages.
     */
    private int statusCode;
    /**
     * Passed to parseResult as the status for the model's isSuccess check.
     */
    private int statusType;
    private boolean successFlag;

    public Response() {
        successFlag = false;
        contentLength = 0L;
        // Starts empty rather than null, so length and print can read its size.
        rawBytes = new byte[0];
    }

    static <T extends ResponseModel> AlResult<T> parseResult(final int status, JSONObject data, Class<T> clazz) {
        ResponseModel model = Reflect.newInstance(clazz);
        // A class that Reflect cannot instantiate and a missing body both end as a parse failure
        // with code 188.
        if (model == null || data == null) {
            return new AlResult<T>(188,
                    false, Res.string("m4399_network_error_parse"));
        }

        // The model decides success from the status and body; e.g. {"code":0,"result":{...}} is
        // parsed from its result object, while a body without one is parsed whole.
        if (model.isSuccess(status, data)) {
            final JSONObject resultOb = data.optJSONObject("result");
            model.parse(resultOb == null ? data : resultOb);

            String message = data.optString("message", "success");
            // The code falls back to 0 when the body has none.
            return new AlResult<T>(data.optInt("code"), true, message, (T) model);
        }

        String message = data.optString("message",
                Res.getString(Res.string("m4399_network_error_normal")));
        int code = 188;
        // isNull is true both for an absent key and for a JSON null, so either keeps 188; e.g.
        // {"code":403,"message":"denied"} gives code 403 with message "denied".
        if (!data.isNull("code")) {
            code = data.optInt("code");
        }
        return new AlResult<T>(code, false, message);
    }

    private String getContentType() {
        if (responseHeaders != null) {
            final String contentType = responseHeaders.get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                return contentType;
            }
        }

        return "";
    }

    Response setStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    Response setHeaders(Map<String, String> headers) {
        this.responseHeaders = headers;
        return this;
    }

    Response setSuccess(boolean success) {
        this.successFlag = success;
        return this;
    }

    Response setData(byte[] data, long length) {
        rawBytes = data;
        contentLength = length;
        return this;
    }

    // Charset from the Content-Type header, UTF-8 if none is given
    String getCharset() {
        final String contentType = getContentType();
        if (contentType != null && !TextUtils.isEmpty(contentType)) {
            String codec = "UTF-8";
            // E.g. "text/html; charset=GBK" splits into "text/html" and " charset=GBK"; index 1 is
            // trimmed and split on "=", giving GBK. The loop starts at index 1, so the media type
            // is never read as a parameter.
            final String[] raw = contentType.split(";", 0);
            for (int i = 1; i < raw.length; i++) {
                final String[] pair = raw[i].trim().split("=", 0);
                // Only an exact lowercase key matches, with no spaces around "=".
                if (pair.length == 2 && pair[0].equals("charset")) {
                    codec = pair[1];
                    break;
                }
            }

            return codec;
        }

        return "UTF-8";
    }

    Response setStatus(int s) {
        statusType = s;
        return this;
    }

    public final int code() {
        return statusCode;
    }

    public String content() {
        try {
            if (rawBytes != null) {
                // An unknown charset name throws UnsupportedEncodingException, which ends in null.
                return new String(rawBytes, getCharset());
            } else {
                return null;
            }
        } catch (UnsupportedEncodingException error) {
            error.printStackTrace();
            return null;
        }
    }

    public final byte[] data() {
        return rawBytes;
    }

    public final Map<String, String> headers() {
        return responseHeaders;
    }

    public <T extends ResponseModel> AlResult<T> interpret(Class<T> clazz) {
        // A transport failure keeps its own code, so callers can offer a retry
        if (!successFlag && ErrorMessages.containsKey(statusCode)) {
            // E.g. statusCode 187 with the flag unset gives code 187 and the timeout message,
            // without reading the body.
            return new AlResult<T>(statusCode, false, message());
        }
        // Every other case reaches parseResult, including a failure with an ordinary HTTP code;
        // json() is then null when the flag is unset, which gives code 188.
        return parseResult(statusType, json(), clazz);
    }

    /**
     * Returns null for a response not marked as successful, or for a body that is not a JSON
     * object or cannot be read in its charset.
     */
    public JSONObject json() {
        // content() decodes the bytes again on each call.
        if (success() && content() != null) {
            try {
                return new JSONObject(content());
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        return null;
    }

    public final long length() {
        // A length of -1 falls back to the size of the received data
        return contentLength == -1 ? rawBytes.length : contentLength;
    }

    /**
     * A successful response says "success". Other codes are looked up in ErrorMessages.
     */
    public String message() {
        if (successFlag) {
            return "success";
        }

        // Unknown codes, such as a plain HTTP 500, fall back to the generic message.
        int resId = ErrorMessages.opt(statusCode, Res.string("m4399_network_error_normal"));

        // Needs AlContext to hold an application context, because the id is resolved here.
        return AlContext.appContext().getString(resId);
    }

    public void print(boolean loggable) {
        if (!loggable) {
            return;
        }

        // Image bodies are logged by size only and are never decoded as text.
        if (getContentType().contains("image")) {
            NetworkContext.networkLog.v("Response: {0} \n\tContent-length: {1}({2}) \n\tHeaders:{3}",
                    statusCode, contentLength, rawBytes.length, responseHeaders);
        } else {
            NetworkContext.networkLog.v("Response: {0} \n\tContent-length: {1}({2}) \n\tHeaders:{3} \n\tBody: {4}",
                    statusCode, contentLength, rawBytes.length, responseHeaders, content());
        }
    }

    public int status() {
        return this.statusType;
    }

    public boolean success() {
        return successFlag;
    }

    @NonNull
    @Override
    public String toString() {
        return "Response{" +
                "mStatusCode=" + statusCode +
                ", mHeaders=" + responseHeaders +
                ", mContentLength=" + contentLength +
                '}';
    }
}
