/*
 * Holds one named argument for a web service call: a name and its value.
 */
package com.selravan.sstar.control;

public class WebServiceFunctArg {
	public String mArgName;
	public Object mArgValue;

	public WebServiceFunctArg(String argName, Object argValue) {
		mArgName = argName;
		mArgValue = argValue;
	}
}
