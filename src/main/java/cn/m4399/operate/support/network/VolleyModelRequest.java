/*
 * Sends a Request through the shared Volley queue and hands the listener a typed model result.
 * request logs the Request and queues a JsonModelRequest, which reads the method, url, headers,
 * content type and body from that Request. When the response arrives, parseNetworkResponse decodes
 * it to a JSONObject and keeps the HTTP status, and deliverResponse passes both to
 * Response.parseResult. On failure, buildErrorResult turns the Volley error class into a code from
 * 181 to 188. An HTTP status, when one came back, is reported to NetworkContext.recovery().
 */
package cn.m4399.operate.support.network;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;
import cn.m4399.operate.support.Res;

import com.android.volley.AuthFailureError;
import com.android.volley.ClientError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * VolleyModelRequest for request handling.
 */
public class VolleyModelRequest {

    /**
     * The codes match those in Response.ErrorMessages, so results built here and by
     * Response.interpret use the same numbers.
     */
    static AlResult<?> buildErrorResult(boolean logEnabled, VolleyError error) {

        error.printStackTrace();
        final NetworkResponse response = error.networkResponse;

        if (logEnabled) {
            if (response != null) {
                try {
                    // Decodes with the charset from the response headers, UTF-8 if none; any
                    // failure here only skips the log line.
                    String body = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                    NetworkContext.networkLog.v("\nVolleyError: {0}, \n\tContent-length: {1} " +
                                    "\n\tNetworkTime(ms): {2} \n\tHeaders:{3} \n\tBody: {4}",
                            response.statusCode, body.length(), error.getNetworkTimeMs(),
                            response.headers, body);
                } catch (Exception ignore) {
                }
            } else {
                NetworkContext.networkLog.v("VolleyError: NetworkTime {0} ms", error.getNetworkTimeMs());
            }
        }

        if (error instanceof AuthFailureError) {
            return new AlResult<>(
                    181, false,
                    Res.string("m4399_network_error_auth_failure")
            );
        } else if (error instanceof ClientError) {
            // Tested before ServerError, which ClientError extends in Volley, so 4xx errors keep
            // code 182.
            return new AlResult<>(
                    182, false,
                    Res.string("m4399_network_error_client")
            );
        } else if (error instanceof NoConnectionError) {
            // NoConnectionError extends NetworkError, so it must be tested first to keep its own
            // code 184.
            return new AlResult<>(
                    184, false,
                    Res.string("m4399_network_error_no_connection")
            );
        } else if (error instanceof NetworkError) {
            return new AlResult<>(
                    183, false,
                    Res.string("m4399_network_error_network")
            );
        } else if (error instanceof ParseError) {
            return new AlResult<>(
                    185, false,
                    Res.string("m4399_network_error_parse")
            );
        } else if (error instanceof ServerError) {
            return new AlResult<>(
                    186, false,
                    Res.string("m4399_network_error_server")
            );
        } else if (error instanceof TimeoutError) {
            return new AlResult<>(
                    187, false,
                    Res.string("m4399_network_error_timeout")
            );
        } else {
            // A plain VolleyError or any other subclass ends here with the generic code.
            return new AlResult<>(
                    188, false,
                    Res.string("m4399_network_error_normal")
            );
        }
    }

    public <T extends ResponseModel> void request(Request req, Class<T> clazz, AlListener<T> listener) {
        req.print();

        // url() runs in the JsonModelRequest constructor, so any recovery lookup happens when the
        // request is queued.
        NetworkContext.requestQueue.add(new JsonModelRequest<T>(req, clazz, listener));
    }

    // Request for model.
    private static class JsonModelRequest<T extends ResponseModel> extends com.android.volley.Request<JSONObject> {
        final Request simpleRequest;
        final Class<T> clazz;
        final AlListener<T> listener;

        /**
         * Written in parseNetworkResponse and read in deliverResponse for the same response.
         */
        int statusCode;

        JsonModelRequest(final Request req, Class<T> clazz, final AlListener<T> listener) {
            // When recovery is enabled, req.url() replaces req.apiUrl with its looked-up value, so
            // the apiUrl reported below is that value.
            super(req.method(), req.url(), new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Parse error message.
                    if (listener != null) {
                        // The untyped error result is rewrapped as AlResult<T> for the listener.
                        listener.onFinished(new AlResult<T>(
                                buildErrorResult(req.logEnabled, error)));
                    }

                    final NetworkResponse response = error.networkResponse;
                    if (response != null) {
                        // Errors that carry no network response are not reported.
                        NetworkContext.recovery().reportHttp(req.apiUrl, response.statusCode);
                    }
                }
            });
            this.simpleRequest = req;
            this.clazz = clazz;
            this.listener = listener;

            // Ensure the retry policy.
            this.setRetryPolicy(NetworkContext.retryPolicy);
        }

        @Override
        protected synchronized void deliverResponse(JSONObject response) {
            // With a null listener the result is dropped.
            if (listener != null) {
                listener.onFinished(
                        Response.parseResult(statusCode, response, clazz));
            }
        }

        @Override
        public Map<String, String> getHeaders() {
            // A copy, so Volley cannot change the Request's own header map.
            return new HashMap<>(simpleRequest.headers());
        }

        /**
         * Gives text/plain when an encoded body is set, and form-urlencoded otherwise.
         */
        @Override
        public String getBodyContentType() {
            return simpleRequest.getContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // An encoded body goes as it is; otherwise Volley form-encodes getParams.
            return simpleRequest.rawBody != null
                    ? simpleRequest.rawBody.getBytes(java.nio.charset.StandardCharsets.UTF_8)
                    : super.getBody();
        }

        /**
         * Volley form-encodes this map in super.getBody, and sends no body when the map is null or
         * empty.
         */
        @Override
        protected Map<String, String> getParams() {
            return simpleRequest.body();
        }

        @Override
        protected com.android.volley.Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                String jsonString = "{}";
                // Method value 4 gets an empty JSON object instead of the response body
                if (simpleRequest.method() != Method.HEAD) {
                    // Decoded with the response charset, or UTF-8 if the headers give none.
                    jsonString = new String(response.data,
                            HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                }

                if (simpleRequest.logEnabled) {
                    NetworkContext.networkLog.v("Response: {0}, \n\tContent-length: {1} " +
                                    "\n\tHeaders:{2} \n\tBody: {3}",
                            response.statusCode, jsonString.length(),
                            response.headers, jsonString);
                }
                // Kept for deliverResponse, which hands it to parseResult as the status for the
                // model's isSuccess.
                statusCode = response.statusCode;

                // A body that is not a JSON object, such as an HTML page, throws JSONException and
                // ends as a ParseError, which is code 185.
                return com.android.volley.Response.success(new JSONObject(jsonString),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return com.android.volley.Response.error(new ParseError(e));
            } catch (JSONException je) {
                return com.android.volley.Response.error(new ParseError(je));
            }
        }
    }
}
