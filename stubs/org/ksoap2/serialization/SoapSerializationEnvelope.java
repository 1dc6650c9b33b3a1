// Stand-in for ksoap2's SoapSerializationEnvelope (org.ksoap2), which is not served: writes the
// request SoapObject as the body and reads the answer element back into SoapObject/SoapPrimitive.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** .NET style: parameters are written in the request's namespace and without xsi:type. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The answer element's only child (a .NET "XxxResult"), null when it has none, or the whole
     * answer element when it has several.
     */
    public Object getResponse() {
        if (!(bodyIn instanceof SoapObject))
            return null;
        SoapObject answer = (SoapObject) bodyIn;
        if (answer.getPropertyCount() == 0)
            return null;
        if (answer.getPropertyCount() == 1)
            return answer.getProperty(0);
        // With several children this stub returns the answer SoapObject itself, while ksoap2
        // returns a Vector of their values.
        return answer;
    }

    @Override
    public void writeBody(XmlSerializer writer) throws IOException {
        SoapObject request = (SoapObject) bodyOut;
        if (dotNet)
            writer.setPrefix("", request.getNamespace());
        else
            writer.setPrefix("n0", request.getNamespace());
        writer.startTag(request.getNamespace(), request.getName());
        for (PropertyInfo p : request.properties) {
            String ns = p.namespace != null ? p.namespace : (dotNet ? request.getNamespace() : "");
            writer.startTag(ns, p.name);
            if (!dotNet && p.value != null)
                writer.attribute(XSI, "type", "d:" + xsdType(p.value));
            if (p.value != null)
                writer.text(p.value.toString());
            writer.endTag(ns, p.name);
        }
        writer.endTag(request.getNamespace(), request.getName());
    }

    private static String xsdType(Object value) {
        if (value instanceof Integer)
            return "int";
        if (value instanceof Long)
            return "long";
        if (value instanceof Boolean)
            return "boolean";
        return "string";
    }

    @Override
    public Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        SoapObject answer = new SoapObject(parser.getNamespace(), parser.getName());
        readChildren(parser, answer);
        return answer;
    }

    /** Reads the children of the current element into target; returns the element's own text. */
    private static String readChildren(XmlPullParser parser, SoapObject target) throws IOException, XmlPullParserException {
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_TAG)
                return text.toString();
            if (event == XmlPullParser.TEXT)
                text.append(parser.getText());
            if (event == XmlPullParser.START_TAG) {
                PropertyInfo p = new PropertyInfo();
                p.name = parser.getName();
                p.namespace = parser.getNamespace();
                boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
                SoapObject child = new SoapObject(p.namespace, p.name);
                String childText = readChildren(parser, child);
                if (child.getPropertyCount() > 0) {
                    p.value = child;
                    p.type = SoapObject.class;
                } else {
                    p.value = nil ? null : new SoapPrimitive(p.namespace, p.name, childText);
                    p.type = SoapPrimitive.class;
                }
                target.addProperty(p);
            }
        }
    }
}
