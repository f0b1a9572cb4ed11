/*
 * Reads the device-bound user id and session code from shared preferences, giving an empty string
 * when a value is unset, and starts loading an item author's head image.
 */
package com.dalsalix.funny.business.api;

import android.content.Context;
import android.widget.ImageView;

import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.datastore.PreferencesHelper;

/**
 * 帐号：程序没有登录，用户就是设备
 */
public class AccountApi
{
	public static final String TAG = "AccountApi";

	private PreferencesHelper mPfrHelper;

	public AccountApi(Context context)
	{
		mPfrHelper = new PreferencesHelper(context);
	}

	// 第一次运行时生成的设备ID
	public String getUserid()
	{
		String sUserid = mPfrHelper.getValue("APP_DEVICE_ID");
		return (null == sUserid) ? "" : sUserid;
	}

	// 会话码，没有时为空
	public String getSessionCode()
	{
		String sSessionCode = mPfrHelper.getValue("APP_SESSION_CODE");
		return (null == sSessionCode) ? "" : sSessionCode;
	}

	/**
	 * 显示内容作者的圆形头像
	 *
	 * @param itemId : 内容id
	 * @param iv : 头像控件
	 */
	public static void SetHeadImageByItemID(long itemId, ImageView iv)
	{
		// Item 42 gives the head image URL plus "?id=42". The MD5 of that URL becomes the local
		// file name, so each item's image gets its own file.
		String sUrl = GlobalDataHelper.GetHeadImageUrl() + "?id=" + itemId;
		GetHeadImageTask task = new GetHeadImageTask(sUrl, GlobalDataHelper.getLocalImageFileName(sUrl), iv, true, 0.5f);
		task.execute(0);
	}
}
