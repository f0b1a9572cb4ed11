/*
 * Application object that holds one lazily created DatabaseService, shared by every caller, and a
 * stored server timestamp.
 */
package com.dalsalix.funny.base;

import android.app.Application;

import com.dalsalix.funny.datastore.DatabaseService;

public class BaseApplication extends Application
{
	private DatabaseService mDBService = null;

	// 服务器时间，取不到config时为本地时间
	private int mServerTimestamp = 0;

	// 整个程序共用一个数据库服务
	public synchronized DatabaseService getDBServiceInstance()
	{
		// The method is synchronized so that two threads arriving together, such as the message
		// scheduler and the UI, still create only one instance.
		if (null == mDBService)
		{
			mDBService = new DatabaseService(this);
		}
		return mDBService;
	}

	public void setServerTimestamp(int iTimestamp)
	{
		mServerTimestamp = iTimestamp;
	}
}
