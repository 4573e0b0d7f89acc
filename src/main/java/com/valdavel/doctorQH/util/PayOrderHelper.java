/*
 * Drives one order payment for an Activity, from the first server request to the server's
 * confirmation. A static builder fixes the business type and order data, then registers the helper
 * in a static cache under a random key. startPay walks a chain of asynchronous requests: an
 * optional order check, an optional notice, then the payment info. It hands the payment to WeChat,
 * Alipay or UnionPay. When the third party reports success, submitOrder confirms the payment with
 * the server. Every path ends in finishPay, which drops the cache entry, clears the fields and
 * gives a result code to the OnPayFinishListener. WeChat and UnionPay results arrive outside this
 * class, so they must come back through getCachedHelper and continuePay or continueUppay.
 */
package com.valdavel.doctorQH.util;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestResult;
import com.valdavel.doctorQH.model.pay.AliPayInfo;
import com.valdavel.doctorQH.model.pay.AliPayResult;
import com.valdavel.doctorQH.model.pay.OpcCheckResult;
import com.valdavel.doctorQH.model.pay.SubmitResult;
import com.valdavel.doctorQH.model.pay.UppayInfo;
import com.valdavel.doctorQH.model.pay.WeixinPayInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;
import java.util.Map;

/**
 * 订单支付辅助类
 */
public class PayOrderHelper {

    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     * 错误-获取支付信息
     */
    public static final int ERROR_GET_INFO = 1;

    /**
     * 错误-支付信息
     */
    public static final int ERROR_WEIXIN_PAY_INFO = 2;

    /**
     * 错误-微信注册
     */
    public static final int ERROR_WEIXIN_REGISTER = 4;

    /**
     * 错误-未安装微信
     */
    public static final int ERROR_WEIXIN_INSTALL = 8;

    /**
     * 错误-版本不支持微信支付
     */
    public static final int ERROR_WEIXIN_SUPPORT = 16;

    /**
     * 错误-微信支付
     */
    public static final int ERROR_WEIXIN_PAY = 32;

    /**
     * 错误-等待支付宝结果恢复
     */
    public static final int ERROR_ALIPAY_RESUME = 64;

    /**
     * 错误-支付宝支付
     */
    public static final int ERROR_ALIPAY_FAILD = 128;


    /**
     * 错误-支付宝支付信息
     */
    public static final int ERROR_ALIPAY_PAY_INFO = 256;

    /**
     * 错误-银联支付
     */
    public static final int ERROR_UPPAY_PAY = 512;

    /**
     * 错误-银联支付信息
     */
    public static final int ERROR_UPPAY_PAY_INFO = 512;

    /**
     * 错误-提交
     */
    public static final int ERROR_SUBMIT = 1024;

    /**
     * 错误-检查支付
     */
    public static final int ERROR_CHECK_ORDER = 2048;

    /**
     * 错误-取消支付
     */
    public static final int ERROR_CANCEL = 0x80000;


    /**
     * 微信支付成功
     */
    public static final int WEIXIN_PAY_SUCCESS = 0x10000;

    /**
     * 支付宝完成
     */
    public static final int ALIPAY_SUCCESS = 0x20000;

    /**
     * 银联支付成功
     */
    public static final int UPPAY_SUCCESS = 0x40000;


    /**
     * 构建就诊卡就诊订单支付
     *
     * @param context       上下文
     * @param hosCode       医院代码
     * @param identyId      患者号
     * @param orderNumber   订单号
     * @param payModel      支付方式
     * @param payFee        支付金额
     * @return 支付辅助
     */
    public static PayOrderHelper buildTreatOrderPay(Activity context, String hosCode, String identyId, String orderNumber, String payModel, double payFee) {
        // bs_type "10" selects the payTreatOrder branch of startPay, and the same value is later
        // sent with the pay-message request.
        return new PayOrderHelper(context, hosCode, identyId, "10", orderNumber, payModel, payFee);
    }

