/*
 * Lets an analyser task report its result, error or cancellation by task ID.
 */
package com.selravan.sstar.ex;

//视频连接解析完成回调接口
public interface IParsedCall {
     boolean finish(String taskID, String strJSONResult);
     boolean error(String taskID, String errMsg);
     boolean cancell(String taskID);
}
