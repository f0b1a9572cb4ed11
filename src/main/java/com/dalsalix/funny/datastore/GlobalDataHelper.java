/*
 * Process-wide static state plus endpoint URL builders. Each builder appends a fixed path to
 * SERVER_URL when it is called, so reassigning SERVER_URL redirects all later requests.
 */
package com.dalsalix.funny.datastore;

import com.dalsalix.funny.base.BaseApplication;
import com.dalsalix.funny.toolkits.MD5Util;

import org.json.JSONObject;

/**
 * 全局数据：调试开关、设备ID、启动config和服务器地址
 */
public class GlobalDataHelper
{
	public static boolean ISDEBUG = false;

	// 设备ID，第一次运行时生成
	public static String IMEI = null;

	// 服务器返回的启动config，没有时为null
	public static JSONObject INIT_CONFIG = null;

	public static BaseApplication mApplication = null;

	// 服务器地址，所有接口地址由它生成
	public static String SERVER_URL = "http://m.funny.example/cgi-bin/";

	/**
	 * SERVER_URL must end with a separator, because each path is appended directly with none
	 * added.
	 */
	public static String GetConfigUrl()
	{
		return SERVER_URL + "app_startup_init";
	}

	public static String GetContentPageUrl()
	{
		return SERVER_URL + "funny_list";
	}

	public static String GetItemUrl()
	{
		return SERVER_URL + "funny_item_data";
	}

	public static String GetFeedbackUrl()
	{
		return SERVER_URL + "feedback";
	}

	public static String GetUploadUserImageUrl()
	{
		return SERVER_URL + "upload_user_image";
	}

	public static String GetStatUrl()
	{
		return SERVER_URL + "stat_log";
	}

	public static String GetMessageUrl()
	{
		return SERVER_URL + "messages";
	}

	public static String GetHeadImageUrl()
	{
		return SERVER_URL + "head_image";
	}

	// 图片本地文件名：url的MD5
	public static String getLocalImageFileName(String url)
	{
		// Yields 32 lowercase hex characters, so a URL of any length maps to a fixed-length name
		// usable as a file name.
		return MD5Util.MD5Encode(url, "utf8");
	}

	public static String getLocalApkFileName(String url)
	{
		return MD5Util.MD5Encode(url, "utf8") + ".apk";
	}
}
