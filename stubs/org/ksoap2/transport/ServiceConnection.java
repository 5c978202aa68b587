/*
 * A small stand-in for the ksoap2-android library (org.ksoap2), written for this project because
 * no registry serves it. The connection HttpTransportSE posts a request over.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface ServiceConnection {
	void setRequestProperty(String key, String value) throws IOException;

	void setRequestMethod(String method) throws IOException;

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	void disconnect() throws IOException;
}
