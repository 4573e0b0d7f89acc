/*
 * Builds the messages for the resident health-card platform and the code lists its forms use. SOAP
 * calls go through callWebService with an XML header from getHeader, which fixes the trade code,
 * and an XML body from one of the content builders. Every value passes through append, so it is
 * escaped, and null becomes an empty element. JSON calls start from getBaseParam and are sent by
 * HealthCardRequest. The pick lists pair platform codes with display names, some taken from
 * XmlUtil and resources.
 */
package com.valdavel.doctorQH.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.valdavel.doctorQH.R;
import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.PubCodeItem;

import org.ksoap2.serialization.SoapObject;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * 居民健康卡平台：WebService 接口（arg0 报文头，arg1 报文体，返回 XML 文本）的地址、报文和代码表
 */
public class HealthCardUtil {

    public static final String URL = "http://ehc.example:8080/ehcService/services/HealthCardService";
    public static final String NAMESPACE = "http://service.ehc.example/";
    public static final String METHOD = "invoke";
    /** JSON 接口地址（HealthCardRequest） */
    public static final String JSON_URL = "http://ehc.example:8080/ehcService/gateway";
    /**
     * Sent as channel in every XML header and as app_id in every JSON request.
     */
    public static final String APP_ID = "doctorQH";

    /** 交易代码 */
    public static final String TRADE_REGISTER = "RHC_E0001";
    public static final String TRADE_QRCODE = "RHC_E0002";
    public static final String TRADE_STATUS = "RHC_E0003";
    public static final String TRADE_MODIFY = "RHC_E0004";
    public static final String TRADE_CANCEL = "RHC_E0005";

    /**
     * This order is the order of the ID-type pick list.
     */
    private static final String[] ID_TYPES = {"01", "02", "03", "04", "05", "06", "07", "08", "99"};

    /**
     * 调用健康卡 WebService，在 UI 线程回调：beforeRequest，之后 afterRequest 和 onReturnString（返回的 XML）或 error
     */
    public static void callWebService(Context context, List<WebServiceUtil.Param> params, final HttpRequestCallBack callBack) {
        // beforeRequest runs synchronously, before WebServiceUtil is called.
        if (callBack != null) {
            callBack.beforeRequest();
        }
        WebServiceUtil.callWebService(context, URL, METHOD, NAMESPACE, params, false, new WebServiceUtil.WebServiceCallBack() {
            @Override
            public void callBack(SoapObject result) {
                if (callBack == null) {
                    return;
                }
                callBack.afterRequest();
                // A null or empty SOAP result is reported as an error string; otherwise the first
                // property, converted with String.valueOf, is the XML reply.
                if (result == null || result.getPropertyCount() == 0) {
                    callBack.error("后台数据异常，请重试！");
                } else {
                    callBack.onReturnString(String.valueOf(result.getProperty(0)));
                }
            }

            @Override
            public void error(Throwable throwable) {
                // On both paths afterRequest comes before the outcome callback.
                if (callBack != null) {
                    callBack.afterRequest();
                    callBack.error(throwable);
                }
            }
        });
    }

