/*
 * A small stand-in for the ksoap2-android library (org.ksoap2), written for this project because
 * no registry serves it. Only what CallWebservice uses: a SOAP 1.1 envelope whose header holds
 * kxml2 elements; the body is written and read by SoapSerializationEnvelope.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * The version is stored but never read, so only the SOAP 1.1 namespace is written. ksoap2 switches
 * namespaces for VER12 and keeps the reply's header in headerIn, which parse here skips unread.
 */
public abstract class SoapEnvelope {
	public static final int VER11 = 110;
	/** SOAP 1.1 命名空间 */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** 收到的内容 (set by parse) */
	public Object bodyIn;
	/** 要发送的内容 */
	public Object bodyOut;
	/** 要发送的 SOAP 头 */
	public Element[] headerOut;
	protected int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** Writes soap:Envelope with soap:Header (headerOut) and soap:Body. */
	public void write(XmlSerializer xw) throws IOException {
		xw.setPrefix("soap", ENV);
		xw.startTag(ENV, "Envelope");
		xw.startTag(ENV, "Header");
		if (headerOut != null) {
			for (Element header : headerOut) {
				header.write(xw);
			}
		}
		xw.endTag(ENV, "Header");
		xw.startTag(ENV, "Body");
		writeBody(xw);
		xw.endTag(ENV, "Body");
		xw.endTag(ENV, "Envelope");
	}

	/** Reads a reply up to the first element inside soap:Body and hands it to parseBody. */
	public void parse(XmlPullParser xp) throws IOException, XmlPullParserException {
		while (!(xp.next() == XmlPullParser.START_TAG && ENV.equals(xp.getNamespace())
				&& "Body".equals(xp.getName()))) {
			if (xp.getEventType() == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("no soap:Body in the reply");
			}
		}
		xp.nextTag();
		parseBody(xp);
	}

	protected abstract void writeBody(XmlSerializer xw) throws IOException;

	/** The parser stands on the start tag of the first element inside soap:Body. */
	protected abstract void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException;
}
