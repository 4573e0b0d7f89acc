/*
 * Builds request bodies for the payment service and sends them with HttpRequestUtil.httpRequest,
 * one static method per service code. Each body starts from DoctorUtil's common parameters. They
 * are either passed as key/value pairs to getHttpJsonParam or added with addProperty after
 * getHttpDefaultJsonParam. Every body carries pay_channel "000000". The class keeps no state, so
 * results go only to the caller's HttpRequestCallBack. PayOrderHelper chains checkOrderPay,
 * getPayMessage, getPayInfo and confirmPay in that order.
 */
package com.valdavel.doctorQH.util;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Pair;

import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * 支付工具
 */
public class PayUtil {


    /**
     * 选择付款方式
     *
     * @param context      上下文
     * @param hos_code     医院代码
     * @param identy_id    患者号
     * @param httpCallBack 网络请求回调
     */
    public static void selectPay(Activity context, String hos_code, String identy_id, HttpRequestCallBack httpCallBack) {

        // Only the hospital and patient are sent, with no order number, so the answer can depend
        // only on those two values.
        JsonObject object = DoctorUtil.getHttpJsonParam(context,
                new Pair<>("hos_code", hos_code),
                new Pair<>("identy_id", identy_id),
                new Pair<>("pay_channel", "000000"));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "S_00013", httpCallBack);
    }

    /**
     * 预支付订单检测
     *
     * @param context      上下文
     * @param hos_code     医院代码
     * @param identy_id    患者号
     * @param order_number 订单号
     */
    public static void checkOrderPay(Activity context, String hos_code, String identy_id, String order_number, HttpRequestCallBack httpCallBack) {
        // PayOrderHelper.checkOrderPay treats a result of 1 in this response as payable.
        // getOrderStatus posts the same service code, but builds its body differently.
        JsonObject object = DoctorUtil.getHttpJsonParam(context,
                new Pair<>("hos_code", hos_code),
                new Pair<>("identy_id", identy_id),
                new Pair<>("order_number", order_number),
                new Pair<>("pay_channel", "000000"));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "S_02011", httpCallBack);
    }


    /**
     * 获取支付提示信息
     *
     * @param context      上下文
     * @param hos_code     医院代码
     * @param identy_id    患者号
     * @param bs_type      业务类型
     * @param httpCallBack 网络请求回调
     */
    public static void getPayMessage(Activity context,String hos_code, String identy_id, String bs_type, HttpRequestCallBack httpCallBack) {

        // bs_type is the business code fixed by PayOrderHelper's builders. It is null for helpers
        // built by buildOldOrderPay, and this call does not check for that.
        JsonObject object = DoctorUtil.getHttpJsonParam(context,
                new Pair<>("hos_code", hos_code),
                new Pair<>("identy_id", identy_id),
                new Pair<>("bs_type", bs_type),
                new Pair<>("pay_channel", "000000"));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "S_06039", httpCallBack);
    }

    /**
     * 确定支付
     * @param context 上下文
     * @param hos_code 医院代码
     * @param identy_id 患者号
     * @param order_number 订单号
     * @param pay_mode  支付方式
     * @param httpCallBack 支付回调
     */
    public static void confirmPay(Activity context, String hos_code, String identy_id, String order_number, String pay_mode, HttpRequestCallBack httpCallBack) {
        // pay_mode is the value PayOrderHelper holds as pay_model. The server's reply decides
        // whether PayOrderHelper reports SUCCESS or ERROR_SUBMIT.
        JsonObject object = DoctorUtil.getHttpJsonParam(context
                , new Pair<>("hos_code", hos_code)
                , new Pair<>("identy_id", identy_id)
                , new Pair<>("pay_channel", "000000")
                , new Pair<>("order_number", order_number)
                , new Pair<>("pay_mode", pay_mode));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "T_02031", httpCallBack);
    }

    /**
     * 创建挂号订单接口
     *
     * @param context       消息对象
     * @param hos_code      医院代码
     * @param identy_id     患者ID
     * @param agent_id      代际ID（代缴人）
     * @param patientName   患者姓名
     * @param patientPhone  患者电话
     * @param pay_mode      支付方式
     * @param treat_date    就诊日期
     * @param treat_time    就诊时间
     * @param treat_bc      班次
     * @param dept_code     科室代码
     * @param doctor_code   医生代码
     * @param order_number  就诊序号
     * @param icCardNo      卡号
     * @param cardTypeCode  卡类型代码
     * @param ss_pay        医保支付金额
     * @param httpCallBack  网络请求回调
     */
    public static void createTreatOrder(Activity context, String hos_code, String identy_id,
                                        String agent_id, String patientName, String patientPhone, String pay_mode,
                                        String treat_date, String treat_time, String treat_bc,
                                        String dept_code, String doctor_code, String order_number, String icCardNo, String cardTypeCode, Double ss_pay,
                                        HttpRequestCallBack httpCallBack) {

        // Required fields are added one by one. Gson's addProperty turns a null String into
        // JsonNull, so agent_id, patientName and the other unchecked fields keep their keys even
        // when null.
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(context);

        data.addProperty("hos_code", hos_code);
        data.addProperty("identy_id", identy_id);
        data.addProperty("pay_channel", "000000");
        data.addProperty("agent_identy_id", agent_id);
        data.addProperty("user_name", patientName);
        data.addProperty("phone", patientPhone);
        data.addProperty("pay_mode", pay_mode);
        data.addProperty("treat_date", treat_date);
        data.addProperty("treat_time", treat_time);
        data.addProperty("treat_bc", treat_bc);
        data.addProperty("dept_code", dept_code);
        data.addProperty("doctor_code", doctor_code);
        // The order_number parameter is sent under the key treat_num, not order_number.
        data.addProperty("treat_num", order_number);
        // Card number, card type and ss_pay are optional. An empty or null string, or an ss_pay of
        // null, 0 or less, leaves the key out. For example, ss_pay 0.0 sends no ss_pay field.
        if (!TextUtils.isEmpty(icCardNo)) {
            data.addProperty("treat_card_no", icCardNo);
        }
        if (!TextUtils.isEmpty(cardTypeCode)) {
            data.addProperty("card_type_code", cardTypeCode);
        }
        if (ss_pay != null && ss_pay > 0) {
            data.addProperty("ss_pay", ss_pay);
        }

        // The order-creation and status calls pass an extra 20000 argument to httpRequest, while
        // the other calls here use the overload without it.
        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", data, "T_01011", 20000, httpCallBack);
    }

    /**
     * 创建收费订单
     *
     * @param context        上下文
     * @param hos_code       医院代码
     * @param identy_id      患者号
     * @param agent_identy_id 代际id
     * @param pay_mode        支付方式
     * @param pay_type          支付类型
     * @param pay_fee         支付总金额
     * @param chargeList      扣费列表
     * @param httpCallBack    网络请求回调
     */
    public static void createPayOrder(Activity context, String hos_code, String identy_id
            , String agent_identy_id, String pay_mode, String pay_type
            , Double pay_fee, JsonArray chargeList, HttpRequestCallBack httpCallBack) {
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(context);

        data.addProperty("hos_code", hos_code);
        data.addProperty("identy_id", identy_id);
        data.addProperty("pay_channel", "000000");
        data.addProperty("agent_identy_id", agent_identy_id);
        data.addProperty("pay_mode", pay_mode);
        data.addProperty("pay_type", pay_type);
        // pay_fee goes through DoctorUtil.formatNumber with 2 as the second argument before it is
        // added, rather than being added as the raw Double.
        data.addProperty("pay_fee", DoctorUtil.formatNumber(pay_fee,2));
        // charge_list is added only when the array has at least one element; a null or empty list
        // leaves the key out.
        if (chargeList != null && chargeList.size() > 0) {
            data.add("charge_list", chargeList);
        }
        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", data,"T_02042", 20000, httpCallBack);
    }


    /**
     * 查询订单类型状态
     *
     * @param context         上下文
     * @param hos_code        医院代码
     * @param identy_id       患者号
     * @param order_number     订单号
     * @param httpCallBack    网络请求回调
     */
    public static void getOrderStatus(Activity context, String hos_code, String identy_id
            , String order_number, HttpRequestCallBack httpCallBack) {
        // Uses the same service code as checkOrderPay, but starts from getHttpDefaultJsonParam and
        // passes the extra 20000 argument.
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(context);
        data.addProperty("hos_code", hos_code);
        data.addProperty("identy_id", identy_id);
        data.addProperty("pay_channel", "000000");
        data.addProperty("order_number", order_number);
        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", data,"S_02011", 20000, httpCallBack);
    }


    /**
     * 获取支付信息
     *
     * @param context      上下文
     * @param hos_code     医院代码
     * @param identy_id    患者号
     * @param order_number 订单号
     * @param httpCallBack 网络请求回调
     */
    public static void getPayInfo(Activity context, String hos_code, String identy_id, String order_number, HttpRequestCallBack httpCallBack) {

        // No pay_model is sent here. PayOrderHelper.getPayInfo picks the WeChat, Alipay or
        // UnionPay shape of the response from its own pay_model.
        JsonObject object = DoctorUtil.getHttpJsonParam(context,
                new Pair<>("hos_code", hos_code),
                new Pair<>("identy_id", identy_id),
                new Pair<>("pay_channel", "000000"),
                new Pair<>("order_number", order_number));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "T_02030", httpCallBack);
    }


    /**
     * 取消订单
     *
     * @param context        上下文
     * @param hos_code       医院代码
     * @param identy_id      患者号
     * @param order_number     订单号
     * @param httpCallBack   回调
     */
    public static void cancelOrder(Activity context, String hos_code, String identy_id, String order_number, HttpRequestCallBack httpCallBack) {
        // The order is identified by hospital, patient and order number. The reply goes to the
        // caller's callback unparsed.
        JsonObject object = DoctorUtil.getHttpJsonParam(context
                , new Pair<>("hos_code", hos_code)
                , new Pair<>("identy_id", identy_id)
                , new Pair<>("pay_channel", "000000")
                , new Pair<>("order_number", order_number));

        HttpRequestUtil.httpRequest(context, "http://pay-api.example:8088/rmc/mobile/web", object, "T_02021", httpCallBack);
    }


    /**
     * 查询可退款原因
     * @param context 上下文
     * @param hos_code 医院代码
     * @param order_number 订单号
     * @param httpCallBack  回调
     */
    public static void findRefundReason(Activity context, String hos_code, String order_number, HttpRequestCallBack httpCallBack){
        // No identy_id is sent; the order is identified by hospital and order number only.
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(context);

        data.addProperty("hos_code", hos_code);
        data.addProperty("pay_channel", "000000");
        data.addProperty("order_number",order_number);


        HttpRequestUtil.httpRequest(context,"http://pay-api.example:8088/rmc/mobile/web",data,"S_02016",httpCallBack);
    }

    /**
     * 订单退款
     */
    public static void refundOrder(Activity context,String hos_code,String identy_id,String order_number,String reason,HttpRequestCallBack httpCallBack){
        JsonObject data = DoctorUtil.getHttpDefaultJsonParam(context);

        data.addProperty("hos_code", hos_code);
        data.addProperty("identy_id", identy_id);
        data.addProperty("pay_channel", "000000");
        data.addProperty("order_number",order_number);
        // reason is added only when it has a non-whitespace character, but the untrimmed value is
        // sent. For example, "  late " goes out with its spaces.
        if (reason!=null&&reason.trim().length()>0){
            data.addProperty("reason",reason);
        }


        // The full request body is logged at error level under the service code before it is sent.
        LogUtil.e("T_02080","object:"+data);
        HttpRequestUtil.httpRequest(context,"http://pay-api.example:8088/rmc/mobile/web",data,"T_02080",httpCallBack);
    }

}
