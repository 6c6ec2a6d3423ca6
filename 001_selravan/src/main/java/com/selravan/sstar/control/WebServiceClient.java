package com.selravan.sstar.control;

import com.selravan.sstar.model.RunTimeConfig;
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
	 * The namespace doubles as the base URL of the endpoint.
	 */
	private String mEndPoint = mWebServiceNamespace + "SStarV2Service/services/sstarv2?WSDL";
	private int mErroCode = 0;

	public WebServiceClient()
	{
		super();
	}

	/**
	 * With a null namespace the endpoint is used as given, but getWebServiceInfo then refuses the
	 * call with error code 2.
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
	 * @param command
	 *            任务参数
	 * @param requeryCommand
	 *            请求命令参数
	 * @return 正常返回Result结果（json串）
	 * */
	public static String execute(Map<String, Object> command, Map<String, Object> requeryCommand)
	{
		// A null command makes no request and returns null; otherwise the default namespace and
		// endpoint are always used.
		WebServiceClient webServiceClient = null;
		String result = null;

		if(command != null)
		{
			webServiceClient = new WebServiceClient();
			result = webServiceClient.getWebServiceInfo(WebServiceFunct.FUNC_EXECUTE, WebServiceFunct.getP_Execute(requeryCommand));

			// Written even on failure, in which case the result stored is null.
			ParamUtil.setResultErrCode(command, webServiceClient.getErroCode());
			ParamUtil.setResult(command, result);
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
				this.mErroCode = 2;
				return returnValue;
			}

			// Reset so a reused client does not report an earlier error; codes: 2 bad setup, 3
			// SOAP fault, 4 HTTP error, 5 I/O, 6 parse or other exception, 8 other Throwable.
			this.mErroCode = 0;

			requestSoapSerializationEnvelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

			SoapObject requestSoapObject = new SoapObject(this.mWebServiceNamespace, webServiceMethName);
			if(params != null)
			{
				for(WebServiceFunctArg param : params)
				{
					PropertyInfo FunctArg = new PropertyInfo();
					FunctArg.setName(param.mArgName);
					FunctArg.setValue(param.mArgValue);
					// The type is taken from the value's runtime class, so a null argument value
					// throws and ends as error code 6.
					FunctArg.setType(param.mArgValue.getClass());
					requestSoapObject.addProperty(FunctArg);
				}
			}

			//设置http头信息
			System.setProperty("http.keepAlive", "false"); 
			
			requestSoapSerializationEnvelope.setOutputSoapObject(requestSoapObject);

			// Timeout of 300000 ms, i.e. 5 minutes.
			androidHttpTransport = new HttpTransportSE(this.mEndPoint, 300000);// 创建http连接
			// The SOAP action is the namespace followed by the method name.
			androidHttpTransport.call(this.mWebServiceNamespace + webServiceMethName, requestSoapSerializationEnvelope);// 使用SOAP的soapAction

			// A non-primitive response fails this cast and ends as error code 6.
			SoapPrimitive response = (SoapPrimitive) requestSoapSerializationEnvelope.getResponse();
			if(response != null)
			{
				returnValue = response.toString();
			}
		}
		catch(SoapFault e)
		{
			this.mErroCode = 3;
		}
		catch(org.ksoap2.transport.HttpResponseException e)
		{
			this.mErroCode = 4;
		}
		catch(java.io.IOException e)
		{
			this.mErroCode = 5;
		}
		catch(org.xmlpull.v1.XmlPullParserException e)
		{
			this.mErroCode = 6;
		}
		catch(Exception e)
		{
			this.mErroCode = 6;
		}
		catch(Throwable e)
		{
			this.mErroCode = 8;
		}
		finally
		{
			if(androidHttpTransport != null)
			{
				try
				{
					// Failures while closing are swallowed so cleanup never replaces the value or
					// error code already set.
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

	public int getErroCode()
	{
		return this.mErroCode;
	}
}
