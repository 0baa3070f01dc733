// Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: writes the SOAP 1.1 envelope of
// envelope.bodyOut, POSTs it to the URL with the given timeout and parses the reply's body element
// into envelope.bodyIn (a SoapObject). A SOAP fault or an HTTP error is thrown as an IOException.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		// This stub always writes SOAP 1.1 namespaces, whatever envelope.version holds, and types
		// each non-null value only as d:int (for an Integer) or d:string (for anything else,
		// written with toString()). ksoap2 instead picks the namespaces from the version and maps
		// more types, such as Long and Boolean.
		byte[] request = write((SoapObject) envelope.bodyOut);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();
			int status = conn.getResponseCode();
			InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			if (status != 200 && status != 500) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
			envelope.bodyIn = read(body.toString("UTF-8"));
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] write(SoapObject body) throws IOException {
		StringWriter text = new StringWriter();
		XmlSerializer xml = Xml.newSerializer();
		xml.setOutput(text);
		xml.startDocument("UTF-8", null);
		xml.setPrefix("i", SoapEnvelope.XSI);
		xml.setPrefix("d", SoapEnvelope.XSD);
		xml.setPrefix("v", SoapEnvelope.ENV);
		xml.startTag(SoapEnvelope.ENV, "Envelope");
		xml.startTag(SoapEnvelope.ENV, "Header").endTag(SoapEnvelope.ENV, "Header");
		xml.startTag(SoapEnvelope.ENV, "Body");
		xml.setPrefix("n0", body.getNamespace());
		xml.startTag(body.getNamespace(), body.getName());
		for (int i = 0; i < body.getPropertyCount(); i++) {
			Object value = body.getProperty(i);
			xml.startTag("", body.getPropertyName(i));
			if (value == null) {
				xml.attribute(SoapEnvelope.XSI, "null", "true");
			} else {
				xml.attribute(SoapEnvelope.XSI, "type", value instanceof Integer ? "d:int" : "d:string");
				xml.text(value.toString());
			}
			xml.endTag("", body.getPropertyName(i));
		}
		xml.endTag(body.getNamespace(), body.getName());
		xml.endTag(SoapEnvelope.ENV, "Body");
		xml.endTag(SoapEnvelope.ENV, "Envelope");
		xml.endDocument();
		return text.toString().getBytes("UTF-8");
	}

	/** The first element inside the envelope's Body. */
	private static SoapObject read(String reply) throws IOException, XmlPullParserException {
		XmlPullParser p = Xml.newPullParser();
		p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		p.setInput(new StringReader(reply));
		boolean inBody = false;
		for (int e = p.next(); e != XmlPullParser.END_DOCUMENT; e = p.next()) {
			if (e != XmlPullParser.START_TAG) {
				continue;
			}
			if (!inBody) {
				inBody = "Body".equals(p.getName()) && SoapEnvelope.ENV.equals(p.getNamespace());
			} else {
				Object body = readValue(p);
				SoapObject obj = body instanceof SoapObject ? (SoapObject) body : new SoapObject(p.getNamespace(), p.getName());
				if ("Fault".equals(obj.getName())) {
					throw new IOException("SOAP fault: " + obj.getPropertySafelyAsString("faultstring"));
				}
				return obj;
			}
		}
		throw new XmlPullParserException("no SOAP body in the reply");
	}

	/** The element the parser is on: its text, or a SoapObject of its child elements, or null if nil. */
	private static Object readValue(XmlPullParser p) throws IOException, XmlPullParserException {
		SoapObject obj = new SoapObject(p.getNamespace(), p.getName());
		boolean nil = "true".equals(p.getAttributeValue(SoapEnvelope.XSI, "nil"))
				|| "true".equals(p.getAttributeValue(SoapEnvelope.XSI, "null"));
		StringBuilder text = new StringBuilder();
		for (int e = p.next(); e != XmlPullParser.END_TAG; e = p.next()) {
			if (e == XmlPullParser.START_TAG) {
				String name = p.getName();
				obj.addProperty(name, readValue(p));
			} else if (e == XmlPullParser.TEXT) {
				text.append(p.getText());
			}
		}
		// A text-only element comes back here as a plain String. ksoap2 instead turns an xsd-typed
		// value such as int into its Java type, and an untyped one into a SoapPrimitive.
		return nil ? null : obj.getPropertyCount() > 0 ? obj : text.toString();
	}
}
