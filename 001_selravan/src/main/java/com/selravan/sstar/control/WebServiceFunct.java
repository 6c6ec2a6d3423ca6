package com.selravan.sstar.control;

import com.selravan.sstar.util.JsonBeanConverter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 定义 WebService 的函数<br>
 * 这是一个WebService客户端<br>
 *    1：该类产生是为了与WebService进行通迅：获取webservice中的功能函数<br>
 *    2：为了功能函数的统一化，此类将定义WebService提供的功能函数<br>
 */
public final class WebServiceFunct {
	/**
	 * static constants
	 * 
	 */
	public static final String WEBSERVICE_ENDPOINT_PATH = "SStarV2Service/services/sstarv2?WSDL";
	/**
	 * public static strings
	 * 
	 */
	public static String FUNC_EXECUTE = "execute";

	/**
	 * 
	 * @param command
	 *            要执行的命令，转换为 JSON 字符串后作为 "command" 参数
	 * @return execute 函数的参数列表
	 */
	public static List<WebServiceFunctArg> getP_Execute(
			Map<String, Object> command) {
		// Always returns a single-entry list: the whole command map is serialized into one JSON
		// string and sent under the argument name "command".
		List<WebServiceFunctArg> param = new ArrayList<WebServiceFunctArg>();
		param.add(new WebServiceFunctArg("command", JsonBeanConverter
				.MapToJsonString(command)));
		return param;
	}
}
