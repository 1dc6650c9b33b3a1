// Stand-in for ksoap2's SoapEnvelope (org.ksoap2), which is not served: a SOAP 1.1 envelope that
// writes its outgoing body and reads the incoming one, with only what WebserviceCaller needs.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapEnvelope {

    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public int version;
    public Object bodyIn;
    public Object bodyOut;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    public void write(XmlSerializer writer) throws IOException {
        writer.setPrefix("i", XSI);
        writer.setPrefix("d", XSD);
        writer.setPrefix("v", ENV);
        // No Header element and no encoding prefix are written here, while ksoap2 always writes an
        // empty Header before the Body.
        writer.startTag(ENV, "Envelope");
        writer.startTag(ENV, "Body");
        writeBody(writer);
        writer.endTag(ENV, "Body");
        writer.endTag(ENV, "Envelope");
    }

    public void writeBody(XmlSerializer writer) throws IOException {
    }

    /**
     * Reads up to the Body and hands its first element to parseBody; a Fault becomes an
     * IOException carrying its faultstring.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.nextTag();
        parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
        parser.nextTag();
        if (parser.getName().equals("Header")) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, ENV, "Body");
        parser.nextTag();
        // A Fault throws an IOException here, while ksoap2 keeps it in bodyIn as a SoapFault,
        // which getResponse then throws.
        if (parser.getEventType() == XmlPullParser.START_TAG && ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            String faultString = null;
            while (parser.nextTag() == XmlPullParser.START_TAG) {
                if (parser.getName().equals("faultstring"))
                    faultString = parser.nextText();
                else
                    skip(parser);
            }
            throw new IOException("SOAP fault: " + faultString);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG)
            bodyIn = parseBody(parser);
    }

    public Object parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        skip(parser);
        return null;
    }

    protected static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG)
                depth++;
            else if (event == XmlPullParser.END_TAG)
                depth--;
        }
    }
}
