package cn.wellevex.classes;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Requests to the app's server. Both calls block, so they run on the caller's worker thread; the
 * body is read as UTF-8 and handed to the callback. A failed request throws to the caller.
 */
public class Http {
    public void getHttp(String url, HttpCallback callback) throws Exception {
        callback.result(read(open(url)));
    }

    /**
     * Posts a JSON text as the request body.
     */
    public void postHttp(String url, String json, HttpCallback callback) throws Exception {
        HttpURLConnection connection = open(url);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes("UTF-8"));
        }
        callback.result(read(connection));
    }

    private HttpURLConnection open(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        return connection;
    }

    private String read(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                body.write(buffer, 0, len);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
