/*
 * AsyncTask base that adds a timeout and tracks the request maps it sends to a service over a
 * Messenger. executeEx arms a Timer before execute; if the delay passes first, TimeoutTask cancels
 * the task and posts a message that InternalHandler handles on its own thread. Requests are kept
 * by UUID in mTaskParams, and replies arrive as JSON through mReceiveMessenger and are dispatched
 * as progress or as the final result. Finishing, cancelling or timing out stops the timer, sends a
 * cancel for every request still running, then forgets them all.
 */
package com.selravan.sstar.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.selravan.sstar.model.StaticInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AsyncTimerTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	private static final int MESSAGE_POST_TIMEOUT_CANCELLED = 0x1;

	private Messenger mMessengerSendTo = null;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs the task; mReceiveMessenger delivers service replies to it.
	 */
	private AsyncTimerTask<Params, Progress, Result>.InternalHandler mInternalHandler = new InternalHandler();
	private Messenger mReceiveMessenger = new Messenger(this.mInternalHandler);
	/**
	 * Set only by TimeoutTask, so onCancelled can skip onCancelledEx when the cancellation came
	 * from the timeout.
	 */
	private final AtomicBoolean mTimeoutInvoked = new AtomicBoolean(false);
	/**
	 * Passed to Timer.schedule, so it is in milliseconds.
	 */
	private long mTimeoutDelay = StaticInfo.MAX_TASK_CLIENT_PERIOD;
	private Timer mTimeoutTimer = null;
	protected AsyncTimerTask<Params, Progress, Result>.TimeoutTask mTimeoutTask = null;
	/**
	 * Request maps sent by postMessageToService, keyed by UUID; the posting and cancel-all methods
	 * hold this map's lock.
	 */
	private final Map<String, Map<String, Object>> mTaskParams = new HashMap();

	public AsyncTimerTask() {
	}

	public AsyncTimerTask(long timeoutDelay) {
		this.mTimeoutDelay = timeoutDelay;
	}

	/**
	 * Only this entry point starts the timeout, so a plain execute leaves the timer unset. A timer
	 * left from an earlier call is cancelled before the new one is created.
	 */
	public final AsyncTimerTask<?, ?, ?> executeEx(Params... params) {
		initTimeoutTask();
		mTimeoutTimer.schedule(mTimeoutTask, this.mTimeoutDelay);
		return (AsyncTimerTask<?, ?, ?>) execute(params);
	}

	public void cancelAllNoResponse() {
		cancelTimeoutTask();
		postCancellAllMessageToService();
	}

	private void postTimeoutResult(int what) {
		try {
			mInternalHandler.obtainMessage(what, new AsyncTimerTaskResult(this))
					.sendToTarget();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Boolean isContainsTaskParam(Map<String, Object> param) {
		return mTaskParams.containsKey(ParamUtil.getUUID(param));
	}

	protected Boolean setTaskStatus(String taskID, String taskStatus) {
		Boolean isSuccess = false;
		if (mTaskParams.containsKey(taskID)) {
			ParamUtil.setStatus(mTaskParams.get(taskID), taskStatus);
			isSuccess = true;
		}
		return isSuccess;
	}

	protected Boolean taskIsCancelled(Map<String, Object> param) {
		String uuid = ParamUtil.getUUID(param);
		return mTaskParams.containsKey(uuid) ? ParamUtil.isCancel(mTaskParams
				.get(uuid)) : Boolean.TRUE;
	}

	protected void onProgressUpdate(Progress... values) {
	}

	/**
	 * A null result counts as no result: the timer and tracked requests stay as they are, and
	 * onPostExecuteEx is not called.
	 */
	protected void onPostExecute(Result result) {
		if (result != null) {
			cancelTimeoutTask();
			postCancellAllMessageToService();
			onPostExecuteEx(result);
		}
	}

	protected void onCancelled() {
		cancelTimeoutTask();
		postCancellAllMessageToService();
		if (!mTimeoutInvoked.get()) {
			onCancelledEx();
		}
	}

	protected void onPostExecuteEx(Result result) {
	}

	protected void onCancelledEx() {
	}

	protected void onProgressUpdateEx(Progress value) {
	}

	/**
	 * Each UUID is sent once, and repeats are ignored, except the cancel message that
	 * postCancellAllMessageToService sends for a tracked request. The param is registered even when
	 * no messenger is set. A RemoteException leaves it unregistered because put comes after send.
	 */
	protected void postMessageToService(Map<String, Object> param,
			Boolean isWithReply) {
		try {
			synchronized (mTaskParams) {
				if (!isContainsTaskParam(param) || ParamUtil.isCancel(param)) {
					// set task status
					ParamUtil.setStatus(param,
							StaticInfo.KEY_TASK_STATUS_VALUE_RUNNING);
					// set update timestamp;
					ParamUtil.newTimestamp(param);

					if (getMessengerSendTo() != null) {
						Message msg = Message.obtain(null,
								ParamUtil.getActionID(param), null);
						Bundle sendData = new Bundle();
						sendData.putString(
								StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY,
								JsonBeanConverter.MapToJsonString(param));
						msg.setData(sendData);
						if (isWithReply) {
							msg.replyTo = getReceiveMessenger();
						}
						getMessengerSendTo().send(msg);
					}
					mTaskParams.put(ParamUtil.getUUID(param), param);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each tracked request is marked cancelled. A running one is marked finished and resent
	 * without a reply Messenger, and it passes postMessageToService's guard because the cancel
	 * flag is now set. That resend puts the same UUID back, which replaces a value without
	 * changing the map's structure, so the loop goes on. The lock is reentrant, and clear then
	 * drops every entry.
	 */
	protected void postCancellAllMessageToService() {
		synchronized (mTaskParams) {
			for (Map<String, Object> param : mTaskParams.values()) {
				ParamUtil.setCancel(param, true);
				// cancelled task
				if (StaticInfo.KEY_TASK_STATUS_VALUE_RUNNING.compareTo(ParamUtil.getStatus(param)) == 0) {
					ParamUtil.setStatus(param,
							StaticInfo.KEY_TASK_STATUS_VALUE_FINISHED);
					postMessageToService(param, false);
				}
			}
			mTaskParams.clear();
		}
	}

	public Messenger getMessengerSendTo() {
		return this.mMessengerSendTo;
	}

	public void setMessengerSendTo(Messenger messenger) {
		this.mMessengerSendTo = messenger;
	}

	public final Messenger getReceiveMessenger() {
		return this.mReceiveMessenger;
	}

	/**
	 * Both fields are set to null, so later calls do nothing; Timer.cancel also ends the timer's
	 * thread.
	 */
	private void cancelTimeoutTask() {
		try {
			if (this.mTimeoutTask != null) {
				this.mTimeoutTask.cancel();
				this.mTimeoutTask = null;
			}
			if (this.mTimeoutTimer != null) {
				this.mTimeoutTimer.cancel();
				this.mTimeoutTimer = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private void initTimeoutTask() {
		try {
			cancelTimeoutTask();
			this.mTimeoutTask = new TimeoutTask(this);
			this.mTimeoutTimer = new Timer();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private class AsyncTimerTaskResult {
		final AsyncTimerTask<?, ?, ?> mTask;

		AsyncTimerTaskResult(AsyncTimerTask<?, ?, ?> task) {
			this.mTask = task;
		}
	}

	public class TimeoutTask extends TimerTask {
		final AsyncTimerTask<?, ?, ?> mTaskBase;

		public TimeoutTask(AsyncTimerTask<?, ?, ?> task) {
			this.mTaskBase = task;
		}

		/**
		 * Runs on the Timer's thread.
		 */
		public void run() {
			try {
				// If the task has already finished or been cancelled, the flag stays false, yet
				// the timeout message is still posted below.
				if ((!AsyncTimerTask.this.isCancelled())
						&& (AsyncTimerTask.this.getStatus() != AsyncTask.Status.FINISHED)) {
					AsyncTimerTask.this.mTimeoutInvoked.set(true);
					this.mTaskBase.cancel(true);
				}
				AsyncTimerTask.this
						.postTimeoutResult(MESSAGE_POST_TIMEOUT_CANCELLED);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private final class InternalHandler extends Handler {
		public void handleMessage(Message msg) {
			Boolean isDone = false;
			try {
				// Timeout path, run on the handler's thread: it calls the outer onCancelled, which
				// cleans up and skips onCancelledEx when the timeout flag is set.
				if ((msg.what == MESSAGE_POST_TIMEOUT_CANCELLED)
						&& (msg.obj != null)) {
					try {
						AsyncTimerTaskResult taskResult = (AsyncTimerTaskResult) msg.obj;
						taskResult.mTask.cancel(true);
						taskResult.mTask.cancelTimeoutTask();
						onCancelled();
						isDone = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msg.getData() != null) {
					Map<String, Object> param = null;
					try {
						String jsonresult = msg.getData().getString(
								StaticInfo.COMMUNICATESERVICE_BUNDLE_KEY);
						param = JsonBeanConverter.JsonStringToMap(jsonresult);
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Replies for unknown UUIDs or cancelled requests are dropped, since
					// taskIsCancelled treats an unknown UUID as cancelled. A non-zero sub-action
					// ID marks an intermediate reply whose result goes to onProgressUpdateEx. Zero
					// ends the task, and the whole reply map is passed on as the Result.
					if (isContainsTaskParam(param)
							&& (!taskIsCancelled(param))) {
						setTaskStatus(ParamUtil.getUUID(param),
								StaticInfo.KEY_TASK_STATUS_VALUE_FINISHED);

						if (ParamUtil.getSubActionID(param) != 0)
							onProgressUpdateEx((Progress) ParamUtil
									.getResult(param));
						else
							// performed final command
						{
							cancelTimeoutTask();
							postCancellAllMessageToService();
							onPostExecuteEx((Result) param);
						}
					}
					// Any message that carries data counts as handled, even when its reply was
					// dropped.
					isDone = true;
				}
				if (!isDone)
					super.handleMessage(msg);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

	}

}
