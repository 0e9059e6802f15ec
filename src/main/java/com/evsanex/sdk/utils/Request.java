/*
 * Runs blocking HttpURLConnection calls on a shared thread pool and turns each reply into a
 * string. https and payHttps both go through answer, which calls send and turns any IOException,
 * including a non-2xx status, into a small JSON error with the caller's key names, so callers
 * always get a body to parse. https posts that string to a Handler, payHttps hands it to a static
 * method looked up by name, and uploadLogStore discards it. send percent-encodes the URL, writes
 * an optional form body, checks the status and reads the reply through read.
 */
package com.evsanex.sdk.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSONObject;
import com.evsanex.sdk.common.Constants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Network requests of the SDK. Each runs on a worker thread; answers go back through a Handler or
 * a static method called by name.
 */
public class Request {

    /**
     * A cached pool starts a new thread whenever none is idle, so concurrent requests do not queue
     * behind each other; idle threads are reused.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Sends data form-encoded; the body goes to handler as message what.getWhat() with "result"
     * and "extra". A failed request hands on {"Code":-1,"Msg":"..."}.
     */
    public static void https(final String url, final String method, final Map<String, String> data, final Handler handler,
                             final Constants.MsgWhat what, final String extra, final Map<String, String> headers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = answer(url, method, data, headers, "Code", "Msg");
                // obtainMessage and sendMessage are called from this worker thread; the message is
                // handled later on the Looper the handler was built for.
                Message message = handler.obtainMessage(what.getWhat());
                Bundle bundle = new Bundle();
                bundle.putString("result", result);
                bundle.putString("extra", extra);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Sends params form-encoded, then calls the static className.methodName(body, payType,
     * payMoney) on the worker thread. A failed request hands on {"code":-1,"msg":"..."}.
     */
    public static void payHttps(final String url, final String method, final Map params, final String className,
                                final String methodName, final int payType, final String payMoney,
                                final Map<String, String> headers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String result = answer(url, method, params, headers, "code", "msg");
                try {
                    // The target must be a public static method taking (String, int, String);
                    // invoke(null, ...) passes no instance, so an instance method fails here and
                    // is only logged.
                    Class.forName(className).getMethod(methodName, String.class, int.class, String.class)
                            .invoke(null, result, payType, payMoney);
                } catch (InvocationTargetException e) {
                    Logger.e(className + "." + methodName + " failed: " + e.getCause());
                } catch (Exception e) {
                    Logger.e(className + "." + methodName + " not called: " + e);
                }
            }
        });
    }

    /**
     * A GET of a log-store URL; the answer is ignored.
     */
    public static void uploadLogStore(final String url) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // No body and no headers: a plain GET whose reply is read and then dropped.
                    send(url, "get", null, null);
                } catch (IOException e) {
                    Logger.e("uploadLogStore failed " + url + " " + e);
                }
            }
        });
    }

    /**
     * The body of the answer, or for a failed request {codeKey: -1, msgKey: "..."}.
     */
    public static String answer(String url, String method, Map data, Map<String, String> headers,
                                String codeKey, String msgKey) {
        try {
            return send(url, method, data, headers);
        } catch (IOException e) {
            Logger.e("request failed " + url + " " + e);
            JSONObject json = new JSONObject();
            // Key names come from the caller because the two reply styles differ in case:
            // "Code"/"Msg" for https and "code"/"msg" for payHttps. For example, a 404 becomes
            // {"Code":-1,"Msg":"<prefix>HTTP 404"}.
            json.put(codeKey, -1);
            json.put(msgKey, "网络请求失败：" + e.getMessage());
            return json.toJSONString();
        }
    }

    public static String send(String url, String method, Map data, Map<String, String> headers) throws IOException {
        // As Android's HTTP stack does, spaces, controls, non-ASCII and other characters that can't
        // stand in a URL are percent-encoded as UTF-8; delimiters and an existing %xx stay.
        byte[] raw = url.getBytes(StandardCharsets.UTF_8);
        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < raw.length; i++) {
            int b = raw[i] & 0xff;
            // escape is true only for a '%' followed by two hex digits: "%41" is kept, "%zz"
            // becomes "%25zz", and a trailing "%4" becomes "%254".
            boolean escape = b == '%' && i + 2 < raw.length
                    && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0;
            // b is unsigned, so each byte of a multi-byte character is escaped on its own; "é"
            // (UTF-8 C3 A9) becomes "%C3%A9" and a space becomes "%20".
            if (b <= ' ' || b >= 0x7f || "\"<>\\^`{|}".indexOf(b) >= 0 || (b == '%' && !escape)) {
                encoded.append(String.format("%%%02X", b));
            } else {
                encoded.append((char) b);
            }
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(encoded.toString()).openConnection();
        try {
            // Connecting and reading each get 10 s; a timeout surfaces as an IOException, so
            // answer reports it as a failed request.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod(method.toUpperCase(Locale.ROOT));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                StringBuilder body = new StringBuilder();
                for (Object entry : data.entrySet()) {
                    Map.Entry field = (Map.Entry) entry;
                    // Null values are left out rather than sent as "null". Keys and values are
                    // form-encoded, so {"a":"x y"} gives "a=x+y". Field order follows the map's
                    // iteration order.
                    if (field.getValue() == null) {
                        continue;
                    }
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(String.valueOf(field.getKey()), "UTF-8")).append('=')
                            .append(URLEncoder.encode(String.valueOf(field.getValue()), "UTF-8"));
                }
                byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = conn.getResponseCode();
            // Any status outside 200..299 counts as a failure, and the error body is not read.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                return read(in);
            }
        } finally {
            // Runs on success and on every exception path, after the reply has been read.
            conn.disconnect();
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        // The bytes are decoded once, from the whole buffer, so a multi-byte character split
        // across two 4096-byte reads still decodes correctly.
        return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
    }
}
