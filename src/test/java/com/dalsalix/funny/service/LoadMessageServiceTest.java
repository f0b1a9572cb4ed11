/*
 * Starts the message service with the config passed in an intent extra, waits for its
 * notifications, and checks the stored notification record and the intent a tap would send. It
 * then adds one message to the server data and starts the service again, expecting only the new
 * message to be shown.
 */
package com.dalsalix.funny.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.base.BaseApplication;
import com.dalsalix.funny.datastore.DatabaseService;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.ui.ItemActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

public class LoadMessageServiceTest extends FunnyTestBase
{
	@Test
	public void newMessagesAreKeptAndNotifiedOnceAndATapOpensTheItem() throws Exception
	{
		setDeviceId("device-1");
		loadConfig();
		// The config is fetched and then cleared, so the service has to take it from the extra,
		// which the assertion after destroy confirms.
		String sConfig = GlobalDataHelper.INIT_CONFIG.toString();
		GlobalDataHelper.INIT_CONFIG = null;
		DatabaseService db = ((BaseApplication) RuntimeEnvironment.getApplication()).getDBServiceInstance();
		db.initDB();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent = new Intent().putExtra("STARTUP_METHOD", "AUTO").putExtra("init_config", sConfig);
		ServiceController<LoadMessageService> service = Robolectric.buildService(LoadMessageService.class, intent).create().startCommand(0, 1);
		// The first run must post two notifications.
		idleUntil(() -> shadowOf(manager).getAllNotifications().size() == 2);
		service.destroy();
		assertEquals(sConfig, GlobalDataHelper.INIT_CONFIG.toString());
		// Message 9 is recorded once in the notifications table.
		assertEquals(1, db.getNotificationCountById("9"));

		// A notification's id is the hashCode of its message id string.
		Notification notification = shadowOf(manager).getNotification("9".hashCode());
		assertEquals("今日最热", shadowOf(notification).getContentTitle().toString());
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ItemActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("9", tap.getStringExtra("id"));
		assertEquals("notification", tap.getStringExtra("entry"));

		// 再次拉取：已显示的不再显示，只显示新消息
		manager.cancelAll();
		File messages = new File(mDataDir, "messages.json");
		JSONObject oMessages = new JSONObject(new String(Files.readAllBytes(messages.toPath()), StandardCharsets.UTF_8));
		oMessages.getJSONArray("messages").put(new JSONObject("{\"id\": \"12\", \"type\": 1, \"title\": \"新消息\", \"content\": \"体检\"}"));
		Files.write(messages.toPath(), oMessages.toString().getBytes(StandardCharsets.UTF_8));
		// A new start id, 2, for the second command.
		service = Robolectric.buildService(LoadMessageService.class, intent).create().startCommand(0, 2);
		idleUntil(() -> null != shadowOf(manager).getNotification("12".hashCode()));
		service.destroy();
		// Only message 12 is posted, so messages shown earlier are not shown again.
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
	}
}
