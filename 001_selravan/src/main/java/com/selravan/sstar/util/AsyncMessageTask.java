/*
 * Base AsyncTask that carries a request parameter map and a Messenger to answer to, and sends that
 * map back as JSON. Callers set both through setMessengerAndParam, and subclasses read the request
 * through the getters and call replyMessageData to return the whole map to the sender.
 */
package com.selravan.sstar.util;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.selravan.sstar.model.StaticInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class AsyncMessageTask extends
		AsyncTask<Object, Object, Object> {
	/**
	 * This map is never reassigned here; setParam hands it to ParamUtil.cloneParam as the target.
	 */
	private Map<String, Object> mParam = new HashMap<String, Object>();
	private Messenger mReplyToMessenger = null;


	public Boolean setMessengerAndParam(Messenger messenger,
			Map<String, Object> param) {
		setReplyToMessenger(messenger);
		return setParam(param);
	}

	public final Map<String, Object> getParam() {
		return mParam;
	}

	public Boolean setParam(Map<String, Object> param) {
		return ParamUtil.cloneParam(param, mParam);
	}

	public final Messenger getReplyToMessenger() {
		return mReplyToMessenger;
	}

	public void setReplyToMessenger(Messenger messenger) {
		this.mReplyToMessenger = messenger;
	}

	public final Object getParamResult() {
		return ParamUtil.getResult(getParam());
	}

	public final Map<String, Object> getRequestParamter() {
		return ParamUtil.getRequestParamter(getParam());
	}

	/**
	 * Builds a new map holding only the action ID, sub-action ID and request parameters of the
	 * stored params, so other entries such as results are left out.
	 */
	protected Map<String, Object> getCommandParam() {
		Map<String, Object> param = new HashMap<String, Object>();
		ParamUtil.setActionID(param, ParamUtil.getActionID(getParam()));
		ParamUtil.setSubActionID(param, ParamUtil.getSubActionID(getParam()));
		ParamUtil.setRequestParamter(param,
				ParamUtil.getRequestParamter(getParam()));
		return param;
	}

	protected void replyMessageData() {
		try {
			// Nothing is sent after cancellation or before a reply Messenger is set. The message
			// what is the action ID, and the bundle holds the full param map as JSON; a failed
			// send is only printed.
			if (!isCancelled() && getReplyToMessenger() != null
					&& getParam() != null) {
				// set update timestamp;
				ParamUtil.newTimestamp(getParam());
				Message msg = Message.obtain(null,
						ParamUtil.getActionID(getParam()), null);
				Bundle sendData = new Bundle();
				sendData.putString(StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY,
						JsonBeanConverter.MapToJsonString(getParam()));
				msg.setData(sendData);
				getReplyToMessenger().send(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
