/*
 * Turns XML reply strings into DOM trees and extracts the fields a screen needs; it also converts
 * relation and certificate-type codes to Chinese labels and back. The reply parsers walk the root
 * element's children in document order: a "result" element whose text is not "success" flags a
 * fault, a later "desc" element then has its text posted to the supplied Handler as a what = 1
 * message and the method returns null, and otherwise the method looks for its payload element and
 * maps its fields by name. Because isFault is only set once "result" is reached, a payload element
 * that comes before "result" is still read.
 */
package com.valdavel.doctorQH.util;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.io.ByteArrayInputStream;
import java.io.StringWriter;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlUtil {

    /**
     * Serializes the element with a default Transformer, which copies the tree unchanged into the
     * StringWriter; any failure is printed and the empty string is returned instead of an
     * exception.
     */
    public static String docToString(Element e){
        String res = "";
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            DOMSource domSource = new DOMSource(e);
            StringWriter sw = new StringWriter();
            StreamResult sr = new StreamResult(sw);
            transformer.transform(domSource, sr);
            sw.flush();
            res = sw.toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return res;
    }


    /**
     * Encodes xmlStr with the given charset and parses those bytes; null or empty input, an
     * unknown charset name or malformed XML all give null, so callers must check the result.
     */
    public static Document getDocument(String xmlStr, String charset) {
        if (TextUtils.isEmpty(xmlStr)) {
            return null;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new ByteArrayInputStream(xmlStr
                    .getBytes(charset)));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps each direct child of node whose name is in keys to the node value of that child's first
     * child: <name>Tom</name> gives name→Tom, and <name/> gives name→"". Keys with no matching
     * child are absent, a repeated child overwrites the earlier value, and a null argument or a
     * node without children gives null rather than an empty map.
     */
    public static ArrayMap<String, String> documentXMLArray(String[] keys,
                                                     Node node) {
        if (node == null || keys == null) {
            return null;
        }
        NodeList nodeList = node.getChildNodes();
        if (nodeList == null || nodeList.getLength() == 0) {
            return null;
        }
        ArrayMap<String, String> userMap = new ArrayMap<String, String>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node child = nodeList.item(i);
            String nodeName = child.getNodeName();
            if(TextUtils.isEmpty(nodeName)){
                continue;
            }
            for (String key : keys) {
                if(nodeName.equals(key)){
                    Node valueNode = child.getFirstChild();
                    if(valueNode == null){
                        userMap.put(key, "");
                        break;
                    }
                    userMap.put(key, child.getFirstChild().getNodeValue());
                    break;
                }
            }
        }
        return userMap;
    }

    //解析personinfos下的人员信息列表
    public static ArrayList<ArrayMap<String, String>> returnMessageValue(
            String xmlStr, Handler handlerHintResult) {

        // Returns the people inside "personinfos" as one map per person element, keyed by
        // ArrayUtils.NEONATE; a success reply with two person elements there yields two maps. Null
        // comes back for an empty result element, an empty personinfos, a reported fault, or no
        // personinfos at all.
        NodeList childList = getDocument(xmlStr,"UTF-8").getDocumentElement().getChildNodes();
        boolean isFault = false;
        for (int i = 0; i < childList.getLength(); i++) {
            Node node = childList.item(i);
            String nodeName = node.getNodeName();
            if ("result".equals(nodeName)) {
                Node child = node.getFirstChild();
                // An empty <result/> ends parsing with null and sends no handler message.
                if (child == null) {
                    return null;
                }
                String nodeValue = child.getNodeValue();
                if (!"success".equals(nodeValue)) {
                    isFault = true;
                }

            } else if (isFault) {
                if ("desc".equals(nodeName)) {
                    // The caller learns of the fault only through this message, since the return
                    // value is the same null used for the other empty cases.
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = node.getFirstChild().getNodeValue();

                    handlerHintResult.sendMessage(msg);
                    return null;

                }
            } else {
                if ("personinfos".equals(nodeName)) {
                    ArrayList<ArrayMap<String, String>> personList = new ArrayList<ArrayMap<String, String>>();
                    NodeList personNodes = node.getChildNodes();
                    if (personNodes == null || personNodes.getLength() == 0) {
                        return null;
                    }
                    for (int j = 0; j < personNodes.getLength(); j++) {
                        Node personNode = personNodes.item(j);
                        // Whitespace between person elements also appears as child nodes; without
                        // this skip each would add a null entry, because documentXMLArray returns
                        // null for a childless node.
                        if (personNode.getNodeType() != Node.ELEMENT_NODE) {
                            continue;
                        }
                        ArrayMap<String, String> userMap = documentXMLArray(ArrayUtils.NEONATE,
                                personNode);
                        personList.add(userMap);
                    }
                    return personList;
                }
            }
        }
        return null;
    }

    //绑定家属,配偶成功返回信息
    public static ArrayList<ArrayMap<String, String>> bindFamilyReturn(String xmlStr, Handler handlerHintResult){
        // Unlike returnMessageValue, this checks for an unparseable reply and gathers every
        // "personinfo" element lying directly under the root, so a successful reply with none
        // returns an empty list rather than null.
        Document document = getDocument(xmlStr,"UTF-8");
        if (document == null) {
            return null;
        }
        ArrayList<ArrayMap<String, String>> arrayList = new ArrayList<ArrayMap<String, String>>();
        NodeList childList = document.getDocumentElement().getChildNodes();
        boolean isFault = false;
        for (int i = 0; i < childList.getLength(); i++) {
            Node node = childList.item(i);
            String nodeName = node.getNodeName();
            if("result".equals(nodeName)){
                Node child = node.getFirstChild();
                if (child == null) {
                    return null;
                }
                String nodeValue = child.getNodeValue();
                if (!"success".equals(nodeValue)) {
                    isFault = true;
                }
            }else if(isFault){
                // If result is not success and no desc follows, the loop ends and the list built
                // so far is returned, which may hold personinfo entries that came before result.
                if("desc".equals(nodeName)){
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = node.getFirstChild().getNodeValue();

                    handlerHintResult.sendMessage(msg);
                    return null;
                }

            }else {
                if("personinfo".equals(nodeName)){
                    ArrayMap<String, String> userMap = documentXMLArray(ArrayUtils.NEONATE,
                            node);
                    // A childless personinfo makes documentXMLArray return null, and that null is
                    // added to the list as it is.
                    arrayList.add(userMap);

                }
            }
        }

        return arrayList;
    }


    /**
     * Reads the first "ehc_cardinfo" element into a map keyed by ArrayUtils.QRCODE, using the same
     * name match as documentXMLArray but written inline, so a card element with no children gives
     * an empty map instead of null. Null means an unparseable reply, an empty result, a reported
     * fault, or no card element.
     */
    public static ArrayMap<String, String> returnQRCodeValue(
            String xmlStr, Handler handlerHintResult) {

        Document document = getDocument(xmlStr,"UTF-8");
        if (document == null) {
            return null;
        }
        NodeList childList = document.getDocumentElement().getChildNodes();
        boolean isFault = false;
        for (int i = 0; i < childList.getLength(); i++) {
            Node node = childList.item(i);
            String nodeName = node.getNodeName();
            if ("result".equals(nodeName)) {
                Node child = node.getFirstChild();
                if (child == null) {
                    return null;
                }
                String nodeValue = child.getNodeValue();
                if (!"success".equals(nodeValue)) {
                    isFault = true;
                }

            } else if (isFault) {
                if ("desc".equals(nodeName)) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = node.getFirstChild().getNodeValue();

                    handlerHintResult.sendMessage(msg);
                    return null;

                }
            } else {
                if ("ehc_cardinfo".equals(nodeName)) {
                    ArrayMap<String, String> userMap = new ArrayMap<>();
                    NodeList childNodes = node.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node field = childNodes.item(j);
                        String fieldName = field.getNodeName();
                        if(TextUtils.isEmpty(fieldName)){
                            continue;
                        }
                        for (String key : ArrayUtils.QRCODE) {
                            if (fieldName.equals(key)){
                                Node firstChild = field.getFirstChild();
                                if(firstChild == null){
                                    userMap.put(key, "");
                                    break;
                                }
                                userMap.put(key, firstChild.getNodeValue());
                                break;
                            }
                        }
                    }
                    return userMap;
                }
            }
        }
        return null;
    }


    /**
     * Extracts only the card's status: the "ehc_card_status" field of the first "ehc_cardinfo" is
     * stored under the renamed key "card_status". No Handler is taken, so a fault with a desc just
     * returns null, and a card without that field gives an empty map.
     */
    public static ArrayMap<String, String> returnCardStatus(
            String xmlStr) {

        NodeList childList = getDocument(xmlStr,"UTF-8").getDocumentElement().getChildNodes();
        boolean isFault = false;
        for (int i = 0; i < childList.getLength(); i++) {
            Node node = childList.item(i);
            String nodeName = node.getNodeName();
            if ("result".equals(nodeName)) {
                Node child = node.getFirstChild();
                if (child == null) {
                    return null;
                }
                String nodeValue = child.getNodeValue();
                if (!"success".equals(nodeValue)) {
                    isFault = true;
                }

            } else if (isFault) {
                if ("desc".equals(nodeName)) {
                    return null;

                }
            } else {
                if ("ehc_cardinfo".equals(nodeName)) {
                    ArrayMap<String, String> userMap = new ArrayMap<>();
                    NodeList childNodes = node.getChildNodes();
                    for (int j = 0; j < childNodes.getLength(); j++) {
                        Node field = childNodes.item(j);
                        String fieldName = field.getNodeName();
                        if(TextUtils.isEmpty(fieldName)){
                            continue;
                        }
                        if (fieldName.equals("ehc_card_status")){
                            Node firstChild = field.getFirstChild();
                            if(firstChild == null){
                                userMap.put("card_status", "");
                            }else {
                                userMap.put("card_status", firstChild.getNodeValue());
                            }
                            // Stops at the first status field; later fields are not examined.
                            break;
                        }
                    }
                    return userMap;
                }
            }
        }
        return null;

    }



    /**
     * Maps the single-digit relation codes "0" to "8" to labels, e.g. "1" gives 配偶; null, empty or
     * any other string, including "01", gives null.
     */
    public static String relation_ZH(String paramStr){
        if(TextUtils.isEmpty(paramStr)){
            return null;
        }
        switch (paramStr) {
            case "0":
                return "户主";
            case "1":
                return "配偶";
            case "2":
                return "儿子";
            case "3":
                return "女儿";
            case "4":
                return "孙子、孙女";
            case "5":
                return "父母";
            case "6":
                return "祖父母或外祖父母";
            case "7":
                return "兄、弟、姐、妹";
            case "8":
                return "其他";

            default:
                break;
        }
        return null;
    }

    /**
     * Accepts two-digit certificate-type codes only: "03" gives 护照, while "3" falls to default and
     * gives null, as do empty input and unknown codes.
     */
    public static String cardType_ZH(String paramStr){
        if(TextUtils.isEmpty(paramStr)){
            return null;
        }
        switch (paramStr) {
            case "01":
                return "居民身份证";
            case "02":
                return "居民户口簿";
            case "03":
                return "护照";
            case "04":
                return "军官证";
            case "05":
                return "驾驶证";
            case "06":
                return "港澳居民来往内地通行证";
            case "07":
                return "台湾居民来往内地通行证";
            case "08":
                return "出生医学证明";
            case "99":
                return "其他法定有效证件";

            default:
                break;
        }
        return null;
    }
    /**
     * Inverse of cardType_ZH over its nine entries, e.g. 护照 gives "03", so
     * cardType_CODE(cardType_ZH(code)) returns code for each listed code; any other label gives
     * null.
     */
    public static String cardType_CODE(String paramStr){
        if(TextUtils.isEmpty(paramStr)){
            return null;
        }
        switch (paramStr) {
            case "居民身份证":
                return "01";
            case "居民户口簿":
                return "02";
            case "护照":
                return "03";
            case "军官证":
                return "04";
            case "驾驶证":
                return "05";
            case "港澳居民来往内地通行证":
                return "06";
            case "台湾居民来往内地通行证":
                return "07";
            case "出生医学证明":
                return "08";
            case "其他法定有效证件":
                return "99";

            default:
                break;
        }
        return null;
    }
}
