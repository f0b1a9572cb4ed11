/*
 * Stores and reads app data in one SQLite database, reached through a helper held for the object's
 * lifetime. Two fixed tables hold notifications and an image cache. Per-user tables are named from
 * a login user id and, for conversations, a sender user id. initDB must run before the fixed-table
 * methods. createTableForLoginUser and createUserMessageTableBySenderUserid must run before any
 * method that touches those named tables, because each query rebuilds the same name by
 * concatenation. A message is stored in its sender's table, keyed by a unique msgid, while a
 * per-login index table keeps one summary row per sender. Most methods catch exceptions, log them
 * and return 0, null, an empty list or FAIL instead of throwing.
 */
package com.dalsalix.funny.datastore;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalsalix.funny.business.atom.MessageInfo;

import java.util.ArrayList;

public class DatabaseService
{
	/**
	 * Opens the database on demand; each method asks it for a readable or writable handle on every
	 * call rather than keeping one in a field.
	 */
	private DBOpenHelper dbOpenHelper; 
	/**
	 * SUCCESS and FAIL are the return codes of addMessageInfoIntoSenderMessageTable.
	 */
	public static final int SUCCESS = 0;
	public static final int FAIL = -1;
	public static final String TAG = "DatabaseService";

    public DatabaseService(Context context) 
    {		
        this.dbOpenHelper = new DBOpenHelper(context);					
    }
    
	// init tables
	public void   initDB()
	{
		// notifications table
		createNotificationTable();
        createImageCacheTable();
	}
	
	/**
	 * The table name is concatenated straight into the SQL, and no exception is caught here, so
	 * any failure reaches the caller.
	 */
	public void dropTable(String taleName) 
    {
	      SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
	      database.execSQL("DROP TABLE IF EXISTS " + taleName); 
    } 
	
	/**
	 * The parameter is not used; the method closes whatever writable handle the helper returns.
	 */
	public void   closeDatabase(String DatabaseName)
	{
		SQLiteDatabase database = dbOpenHelper.getWritableDatabase();
		database.close();
	}
	
