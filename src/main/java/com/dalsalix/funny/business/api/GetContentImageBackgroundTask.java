/*
 * Runs the parent image task with nothing passed as its second argument, then, after the parent's
 * post-execute step, adds a success message to the same handler.
 */
package com.dalsalix.funny.business.api;

import android.os.Handler;

import com.dalsalix.funny.ui.FunnyActivity;

/**
 * 后台预先下载内容图片：下载和记录同GetContentImageTask，不显示，成功或失败都通知handler
 */
public class GetContentImageBackgroundTask extends GetContentImageTask
{
	public static final String TAG = "GetContentImageBackgroundTask";

	private Handler mHandler;

	public GetContentImageBackgroundTask(String sImageUrl, Handler handler)
	{
		super(sImageUrl, null, handler);
		mHandler = handler;
	}

	protected void onPostExecute(Integer result)
	{
		// 失败时父类已发送GET_IMAGE_FAIL
		super.onPostExecute(result);
		// Only a result of 0 sends the extra message; any other value adds nothing here.
		if (0 == result)
		{
			mHandler.sendEmptyMessage(FunnyActivity.GET_IMAGE_SUC);
		}
	}
}
