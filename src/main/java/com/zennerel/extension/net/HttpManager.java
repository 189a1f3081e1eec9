/*
 * Sends form-encoded POST calls on a pool of daemon threads and turns each JSON answer into one
 * callback posted to the main looper. request copies the params and adds the "method" field on the
 * calling thread. A worker then rewrites the URL through redirect, writes the body built by
 * encodeForm, reads the reply with readAll and maps it to an HttpCode. The static apiHost is
 * shared by all instances and read when the worker calls redirect, so setApiHost also affects
 * requests that are queued but not yet started. Every path through execute ends in exactly one
 * deliverSuccess or deliverFailed.
 */
package com.zennerel.extension.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zennerel.extension.common.utils.Logger;
import com.zennerel.extension.net.interfaces.IHttpCallback;
import com.zennerel.extension.net.models.HttpCode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * RPC-style HTTP client of the SDK. Each request is a form POST (UTF-8) of the params plus the
 * field "method" to the base URL; the answer is JSON {"code":0,"msg":"...","data":{...}}.
 * Code 0 gives onSuccess(SUCCESS, msg, data), code 401 onFailed(REQUEST_CALLBACK_ERROR, msg), any
 * other code onFailed(SERVER_ERROR, msg); an I/O failure gives NETWORK_ERROR and an unreadable
 * answer DATA_ERROR. The work runs on a background thread and the callback on the main thread.
 */
public class HttpManager {

    /**
     * Limits for opening the connection and for each blocking read; going past either throws
     * inside execute and ends as NETWORK_ERROR.
     */
    private static final int CONNECT_TIMEOUT_MILLIS = 15000;
    private static final int READ_TIMEOUT_MILLIS = 20000;
    /**
     * These are values of the answer's "code" field, not HTTP statuses; the HTTP status only
     * matters when the body is not JSON.
     */
    private static final int CODE_SUCCESS = 0;
    private static final int CODE_UNAUTHORIZED = 401;

    /** Scheme, host and port that replace those of every request URL; null keeps the URLs. */
    private static volatile String apiHost;

    /**
     * A cached pool makes a new thread whenever none is idle, so concurrent requests run in
     * parallel and their callbacks may arrive in any order.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        // Only numbers the thread names; newThread is synchronized so two threads never get the
        // same number.
        private int count;

        @Override
        public synchronized Thread newThread(Runnable runnable) {
            // Daemon threads, so that a pending request never keeps the process alive.
            Thread thread = new Thread(runnable, "HttpManager-" + (++count));
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Sets the host that every request and page URL is sent to instead of its own, for example
     * "http://127.0.0.1:18790". Only its scheme, host and port are used. Null or empty switches
     * the redirect off.
     */
    public static void setApiHost(String host) {
        // An empty string is stored as null, so redirect needs only one check to tell that the
        // redirect is off.
        apiHost = TextUtils.isEmpty(host) ? null : host;
        Logger.log("HttpManager --> api host : " + apiHost);
    }