    /**
     * 构建住院卡住院订单支付
     *
     * @param context       上下文
     * @param hosCode       医院代码
     * @param identyId      患者号
     * @param orderNumber   订单号
     * @param payModel      支付方式
     * @param payFee        支付金额
     * @return 支付辅助
     */
    public static PayOrderHelper buildIpiOrderPay(Activity context, String hosCode, String identyId, String orderNumber, String payModel, double payFee) {
        // bs_type "30" selects the payIpiOrder branch of startPay, which skips the server check
        // for a new order.
        return new PayOrderHelper(context, hosCode, identyId, "30", orderNumber, payModel, payFee);
    }


    /**
     * 构建门诊收费订单支付
     *
     * @param context       上下文
     * @param hosCode       医院代码
     * @param identyId      患者号
     * @param orderNumber   订单号
     * @param payModel      支付方式
     * @param payFee        支付金额
     * @return 支付辅助
     */
    public static PayOrderHelper buildOpcOrderPay(Activity context, String hosCode, String identyId, String orderNumber, String payModel, double payFee) {
        // bs_type "55" selects the payOpcOrder branch, which always starts with the server check
        // even though the order is new.
        return new PayOrderHelper(context, hosCode, identyId, "55", orderNumber, payModel, payFee);
    }

    /**
     * 构建旧订单支付
     *
     * @param context       上下文
     * @param hosCode       医院代码
     * @param identyId      患者号
     * @param orderNumber   订单号
     * @param payModel      支付方式
     * @param payFee        支付金额
     * @return 支付辅助
     */
    public static PayOrderHelper buildOldOrderPay(Activity context, String hosCode, String identyId, String orderNumber, String payModel, double payFee) {
        // No business type is given, so bs_type stays null and getPayMessage later sends a null
        // bs_type.
        PayOrderHelper helper = new PayOrderHelper(context, hosCode, identyId,null, orderNumber, payModel, payFee);
        // Clearing isNewOrder makes startPay take its first branch, which verifies the existing
        // order with checkOrderPay before any payment info is fetched.
        helper.isNewOrder = false;
        return helper;
    }

    /**
     * 获取缓存的支付辅助
     *
     * @param secretKey 缓存key
     * @return 支付辅助
     */
    public static PayOrderHelper getCachedHelper(String secretKey) {
        // Returns null when the key was never issued or the helper has already finished, because
        // finishPay removes its entry before notifying the listener.
        return helperCache.get(secretKey);
    }

    /**
     * 清除缓存
     */
    public static void clearCache() {
        // Drops every cached helper, including ones still waiting for a third-party result, so
        // getCachedHelper can no longer find them afterwards.
        helperCache.clear();
    }


    /**
     * 私有化构造方法
     *
     * @param context       上下文
     * @param hos_code      医院代码
     * @param identy_id     患者号
     * @param bs_type       业务类型
     * @param order_number  订单号
     * @param pay_model     支付方式
     * @param pay_fee       支付金额
     */
    private PayOrderHelper(Activity context, String hos_code, String identy_id,String bs_type, String order_number, String pay_model, double pay_fee) {
        // The load dialog is created once here and reused for every request.
        // HttpRequestCallBackSimple shows it before each call and hides it after, while the step
        // methods only change its title.
        this.context = context;
        this.loadDialog = DoctorUtil.getLoadDialog(context, null);
        this.hos_code = hos_code;
        this.identy_id = identy_id;
        this.bs_type = bs_type;
        this.order_number = order_number;
        this.pay_model = pay_model;
        this.pay_fee = pay_fee;
        // The key must exist before the cache put below. It is also sent to WeChat as extData, so
        // the WeChat response can be matched back to this instance.
        this.secretKey = createSecretKey();
        helperCache.put(secretKey, this);
    }


    /**
     * 创建辅助密钥
     *
     * @return 辅助密钥
     */
    private String createSecretKey() {
        // Adding nanoTime and Math.random to the hashed text keeps keys distinct even for two
        // helpers built with identical order data. The Activity's toString also becomes part of
        // the text.
        return DoctorUtil.MD5(context + hos_code + identy_id + bs_type + order_number + pay_model + pay_fee + System.nanoTime() + Math.random());
    }

    /**
     * 释放预下单的引用资源
     */
    private void release() {
        // Called only from finishPay, before the listener runs. order_number, secretKey and
        // loadDialog are kept, but any later step that reads context, hos_code or pay_model would
        // see null.
        hos_code = null;
        identy_id = null;
        bs_type = null;
        context = null;
        pay_model = null;
        pay_fee = 0;
    }


