/*
 * A small stand-in for the ksoap2-android library (org.ksoap2), written for this project because
 * no registry serves it. call() posts the envelope as SOAP 1.1 over getServiceConnection() and
 * reads the reply into the envelope's bodyIn. An HTTP error (e.g. 500 for a SOAP fault) throws
 * IOException.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ksoap2 parses a failed reply's body and throws a SoapFault that carries its fault string; a
 * failed call here never reads the reply body.
 */
public class HttpTransportSE {
	protected String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		XmlSerializer xw = new KXmlSerializer();
		xw.setOutput(bos, "UTF-8");
		envelope.write(xw);
		xw.flush();

		ServiceConnection conn = getServiceConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			OutputStream os = conn.openOutputStream();
			os.write(bos.toByteArray());
			os.close();

			InputStream is = conn.openInputStream();
			try {
				XmlPullParser xp = new KXmlParser();
				xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				xp.setInput(is, null);
				envelope.parse(xp);
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(url, 20000);
	}
}
