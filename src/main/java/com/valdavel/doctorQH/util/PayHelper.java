/*
 * Sends four payment requests as form POSTs through Ion to one backend endpoint; they differ only
 * in the bs_code field, and each carries the caller's JSON serialized into reqData. Every call
 * shows the shared loadDialog first and dismisses it as the first step of its completion callback.
 * Failures reach the caller as a Message on errorHandler, except in getPayMessage, which reports
 * them as onPayNext(null). selectPay lets the user pick a PayBean, getPayMessage shows an HTML
 * notice, getPayInfo hands back the raw response text, and confirmPay shows a success dialog and
 * hands back PayState.Succeed.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.valdavel.doctorQH.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class PayHelper {
    private Context context;
    private SweetAlertDialog loadDialog;
    /**
     * Receives a Message whose what is the server's result code, or 1 for network, parse and read
     * failures, and whose obj is the text to show; the handler's owner decides how to display it.
     */
    private Handler errorHandler;

    public enum PayState {
        Succeed,
        Failure
    }

    public interface CallBack {
        /**
         * The object type depends on the method: a PayBean from selectPay, null from
         * getPayMessage, a String from getPayInfo and a PayState from confirmPay.
         */
        void onPayNext(Object obj);
    }

    /**
     * The caller supplies the loading dialog and the error handler; all four requests share them,
     * and this class only calls show, dismiss and sendMessage on them.
     */
    public PayHelper(Context context, SweetAlertDialog loadDialog, Handler handler) {
        this.context = context;
        this.loadDialog = loadDialog;
        this.errorHandler = handler;
    }

    public void selectPay(JsonObject jsonObject, final CallBack callback) {
        // Shown before the request is queued; every completion path, success or failure, dismisses
        // it at the top of the callback.
        loadDialog.show();
        Ion.with(context)
                .load("http://health-service.example:8088/rmc/mobile/web")
                .setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept","application/json")
                .setTimeout(20 * 1000)
                .setBodyParameter("bs_code", "S_00013")
                .setBodyParameter("reqData", jsonObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream in) {
                        loadDialog.dismiss();
                        // A transport error sends a network message, but the stream is checked
                        // separately below, so parsing runs only if a stream also arrived.
                        if (e != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "网络异常,请检查网络设置!";
                            errorHandler.sendMessage(msg);
                        }
                        if (in != null) {
                            try {
                                Gson gson = new Gson();
                                String str = DoctorUtil.streamToString(in);
                                // Gson fills result, message and data_list by matching the JSON
                                // key names to the field names of PayListResult.
                                PayListResult bean = gson.fromJson(str, PayListResult.class);
                                final ArrayList<PayBean> data_list = bean.data_list;
                                // Only result 1 opens the chooser; any other code becomes
                                // msg.what, with the server message or "失败" when it is null or
                                // empty; for example, result 0 with message "" gives what 0 and
                                // obj "失败".
                                if (bean.result == 1) {
                                    final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                    builder.setIcon(R.drawable.ic_launcher);
                                    builder.setTitle("选择支付方式");
                                    // Back presses and outside taps do not close the chooser, so
                                    // it ends only through the cancel button or by picking a row.
                                    builder.setCancelable(false);
                                    builder.setNegativeButton("取消支付", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                                    // The single-choice row layout shows each PayBean through its
                                    // toString, which is pay_name.
                                    final ArrayAdapter<PayBean> arrayAdapter = new ArrayAdapter<>(context, android.R.layout.select_dialog_singlechoice);
                                    arrayAdapter.addAll(data_list);
                                    builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            if (callback != null) {
                                                // which is the tapped row's position, so the
                                                // callback receives that PayBean from the adapter.
                                                callback.onPayNext(arrayAdapter.getItem(which));
                                            }
                                        }
                                    });
                                    builder.show();
                                } else {
                                    Message msg = new Message();
                                    msg.what = bean.result;
                                    msg.obj = TextUtils.isEmpty(bean.message) ? "失败" : bean.message;
                                    errorHandler.sendMessage(msg);
                                }
                            } catch (JsonSyntaxException e1) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "后台数据解析异常";
                                errorHandler.sendMessage(msg);
                            } catch (IOException e1) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "后台数据IO异常";
                                errorHandler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /**
     * This method never uses errorHandler: every failure path calls onPayNext(null), so the caller
     * continues the same way whether or not a notice was shown.
     */
    public void getPayMessage(JsonObject jsonObject, final CallBack callback) {
        loadDialog.show();
        Ion.with(context)
                .load("http://health-service.example:8088/rmc/mobile/web")
                .setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept","application/json")
                .setTimeout(20 * 1000)
                .setBodyParameter("bs_code", "S_06039")
                .setBodyParameter("reqData", jsonObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream in) {
                        loadDialog.dismiss();
                        if (e != null) {
                            if (callback != null) {
                                callback.onPayNext(null);
                            }
                        }
                        if (in != null) {
                            try {
                                Gson gson = new Gson();
                                String str = DoctorUtil.streamToString(in);
                                PayMessage bean = gson.fromJson(str, PayMessage.class);
                                // On result 1, the callback waits until the user confirms the
                                // notice; any other result calls it at once.
                                if (bean.result == 1) {
                                    SweetAlertDialog dialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                                    dialog.setTitleText("温馨提示")
                                            .setContentText(bean.message)
                                            .setConfirmText("确定")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    if (callback != null) {
                                                        callback.onPayNext(null);
                                                    }
                                                }
                                            })
                                            .show();
                                    ((TextView) dialog.findViewById(R.id.content_text)).setText(Html.fromHtml(bean.message));
                                } else {
                                    if (callback != null) {
                                        callback.onPayNext(null);
                                    }
                                }
                            } catch (Exception e2) {
                                if (callback != null) {
                                    callback.onPayNext(null);
                                }
                            }
                        } else {
                            if (callback != null) {
                                callback.onPayNext(null);
                            }
                        }
                    }
                });
    }

    /**
     * Does no JSON parsing; the response text goes straight to the callback, so the caller parses
     * it.
     */
    public void getPayInfo(JsonObject jsonObject, final CallBack callback) {
        loadDialog.show();
        Ion.with(context)
                .load("http://health-service.example:8088/rmc/mobile/web")
                .setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept","application/json")
                .setTimeout(20 * 1000)
                .setBodyParameter("bs_code", "T_02030")
                .setBodyParameter("reqData", jsonObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream in) {
                        loadDialog.dismiss();
                        if (e != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "网络异常,请检查网络设置!";
                            errorHandler.sendMessage(msg);
                        }
                        try {
                            // The stream is read only when a callback exists, so a null callback
                            // skips reading it.
                            if (in != null && callback != null) {
                                if (callback != null) {
                                    callback.onPayNext(DoctorUtil.streamToString(in));
                                }
                            }
                        } catch (JsonSyntaxException e1) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "后台数据解析异常";
                            errorHandler.sendMessage(msg);
                        } catch (IOException e1) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "后台IO异常";
                            errorHandler.sendMessage(msg);
                        } catch (Exception e1) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "后台IO异常";
                            errorHandler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Parses PayInfoResult; on result 1, PayState.Succeed is delivered only after the user taps
     * confirm on the success dialog, which is titled with the server message.
     */
    public void confirmPay(JsonObject jsonObject, final CallBack callback) {
        loadDialog.show();
        Ion.with(context)
                .load("http://health-service.example:8088/rmc/mobile/web")
                .setHeader("Content-Type","application/x-www-form-urlencoded;charset=utf-8")
                .setHeader("Accept","application/json")
                .setTimeout(20 * 1000)
                .setBodyParameter("bs_code", "T_02031")
                .setBodyParameter("reqData", jsonObject.toString())
                .asInputStream()
                .setCallback(new FutureCallback<InputStream>() {
                    @Override
                    public void onCompleted(Exception e, InputStream in) {
                        loadDialog.dismiss();
                        if (e != null) {
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "网络异常,请检查网络设置!";
                            errorHandler.sendMessage(msg);
                        }
                        if (in != null) {
                            try {
                                Gson gson = new Gson();
                                String str = DoctorUtil.streamToString(in);
                                PayInfoResult bean = gson.fromJson(str, PayInfoResult.class);
                                if (bean.result == 1) {
                                    // 交易成功
                                    new SweetAlertDialog(context, SweetAlertDialog.SUCCESS_TYPE)
                                            .setTitleText(bean.message)
                                            .setConfirmText("确认")
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismiss();
                                                    if (callback != null) {
                                                        callback.onPayNext(PayState.Succeed);
                                                    }
                                                }
                                            }).show();
                                } else {
                                    // Same fallback as selectPay: the server code becomes what,
                                    // and an empty message becomes "失败".
                                    Message msg = new Message();
                                    msg.what = bean.result;
                                    msg.obj = TextUtils.isEmpty(bean.message) ? "失败" : bean.message;
                                    errorHandler.sendMessage(msg);
                                }
                            } catch (JsonSyntaxException e1) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "后台数据解析异常";
                                errorHandler.sendMessage(msg);
                            } catch (IOException e1) {
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = "后台数据IO异常";
                                errorHandler.sendMessage(msg);
                            }
                        }
                    }
                });
    }

    /**
     * These nested classes are Gson targets, so the field names must match the response JSON keys
     * exactly.
     */
    public class PayListResult {
        public int result;
        public String message;
        public ArrayList<PayBean> data_list;
    }

    public class PayInfoResult {
        public int result;
        public String message;
        /**
         * Nested object under the "data" key, holding pay_info.
         */
        public PayInfo data;
    }

    public class PayInfo {
        public String pay_info;
    }

    public class PayBean {
        public String pay_code;
        public String pay_name;

        @Override
        public String toString() {
            // ArrayAdapter displays this value as the row text in the selectPay chooser.
            return pay_name;
        }
    }

    /**
     * Used only by getPayMessage, which reads result and message.
     */
    private class PayMessage {
        public int result;
        public String message;
    }
}
