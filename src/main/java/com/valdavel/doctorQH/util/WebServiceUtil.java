/*
 * Runs SOAP calls on a shared pool of three background threads and hands each outcome back through
 * an Android Handler to a WebServiceCallBack. A call builds a SoapObject from the ordered Param
 * list, wraps it in a SOAP 1.1 envelope, and submits a task that performs the HTTP exchange. The
 * task posts SUCCESS with the response body or FAILED with the caught exception, and the Handler
 * turns that message into callBack or error.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.valdavel.doctorQH.lib.ContextReference;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil {

    /** 成功回调 */
    public static final int SUCCESS = 0;
    /** 失败回调 */
    public static final int FAILED = 1;

    /**
     * Shared by all calls, so at most three requests run at once and further submissions wait in
     * the pool's queue.
     */
    private static final ExecutorService executorService = Executors.newFixedThreadPool(3);

    /**
     * 调用网页服务，默认超时40000毫秒
     *
     * @param context        context
     * @param url            WSDL的URL
     * @param methodName     方法名，要调用的方法名
     * @param nameSpace      命名空间，一般都是http://tempuri.org/ ，可以通过wsdl ，打开看看可以看到命名空间
     * @param paramList      参数，可以参考{@link Param}类，参数将会根据所在list的顺序发送参数
     * @param isDotNet       是否是DotNet的WebService
     * @param webServiceCallBack 返回回调，包括成功回调和失败回调
     */
    public static void callWebService(Context context, final String url, final String methodName, final String nameSpace,
                                      List<Param> paramList, boolean isDotNet, WebServiceCallBack webServiceCallBack) {
        // Delegates with a 40000 ms timeout, so this overload always builds the transport with an
        // explicit timeout.
        callWebService(context, url, methodName, nameSpace, paramList, isDotNet,40000, webServiceCallBack);
    }

    /**
     * 调用网页服务
     *
     * @param context        context
     * @param url            WSDL的URL
     * @param methodName     方法名，要调用的方法名
     * @param nameSpace      命名空间，一般都是http://tempuri.org/ ，可以通过wsdl ，打开看看可以看到命名空间
     * @param paramList      参数，可以参考{@link Param}类，参数将会根据所在list的顺序发送参数
     * @param isDotNet       是否是DotNet的WebService
     * @param timeOut        自定义超时时间，单位毫秒，不大于0时使用默认超时
     * @param webServiceCallBack 返回回调，包括成功回调和失败回调
     */
    public static void callWebService(final Context context, final String url, final String methodName, final String nameSpace, List<Param> paramList,
                                      boolean isDotNet, int timeOut, WebServiceCallBack webServiceCallBack) {
// 包装context，异步执行前后检查其状态
        final ContextReference contextReference = ContextReference.fromContext(context);
        final HttpTransportSE httpTransportSE;
        // A timeOut of 0 or less is not passed on; the transport's own default constructor is used
        // instead.
        if (timeOut > 0) {
            httpTransportSE = new HttpTransportSE(url, timeOut);
        } else {
            httpTransportSE = new HttpTransportSE(url);
        }
// 初始化soap对象
        SoapObject request = new SoapObject(nameSpace, methodName);
        // A null paramList sends the method call with no properties at all.
        if (paramList != null) {
// 列表中的每一个对象都是参数，根据顺序进行参数装载，后发往webservice
            for (int i = 0; i < paramList.size(); i++) {
                Param param = paramList.get(i);
                request.addProperty(param.key, param.value);
            }
        }
// 定义SoapSerializationEnvelope，指定soap的版本号
        final SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);
// 把request对象设置到soap中，设置envelope相关信息
        soapEnvelope.setOutputSoapObject(request);
        soapEnvelope.dotNet = isDotNet;
        httpTransportSE.debug = true;
// 定义handler，显示结果
        final Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (contextReference.isAlive() != null) {// 根据context状态决定是否继续执行
                    return;
                }
                switch (msg.what) {
                    case SUCCESS:
                        // A null callback means the outcome is dropped; for SUCCESS, msg.obj may
                        // itself be null when the envelope held no response.
                        if (webServiceCallBack != null)
                            webServiceCallBack.callBack((SoapObject) msg.obj);// 成功回调
                        break;
                    case FAILED:
                        if (webServiceCallBack != null)
                            webServiceCallBack.error((Throwable) msg.obj);// 失败回调
                        break;
                }
            }
        };
// 异步执行
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                if (contextReference.isAlive() != null) {// 根据context状态决定是否继续执行
                    return;
                }
                SoapObject soapObject = null;
                try {
                    httpTransportSE.call(nameSpace + methodName, soapEnvelope);
                    // When getResponse() returns null the task still posts SUCCESS, with a null
                    // SoapObject; otherwise the whole bodyIn object is delivered.
                    if (soapEnvelope.getResponse() != null) {
                        soapObject = (SoapObject) soapEnvelope.bodyIn;
                    }
// 返回成功消息
                    mHandler.sendMessage(mHandler.obtainMessage(SUCCESS, soapObject));
                } catch (HttpResponseException e) {
                    // Each of the three checked failures is posted as FAILED with the exception
                    // itself as msg.obj, which the handler casts to Throwable.
                    mHandler.sendMessage(mHandler.obtainMessage(FAILED, e));
                } catch (IOException e) {
                    mHandler.sendMessage(mHandler.obtainMessage(FAILED, e));
                } catch (XmlPullParserException e) {
                    mHandler.sendMessage(mHandler.obtainMessage(FAILED, e));
                }
            }
        });


    }

    /**
     * 返回回调
     */

    public interface WebServiceCallBack {
        /**
         * 成功回调
         *
         * @param result SoapObject对象
         */
        void callBack(SoapObject result);

        /**
         * 失败回调
         *
         * @param throwable throwable
         */
        void error(Throwable throwable);
    }

    /**
     * 参数封装
     */
    public static class Param {
        /**
         * Package-private and read directly by callWebService while building the request; key is
         * non-empty after construction, while value may be null.
         */
        String key;
        String value;

        /**
         * 构造函数
         *
         * @param key   参数名
         * @param value 参数值
         */
        public Param(String key, String value) {
            // A null or empty key is rejected here, so every property sent to the service has a
            // name.
            if (TextUtils.isEmpty(key)) {
                throw new RuntimeException("key 不能为空");
            }
            this.key = key;
            this.value = value;
        }

        @Override
        public String toString() {
            // Debug form, e.g. Param("id", "7") prints id-->7.
            return key + "-->" + value;
        }
    }
}
