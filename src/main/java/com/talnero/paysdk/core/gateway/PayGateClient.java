package com.talnero.paysdk.core.gateway;

import com.talnero.common.settings.Logger2;
import com.talnero.common.util.Registry;
import com.talnero.net.NetworkUtils;
import com.talnero.paysdk.gateway.request.GatewayRequest;
import com.talnero.paysdk.gateway.request.HttpResponse;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends a gateway request: to its full url with its method and timeouts; its request params
 * (Content-Type, token) are the HTTP headers, its headers (the call's fields) the JSON body. The
 * answer's body is kept when it is JSON.
 */
public class PayGateClient {
    private static final String TAG = "SPPayGateClient";

    public static HttpResponse send(GatewayRequest request) throws Exception {
        if (!NetworkUtils.isNetworkAvailable(Registry.getContext())) {
            throw new GatewayException(10007, "no network", null);
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getFullUrl()).openConnection();
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            connection.setRequestMethod(request.getApiName());
            for (Map.Entry<String, String> param : request.getRequestParams().entrySet()) {
                connection.setRequestProperty(param.getKey(), param.getValue());
            }
            String body = new JSONObject(request.getHeaders()).toString();
            Logger2.debug(TAG, request.getRequestUrl() + " " + body);
            if (!"GET".equals(request.getApiName())) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            HttpResponse response = new HttpResponse(status);
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            String text = in == null ? "" : NetworkUtils.readString(in, true);
            try {
                response.setBody(new JSONObject(text));
            } catch (Exception e) {
                Logger2.debug(TAG, "not JSON: " + text);
            }
            return response;
        } catch (SocketTimeoutException e) {
            throw new GatewayException(10008, "timed out", e);
        } catch (UnknownHostException | ConnectException e) {
            throw new GatewayException(10007, "no connection", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
