/*
 * Runs the execute web-service call for the task's parameters in the background and replies only
 * if the task was not cancelled before or during the call.
 */
package com.selravan.sstar.control;

import com.selravan.sstar.util.AsyncMessageTask;

/**
 * sstarv2Service 查询服务
 */
public class SvcQueryTask extends AsyncMessageTask
{
	@Override
	protected Object doInBackground(Object... params)
	{
		try
		{
			if (!isCancelled())
			{
				WebServiceClient.execute(getParam(), getCommandParam());
				if (!isCancelled())
				{
					replyMessageData();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
