/*
 * A small stand-in for the ksoap2-android library (org.ksoap2), written for this project because
 * no registry serves it. The body is one SoapObject: written as an element in its namespace with
 * each property as a child element (text value) in the same namespace, as a .NET service wants;
 * a reply's first body element is read back as a SoapObject of its children's text.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

/**
 * A reply element that has child elements makes nextText throw here, and each simple value comes
 * back as a String, not as a ksoap2 SoapPrimitive.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
	/** .NET 服务 (the body is always written in that style here) */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	@Override
	protected void writeBody(XmlSerializer xw) throws IOException {
		SoapObject obj = (SoapObject) bodyOut;
		xw.setPrefix("", obj.namespace);
		xw.startTag(obj.namespace, obj.name);
		for (int i = 0; i < obj.propertyNames.size(); i++) {
			xw.startTag(obj.namespace, obj.propertyNames.get(i));
			xw.text(obj.propertyValues.get(i).toString());
			xw.endTag(obj.namespace, obj.propertyNames.get(i));
		}
		xw.endTag(obj.namespace, obj.name);
	}

	@Override
	protected void parseBody(XmlPullParser xp) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(xp.getNamespace(), xp.getName());
		while (xp.nextTag() == XmlPullParser.START_TAG) {
			String name = xp.getName();
			obj.addProperty(name, xp.nextText());
		}
		bodyIn = obj;
	}
}
