/*
 * Sends a JSON body with POST or PUT through one HttpURLConnection per call and returns the status
 * code with the whole response body read as UTF-8 text. Network and I/O errors propagate as
 * IOException, and the connection is disconnected in every case.
 */
package com.ibm.mce.sdk.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON requests to the SDK's server over HttpURLConnection.
 */
public class HttpHelper {

    public static class Response {
        private final int httpResponseCode;
        private final String responseMessage;

        Response(int httpResponseCode, String responseMessage) {
            this.httpResponseCode = httpResponseCode;
            this.responseMessage = responseMessage;
        }

        public int getHttpResponseCode() {
            return httpResponseCode;
        }

        /**
         * The body that the server answered with ("" when it sent none).
         */
        public String getResponseMessage() {
            return responseMessage;
        }
    }

    public static Response postJson(String url, String json) throws IOException {
        return sendJson("POST", url, json);
    }

    public static Response putJson(String url, String json) throws IOException {
        return sendJson("PUT", url, json);
    }

    private static Response sendJson(String method, String url, String json) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            // Connecting and reading each wait at most 30000 ms (30 seconds) before the call
            // throws.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Codes below 400 carry their body in the input stream, and error codes carry theirs
            // in the error stream, which may be null; then the body stays empty and the message is
            // "".
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[4096];
                    // Copies the stream in 4096-byte chunks until read returns -1, so a body of
                    // any length is kept whole.
                    for (int n; (n = stream.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                }
            }
            return new Response(code, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
