/*
 * Exercises the datastore layer under Robolectric. FileIOHelper is checked for writing, appending
 * and reading by name, absolute path and file Uri, with null for missing files. DatabaseService is
 * checked on its image-cache and notification tables, and on per-user message tables with their
 * read state and unread index. SettingApi is checked for persistence, defaults and stored values
 * it cannot read.
 */
package com.dalsalix.funny.datastore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.net.Uri;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.business.api.SettingApi;
import com.dalsalix.funny.business.atom.MessageInfo;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class DataStoreTest extends FunnyTestBase
{
	@Test
	public void filesAreWrittenAppendedAndReadByNamePathAndUri()
	{
		// Write and Append return 0 on success; Append adds to the end of the existing file.
		assertEquals(0, FileIOHelper.Write("store_test.txt", "你好".getBytes()));
		assertEquals(0, FileIOHelper.Append("store_test.txt", ", world".getBytes()));
		assertTrue(FileIOHelper.IsFileExist("store_test.txt"));
		String sAbs = FileIOHelper.GetAbsFileName("store_test.txt");
		assertTrue(FileIOHelper.IsAbsPathFileExist(sAbs));
		// Both sides use getBytes() with the same default charset, so the comparison holds on any
		// platform.
		assertArrayEquals("你好, world".getBytes(), FileIOHelper.Read("store_test.txt"));
		assertArrayEquals("你好, world".getBytes(), FileIOHelper.ReadAbsFile(sAbs));
		assertArrayEquals("你好, world".getBytes(), FileIOHelper.ReadFileByUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(sAbs))));

		// A missing file gives null rather than an exception.
		assertNull(FileIOHelper.Read("no_such_file"));
		assertNull(FileIOHelper.ReadAbsFile(FileIOHelper.GetAbsFileName("no_such_file")));
		assertNull(FileIOHelper.ReadFileByUri(RuntimeEnvironment.getApplication(), Uri.fromFile(new File(sAbs + ".missing"))));
	}

	@Test
	public void imageCacheAndNotificationTables()
	{
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		db.initDB();
		db.insertImageCacheRecord("/a.png", 1, 100);
		db.insertImageCacheRecord("/b.png", 1, 300);
		db.insertImageCacheRecord("/c.png", 2, 100);
		db.insertImageCacheRecord("/a.png", 1, 50);
		// With a limit of 200 only /a.png comes back: /b.png was saved at 300, and /c.png, which
		// has 2 as its middle argument, is left out even though 100 is below 200.
		Cursor cursor = db.getContentImageCacheRecordsBySavetime(200);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// Column 0 holds the path.
		assertEquals("/a.png", cursor.getString(0));
		cursor.close();
		// Three rows, not four, so the second /a.png insert did not add a new row; the single
		// result above shows it also appears once.
		assertEquals(3, db.getRecordsCount("image_cache"));

		assertEquals(0, db.getNotificationCountById("7"));
		db.insertNotification("7", 1, "标题", "内容");
		assertEquals(1, db.getNotificationCountById("7"));
		db.dropTable("notifications");
		// A dropped table counts as 0 instead of failing.
		assertEquals(0, db.getRecordsCount("notifications"));
	}

	/**
	 * Builds a message whose sender name and content are derived from the sender and the id.
	 */
	private static MessageInfo message(String sId, long lSender, int iTime, int iState, int iDirection)
	{
		MessageInfo oMessage = new MessageInfo();
		oMessage.mMessageid = sId;
		oMessage.mSenderUserid = lSender;
		oMessage.mSenderName = "sender" + lSender;
		oMessage.mMessageContent = "content " + sId;
		oMessage.mActionTime = iTime;
		oMessage.mMessageState = iState;
		oMessage.mMessageDirection = iDirection;
		return oMessage;
	}

	@Test
	public void perUserMessageTablesKeepReadStateAndTheUnreadIndex()
	{
		DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication());
		db.createUserMessageTableBySenderUserid("u1", 5);
		db.addMessageInfoIntoSenderMessageTable("u1", 5, message("m1", 5, 10, MessageInfo.MESSAGE_STATE_UNREAD, MessageInfo.MESSAGE_DIRECTION_FROM));
		db.addMessageInfoIntoSenderMessageTable("u1", 5, message("m2", 5, 20, MessageInfo.MESSAGE_STATE_UNREAD, MessageInfo.MESSAGE_DIRECTION_FROM));
		db.addMessageInfoIntoSenderMessageTable("u1", 5, message("m3", 5, 30, MessageInfo.MESSAGE_STATE_READED, MessageInfo.MESSAGE_DIRECTION_TO));
		// m1 is added again with time 40, but it is read back below with time 10, so a repeated id
		// is neither added nor overwritten.
		db.addMessageInfoIntoSenderMessageTable("u1", 5, message("m1", 5, 40, MessageInfo.MESSAGE_STATE_UNREAD, MessageInfo.MESSAGE_DIRECTION_FROM));

		// m1 and m2 are unread; m3 was stored as read.
		assertEquals(2, db.getUnreadMessageCountFromSenderMessageTableBySenderUserid("u1", 5));
		List<MessageInfo> listUnread = db.getUnreadMessageListFromSenderMessageTable("u1", 5, 0, 10);
		// m2 (time 20) comes before m1 (time 10).
		assertEquals("m2", listUnread.get(0).mMessageid);
		assertEquals(2, listUnread.size());
		assertEquals(10, db.getMessageFromSenderMessageTableBySenderUseridAndMessageid("u1", 5, "m1").mActionTime);
		assertNull(db.getMessageFromSenderMessageTableBySenderUseridAndMessageid("u1", 5, "m9"));
		db.setAllRecordsInSenderMessageTableToReadedBySenderUserid("u1", 5);
		assertEquals(0, db.getUnreadMessageCountFromSenderMessageTableBySenderUserid("u1", 5));
		// A start of 1 skips one of the three rows and leaves 2.
		assertEquals(2, db.getAllMessageListFromSenderMessageTable("u1", 5, 1, 10).size());

		// Creates the login user's unread index, which holds one row per sender.
		db.createTableForLoginUser("u1");
		db.addMessageInfoIntoUnreadMessageTable("u1", message("m2", 5, 20, 0, 0));
		MessageInfo oLatest = message("m4", 5, 50, 0, 0);
		oLatest.mSenderUnreadMessageNum = 3;
		// Replaces sender 5's row with m4, along with the unread count of 3.
		db.setMessageInfoBySenderUseridAtUnreadMessageTable("u1", oLatest);
		assertEquals(3, db.getMessageInfoFromUnreadMessageTableBySenderUserid("u1", 5).mSenderUnreadMessageNum);
		assertEquals("m4", db.getUnreadMessageList("u1", 0, 10).get(0).mMessageid);
		db.delMessageInfoFromUnreadMessageTableBySenderUserid("u1", 5);
		assertNull(db.getMessageInfoFromUnreadMessageTableBySenderUserid("u1", 5));
		// A user with no table gives null, not an empty list.
		assertNull(db.getUnreadMessageList("u2", 0, 10));
	}

	@Test
	public void settingsAreKeptAndReadBackWithTheirDefaults()
	{
		SettingApi settings = new SettingApi(RuntimeEnvironment.getApplication());
		// A fresh preference store yields false, null, "" and 0.
		assertFalse(settings.getCanUpdate());
		assertNull(settings.getUpdateApkFile());
		assertEquals("", settings.getStartUpImage());
		assertEquals(0, settings.getStartUpImageExpire());
		assertEquals(0, settings.getStartUpImageJump());
		assertEquals("", settings.getStartUpImageJumpUrl());

		settings.setCanUpdate();
		settings.setUpdateApkFile("abc.apk");
		settings.setStartUpImage("/p.png", 1893456000, 1, "http://127.0.0.1/jump");
		SettingApi again = new SettingApi(RuntimeEnvironment.getApplication());
		assertTrue(again.getCanUpdate());
		assertEquals("abc.apk", again.getUpdateApkFile());
		assertEquals("/p.png", again.getStartUpImage());
		assertEquals(1893456000, again.getStartUpImageExpire());
		assertEquals(1, again.getStartUpImageJump());
		assertEquals("http://127.0.0.1/jump", again.getStartUpImageJumpUrl());

		settings.setNoUpdate();
		// A second SettingApi sees the change at once, so values are read from the preferences on
		// each call.
		assertFalse(again.getCanUpdate());
		PreferencesHelper preferences = new PreferencesHelper(RuntimeEnvironment.getApplication());
		preferences.setValue(settings.CAN_UPDATE, "yes");
		preferences.setValue(settings.LOADING_PIC_EXPIRE, "soon");
		// "yes" is not the value that setCanUpdate stores, so it reads as false, and "soon" cannot
		// be parsed, so the expiry reads as 0.
		assertFalse(again.getCanUpdate());
		assertEquals(0, again.getStartUpImageExpire());
	}
}
