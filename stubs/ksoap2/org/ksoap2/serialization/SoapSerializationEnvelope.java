/*
 * Stand-in for ksoap2's org.ksoap2.serialization.SoapSerializationEnvelope: holds the request
 * object that the transport writes as the SOAP body.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }
}