    /**
     * 开始支付订单
     * @param onPayFinishListener 支付结束监听
     */
    public void startPay(OnPayFinishListener onPayFinishListener) {
        // isPaying is never cleared, not even in finishPay. A helper therefore makes at most one
        // payment attempt, and repeated calls return silently without touching the listener.
        if (isPaying)
            return;
        // The listener is stored before any request starts, because every asynchronous path ends
        // in finishPay, which reads it.
        this.onPayFinishListener = onPayFinishListener;
        isPaying = true;
        // Helpers built by buildOldOrderPay always take this branch, whatever their bs_type.
        if (!isNewOrder) {
            //检测旧订单是否可支付
            checkOrderPay();
        } else if (TextUtils.equals(bs_type, "10")) {
            //支付就诊订单
            isNewOrder = false;
            // Passing true means that, unless pay_model is "01" or the fee is 0, the treat order
            // goes to getPayMessage. In those two cases it is submitted at once without a
            // third-party payment.
            payTreatOrder(true);
        } else if (TextUtils.equals(bs_type, "30")) {
            //支付住院订单
            isNewOrder = false;
            // Passing true sends the inpatient order to getPayMessage without a server check.
            payIpiOrder(true);
        } else if (TextUtils.equals(bs_type, "55")) {
            //支付门诊收费订单
            isNewOrder = false;
            // isNewOrder was cleared on the line above, so this passes false. payOpcOrder does not
            // read its argument and always checks the order first.
            payOpcOrder(isNewOrder);
        }
    }


    /**
     * 继续支付
     * @param resultCode 结果码
     * @param data 数据
     */
    public void continuePay(int resultCode, Object data) {
        //支付结果
        switch (resultCode) {
            // These three codes mean only that the third party reported success. submitOrder still
            // has to confirm with the server, which then decides between SUCCESS and ERROR_SUBMIT.
            case PayOrderHelper.WEIXIN_PAY_SUCCESS:
            case PayOrderHelper.ALIPAY_SUCCESS:
            case PayOrderHelper.UPPAY_SUCCESS:
                //第三方支付成功
                submitOrder();
                break;
            default:
                //其他异常情况
                finishPay(resultCode, data);
                break;
        }
    }


    /**
     * 银联支付结果(onActivityResult 中的 pay_result)继续支付
     * @param data 银联返回的数据
     */
    public void continueUppay(Intent data) {
        // UnionPay reports its outcome in the pay_result string extra. Matching ignores case, and
        // anything other than success or cancel counts as ERROR_UPPAY_PAY. A missing extra reads
        // as null, so it also counts as ERROR_UPPAY_PAY.
        String payResult = data.getStringExtra("pay_result");
        if ("success".equalsIgnoreCase(payResult)) {
            continuePay(UPPAY_SUCCESS, payResult);
        } else if ("cancel".equalsIgnoreCase(payResult)) {
            continuePay(ERROR_CANCEL, "用户取消了支付");
        } else {
            continuePay(ERROR_UPPAY_PAY, "银联支付失败");
        }
    }


    /**
     * 支付就诊订单
     */
    private void payTreatOrder(boolean isNewOrder) {
        // 支付方式为01时直接提交订单
        if (TextUtils.equals(pay_model, "01")) {
            submitOrder();
        } else if (pay_fee == 0) { // 订单支付金额为0，不需要获取支付信息
            submitOrder();
        } else if (isNewOrder) { // 新订单
            //获取支付信息
            getPayMessage();
        } else { // 旧订单
            //检查是否可以支付
            checkOrderPay();
        }
    }

    /**
     * 支付住院订单
     */
    private void payIpiOrder(boolean isNewOrder) {
        // Inpatient orders have no zero-fee or direct-submit shortcut, so a new one always goes
        // through the payment notice and then the payment info.
        if (isNewOrder) { // 新订单
            //获取支付信息
            getPayMessage();
        } else { // 旧订单
            //检查是否可以支付
            checkOrderPay();
        }
    }

    /**
     * 支付门诊收费订单
     */
    private void payOpcOrder(boolean isNewOrder) {
        //检查是否可以支付
        checkOrderPay();
    }

