/*
 * Reads one health card XML reply in its constructor. result and desc come from same-named
 * children of the root. The child named by tag is turned back into XML text and handed to a new
 * T's parse method.
 */
package com.valdavel.doctorQH.model;

import com.valdavel.doctorQH.util.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 健康卡 WebService 接口的返回结果：&lt;root&gt;&lt;result&gt;…&lt;/result&gt;&lt;desc&gt;…&lt;/desc&gt;&lt;tag&gt;…&lt;/tag&gt;&lt;/root&gt;。
 * tag 元素交给 T 的 XmlParser 解析为 data。
 */
public class HealthCardResult<T extends HealthCardResult.XmlParser> {

    /** "success" 表示成功 */
    public String result;
    public String desc;
    public T data;

    @SuppressWarnings("unchecked")
    public HealthCardResult(Class<T> cls, String xml, String tag) {
        Document document = XmlUtil.getDocument(xml, "UTF-8");
        // XML that cannot be parsed leaves result, desc and data all null.
        if (document == null) {
            return;
        }
        // Only direct children of the root are scanned. Text nodes are named #text and match
        // nothing, and a repeated element overwrites the earlier one.
        NodeList nodeList = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            String name = node.getNodeName();
            if ("result".equals(name)) {
                result = node.getTextContent();
            } else if ("desc".equals(name)) {
                desc = node.getTextContent();
            } else if (name.equals(tag) && !cls.isInterface()) {
                try {
                    // T needs an accessible no-arg constructor, or the reflection error is
                    // rethrown as IllegalArgumentException. Interface types and a null tag leave
                    // data null. The cast to T is unchecked, so a parse that returns another type
                    // fails later, where data is used.
                    data = (T) cls.newInstance().parse(XmlUtil.docToString((Element) node));
                } catch (InstantiationException | IllegalAccessException e) {
                    throw new IllegalArgumentException(e);
                }
            }
        }
    }

    /** 把 tag 元素的 XML 文本解析为对象 */
    public interface XmlParser {
        XmlParser parse(String xml);
    }
}
