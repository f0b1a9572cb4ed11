package com.dalsalix.funny.toolkits;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeTools
{
	/**
	 * convert a unix time stamp(in seconds) to a date string with format. 
	 * if the formats is null or empty, use "yyyy/MM/dd HH:mm:ss" by default
	 */
	public static String UnixTimestamp2DateStr(String sUnixTimestampString, String formats)
	{
		Long timestamp = Long.parseLong(sUnixTimestampString) * 1000;
		String date = null;
		String sFormats = "yyyy/MM/dd HH:mm:ss";
		
		if (formats != null && !formats.isEmpty())
		{
			sFormats = formats;
		}
		
		date = new SimpleDateFormat(sFormats).format(new Date(timestamp));
		
		return date;
	}
}