    /**
     * 检查订单是否可进行支付
     */
    public void checkOrderPay() {
        //提示正在检查订单
        loadDialog.setTitleText("正在检测订单是否可支付...");
        // Public, so a caller can restart the chain here. A result of 1 continues to
        // getPayMessage. Anything else, or a network error, ends the attempt with
        // ERROR_CHECK_ORDER.
        PayUtil.checkOrderPay(context, hos_code, identy_id, order_number, new HttpRequestCallBackSimple() {
            @Override
            public void error(Object result) {
                finishPay(ERROR_CHECK_ORDER, result);
            }

            @Override
            public void onReturnString(String json) {
                // A null parse result, as Gson returns for an empty body, is treated like a
                // refusal.
                OpcCheckResult httpResult = gson.fromJson(json, OpcCheckResult.class);
                //可支付
                if (httpResult != null && httpResult.result == 1) {
                    getPayMessage();
                }
                //不可支付
                else {
                    // Calling this callback's own error method sends the refusal through the same
                    // ERROR_CHECK_ORDER finish as a network failure. The server message is used,
                    // or "失败" when it is empty.
                    error(httpResult == null || TextUtils.isEmpty(httpResult.message) ? "失败" : httpResult.message);
                }
            }
        });

    }

    /**
     * 获取支付提示信息
     */
    private void getPayMessage() {
        //修改加载框标题
        loadDialog.setTitleText("获取支付信息中...");
        // The notice is optional. A failed request, or any result other than 1, goes straight to
        // getPayInfo. Only a result of 1 pauses the chain on a dialog.
        PayUtil.getPayMessage(context, hos_code, identy_id, bs_type, new HttpRequestCallBackSimple() {

            @Override
            public void error(Object result) {
                // A failed notice request does not stop the payment; it falls through to
                // getPayInfo.
                getPayInfo();
            }

            @Override
            public void onReturnString(String json) {
                HttpRequestResult httpResult = gson.fromJson(json, new TypeToken<HttpRequestResult>(){}.getType());
                if (httpResult != null && httpResult.result == 1) {
                    // The chain resumes only from the confirm button's listener, which dismisses
                    // the dialog and then fetches the payment info.
                    SweetAlertDialog hintDialog = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE)
                            .setTitleText("温馨提示")
                            .setContentText(httpResult.message)
                            .setConfirmText("确定")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                    getPayInfo();
                                }
                            });
                    // After show, the content text is replaced with Html.fromHtml of the same
                    // message, so markup sent by the server is rendered rather than shown as plain
                    // text.
                    hintDialog.show();
                    ((TextView) hintDialog.findViewById(R.id.content_text)).setText(Html.fromHtml(httpResult.message));
                } else {
                    getPayInfo();
                }
            }
        });
    }

    /**
     * 获取支付信息
     */
    private void getPayInfo() {
        loadDialog.setTitleText("获取支付信息中...");
        // How the same response is parsed depends on pay_model. "21" is parsed as WeChat info,
        // "ST" as Alipay info and "08" as UnionPay info.
        PayUtil.getPayInfo(context, hos_code, identy_id, order_number, new HttpRequestCallBackSimple() {
            @Override
            public void error(Object result) {
                finishPay(ERROR_GET_INFO, result);
            }

            @Override
            public void onReturnString(String json) {
                if (TextUtils.equals(pay_model, "21")) {
                    //获取微信支付信息
                    HttpRequestResult<WeixinPayInfo> httpResult = gson.fromJson(json, new TypeToken<HttpRequestResult<WeixinPayInfo>>() {
                    }.getType());
                    // checkValidity runs before result is read. A response it rejects ends with
                    // ERROR_WEIXIN_PAY_INFO and a fixed message instead of the server's.
                    if (httpResult == null || !httpResult.checkValidity()) {
                        finishPay(ERROR_WEIXIN_PAY_INFO, "微信支付异常！");
                        return;
                    }

                    if (httpResult.result == 1) {
                        //微信注册
                        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, httpResult.data.pay_infos.appId, false);
                        boolean register = wxapi.registerApp(httpResult.data.pay_infos.appId);
                        boolean installed = wxapi.isWXAppInstalled();
                        // 微信支付所需的最低 SDK 版本
                        boolean support = wxapi.getWXAppSupportAPI() >= 570425345;
                        // All three checks are evaluated first, and the else-if order picks the
                        // reported error: registration, then installation, then API level. For
                        // example, a phone without WeChat but with a successful registration gets
                        // ERROR_WEIXIN_INSTALL.
                        if (register && installed && support) {
                            //执行发送支付信息
                            PayReq req = new PayReq();
                            // The app ID is also written to ApplicationConst.APP_ID, a static
                            // value shared beyond this helper.
                            ApplicationConst.APP_ID = httpResult.data.pay_infos.appId;
                            req.appId = httpResult.data.pay_infos.appId;
                            req.partnerId = httpResult.data.pay_infos.partnerId;
                            req.prepayId = httpResult.data.pay_infos.prepayId;
                            req.nonceStr = httpResult.data.pay_infos.nonceStr;
                            req.timeStamp = httpResult.data.pay_infos.timeStamp;
                            req.packageValue = httpResult.data.pay_infos.packageValue;
                            req.sign = httpResult.data.pay_infos.sign;
                            // extData carries secretKey so the WeChat response can be matched to
                            // this helper through getCachedHelper. After sendReq nothing here
                            // calls finishPay, so the attempt waits for continuePay.
                            req.extData = secretKey;
                            wxapi.sendReq(req);
                        } else if (!register) {
                            finishPay(ERROR_WEIXIN_REGISTER, "注册到微信失败");
                        } else if (!installed) {
                            finishPay(ERROR_WEIXIN_INSTALL, "未安装微信");
                        } else {
                            finishPay(ERROR_WEIXIN_SUPPORT, "当期版本微信不支持支付功能，请升级");
                        }
                    } else {
                        finishPay(ERROR_WEIXIN_PAY_INFO, httpResult.message);
                    }
                } else if (TextUtils.equals(pay_model, "ST")) {
                    //获取支付宝支付信息
                    HttpRequestResult<AliPayInfo> httpResult = gson.fromJson(json, new TypeToken<HttpRequestResult<AliPayInfo>>() {
                    }.getType());
                    // Alipay needs a non-empty pay_info string. It is handed to a background task
                    // because PayTask.pay blocks until the Alipay flow ends.
                    if (httpResult != null && httpResult.result == 1 && !TextUtils.isEmpty(httpResult.data.pay_info)) {
                        AliPayAsyncTask task = new AliPayAsyncTask();
                        task.execute(httpResult.data.pay_info);
                    } else {
                        finishPay(ERROR_ALIPAY_PAY_INFO, httpResult == null || TextUtils.isEmpty(httpResult.message) ? "失败" : httpResult.message);
                    }
                } else if (TextUtils.equals(pay_model, "08")) {
                    //获取银联支付信息
                    HttpRequestResult<UppayInfo> httpResult = gson.fromJson(json, new TypeToken<HttpRequestResult<UppayInfo>>() {
                    }.getType());
                    if (httpResult != null && httpResult.result == 1 && !TextUtils.isEmpty(httpResult.data.pay_infos.tn)) {
                        // Only tn is taken from the response. The UnionPay result comes back to
                        // the Activity, and continueUppay turns it into a continuePay code.
                        UPPayAssistEx.startPay(context, null, null, httpResult.data.pay_infos.tn, "00");
                    } else {
                        finishPay(ERROR_UPPAY_PAY_INFO, httpResult == null || TextUtils.isEmpty(httpResult.message) ? "失败" : httpResult.message);
                    }
                }
            }
        });

    }


    /**
     * 数据提交
     */
    private void submitOrder() {
        loadDialog.setTitleText("正在订单提交...");
        // A result of 1 from the server becomes SUCCESS with the server's message. Any other
        // result, a null parse or a network error becomes ERROR_SUBMIT.
        PayUtil.confirmPay(context, hos_code, identy_id, order_number, pay_model, new HttpRequestCallBackSimple() {
            @Override
            public void error(Object result) {
                finishPay(ERROR_SUBMIT, result);
            }

            @Override
            public void onReturnString(String json) {
                HttpRequestResult<SubmitResult> httpResult = gson.fromJson(json, new TypeToken<HttpRequestResult<SubmitResult>>() {
                }.getType());
                if (httpResult != null && httpResult.result == 1) {
                    finishPay(SUCCESS, httpResult.message);
                } else {
                    error(httpResult == null || TextUtils.isEmpty(httpResult.message) ? "失败" : httpResult.message);
                }
            }
        });
    }


    /**
     * 支付完成
     * @param resultCode 结果码
     * @param result 结果
     */
    private void finishPay(int resultCode, Object result) {
        // Cache removal and release happen before the listener runs. Inside onPayFinish this
        // helper is no longer found by getCachedHelper and its order fields are already null.
        helperCache.remove(secretKey);
        release();
        if (onPayFinishListener != null)
            onPayFinishListener.onPayFinish(resultCode, result);
    }

    /**
     * 支付宝完成
     * @param payResult 支付结果
     */
    private void onAliPayCompleted(String payResult) {
        // AliPayResult parses the raw string returned by PayTask.pay, and only its resultStatus
        // decides the outcome here.
        AliPayResult payResultObj = new AliPayResult(payResult);
        // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
        String resultInfo = payResultObj.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultInfo, "9000")) {
            // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
            Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
            //支付成功
            submitOrder();
        } else {
            // 判断resultStatus 为非"9000"则代表可能支付失败
            // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultInfo, "8000")) {
                Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT).show();
                // A status of 8000 ends the attempt as ERROR_ALIPAY_RESUME without calling
                // submitOrder, so this helper never confirms that order with the server.
                finishPay(ERROR_ALIPAY_RESUME, "支付结果确认中");
            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
                finishPay(ERROR_ALIPAY_FAILD, "支付失败");
            }
        }
    }


    /**
     * 开启支付宝支付
     */
    private class AliPayAsyncTask extends AsyncTask<String ,Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            // Only the first parameter is read. getPayInfo always executes the task with a single
            // pay_info string.
            String payInfo = params[0];
            // 构造PayTask 对象
            PayTask alipay = new PayTask(context);
            // 调用支付接口，获取支付结果
            final String result = alipay.pay(payInfo, true);
            // The result goes back through runOnUiThread because onAliPayCompleted shows Toasts
            // and starts a request that updates the dialog. doInBackground returns null, and
            // onPostExecute is not used.
            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onAliPayCompleted(result);
                }
            });
            return null;
        }
    }

    /**
     * 简化的httpCallBack
     */
    private class HttpRequestCallBackSimple implements HttpRequestCallBack {

        @Override
        public void beforeRequest() {
            // Every request made by this class shows the shared load dialog; the calling step has
            // already set its title.
            loadDialog.show();
        }

        /**
         * Empty default; each step's anonymous subclass overrides it to parse its own response
         * type.
         */
        @Override
        public void onReturnString(String result) {

        }

        /**
         * Empty default; each step overrides it to choose what a failure does, usually a finishPay
         * with that step's error code.
         */
        @Override
        public void error(Object result) {

        }

        @Override
        public boolean afterRequest() {
            // The dialog is dismissed after every request, even when the next step reopens it at
            // once with a new title.
            loadDialog.dismiss();
            return false;
        }
    }

    /**
     * 支付结束监听器
     */
    public interface OnPayFinishListener {
        /**
         * 支付结束
         * @param resultCode 结果码
         * @param result 结果或错误消息
         */
        void onPayFinish(int resultCode, Object result);
    }


    //支付辅助缓存
    private static Map<String, PayOrderHelper> helperCache = new HashMap<>();

    //JSON解析
    private Gson gson = new Gson();

    //上下文
    private Activity context;

    //医院代码
    private String hos_code;

    //患者号
    private String identy_id;

    //订单号
    private String order_number;

    //业务类型
    private String bs_type;

    //密钥
    private String secretKey;

    //支付方式
    private String pay_model;

    //支付金额
    private double pay_fee;

    //是否为新订单
    private boolean isNewOrder = true;

    //是否正在支付
    private boolean isPaying = false;

    //加载进度对话框
    private SweetAlertDialog loadDialog;

    //支付结束回掉函数
    private OnPayFinishListener onPayFinishListener;

}
