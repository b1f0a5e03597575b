/*
 * Stand-in for ksoap2's org.ksoap2.SoapEnvelope (ksoap2-android is served by no registry here).
 * Only what the app uses: the SOAP 1.1 version constant, the outgoing body and the parsed reply.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1; the only version the app asks for. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** The request's body element, written by the transport. */
    public Object bodyOut;

    /** The reply's body element, filled by the transport after a call. */
    public Object bodyIn;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
