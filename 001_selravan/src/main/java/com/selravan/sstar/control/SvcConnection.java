package com.selravan.sstar.control;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Messenger;

/**
 * 发送信息到service
 */
public class SvcConnection implements ServiceConnection
{
	/**
	 * Null before the first connection and again after a disconnect; callers of getServiceMessenger
	 * must handle null.
	 */
	private Messenger mServiceMessenger;
	private SvcConnectionCallback mSvcConnectionCallback;

	/**
	 * 设置service事件回调
	 * */
	public void setSvcConnectionCallback(SvcConnectionCallback callback){
		mSvcConnectionCallback = callback;
	}

	
	/**
	 * 获取service信使
	 * */
	public Messenger getServiceMessenger(){
		return mServiceMessenger;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// Set before the callback so the callback can already use getServiceMessenger.
		mServiceMessenger = new Messenger(service);
		
		if(mSvcConnectionCallback != null)
		{
			mSvcConnectionCallback.SvcConnectionCallback_onServiceConnected();
		}
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		// Cleared before the callback so the callback sees no messenger.
		mServiceMessenger = null;
		
		if(mSvcConnectionCallback != null)
		{
			mSvcConnectionCallback.SvcConnectionCallback_onServiceDisconnected();
		}
	}

	/**
	 * service事件回调接口
	 */
	public interface SvcConnectionCallback
	{
		public void SvcConnectionCallback_onServiceConnected();
		public void SvcConnectionCallback_onServiceDisconnected();
	}
}
