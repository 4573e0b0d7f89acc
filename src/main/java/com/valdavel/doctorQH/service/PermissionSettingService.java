/*
 * Sends the user's exam and treatment "open" settings to a remote web endpoint as a form POST
 * whose reqData field holds a JSON object, and parses the reply into a Result. Each request intent
 * is handled on the IntentService worker thread, but Ion runs the HTTP call asynchronously and
 * delivers the reply to a callback after onHandleIntent has returned. The identity id comes from
 * the private "com.valdavel.doctorQH" preferences opened in onCreate, which runs before any
 * onHandleIntent call, so prefs is set by the time it is read.
 */
package com.valdavel.doctorQH.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.Result;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;

public class PermissionSettingService extends IntentService{

    private SharedPreferences prefs;

    public PermissionSettingService() {
        // IntentService uses this name for its worker thread.
        super("PermissionSettingService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("com.valdavel.doctorQH", Context.MODE_PRIVATE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        //构建Json对象
        JsonObject param = DoctorUtil.getHttpDefaultJsonParam(this);
        // If no "identyId" is stored, Gson's addProperty stores the null as JsonNull, so the JSON
        // carries "identy_id":null rather than omitting the key.
        param.addProperty("identy_id", prefs.getString("identyId", null));
        // A missing extra likewise becomes a JSON null; the caller is expected to supply both
        // EXAM_OPEN and TREAT_OPEN.
        param.addProperty("exam_open", intent.getStringExtra("EXAM_OPEN"));
        param.addProperty("treat_open", intent.getStringExtra("TREAT_OPEN"));
        //创建请求
        Builders.Any.U request = Ion.with(this)
                .load("http://service.example:8088/rmc/mobile/web")
                .setHeader("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept", "application/json")
                .setTimeout(20000)
                .setBodyParameter("bs_code", "T_00043")
                .setBodyParameter("reqData", param.toString());
        // The callback fires once, after the response arrives or after the 20000 ms timeout or
        // other failure, in which case e is set.
        request.asInputStream().setCallback(new FutureCallback<InputStream>() {
            @Override
            public void onCompleted(Exception e, InputStream result) {
                Gson gson = new Gson();
                Result rInfo;
                try {
                    // Gson returns null for an empty body, which is why rInfo is checked before
                    // the switch.
                    rInfo = gson.fromJson(DoctorUtil.streamToString(result),
                            new TypeToken<Result>() {
                            }.getType());
                    if (rInfo != null) {
                        switch (rInfo.result) {
                            case 1:

                                break;
                        }
                    }
                } catch (JsonSyntaxException | IOException e1) {

                }

            }

        });
    }
}
