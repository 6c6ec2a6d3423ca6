/*
 * Stand-in for the ksoap2 library (not the real one): one named argument of a SOAP call.
 */
package org.ksoap2.serialization;

public class PropertyInfo
{
	public String name;
	public Object value;
	public Object type;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setValue(Object value)
	{
		this.value = value;
	}

	public void setType(Object type)
	{
		this.type = type;
	}
}
