/*
 * Base for tasks that hand a request to a bound service rather than doing the network work
 * themselves. Each constructor stores the command ID and parameters, holds the owning Activity or
 * Service weakly, and lets initMessenger take the service messenger from a MainActivity,
 * PlayActivity or UpdateService owner. doInBackground wraps the command ID and parameters in a
 * task map and posts it to that messenger, returning null on every path; the timeout constructors
 * pass their delay to AsyncTimerTask.
 */
package com.selravan.sstar.control;

import android.app.Activity;
import android.app.Service;
import android.content.Context;

import com.selravan.sstar.MainActivity;
import com.selravan.sstar.PlayActivity;
import com.selravan.sstar.UpdateService;
import com.selravan.sstar.util.AsyncTimerTask;
import com.selravan.sstar.util.ParamUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 统一网络请求处理
 */
public abstract class TimerTask extends AsyncTimerTask<Object, Object, Map<String, Object>>
{
	private int mCommandID;
	private Map<String, Object> mRequestParam;
	/**
	 * Wildcard type because the owner is either an Activity or a Service.
	 */
	private WeakReference<?> mOwnerRef;

	public Map<String, Object> getRequestParam()
	{
		return mRequestParam;
	}

	public TimerTask(Activity activity, int commandID, Map<String, Object> param)
	{
		mCommandID = commandID;
		mRequestParam = param;
		mOwnerRef = new WeakReference<Activity>(activity);
		initMessenger();
	}

	public TimerTask(Activity activity, int commandID, Map<String, Object> param, long timeoutDelay)
	{
		super(timeoutDelay);
		mCommandID = commandID;
		mRequestParam = param;
		mOwnerRef = new WeakReference<Activity>(activity);
		initMessenger();
	}

	public TimerTask(Service service, int commandID, Map<String, Object> param)
	{
		mCommandID = commandID;
		mRequestParam = param;
		mOwnerRef = new WeakReference<Service>(service);
		initMessenger();
	}

	public TimerTask(Service service, int commandID, Map<String, Object> param, long timeoutDelay)
	{
		super(timeoutDelay);
		mCommandID = commandID;
		mRequestParam = param;
		mOwnerRef = new WeakReference<Service>(service);
		initMessenger();
	}

	/**
	 * Null when the owner has been collected or is a Service.
	 */
	public Activity getActivity()
	{
		try
		{
			if(mOwnerRef.get() != null && mOwnerRef.get() instanceof Activity)
			{
				return (Activity) mOwnerRef.get();
			}
		}
		catch(Throwable e)
		{
		}
		return null;
	}

	/**
	 * Activity and Service are both Context subclasses, so the cast holds for either owner; null
	 * once the owner is collected.
	 */
	public Context getContext()
	{
		try
		{
			if(mOwnerRef.get() != null)
			{
				return (Context) mOwnerRef.get();
			}
		}
		catch(Throwable e)
		{
		}
		return null;
	}

	/**
	 * Runs in every constructor, so the send target is fixed at construction; any other owner type
	 * leaves it unset, and errors are swallowed.
	 */
	private void initMessenger()
	{
		try
		{
			if(mOwnerRef.get() != null)
			{
				if(mOwnerRef.get() instanceof MainActivity)
				{
					setMessengerSendTo(((MainActivity) mOwnerRef.get()).getServiceMessenger());
				}
				else if(mOwnerRef.get() instanceof PlayActivity)
				{
					setMessengerSendTo(((PlayActivity) mOwnerRef.get()).getServiceMessenger());
				}
				else if(mOwnerRef.get() instanceof UpdateService)
				{
					setMessengerSendTo(((UpdateService) mOwnerRef.get()).getServiceMessenger());
				}
			}
		}
		catch(Throwable e)
		{
		}
	}

	/**
	 * 提交请求
	 * 
	 * @param commandID
	 *            命令标识
	 * @param param
	 *            参数
	 * */
	protected void sendRequest(int commandID, Map<String, Object> param)
	{
		// The command parameters are nested inside a fresh task map that also carries the action
		// ID.
		Map<String, Object> requestParam = ParamUtil.createTaskParam();
		ParamUtil.setActionID(requestParam, commandID);
		ParamUtil.setRequestParamter(requestParam, param);
		postMessageToService(requestParam, true);
	}

	@Override
	protected Map<String, Object> doInBackground(Object... params)
	{
		try
		{
			// A task cancelled before it runs sends nothing.
			if(isCancelled())
			{
				return null;
			}

			sendRequest(mCommandID, mRequestParam);

			if(isCancelled())
			{
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		return null;
	}

}
