/*
 * Stand-in for the ksoap2 library (not the real one): posts a SOAP 1.1 envelope over HTTP and
 * reads the answer into the envelope.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE
{
	private final String url;
	private final int timeout;
	private ServiceConnection serviceConnection;

	public HttpTransportSE(String url, int timeout)
	{
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException
	{
		SoapSerializationEnvelope soapEnvelope = (SoapSerializationEnvelope) envelope;
		byte[] request = soapEnvelope.toXml().getBytes(StandardCharsets.UTF_8);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		serviceConnection = new ServiceConnection(connection);
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		// No User-Agent or Accept-Encoding header is sent and gzip answers are not unpacked,
		// unlike ksoap2.
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();

		int status = connection.getResponseCode();
		if(status == HttpURLConnection.HTTP_OK)
		{
			InputStream in = connection.getInputStream();
			try
			{
				soapEnvelope.parse(in);
			}
			finally
			{
				in.close();
			}
			return;
		}
		// SOAP 1.1 sends a fault with status 500; any other answer is an HTTP error
		InputStream error = connection.getErrorStream();
		if(status == HttpURLConnection.HTTP_INTERNAL_ERROR && error != null)
		{
			try
			{
				soapEnvelope.parse(error);
			}
			catch(XmlPullParserException e)
			{
				soapEnvelope.bodyIn = null;
			}
			finally
			{
				error.close();
			}
			if(soapEnvelope.bodyIn instanceof SoapFault)
			{
				return;
			}
		}
		throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status);
	}

	public ServiceConnection getServiceConnection()
	{
		// Gives the connection of the last call, or null before any call; ksoap2 opens a new
		// ServiceConnectionSE each time this is called.
		return serviceConnection;
	}
}
