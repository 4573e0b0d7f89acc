package com.valdavel.doctorQH.util;

/**
 * 健康卡接口返回报文中读取的标签
 */
public class ArrayUtils {

    /** 人员信息（personinfo）：新生儿、家庭成员 */
    public static final String[] NEONATE = {"name", "sex", "nation", "birthday", "id_type", "id_number",
            "id_card", "telephone", "address", "relation", "ehc_card_status"};

    /** 健康卡信息（ehc_cardinfo）：二维码 */
    public static final String[] QRCODE = {"ehealth_card_id", "ehc_card_status", "qr_code", "qr_code_imgtext",
            "identity_id", "name", "id_number"};
}
