/*
 * Stand-in for the ksoap2 library (not the real one): writes the request as a SOAP 1.1 envelope
 * and reads the answer's body into a SoapPrimitive, a SoapObject or a SoapFault.
 */
package org.ksoap2.serialization;

import java.io.IOException;
import java.io.InputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SoapSerializationEnvelope extends SoapEnvelope
{
	public SoapSerializationEnvelope(int version)
	{
		super(version);
	}

	/** The first element of the answer's response, or the fault it carried. */
	public Object getResponse() throws SoapFault
	{
		if(bodyIn instanceof SoapFault)
		{
			throw (SoapFault) bodyIn;
		}
		// Only the first property is returned; ksoap2 returns a Vector of all of them when the
		// response has more than one.
		if(bodyIn instanceof SoapObject && ((SoapObject) bodyIn).getPropertyCount() > 0)
		{
			return ((SoapObject) bodyIn).getProperty(0);
		}
		return null;
	}

	public String toXml()
	{
		SoapObject method = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<v:Envelope xmlns:v=\"").append(ENV).append("\" xmlns:i=\"").append(XSI)
				.append("\" xmlns:d=\"").append(XSD).append("\"><v:Body>");
		xml.append("<n0:").append(method.name).append(" xmlns:n0=\"").append(escape(method.namespace)).append("\">");
		for(PropertyInfo property : method.properties)
		{
			xml.append('<').append(property.name);
			if(property.type == String.class)
			{
				xml.append(" i:type=\"d:string\"");
			}
			// A null value is written as the text null, where ksoap2 marks it with i:null="true";
			// only String-typed properties get an i:type here, while ksoap2 writes one for each
			// primitive type.
			xml.append('>').append(escape(String.valueOf(property.value))).append("</").append(property.name).append('>');
		}
		xml.append("</n0:").append(method.name).append("></v:Body></v:Envelope>");
		return xml.toString();
	}

	/** Reads an answer; anything that is not an XML SOAP envelope throws XmlPullParserException. */
	public void parse(InputStream in) throws XmlPullParserException, IOException
	{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser parser = factory.newPullParser();
		parser.setInput(in, null);
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		// skip a Header if there is one
		while(parser.nextTag() == XmlPullParser.START_TAG && !"Body".equals(parser.getName()))
		{
			// Header elements are read and dropped, whereas ksoap2 keeps them in headerIn.
			skip(parser);
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		if(parser.nextTag() != XmlPullParser.START_TAG)
		{
			bodyIn = null;
			return;
		}
		if(ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName()))
		{
			SoapObject fault = readObject(parser);
			// Only faultcode and faultstring are kept; ksoap2 also fills faultactor and detail.
			bodyIn = new SoapFault(child(fault, "faultcode"), child(fault, "faultstring"));
		}
		else
		{
			bodyIn = readObject(parser);
		}
	}

	private static String child(SoapObject object, String name)
	{
		for(PropertyInfo property : object.properties)
		{
			if(name.equals(property.name))
			{
				return String.valueOf(property.value);
			}
		}
		return null;
	}

	/** Reads the element the parser stands on: text only gives a SoapPrimitive, children a SoapObject. */
	private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		String namespace = parser.getNamespace();
		String name = parser.getName();
		StringBuilder text = new StringBuilder();
		SoapObject object = null;
		int event;
		while((event = parser.next()) != XmlPullParser.END_TAG)
		{
			if(event == XmlPullParser.START_TAG)
			{
				if(object == null)
				{
					object = new SoapObject(namespace, name);
				}
				PropertyInfo property = new PropertyInfo();
				property.name = parser.getName();
				property.value = readElement(parser);
				object.addProperty(property);
			}
			else if(event == XmlPullParser.TEXT)
			{
				text.append(parser.getText());
			}
			else if(event == XmlPullParser.END_DOCUMENT)
			{
				throw new XmlPullParserException("unexpected end of document");
			}
		}
		return object != null ? object : new SoapPrimitive(namespace, name, text.toString());
	}

	private static SoapObject readObject(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		Object element = readElement(parser);
		if(element instanceof SoapObject)
		{
			return (SoapObject) element;
		}
		return new SoapObject(parser.getNamespace(), parser.getName());
	}

	private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException
	{
		readElement(parser);
	}

	private static String escape(String text)
	{
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