    /** 报文头：交易代码、渠道、流水号、时间 */
    public static String getHeader(String tradeCode) {
        StringBuilder sb = new StringBuilder("<header>");
        append(sb, "trade_code", tradeCode);
        append(sb, "channel", APP_ID);
        // A fresh random UUID makes request_no unique per message, and request_time is local time
        // to the second, so building a header twice gives different text.
        append(sb, "request_no", UUID.randomUUID().toString());
        append(sb, "request_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date()));
        return sb.append("</header>").toString();
    }

    /**
     * Each of these wrappers pairs one fixed trade code with getHeader.
     */
    public static String getStatusHeader() {
        return getHeader(TRADE_STATUS);
    }

    public static String getRegisterPersonHeader() {
        return getHeader(TRADE_REGISTER);
    }

    public static String getModifyHeader() {
        return getHeader(TRADE_MODIFY);
    }

    public static String getQRCodeHeader() {
        return getHeader(TRADE_QRCODE);
    }

    public static String getCancelHeader() {
        return getHeader(TRADE_CANCEL);
    }

    /** 按身份证号查询健康卡状态 */
    public static String getStatusContent(String identityId) {
        StringBuilder sb = new StringBuilder("<request>");
        // Only the ID number is sent, as id_card, with no ID type.
        append(sb, "id_card", identityId);
        return sb.append("</request>").toString();
    }

    /** 按证件查询健康卡状态和二维码（家庭成员） */
    public static String queryQRCodeFamilyContent(String idType, String idNumber) {
        return idContent(idType, idNumber, null);
    }

    /** RHC_E0010 家庭成员健康卡查询 */
    public static String queryFamilyContent(String idType, String idNumber) {
        // Produces the same body as queryQRCodeFamilyContent; the two requests differ only in the
        // header the caller pairs with it.
        return idContent(idType, idNumber, null);
    }

    /** RHC_E0002 申请二维码 */
    public static String requestQRCodeContent(String idType, String idNumber) {
        // The same id_type/id_number body, plus qrcode_type 1.
        return idContent(idType, idNumber, "1");
    }

    /** RHC_E0015 新生儿列表：父母的信息 */
    public static String getNeonateContent(String name, String cardId, String idNumber, String idType, String sex) {
        StringBuilder sb = new StringBuilder("<request>");
        // Elements go out as name, ehealth_card_id, id_type, id_number, sex, while the parameters
        // take idNumber before idType.
        append(sb, "name", name);
        append(sb, "ehealth_card_id", cardId);
        append(sb, "id_type", idType);
        append(sb, "id_number", idNumber);
        append(sb, "sex", sex);
        return sb.append("</request>").toString();
    }

    /** RHC_E0016 新生儿注册 */
    public static String registerNeonateContent(ArrayMap<String, String> map) {
        StringBuilder sb = new StringBuilder("<request>");
        // Element order follows ArrayUtils.NEONATE, not the map. Keys outside that list are
        // dropped. A key present with a null value still yields an empty element, while an absent
        // key yields none.
        for (String key : ArrayUtils.NEONATE) {
            if (map.containsKey(key)) {
                append(sb, key, map.get(key));
            }
        }
        return sb.append("</request>").toString();
    }

    /** RHC_E0007 新生儿与父母（self_id_type、self_id_number）绑定 */
    public static String bindNeonateContent(ArrayMap<String, String> map) {
        StringBuilder sb = new StringBuilder("<request>");
        // All six elements are always written; a key missing from the map gives an empty element.
        append(sb, "self_id_type", map.get("self_id_type"));
        append(sb, "self_id_number", map.get("self_id_number"));
        append(sb, "name", map.get("name"));
        append(sb, "id_type", map.get("id_type"));
        append(sb, "id_number", map.get("id_number"));
        append(sb, "relation", map.get("relation"));
        return sb.append("</request>").toString();
    }

    /** JSON 接口的公共参数 */
    public static JsonObject getBaseParam(String method) {
        JsonObject json = new JsonObject();
        json.addProperty("app_id", APP_ID);
        json.addProperty("method", method);
        json.addProperty("format", "JSON");
        json.addProperty("charset", "UTF-8");
        // A new timestamp on every call; callers add the method's own fields to the returned
        // object.
        json.addProperty("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        json.addProperty("version", "1.0");
        return json;
    }

    /** 敏感字段的编码（UTF-8 文本的 Base64，可直接放入 XML，平台端解码）；null 和 "" 原样返回 */
    public static String encrypt(String text) {
        // Non-empty text becomes single-line Base64 of its UTF-8 bytes, e.g. "abc" becomes "YWJj",
        // which has no characters append needs to escape.
        if (TextUtils.isEmpty(text)) {
            return text;
        }
        return Base64.encodeToString(text.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }

    /** 证件类型，居民身份证在前 */
    public static List<PubCodeItem> getIdCardTypeList(Context context) {
        List<PubCodeItem> list = new ArrayList<>();
        for (String code : ID_TYPES) {
            list.add(new PubCodeItem(code, XmlUtil.cardType_ZH(code)));
        }
        return list;
    }

    /** 新生儿证件类型 */
    public static List<PubCodeItem> getNeonateList(Context context) {
        List<PubCodeItem> list = new ArrayList<>();
        list.add(new PubCodeItem("N1", "头胎(N1)"));
        list.add(new PubCodeItem("N2", "二胎(N2)"));
        list.add(new PubCodeItem("N3", "三胎(N3)"));
        return list;
    }

    /** 民族，代码 01 至 56 */
    public static List<PubCodeItem> getNationList(Context context) {
        String[] names = context.getResources().getStringArray(R.array.health_nations);
        List<PubCodeItem> list = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            // Codes are position plus one, padded to two digits: the 1st name gets 01 and the 10th
            // gets 10, so the order of R.array.health_nations fixes every code.
            list.add(new PubCodeItem(String.format(Locale.US, "%02d", i + 1), names[i]));
        }
        return list;
    }

    /** 性别，按代码顺序 0、1、2、9 */
    public static List<PubCodeItem> getSexList(Context context) {
        List<PubCodeItem> list = new ArrayList<>();
        list.add(new PubCodeItem("0", "未知的性别"));
        list.add(new PubCodeItem("1", "男"));
        list.add(new PubCodeItem("2", "女"));
        list.add(new PubCodeItem("9", "未说明的性别"));
        return list;
    }

    /** 家庭成员关系 */
    public static List<PubCodeItem> getRelationList(Context context) {
        List<PubCodeItem> list = new ArrayList<>();
        // Codes 0 to 8 as plain strings, labelled by XmlUtil.relation_ZH.
        for (int i = 0; i <= 8; i++) {
            String code = String.valueOf(i);
            list.add(new PubCodeItem(code, XmlUtil.relation_ZH(code)));
        }
        return list;
    }

    private static String idContent(String idType, String idNumber, String qrcodeType) {
        StringBuilder sb = new StringBuilder("<request>");
        append(sb, "id_type", idType);
        append(sb, "id_number", idNumber);
        // qrcode_type is left out entirely when null, so the two query builders send only id_type
        // and id_number.
        if (qrcodeType != null) {
            append(sb, "qrcode_type", qrcodeType);
        }
        return sb.append("</request>").toString();
    }

    private static void append(StringBuilder sb, String tag, String value) {
        // TextUtils.htmlEncode escapes < > & and both quotes, so a value such as a<b is written as
        // a&lt;b and cannot break the XML; null gives an empty element.
        sb.append('<').append(tag).append('>').append(value == null ? "" : TextUtils.htmlEncode(value))
                .append("</").append(tag).append('>');
    }
}
