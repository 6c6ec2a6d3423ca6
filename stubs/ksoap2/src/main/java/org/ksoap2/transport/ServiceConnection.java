/*
 * Stand-in for the ksoap2 library (not the real one): the HTTP connection of one call.
 */
package org.ksoap2.transport;

import java.net.HttpURLConnection;

/**
 * A class around one HttpURLConnection, where ksoap2's ServiceConnection is an interface.
 */
public class ServiceConnection
{
	private final HttpURLConnection connection;

	ServiceConnection(HttpURLConnection connection)
	{
		this.connection = connection;
	}

	public void setRequestProperty(String key, String value)
	{
		connection.setRequestProperty(key, value);
	}

	public void disconnect()
	{
		connection.disconnect();
	}
}
