package cn.m4399.operate.support.network;

import cn.m4399.operate.support.persist.SdkIO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends a request on the calling thread. The response carries the HTTP status (as code and status)
 * and is successful for 2xx; a transport failure gives code 184 (no connection), 187 (timeout) or
 * 183 (network).
 */
public class SyncRequest {

    static byte[] formBody(Request request) throws IOException {
        if (request.rawBody != null) {
            return request.rawBody.getBytes("UTF-8");
        }
        if (request.bodyParams == null || request.bodyParams.isEmpty()) {
            return null;
        }
        // joinParams on an empty url gives "?a=1&b=2".
        return Method.joinParams("", request.bodyParams).substring(1).getBytes("UTF-8");
    }

    public Response send(Request request) {
        request.print();
        Response response = new Response();
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            connection = request.httpMethod.openConnection(request);
            byte[] body = request.httpMethod == Method.POST ? formBody(request) : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", request.getContentType());
                OutputStream output = connection.getOutputStream();
                output.write(body);
                output.close();
            }
            int status = connection.getResponseCode();
            Map<String, String> headers = new HashMap<>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                if (entry.getKey() != null && !entry.getValue().isEmpty()) {
                    headers.put(entry.getKey(), entry.getValue().get(0));
                }
            }
            input = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (input != null && request.httpMethod != Method.HEAD) {
                byte[] buffer = new byte[4096];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    data.write(buffer, 0, count);
                }
            }
            response.setStatusCode(status).setStatus(status).setHeaders(headers)
                    .setSuccess(status >= 200 && status < 300)
                    .setData(data.toByteArray(), connection.getContentLength());
            if (!response.success()) {
                NetworkContext.recovery().reportHttp(request.apiUrl, status);
            }
        } catch (UnknownHostException | java.net.ConnectException e) {
            response.setStatusCode(184);
        } catch (SocketTimeoutException e) {
            response.setStatusCode(187);
        } catch (IOException e) {
            response.setStatusCode(183);
        } finally {
            SdkIO.close(input);
            if (connection != null) {
                connection.disconnect();
            }
        }
        response.print(request.logEnabled);
        return response;
    }
}
