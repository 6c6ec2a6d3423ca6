/*
 * Stand-in for the ksoap2 library (not the real one): a SOAP Fault answered by the server.
 */
package org.ksoap2;

import java.io.IOException;

public class SoapFault extends IOException
{
	private static final long serialVersionUID = 1L;
	public final String faultcode;
	public final String faultstring;

	public SoapFault(String faultcode, String faultstring)
	{
		// getMessage() here gives faultcode, a colon and faultstring, while ksoap2's SoapFault
		// returns faultstring alone.
		super(faultcode + ": " + faultstring);
		this.faultcode = faultcode;
		this.faultstring = faultstring;
	}
}
