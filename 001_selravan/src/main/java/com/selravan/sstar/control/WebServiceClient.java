/*
 * Calls a SOAP web service through ksoap2 and turns each failure into an error code instead of an
 * exception. execute builds a default client, sends FUNC_EXECUTE with arguments from
 * WebServiceFunct.getP_Execute, and writes the error code and string result back into the task
 * map. getWebServiceInfo builds a SOAP 1.1 envelope, posts it to the endpoint with namespace plus
 * method name as soapAction, and returns the response text, or null with mErrorCode set on
 * failure.
 */
package com.selravan.sstar.control;

import com.selravan.sstar.model.RunTimeConfig;
import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.ParamUtil;

import java.util.List;
import java.util.Map;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * WebService接口
 */
public class WebServiceClient
{
	private String mWebServiceNamespace = RunTimeConfig.WEBSERVICE_NAMESPACE;
	/**
	 * Namespace followed by the endpoint path, both taken from RunTimeConfig.WEBSERVICE_NAMESPACE
	 * when the client is created.
	 */
	private String mEndPoint = mWebServiceNamespace + WebServiceFunct.WEBSERVICE_ENDPOINT_PATH;
	/**
	 * Outcome of the last getWebServiceInfo call, read through getErrorCode.
	 */
	private int mErrorCode = StaticInfo.S_OK;

	public WebServiceClient()
	{
		super();
	}

	/**
	 * With a null namespace the endpoint is used alone, but getWebServiceInfo then stops with
	 * E_PARAM because the namespace is still null.
	 */
	public WebServiceClient(String webServiceNamespace, String endPoint)
	{
		this.mWebServiceNamespace = webServiceNamespace;
		if(this.mWebServiceNamespace != null)
		{
			this.mEndPoint = this.mWebServiceNamespace + endPoint;
		}
		else
		{
			this.mEndPoint = endPoint;
		}
	}

	/**
	 * 执行服务请求，并将错误码和结果写入任务参数
	 * 
	 * @param taskParam
	 *            任务参数
	 * @param commandParam
	 *            请求命令参数
	 * @return 正常返回Result结果（json串）
	 * */
	public static String execute(Map<String, Object> taskParam, Map<String, Object> commandParam)
	{
		// A null taskParam makes no request and returns null; otherwise the default namespace and
		// endpoint are always used.
		WebServiceClient webServiceClient = null;
		String result = null;

		if(taskParam != null)
		{
			webServiceClient = new WebServiceClient();
			// The error code is read only after the call, since getWebServiceInfo sets it as it
			// runs.
			result = webServiceClient.getWebServiceInfo(WebServiceFunct.FUNC_EXECUTE, WebServiceFunct.getP_Execute(commandParam));

			ParamUtil.setResultErrCode(taskParam, webServiceClient.getErrorCode());
			ParamUtil.setResult(taskParam, result);
		}

		return result;
	}

	/**
	 * 获取服务信息
	 * 
	 * @param webServiceMethName
	 *            命令
	 * @param params
	 *            参数
	 * @return 正常返回Result结果（json串）
	 * */
	public String getWebServiceInfo(String webServiceMethName, List<WebServiceFunctArg> params)
	{
		String returnValue = null;
		SoapSerializationEnvelope requestSoapSerializationEnvelope = null;
		HttpTransportSE androidHttpTransport = null;
		try
		{
			// 参数错误
			if(mWebServiceNamespace == null || mEndPoint == null)
			{
				this.mErrorCode = StaticInfo.E_PARAM;
				return returnValue;
			}

			// Reset so a reused client does not report an earlier error.
			this.mErrorCode = StaticInfo.S_OK;

			requestSoapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			SoapObject requestSoapObject = new SoapObject(this.mWebServiceNamespace, webServiceMethName);
			if(params != null)
			{
				for(WebServiceFunctArg param : params)
				{
					PropertyInfo propertyInfo = new PropertyInfo();
					propertyInfo.setName(param.mArgName);
					propertyInfo.setValue(param.mArgValue);
					// The SOAP type comes from the value's runtime class, so a null argument value
					// throws here and ends as E_EXCEPTION.
					propertyInfo.setType(param.mArgValue.getClass());
					requestSoapObject.addProperty(propertyInfo);
				}
			}

			//设置http头信息
			System.setProperty("http.keepAlive", "false"); 
			
			requestSoapSerializationEnvelope.setOutputSoapObject(requestSoapObject);

			// Uses StaticInfo.MAX_WEBSERVICE_REQUEST_PERIOD as the timeout; an expired wait
			// surfaces as one of the exceptions caught below.
			androidHttpTransport = new HttpTransportSE(this.mEndPoint, StaticInfo.MAX_WEBSERVICE_REQUEST_PERIOD);// 创建http连接
			androidHttpTransport.call(this.mWebServiceNamespace + webServiceMethName, requestSoapSerializationEnvelope);// 使用SOAP的soapAction

			// A response that is not a SoapPrimitive, such as a complex SoapObject, fails the cast
			// and is reported as E_EXCEPTION.
			SoapPrimitive response = (SoapPrimitive) requestSoapSerializationEnvelope.getResponse();
			if(response != null)
			{
				returnValue = response.toString();
			}
		}
		catch(SoapFault e)
		{
			this.mErrorCode = StaticInfo.E_SOAPFAULT;
		}
		catch(org.ksoap2.transport.HttpResponseException e)
		{
			this.mErrorCode = StaticInfo.E_HTTPRESPONSEEXCEPTION;
		}
		catch(java.io.IOException e)
		{
			this.mErrorCode = StaticInfo.E_IOEXCEPTION;
		}
		catch(org.xmlpull.v1.XmlPullParserException e)
		{
			this.mErrorCode = StaticInfo.E_XMLPULLPARSEREXCEPTION;
		}
		catch(Exception e)
		{
			// Catches whatever the specific handlers above miss; they come first so each known
			// failure keeps its own code.
			this.mErrorCode = StaticInfo.E_EXCEPTION;
		}
		catch(Throwable e)
		{
			this.mErrorCode = StaticInfo.E_THROWABLET;
		}
		finally
		{
			if(androidHttpTransport != null)
			{
				try
				{
					// Runs after success as well as failure; errors while closing are ignored so
					// they cannot replace the result or the error code.
					androidHttpTransport.getServiceConnection().setRequestProperty("Connection", "close");
					androidHttpTransport.getServiceConnection().disconnect();
					androidHttpTransport = null;

				}
				catch(Throwable e)
				{
				}
			}
		}
		return returnValue;
	}

	public int getErrorCode()
	{
		return this.mErrorCode;
	}
}