    /**
     * Returns the http(s) URL with its scheme, host and port replaced by the api host, keeping
     * path, query and fragment; for example "https://sdk.example/treaty/user?a=1" becomes
     * "http://127.0.0.1:18790/treaty/user?a=1". Without an api host, for other schemes or for an
     * unparsable URL the URL is returned unchanged.
     */
    public static String redirect(String url) {
        // Read once into a local so a concurrent setApiHost cannot change the host between the
        // null check and its use.
        String host = apiHost;
        if (host == null || url == null) {
            return url;
        }
        try {
            URI target = new URI(url);
            String scheme = target.getScheme();
            // A relative URL has a null scheme; equalsIgnoreCase(null) is false for both, so such
            // a URL is returned as it is.
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return url;
            }
            // The api host is parsed again on every call; if either it or the target fails to
            // parse, the catch keeps the original URL.
            URI hostUri = new URI(host);
            StringBuilder builder = new StringBuilder();
            builder.append(hostUri.getScheme()).append("://").append(hostUri.getRawAuthority());
            // The raw getters keep percent-escapes as they were, so a query such as a=%20 is
            // neither decoded nor encoded twice.
            if (target.getRawPath() != null) {
                builder.append(target.getRawPath());
            }
            if (target.getRawQuery() != null) {
                builder.append('?').append(target.getRawQuery());
            }
            if (target.getRawFragment() != null) {
                builder.append('#').append(target.getRawFragment());
            }
            return builder.toString();
        } catch (URISyntaxException e) {
            Logger.log("HttpManager --> redirect skipped, bad url : " + url);
            return url;
        }
    }

    /**
     * Sends the request asynchronously. The params map is copied before this returns.
     */
    public void request(final String url, final String method, Map<String, String> params, final IHttpCallback callback) {
        // LinkedHashMap keeps the caller's order in the form body; "method" replaces any "method"
        // entry the caller passed and keeps that entry's position, otherwise it goes last.
        final Map<String, String> fields = new LinkedHashMap<>();
        if (params != null) {
            fields.putAll(params);
        }
        fields.put("method", method);

        // The copy is made before the task is queued, so later changes to params never reach the
        // request.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                execute(redirect(url), method, fields, callback);
            }
        });
    }

    /**
     * Runs on a worker thread and blocks through connect, write and read.
     */
    private void execute(String url, String method, Map<String, String> fields, IHttpCallback callback) {
        Logger.log("HttpManager --> request , method : " + method + " , url : " + url);

        int status;
        String body;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
            connection.setReadTimeout(READ_TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");

            // The byte count passed to fixed-length streaming must equal what is written, which is
            // why the form is encoded to bytes first.
            byte[] form = encodeForm(fields).getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(form.length);
            // Closing the stream ends the request body before the response code is read.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }

            // From status 400 on, getInputStream throws, so the error stream is read instead; it
            // can be null, which gives an empty body.
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            body = in == null ? "" : readAll(in);
        } catch (Exception e) {
            Logger.log("HttpManager --> " + method + " network error : " + e);
            deliverFailed(callback, HttpCode.NETWORK_ERROR, "网络错误，请检查网络后重试");
            return;
        } finally {
            // finally also runs after the return above, so the connection is always disconnected.
            if (connection != null) {
                connection.disconnect();
            }
        }

        JSONObject answer;
        try {
            // An empty body, as from a missing error stream, is not valid JSON and lands in the
            // catch.
            answer = new JSONObject(body);
        } catch (JSONException e) {
            Logger.log("HttpManager --> " + method + " unreadable answer , http status : " + status + " , body : " + body);
            // For example an HTML page with status 502 gives SERVER_ERROR with the status in the
            // message, while status 200 with a non-JSON body gives DATA_ERROR.
            if (status >= 300) {
                deliverFailed(callback, HttpCode.SERVER_ERROR, "服务器错误 (" + status + ")");
            } else {
                deliverFailed(callback, HttpCode.DATA_ERROR, "数据解析错误");
            }
            return;
        }

        // A missing or non-numeric code becomes -1 and therefore SERVER_ERROR; a missing msg
        // becomes an empty string.
        int code = answer.optInt("code", -1);
        String msg = answer.optString("msg", "");
        Logger.log("HttpManager --> " + method + " answer , code : " + code + " , msg : " + msg);
        if (code == CODE_SUCCESS) {
            Object data = answer.opt("data");
            // Missing or JSON-null data is sent as "{}"; an object or array arrives as its JSON
            // text, and a string or number as its plain text.
            String dataText = data == null || data == JSONObject.NULL ? "{}" : data.toString();
            deliverSuccess(callback, msg, dataText);
        } else if (code == CODE_UNAUTHORIZED) {
            deliverFailed(callback, HttpCode.REQUEST_CALLBACK_ERROR, msg);
        } else {
            deliverFailed(callback, HttpCode.SERVER_ERROR, msg);
        }
    }

    /**
     * Posting to the main looper makes the callback run after the worker's execute has returned,
     * even for a request made from the main thread.
     */
    private void deliverSuccess(final IHttpCallback callback, final String msg, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(HttpCode.SUCCESS, msg, data);
            }
        });
    }

    private void deliverFailed(final IHttpCallback callback, final HttpCode code, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(code, msg);
            }
        });
    }

    /**
     * Keys and values are URL-encoded as UTF-8 with a space as '+', and a null value is sent
     * empty; for example {a=null, method="x y"} gives "a=&method=x+y".
     */
    private static String encodeForm(Map<String, String> fields) throws UnsupportedEncodingException {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            String value = entry.getValue() == null ? "" : entry.getValue();
            builder.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        }
        return builder.toString();
    }

    /**
     * Reads to the end in 4 KB chunks and decodes as UTF-8 whatever charset the server declares;
     * try-with-resources closes the stream even when read throws.
     */
    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = input.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

}
