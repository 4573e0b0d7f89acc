/*
 * Runs JSON POST requests to the health-card gateway on one shared background thread and hands
 * results back on the main thread. Users bracket their use with init and release, and a reference
 * count keeps the single executor alive while any user remains. request calls beforeRequest at
 * once and runs post on the executor. It then posts afterRequest, followed by onReturnString or
 * error, to the main looper.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valdavel.doctorQH.model.HttpRequestCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 居民健康卡 JSON 接口的客户端（请求由 HealthCardUtil.getBaseParam 构造）。
 * 每个使用者 init 一次、release 一次；最后一个 release 后停止后台线程。回调在 UI 线程。
 */
public class HealthCardRequest {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static HealthCardRequest instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    /**
     * Number of init calls not yet matched by release; executor is non-null only while this is
     * above 0.
     */
    private int users;

    private HealthCardRequest() {
    }

    public static synchronized HealthCardRequest getInstance(Context context) {
        if (instance == null) {
            instance = new HealthCardRequest();
        }
        return instance;
    }

    public synchronized void init() {
        if (users++ == 0) {
            // A single thread runs requests one at a time, in submission order.
            executor = Executors.newSingleThreadExecutor();
        }
    }

    public synchronized void release() {
        // Extra releases at zero are ignored; shutdown lets already queued requests finish, and
        // their results are still posted.
        if (users > 0 && --users == 0) {
            executor.shutdown();
            executor = null;
        }
    }

    public synchronized void request(final String json, final HttpRequestCallBack callBack) {
        // Before init or after the last release, the request is dropped with no callback at all,
        // not even beforeRequest.
        if (executor == null) {
            return;
        }
        if (callBack != null) {
            callBack.beforeRequest();
        }
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String reply = null;
                Exception error = null;
                try {
                    reply = post(json);
                } catch (Exception e) {
                    error = e;
                }
                final String finalReply = reply;
                final Exception finalError = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the request still runs, but nothing is reported.
                        if (callBack == null) {
                            return;
                        }
                        callBack.afterRequest();
                        if (finalError != null) {
                            callBack.error(finalError);
                        } else {
                            callBack.onReturnString(finalReply);
                        }
                    }
                });
            }
        });
    }

    private static String post(String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(HealthCardUtil.JSON_URL).openConnection();
        try {
            // 20 s to connect and 40 s to read, given in milliseconds.
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(40000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // Asking for the status code sends the body; any status other than 200 becomes an
            // exception carrying a user-facing message.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("网络异常,请检查网络设置!");
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            // Disconnects on success and on every failure.
            connection.disconnect();
        }
    }
}
