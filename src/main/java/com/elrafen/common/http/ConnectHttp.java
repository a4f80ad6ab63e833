/*
 * Sends one blocking HTTP request built from a RequestApi and returns the response body as text.
 * The URL comes from the RequestApi, and for POST so does the JSON body. Both request methods
 * share open, which sets the timeouts, and read, which checks the status and decodes the body. Any
 * status other than 200 becomes an IOException, so callers get either the full body or an
 * exception. These calls block, so Android requires them to run off the main thread.
 */
package com.elrafen.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络连接：发送请求并返回服务器应答
 */
public class ConnectHttp {
    /**
     * Applies to both connecting and reading, in milliseconds, so each phase can wait up to about
     * 10 s.
     */
    private static final int TIMEOUT = 10000;

    /**
     * POST 请求，请求体为 getPostParam() 的 JSON
     */
    public static String sendRequest(RequestApi api) throws Exception {
        HttpURLConnection conn = open(api.getUrl());
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        OutputStream out = conn.getOutputStream();
        // Writing to the output stream sends the request, so the body must be fully written and
        // the stream closed before the response is read.
        out.write(api.getPostParam().toString().getBytes("UTF-8"));
        out.close();
        return read(conn);
    }

    /**
     * GET 请求
     */
    public static String sendGetRequest(RequestApi api) throws Exception {
        HttpURLConnection conn = open(api.getUrl());
        conn.setRequestMethod("GET");
        return read(conn);
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn;
    }

    private static String read(HttpURLConnection conn) throws IOException {
        try {
            // A redirect or error status throws here without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            in.close();
            // The body is always decoded as UTF-8, whatever charset the server declares.
            return bos.toString("UTF-8");
        } finally {
            // Runs on success and failure alike and releases the connection.
            conn.disconnect();
        }
    }
}
