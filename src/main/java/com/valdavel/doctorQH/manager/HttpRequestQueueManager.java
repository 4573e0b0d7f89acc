/*
 * Runs HTTP requests one at a time in the order they were added. addTask appends a task and calls
 * excute, which starts the head of the list only when nothing is in flight. The wrapped callback
 * forwards to the caller's callback. Only error or onReturnString ends a task: onTaskEnd removes
 * the head, clears isBusy and starts the next one, so the tasks drain one after another.
 */
package com.valdavel.doctorQH.manager;

import android.content.Context;

import com.valdavel.doctorQH.model.HttpRequestCallBack;
import com.valdavel.doctorQH.model.HttpRequestEntity;
import com.valdavel.doctorQH.util.DoctorUtil;
import com.valdavel.doctorQH.util.HttpRequestUtil;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * http请求的队列管理类
 */
public class HttpRequestQueueManager {
	public List<HttpRequestEntity> list;
	private static HttpRequestQueueManager instance;
	public boolean isBusy;

	public static HttpRequestQueueManager getInstance() {
		if (instance == null)
			instance = new HttpRequestQueueManager();
		return instance;
	}

	public HttpRequestQueueManager() {
		list = new ArrayList<HttpRequestEntity>();
		isBusy = false;
	}

	public void addTask(HttpRequestEntity entity) {
		list.add(entity);
		excute();
	}

	public void addTask(Context context, String url, String bsCode, JsonObject jobj,
			HttpRequestCallBack callBack) {
		addTask(new HttpRequestEntity(context, url, bsCode, jobj,
				callBack));
	}

	private void excute() {
		if (isBusy)
			return;
		// A null result is treated as an empty queue, leaving isBusy false.
		HttpRequestEntity entity = DoctorUtil.getItemFromList(list, 0);
		if (entity == null)
			return;
		// Set before the request starts, so tasks added while it runs are only queued.
		isBusy = true;
		final HttpRequestCallBack callBack = entity.callBack;
		HttpRequestUtil.httpRequest(entity.context, entity.url, entity.object,
				entity.bsCode, entity.timeOut, new HttpRequestCallBack() {

					@Override
					public void beforeRequest() {
						if (callBack != null)
							callBack.beforeRequest();
					}

					@Override
					public boolean afterRequest() {
						// afterRequest does not end the task; with no caller callback it returns
						// false.
						if (callBack != null)
							return callBack.afterRequest();
						return false;
					}

					@Override
					public void error(Object result) {
						if (callBack != null)
							callBack.error(result);
						onTaskEnd();
					}

					@Override
					public void onReturnString(String jsonStr) {
						try {
							if (callBack != null) {
								callBack.onReturnString(jsonStr);
							}
							// onTaskEnd also runs when the caller's callback throws, so one bad
							// handler does not stall the queue.
							onTaskEnd();
						} catch (Exception e) {
							onTaskEnd();
						}
					}
				});
	}

	private void onTaskEnd() {
		// The head is the finished task, because excute always sends element 0.
		if (!list.isEmpty()) {
			list.remove(0);
		}
		isBusy = false;
		excute();
	}
}