    public void   createImageCacheTable()
    {
    	try
    	{
	    	// Because filename is UNIQUE, a second row with the same filename is rejected;
	    	// serialno numbers rows in insert order.
	    	String sql = "CREATE TABLE IF NOT EXISTS image_cache (" +
	    			"filename varchar(256) UNIQUE, " +
	    			"type integer, " +
	    			"save_time integer, " + 
	    			"serialno integer primary key autoincrement)";  

	        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();  
	        db.execSQL(sql);  
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, "createImageCacheTable:" + e.toString());
    	}
    }

    /**
     * Inserting a filename that is already stored breaks the UNIQUE constraint; the exception is
     * caught and logged, so nothing is written and the caller is not told.
     */
    public void   insertImageCacheRecord(String filename, int type, long save_time)
    {
    	try
    	{
    	    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
    	    db.execSQL("insert into image_cache (filename,type,save_time) values(?,?,?)", new Object[]{filename, type, save_time});
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, "insertImageCacheRecord Error!=>" + e.toString());
    	}
    }
    
    /**
     * The caller owns the returned cursor and must close it. Only rows with type 1 and save_time
     * strictly below the argument match: with 1000, a row saved at 999 is returned but one saved
     * at 1000 is not. The method returns null on error.
     */
    public Cursor getContentImageCacheRecordsBySavetime(long save_time)
	{
    	Cursor cursor = null;
    	try
    	{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select filename,type,save_time from image_cache where type = 1 and save_time<?", new String[]{String.valueOf(save_time)});
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, "getImageCacheRecordsBySavetime::Exception:" + e.toString());
    		cursor = null;
    	}
    	return cursor;
	}
	
	// notifications
    public void   createNotificationTable()
    {
    	try
    	{
	    	// msgid is UNIQUE, which lets getNotificationCountById work as an existence check.
	    	String sql = "CREATE TABLE IF NOT EXISTS notifications (" +
	    			"msgid varchar(128) UNIQUE, " +
	    			"msg_type integer, " +
	    			"msg_title varchar(256), " +
	    			"msg_content varchar(1028), " + 
	    			"action_time integer, " + 
	    			"serialno integer primary key autoincrement)";  

	        SQLiteDatabase db = dbOpenHelper.getWritableDatabase();  
	        db.execSQL(sql);  
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		Log.e(TAG, "createNotificationTable:" + e.toString());
    	}
    }
    
    /**
     * action_time is the current time in whole seconds, e.g. 1,700,000,123,456 ms is stored as
     * 1,700,000,123. There is no try block, so a duplicate msgid or a missing table throws to the
     * caller.
     */
    public void   insertNotification(String id, int type, String title,String content)
    {
	    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
	    db.execSQL("insert into notifications (msgid,msg_type,msg_title,msg_content,action_time) values(?,?,?,?,?)", new Object[]{id, type, title, content, System.currentTimeMillis() / 1000});
    }
    
	/**
	 * Because msgid is UNIQUE, the result is 0 or 1. It is also 0 when the query throws, so an
	 * error looks the same as "not present".
	 */
	public int getNotificationCountById(String id)
	{
		Cursor cursor;
		Integer NotificationCount = 0;
		try
		{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from notifications where msgid=?", new String[]{id});
			cursor.moveToFirst();  

			NotificationCount = cursor.getInt(0);
			cursor.close();
		}
		catch(Exception e)
		{
			Log.e(TAG, "getNotificationCountById::Exception:" + e.toString());
			e.printStackTrace();
		}
		return NotificationCount;
	}
    
    // mesaage table
    public void   createUserMessageTableBySenderUserid(String sLoginUserid, long lSenderUserid)
    {
    	// The table name joins both ids, e.g. login "abc" and sender 42 give user_mesaage_abc_42;
    	// every per-sender query below rebuilds this exact pattern. This method has no try block,
    	// so SQL errors propagate.
    	String sql = "CREATE TABLE IF NOT EXISTS user_mesaage_" + sLoginUserid + "_" + lSenderUserid +
    			" (msgid varchar(128) UNIQUE, " +
    			"msg_type integer, " +
    			"sender_userid varchar(64), " +
    			"sender_name varchar(128), " +
     			"head_image varchar(1024)," +
   			    "unread_msg_num integer, " +
    			"msg_content varchar(1028), " + 
    			"action_time integer, " + 
     			"state integer, " +           // message state: 1 - unread, 2 - readed
    		    "direction integer, " +       // 0 - from other user, 1 - to send to other user
    			"serialno integer primary key autoincrement)";
    	
    	SQLiteDatabase db = dbOpenHelper.getWritableDatabase();  
        db.execSQL(sql);
    }

	/**
	 * Moves every unread row to read in one statement; nothing changes if no row is unread, and a
	 * missing table is only logged.
	 */
	public void   setAllRecordsInSenderMessageTableToReadedBySenderUserid(String sLoginUserid, long lSenderUserid)
	{
		try
		{
		    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    db.execSQL("update user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " set state=? where state=?", new Object[]{MessageInfo.MESSAGE_STATE_READED, MessageInfo.MESSAGE_STATE_UNREAD});
		}
		catch(Exception e)
		{
			Log.e(TAG, "setAllRecordsInSenderMessageTableToReadedBySenderUserid::Exception:" + e.toString());
		}
	}

	/**
	 * Counts unread rows in both directions; it returns 0 when the table does not exist, because
	 * the query throws inside the try.
	 */
	public long   getUnreadMessageCountFromSenderMessageTableBySenderUserid(String sLoginUserid, long lSenderUserid)
	{
		Cursor cursor;
		try
		{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " where state=?", new String[]{String.valueOf(MessageInfo.MESSAGE_STATE_UNREAD)});
			cursor.moveToFirst();  
		}
		catch(Exception e)
		{
			Log.e(TAG, "getUnreadMessageCountFromSenderMessageTableBySenderUserid::Exception:" + e.toString());
			return 0;
		}
		long lCount = cursor.getLong(0);
		cursor.close();
		return lCount;
	}
	
	/**
	 * Fills a MessageInfo from the row with this msgid. Columns are read by position, so index 0
	 * to 9 must follow the select list. It returns null when no row matches or on any error,
	 * including a sender_userid that Long.valueOf cannot parse.
	 */
	public MessageInfo   getMessageFromSenderMessageTableBySenderUseridAndMessageid(String sLoginUserid, long lSenderUserid, String sMessageid)
	{
		Cursor cursor;
		Boolean bFound = false;
		MessageInfo oMessageItem = new MessageInfo();
		try
		{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time,state,direction from user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " where msgid=?", new String[]{sMessageid});
	
			// On a fresh cursor moveToNext lands on the first row; since msgid is unique there is
			// at most one.
			if(cursor.moveToNext())  
			{
				oMessageItem.mMessageid = cursor.getString(0);
				oMessageItem.mMessageType = cursor.getInt(1);
				oMessageItem.mSenderUserid = Long.valueOf(cursor.getString(2));
				oMessageItem.mSenderName = cursor.getString(3);
				oMessageItem.mSenderHeadImage = cursor.getString(4);
				oMessageItem.mSenderUnreadMessageNum = cursor.getInt(5);
				oMessageItem.mMessageContent = cursor.getString(6);
				oMessageItem.mActionTime = cursor.getInt(7);
				oMessageItem.mMessageState = cursor.getInt(8);
				oMessageItem.mMessageDirection = cursor.getInt(9);
				
				bFound = true;
			}
			cursor.close();
			
			// A new MessageInfo was built up front, so it must be dropped here to report "not
			// found" as null.
			if(true != bFound)
				oMessageItem = null;
		}
		catch(Exception e)
		{
			Log.e(TAG, "getMessageFromSenderMessageTableBySenderUseridAndMessageid::Exception:" + e.toString());
			oMessageItem = null;
		}
		
		return oMessageItem;
	}

	// return -1 if failed
	public int    addMessageInfoIntoSenderMessageTable(String sLoginUserid, long lSenderUserid, MessageInfo oMessageItem)
	{
		// Checks for the msgid first, so adding a message that is already stored is a silent no-op
		// that still returns SUCCESS rather than a UNIQUE violation. FAIL comes back only from an
		// exception, e.g. when the sender table was never created.
		int ret = SUCCESS;
		try
		{
			MessageInfo oExistMessage = getMessageFromSenderMessageTableBySenderUseridAndMessageid(sLoginUserid, lSenderUserid, oMessageItem.mMessageid);
			if(null == oExistMessage)
			{
			    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
			    // The ten bound values must stay in the same order as the column list.
			    db.execSQL("insert into user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " (msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time, state, direction) values(?,?,?,?,?,?,?,?,?,?)",
			    		new Object[]{oMessageItem.mMessageid, oMessageItem.mMessageType, oMessageItem.mSenderUserid, oMessageItem.mSenderName, oMessageItem.mSenderHeadImage, oMessageItem.mSenderUnreadMessageNum, oMessageItem.mMessageContent, oMessageItem.mActionTime, oMessageItem.mMessageState, oMessageItem.mMessageDirection});
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "addMessageInfoIntoSenderMessageTable::Exception:" + e.toString());
			ret = FAIL;
		}
		
    	return ret;
	}

	/**
	 * Returns incoming unread messages, newest first, one page at a time. "limit ?,?" is SQLite's
	 * offset,count form: startindex 20 and maxResult 10 give the 21st to 30th newest rows. On
	 * error it returns the empty list, not null.
	 */
	public ArrayList<MessageInfo> getUnreadMessageListFromSenderMessageTable(String sLoginUserid, long lSenderUserid, int startindex, int maxResult)
	{
		Cursor cursor;
		ArrayList<MessageInfo> ltUnreadMessages = new ArrayList<MessageInfo>();
		
		try
		{
			MessageInfo oMessageItem;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time,state,direction from user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " where state=? and direction=? order by action_time desc limit ?,?", new String[]{String.valueOf(MessageInfo.MESSAGE_STATE_UNREAD), String.valueOf(MessageInfo.MESSAGE_DIRECTION_FROM), String.valueOf(startindex), String.valueOf(maxResult)});
			// A null cursor is logged only when the debug flag is on, and an empty list is
			// returned.
			if(null == cursor)
			{
				if(true == GlobalDataHelper.ISDEBUG)
					Log.e(TAG, "getUnreadMessageListFromSenderMessageTable, rawQuery return null");
			}
			else
			{
				while(cursor.moveToNext())  
				{
					oMessageItem = new MessageInfo();
					oMessageItem.mMessageid = cursor.getString(0);
					oMessageItem.mMessageType = cursor.getInt(1);
					oMessageItem.mSenderUserid = Long.valueOf(cursor.getString(2));
					oMessageItem.mSenderName = cursor.getString(3);
					oMessageItem.mSenderHeadImage = cursor.getString(4);
					oMessageItem.mSenderUnreadMessageNum = cursor.getInt(5);
					oMessageItem.mMessageContent = cursor.getString(6);
					oMessageItem.mActionTime = cursor.getInt(7);
					oMessageItem.mMessageState = cursor.getInt(8);
					oMessageItem.mMessageDirection = cursor.getInt(9);
					
					ltUnreadMessages.add(oMessageItem);
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "getUnreadMessageListFromSenderMessageTable::Exception:" + e.toString());
		}
		
		return ltUnreadMessages;
	}
	
	/**
	 * Same paging and ordering as the unread list, but with no state or direction filter, so sent
	 * and read messages are included. The local list keeps the name ltUnreadMessages, but it holds
	 * every matching row.
	 */
	public ArrayList<MessageInfo> getAllMessageListFromSenderMessageTable(String sLoginUserid, long lSenderUserid, int startindex, int maxResult)
	{
		Cursor cursor;
		ArrayList<MessageInfo> ltUnreadMessages = new ArrayList<MessageInfo>();
		
		try
		{
			MessageInfo oMessageItem;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time,state,direction from user_mesaage_" + sLoginUserid + "_" + lSenderUserid + " order by action_time desc limit ?,?", new String[]{String.valueOf(startindex), String.valueOf(maxResult)});
			if(null == cursor)
			{
				if(true == GlobalDataHelper.ISDEBUG)
					Log.e(TAG, "getUnreadMessageListFromSenderMessageTable, rawQuery return null");
			}
			else
			{
				while(cursor.moveToNext())  
				{
					oMessageItem = new MessageInfo();
					oMessageItem.mMessageid = cursor.getString(0);
					oMessageItem.mMessageType = cursor.getInt(1);
					oMessageItem.mSenderUserid = Long.valueOf(cursor.getString(2));
					oMessageItem.mSenderName = cursor.getString(3);
					oMessageItem.mSenderHeadImage = cursor.getString(4);
					oMessageItem.mSenderUnreadMessageNum = cursor.getInt(5);
					oMessageItem.mMessageContent = cursor.getString(6);
					oMessageItem.mActionTime = cursor.getInt(7);
					oMessageItem.mMessageState = cursor.getInt(8);
					oMessageItem.mMessageDirection = cursor.getInt(9);
					
					ltUnreadMessages.add(oMessageItem);
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "getAllMessageListFromSenderMessageTable::Exception:" + e.toString());
		}
		
		return ltUnreadMessages;
	}
	
	/**
	 * Pages through the per-login index, one summary row per sender, newest first. state and
	 * direction are not selected, so they keep the values a new MessageInfo has. Unlike the
	 * per-sender lists, this method returns null on an exception.
	 */
	public ArrayList<MessageInfo> getUnreadMessageList(String sLoginUserid, int startindex, int maxResult)
	{
		Cursor cursor;
		ArrayList<MessageInfo> ltUnreadMessages = new ArrayList<MessageInfo>();
		
		try
		{
			MessageInfo oMessageItem;
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time from unread_mesaage_index_" + sLoginUserid + " order by action_time desc limit ?,?", new String[]{String.valueOf(startindex), String.valueOf(maxResult)});
			if(null == cursor)
			{
				if(true == GlobalDataHelper.ISDEBUG)
					Log.e(TAG, "getUnreadMessageList, rawQuery return null");
			}
			else
			{
				while(cursor.moveToNext())  
				{
					oMessageItem = new MessageInfo();
					oMessageItem.mMessageid = cursor.getString(0);
					oMessageItem.mMessageType = cursor.getInt(1);
					oMessageItem.mSenderUserid = Long.valueOf(cursor.getString(2));
					oMessageItem.mSenderName = cursor.getString(3);
					oMessageItem.mSenderHeadImage = cursor.getString(4);
					oMessageItem.mSenderUnreadMessageNum = cursor.getInt(5);
					oMessageItem.mMessageContent = cursor.getString(6);
					oMessageItem.mActionTime = cursor.getInt(7);
					
					ltUnreadMessages.add(oMessageItem);
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "getUnreadMessageList::Exception:" + e.toString());
			ltUnreadMessages = null;
		}
		
		return ltUnreadMessages;
	}
	
	/**
	 * sender_userid is this table's primary key, so a second insert for the same sender fails and
	 * is only logged; an existing summary row is changed with
	 * setMessageInfoBySenderUseridAtUnreadMessageTable.
	 */
	public void   addMessageInfoIntoUnreadMessageTable(String sLoginUserid, MessageInfo oMessageItem)
	{
		try
		{
		    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    db.execSQL("insert into unread_mesaage_index_" + sLoginUserid + " (msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time) values(?,?,?,?,?,?,?,?)",
		    		new Object[]{oMessageItem.mMessageid, oMessageItem.mMessageType, oMessageItem.mSenderUserid, oMessageItem.mSenderName, oMessageItem.mSenderHeadImage, oMessageItem.mSenderUnreadMessageNum, oMessageItem.mMessageContent, oMessageItem.mActionTime});
		}
		catch(Exception e)
		{
			Log.e(TAG, "addMessageInfoIntoUnreadMessageTable::Exception:" + e.toString());
		}
	}
	
	/**
	 * The sender id is bound as a string to match the varchar sender_userid column. The method
	 * returns null when the sender has no row or on error.
	 */
	public MessageInfo   getMessageInfoFromUnreadMessageTableBySenderUserid(String sLoginUserid, long lSenderUserid)
	{
		Cursor cursor;
		Boolean bFound = false;
		MessageInfo oMessageItem = new MessageInfo();
		try
		{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select msgid,msg_type,sender_userid,sender_name,head_image,unread_msg_num,msg_content,action_time from unread_mesaage_index_" + sLoginUserid + " where sender_userid=?", new String[]{String.valueOf(lSenderUserid)});
	
			if(cursor.moveToNext())  
			{
				oMessageItem.mMessageid = cursor.getString(0);
				oMessageItem.mMessageType = cursor.getInt(1);
				oMessageItem.mSenderUserid = Long.valueOf(cursor.getString(2));
				oMessageItem.mSenderName = cursor.getString(3);
				oMessageItem.mSenderHeadImage = cursor.getString(4);
				oMessageItem.mSenderUnreadMessageNum = cursor.getInt(5);
				oMessageItem.mMessageContent = cursor.getString(6);
				oMessageItem.mActionTime = cursor.getInt(7);
	
				bFound = true;
			}
			cursor.close();
			
			if(true != bFound)
				oMessageItem = null;
		}
		catch(Exception e)
		{
			Log.e(TAG, "getMessageInfoFromUnreadMessageTableBySenderUserid::Exception:" + e.toString());
			oMessageItem = null;
		}
		return oMessageItem;
	}

	
	/**
	 * Overwrites every column of the sender's summary row. The WHERE clause uses the item's own
	 * mSenderUserid, so the key never changes, and nothing happens if the sender has no row yet.
	 */
	public void   setMessageInfoBySenderUseridAtUnreadMessageTable(String sLoginUserid, MessageInfo oMessageItem)
	{
		try
		{
		    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    db.execSQL("update unread_mesaage_index_" + sLoginUserid + " set msgid=?, msg_type=?, sender_userid=?, sender_name=?, head_image=?, unread_msg_num=?, msg_content=?, action_time=? where sender_userid=?", 
		    		new Object[]{oMessageItem.mMessageid, oMessageItem.mMessageType, oMessageItem.mSenderUserid, oMessageItem.mSenderName, oMessageItem.mSenderHeadImage, oMessageItem.mSenderUnreadMessageNum, oMessageItem.mMessageContent, oMessageItem.mActionTime, oMessageItem.mSenderUserid});
		}
		catch(Exception e)
		{
			Log.e(TAG, "setMessageInfoBySenderUseridAtUnreadMessageTable::Exception:" + e.toString());
		}
	}
	
    public void   createTableForLoginUser(String sLoginUserid)
    {
    	try
    	{
		    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    // Keyed by sender_userid, so this index holds at most one row per sender for the login
		    // user.
		    db.execSQL("CREATE TABLE IF NOT EXISTS unread_mesaage_index_" + sLoginUserid +
		    		" (sender_userid varchar(64) primary key, " +
		    		"msgid varchar(128), " +
		    		"msg_type integer, " +
		    		"sender_name varchar(128), " +
		    		"head_image varchar(1024)," +
		    		"unread_msg_num integer, " +
		    		"msg_content varchar(1028), " + 
		    		"action_time integer)");  
    	}
    	catch(Exception e)
    	{
    		Log.e(TAG, "onCreate::db.execSQL::" + e.toString());
    		e.printStackTrace();
    	}
    }
	
	/**
	 * Removes the sender's summary row, if there is one; a missing table is only logged.
	 */
	public void   delMessageInfoFromUnreadMessageTableBySenderUserid(String sLoginUserid, long lSenderUserid)
	{
		try
		{
		    SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    db.execSQL("delete from unread_mesaage_index_" + sLoginUserid + " where sender_userid=?", new String[]{String.valueOf(lSenderUserid)});
		}
		catch(Exception e)
		{
			Log.e(TAG, "delMessageInfoFromUnreadMessageTableBySenderUserid::Exception:" + e.toString());
		}
	}
	
	/**
	 * Both the table name and an "id" column are built into the statement; rows whose id equals
	 * the argument are deleted, and errors are logged and swallowed.
	 */
	public void    deleteItemData(String tableName, Integer id)
	{
		try 
		{
			SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		    db.execSQL("delete from " + tableName + " where id=?", new Object[]{id});
		}
		catch(Exception e)
		{
			Log.e(TAG, "deleteItemData::Exception:" + e.toString());			
		}
	}
	
	/**
	 * Returns 0 both for an empty table and for any error, such as a missing table, so the two
	 * cases cannot be told apart.
	 */
	public long getRecordsCount(String tableName)
	{
		Cursor cursor;
		long count;
		try
		{
			SQLiteDatabase db = dbOpenHelper.getReadableDatabase();
			cursor = db.rawQuery("select count(*) from " + tableName, null);
			cursor.moveToFirst();  			
			count = cursor.getLong(0);
			cursor.close();
		}
	    catch(Exception e)
	    {
	    	Log.e(TAG, "getRecordsCount::Exception:" + e.toString());	    	
	    	return 0;
	    }
	    return count;
	}
	
    /**
     * Closes the helper, not just one handle, so every database handle it opened is released.
     */
    public void close() 
    {
   	    this.dbOpenHelper.close();
    }	
}
