/*
 * Stand-in for ksoap2's org.ksoap2.transport.HttpTransportSE: a SOAP 1.1 call over
 * HttpURLConnection. It posts the envelope's SoapObject as the body element (each property a
 * child element holding its XML-escaped text) and reads the reply's first body element back into
 * envelope.bodyIn as a SoapObject whose properties are that element's children. A SOAP Fault or
 * an HTTP error throws.
 */
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {

    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        byte[] request = write((SoapObject) envelope.bodyOut).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", soapAction);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request);
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            Element content = reply.length > 0 || code < 400 ? parseBody(reply, code) : null;
            if (code >= 400) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            envelope.bodyIn = read(content);
        } finally {
            connection.disconnect();
        }
    }

    private static String write(SoapObject request) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(SoapEnvelope.ENV).append("\"><v:Header />")
                .append("<v:Body><n0:").append(request.getName())
                .append(" xmlns:n0=\"").append(escape(request.getNamespace())).append("\">");
        for (PropertyInfo p : request.getProperties()) {
            // Values go out as bare escaped text with no xsi:type attributes, which ksoap2's
            // serialization envelope writes for typed values by default; PropertyInfo.setType is
            // ignored in these stubs.
            xml.append('<').append(p.getName()).append('>')
                    .append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getName()).append('>');
        }
        return xml.append("</n0:").append(request.getName()).append("></v:Body></v:Envelope>").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }

    /** The first element inside the reply's Body; a Fault there, or no envelope, throws. */
    private static Element parseBody(byte[] reply, int code) throws IOException {
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder()
                    .parse(new java.io.ByteArrayInputStream(reply)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("HTTP " + code + ", no SOAP envelope in the reply", e);
        }
        Element body = firstChild(envelope, "Body");
        Element content = body == null ? null : firstChild(body, null);
        if (content == null) {
            throw new IOException("HTTP " + code + ", empty SOAP body");
        }
        if ("Fault".equals(content.getLocalName()) && SoapEnvelope.ENV.equals(content.getNamespaceURI())) {
            Element reason = firstChild(content, "faultstring");
            // A fault surfaces as a plain IOException carrying only the faultstring; ksoap2 throws
            // SoapFault, an IOException subclass that also keeps the fault code and detail.
            throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
        }
        return content;
    }

    private static SoapObject read(Element element) {
        SoapObject result = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                PropertyInfo p = new PropertyInfo();
                p.setName(n.getLocalName());
                // Each child becomes a String of its whole text content, with nested elements
                // flattened; ksoap2 gives SoapPrimitive values or nested SoapObjects instead.
                p.setValue(n.getTextContent());
                result.addProperty(p);
            }
        }
        return result;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
