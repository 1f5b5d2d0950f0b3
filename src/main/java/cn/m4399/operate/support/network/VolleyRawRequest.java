package cn.m4399.operate.support.network;

import cn.m4399.operate.support.AlListener;
import cn.m4399.operate.support.AlResult;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request on the Volley queue and answers, on the main thread, with the raw response: code
 * is the HTTP status on success, 181-188 on failure.
 */
public class VolleyRawRequest {

    public void request(final Request req, final AlListener<Response> listener) {
        req.print();
        NetworkContext.requestQueue.add(new RawRequest(req, listener));
    }

    private static class RawRequest extends com.android.volley.Request<Response> {
        final Request simpleRequest;
        final AlListener<Response> listener;

        RawRequest(final Request req, final AlListener<Response> listener) {
            super(req.method(), req.url(), new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (listener != null) {
                        listener.onFinished(new AlResult<Response>(
                                VolleyModelRequest.buildErrorResult(req.logEnabled, error)));
                    }
                    if (error.networkResponse != null) {
                        NetworkContext.recovery().reportHttp(req.apiUrl, error.networkResponse.statusCode);
                    }
                }
            });
            this.simpleRequest = req;
            this.listener = listener;
            setRetryPolicy(NetworkContext.retryPolicy);
        }

        @Override
        public Map<String, String> getHeaders() {
            return new HashMap<>(simpleRequest.headers());
        }

        @Override
        protected Map<String, String> getParams() {
            return simpleRequest.body();
        }

        @Override
        public String getBodyContentType() {
            return simpleRequest.getContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            try {
                byte[] body = SyncRequest.formBody(simpleRequest);
                return body != null ? body : super.getBody();
            } catch (IOException e) {
                return super.getBody();
            }
        }

        @Override
        protected com.android.volley.Response<Response> parseNetworkResponse(NetworkResponse response) {
            Response resp = new Response()
                    .setStatusCode(response.statusCode)
                    .setStatus(response.statusCode)
                    .setHeaders(response.headers)
                    .setSuccess(true)
                    .setData(response.data, response.data.length);
            resp.print(simpleRequest.logEnabled);
            return com.android.volley.Response.success(resp, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Response response) {
            if (listener != null) {
                listener.onFinished(new AlResult<>(response.code(), true, "success", response));
            }
        }
    }
}
