// Stand-in for ksoap2-android's SoapSerializationEnvelope, which is not served: writes a SOAP 1.1
// envelope around the outgoing SoapObject and reads the reply's body element back into bodyIn.
package org.ksoap2.serialization;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapSerializationEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;
    /** .NET services take the method's namespace as the default namespace of its arguments. */
    public boolean dotNet;
    public Object bodyOut;
    public Object bodyIn;

    public SoapSerializationEnvelope(int version) {
        this.version = version;
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first property of the reply's body element (the method's return value), or null. */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        // With several properties this gives only the first; ksoap2's getResponse returns them all
        // in a Vector then, and throws SoapFault for a fault reply.
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    public String write() {
        SoapObject out = (SoapObject) bodyOut;
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<v:Envelope xmlns:v=\"").append(ENV).append("\"><v:Header /><v:Body>");
        String tag = dotNet ? out.getName() : "n0:" + out.getName();
        sb.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(out.getNamespace())).append("\">");
        for (int i = 0; i < out.getPropertyCount(); i++) {
            String name = out.names.get(i);
            Object value = out.getProperty(i);
            if (value == null) {
                sb.append('<').append(name).append(" />");
            } else {
                sb.append('<').append(name).append('>').append(escape(String.valueOf(value)))
                        .append("</").append(name).append('>');
            }
        }
        return sb.append("</").append(tag).append("></v:Body></v:Envelope>").toString();
    }

    /** Reads a reply envelope; the parser stands before its first tag. */
    public void parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        bodyIn = null;
        for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
            if (type == XmlPullParser.START_TAG && "Body".equals(parser.getName())) {
                while ((type = parser.next()) != XmlPullParser.START_TAG) {
                    if (type == XmlPullParser.END_TAG || type == XmlPullParser.END_DOCUMENT) {
                        throw new XmlPullParserException("empty SOAP body");
                    }
                }
                Object body = readElement(parser);
                // A fault ends the parse with an IOException here, while ksoap2 keeps it in bodyIn
                // as a SoapFault.
                if (!(body instanceof SoapObject) || "Fault".equals(((SoapObject) body).getName())) {
                    throw new IOException("SOAP fault: " + body);
                }
                bodyIn = body;
                return;
            }
        }
        throw new XmlPullParserException("no SOAP body");
    }

    /** An element with child elements becomes a SoapObject, one with only text a String. */
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        SoapObject object = new SoapObject(parser.getNamespace(), parser.getName());
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        for (int type = parser.next(); type != XmlPullParser.END_TAG; type = parser.next()) {
            if (type == XmlPullParser.START_TAG) {
                hasChildren = true;
                String name = parser.getName();
                object.addProperty(name, readElement(parser));
            } else if (type == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (type == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of reply");
            }
        }
        // Text-only elements become String here, where ksoap2 gives a SoapPrimitive whose toString
        // is the text, so a cast to SoapPrimitive fails on these values.
        return hasChildren ? object : text.toString();
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
