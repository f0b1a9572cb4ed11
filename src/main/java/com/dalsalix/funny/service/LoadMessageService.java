/*
 * Background service that polls the message endpoint every LOAD_INTERVAL seconds on one scheduler
 * thread. It stores each unseen message in the shared database and posts a system notification
 * that opens the item screen. onStartCommand restores the start-up config and starts the schedule
 * once, and onDestroy stops it. The stored database row is what marks a message as shown, so a
 * message is notified only once across polls.
 */
package com.dalsalix.funny.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseApplication;
import com.dalsalix.funny.business.api.AccountApi;
import com.dalsalix.funny.datastore.DatabaseService;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.ui.ItemActivity;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 后台定时从服务器拉取消息，新消息存入notifications表并显示为系统通知
 */
public class LoadMessageService extends Service
{
	public static final String TAG = "LoadMessageService";

	// 拉取消息间隔，秒
	public static final int LOAD_INTERVAL = 600;

	private ScheduledExecutorService mScheduler = null;

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// service可能运行在新进程中，从启动参数恢复config
		String sInitConfig = (null == intent) ? null : intent.getStringExtra("init_config");
		// The config is filled only when this process has none. A null intent, which START_STICKY
		// restarts deliver, leaves it unchanged.
		if (null == GlobalDataHelper.INIT_CONFIG && null != sInitConfig)
		{
			GlobalDataHelper.INIT_CONFIG = JsonTools.ParseToJsonFromString(sInitConfig);
		}

		// Repeated start commands also reach here. The null check keeps a single schedule, which
		// runs once at once and then every 600 seconds.
		if (null == mScheduler)
		{
			mScheduler = Executors.newSingleThreadScheduledExecutor();
			mScheduler.scheduleAtFixedRate(new Runnable() {
				public void run()
				{
					loadMessages();
				}
			}, 0, LOAD_INTERVAL, TimeUnit.SECONDS);
		}
		return START_STICKY;
	}

	@Override
	public void onDestroy()
	{
		if (null != mScheduler)
		{
			// shutdownNow also interrupts a poll that is in progress.
			mScheduler.shutdownNow();
		}
		super.onDestroy();
	}

	private void loadMessages()
	{
		try
		{
			Map<String, String> mapUrlParams = new Hashtable<String, String>();
			mapUrlParams.put("user", new AccountApi(this).getUserid());
			String sResponse = NetworkTools.UploadTextByHttpPost(GlobalDataHelper.GetMessageUrl(), mapUrlParams, 5000);
			JSONObject oResult = (null == sResponse) ? null : JsonTools.ParseToJsonFromString(sResponse);
			// A null response, a null parsed result or a non-zero retcode ends this poll, and the
			// next scheduled poll tries again.
			if (null == oResult || oResult.getInt("retcode") != 0)
			{
				Log.e(TAG, "loadMessages fail, sResponse:" + sResponse);
				return;
			}

			DatabaseService oDBService = ((BaseApplication) getApplication()).getDBServiceInstance();
			JSONArray oMessages = oResult.getJSONArray("messages");
			for (int i = 0; i < oMessages.length(); i++)
			{
				JSONObject oMessage = oMessages.getJSONObject(i);
				String sId = oMessage.getString("id");
				// 已显示过的消息不再显示
				if (oDBService.getNotificationCountById(sId) > 0)
				{
					continue;
				}
				// The message is inserted before it is shown, so a failure while showing it still
				// keeps it from being shown again on the next poll.
				oDBService.insertNotification(sId, oMessage.getInt("type"), oMessage.getString("title"), oMessage.getString("content"));
				showNotification(sId, oMessage.getString("title"), oMessage.getString("content"));
			}
		}
		catch (Exception e)
		{
			// Catching everything matters here: a task that throws out of scheduleAtFixedRate gets
			// no further runs. Messages handled before the failure stay stored.
			e.printStackTrace();
			Log.e(TAG, "loadMessages Exception:" + e.toString());
		}
	}

	// 点击通知打开消息对应的内容页面
	private void showNotification(String sId, String sTitle, String sContent)
	{
		Intent intent = new Intent(this, ItemActivity.class);
		intent.putExtra("id", sId);
		intent.putExtra("entry", "notification");
		// Needed because a service, not an activity, starts the screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// sId.hashCode() serves as both the request code and the notification id, so distinct ids
		// get separate intents and notifications. FLAG_UPDATE_CURRENT refreshes the extras when a
		// hash repeats.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, sId.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(sTitle)
				.setContentText(sContent)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		manager.notify(sId.hashCode(), notification);
	}
}
