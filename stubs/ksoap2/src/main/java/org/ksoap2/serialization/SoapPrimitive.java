/*
 * Stand-in for the ksoap2 library (not the real one): an answer element that holds only text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive
{
	final String namespace;
	final String name;
	final String value;

	public SoapPrimitive(String namespace, String name, String value)
	{
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString()
	{
		return value;
	}
}
