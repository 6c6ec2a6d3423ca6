/*
 * Tracks the asynchronous tasks started from incoming service messages in a map keyed by task
 * UUID. The public startActionTask unpacks a JSON parameter map from the message bundle, then
 * either starts the supplied task or cancels one by UUID. Start requests, unknown actions and
 * empty messages end with clearAction(null), a sweep that cancels tasks older than
 * StaticInfo.MAX_TASK_SERVER_PERIOD and drops those already finished.
 */
package com.selravan.sstar.control;

import android.os.AsyncTask;
import android.os.Message;
import android.os.Messenger;

import com.selravan.sstar.model.StaticInfo;
import com.selravan.sstar.util.AsyncMessageTask;
import com.selravan.sstar.util.CommUtil;
import com.selravan.sstar.util.JsonBeanConverter;
import com.selravan.sstar.util.ParamUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 管理多个服务任务
 */
public class MngSvcMessageTask
{
	/**
	 * An entry stays after cancel(true) until a later sweep finds its status FINISHED.
	 */
	private final Map<String, AsyncMessageTask> mTaskInfos = new HashMap<String, AsyncMessageTask>();

	/**
	 * 执行或取消任务
	 * 
	 * @param msg
	 *            参数消息
	 * */
	public void startActionTask(Message msg, AsyncMessageTask asyncTask)
	{
		try
		{
			if(msg.getData() != null)
			{
				// A null or empty map starts nothing and only sweeps.
				Map<String, Object> param = JsonBeanConverter.JsonStringToMap(msg.getData().getString(StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY));

				if(param != null && param.size() > 0)
				{
					startActionTask(msg.replyTo, param, asyncTask);
				}
				else
				{
					clearAction(null);
				}
			}
			else
			{
				clearAction(null);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 开始任务
	 * 
	 * @param messenger
	 *            Messenger
	 * @param taskParam
	 *            任务参数
	 * */
	private void startActionTask(Messenger messenger, Map<String, Object> taskParam, AsyncMessageTask asyncTask)
	{
		Boolean cancelRequested = false;
		try
		{
			int actionID = ParamUtil.getActionID(taskParam);
			if(actionID != StaticInfo.ACTION_UNKNOWN)
			{
				Map<String, Object> currTaskParam = new HashMap<String, Object>();

				// A cancel request sets cancelRequested so the finally block does not sweep again;
				// clearAction with the UUID already runs the sweep.
				if(ParamUtil.isCancel(taskParam))
				{
					clearAction(ParamUtil.getUUID(taskParam));
					cancelRequested = true;
				}
				else
				{
					if(asyncTask.setMessengerAndParam(messenger, taskParam))
					{
						// The instance returned by execute() is stored under the UUID from the
						// parameters so a later cancel can find it; a second task with the same
						// UUID replaces the first entry.
						AsyncMessageTask asyncTaskExecute = (AsyncMessageTask) asyncTask.execute();// 执行异步任务

						mTaskInfos.put(ParamUtil.getUUID(taskParam), asyncTaskExecute);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(!cancelRequested)
			{
				clearAction(null);
			}
		}
	}

	/**
	 * 清理任务
	 * 
	 * @param taskUUID
	 *            任务UUID，null：只处理过期任务线程
	 * */
	public void clearAction(String taskUUID)
	{
		List<AsyncMessageTask> asyncTaskRemove = new ArrayList<AsyncMessageTask>();

		try
		{
			// 任务标识不为空时，处理此线程
			if(taskUUID != null && mTaskInfos.containsKey(taskUUID))
			{
				AsyncMessageTask entry = mTaskInfos.get(taskUUID);

				if(!entry.isCancelled())// 设置线程为取消状态
				{
					entry.cancel(true);
				}

				// cancel(true) does not finish the task at once, so only a task already FINISHED
				// is removed now.
				if(entry.getStatus() == AsyncTask.Status.FINISHED)// 该任务线程已结束，移除任务线程
				{
					asyncTaskRemove.add(entry);
				}
			}

			// Expired when now minus the task's parameter timestamp exceeds
			// MAX_TASK_SERVER_PERIOD, e.g. timestamp 1000 and now 1000 + period + 1.
			for(AsyncMessageTask entry : mTaskInfos.values())
			{
				long currentTimestamp = CommUtil.getCurrentTimestamp_long();// 获取当前时间时间，毫秒

				if((currentTimestamp - ParamUtil.getTimestamp(entry.getParam())) > StaticInfo.MAX_TASK_SERVER_PERIOD)// 超过1分钟
				{
					if(!entry.isCancelled())// 设置线程为取消状态
					{
						entry.cancel(true);
					}

					if(entry.getStatus() == AsyncTask.Status.FINISHED)// 该任务线程已结束，移除任务线程
					{
						asyncTaskRemove.add(entry);
					}
				}
			}

			// Removal happens after the loops because removing from the map while iterating its
			// values view would throw ConcurrentModificationException.
			for(AsyncMessageTask entry : asyncTaskRemove)
			{
				mTaskInfos.values().remove(entry);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

}
