/*
 * Stand-in for the ksoap2 library (not the real one): the SOAP envelope, holding what goes out
 * and what came back. Only SOAP 1.1 is used by the app.
 */
package org.ksoap2;

public class SoapEnvelope
{
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public final int version;
	/** The object sent in the body. */
	public Object bodyOut;
	/** What the answer's body held: the response object, or a SoapFault. */
	public Object bodyIn;

	public SoapEnvelope(int version)
	{
		// Only the version is stored; ksoap2 also picks SOAP 1.2 namespaces from it, which this
		// stub never writes.
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject)
	{
		bodyOut = soapObject;
	}
}
