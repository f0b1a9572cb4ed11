/*
 * Writes timestamped debug lines to a log file through FileIOHelper and posts usage statistics to
 * the stat URL from GlobalDataHelper. The posting happens on a new background thread, so callers
 * never wait on the network.
 */
package com.dalsalix.funny.toolkits;

import android.util.Log;

import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;

public class FLog
{
	final static String LOG_FILE = "debug.log";
	
	public static void d(String log)
	{		
		Date d = new Date();
		// A new formatter is built on each call; its output is a nineteen-character local time,
		// followed by a tab, the message and a newline.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		String data = sdf.format(d) + "\t" + log + "\n";
		// getBytes uses the platform default charset.
		FileIOHelper.Append(LOG_FILE, data.getBytes());
	}
	
	
	public static void SendStatLog(String sKey, String sAction)
	{
        // Each call starts its own thread, and nothing joins or retries it, so a failed post is
        // only logged.
        new Thread(new Runnable() {
        	@Override
        	public void run()
        	{
        		String sStatUrl = GlobalDataHelper.GetStatUrl();
        		
                Map<String, String> mapUrlParams = new Hashtable<String, String>();
                // A null key or action is replaced by a placeholder, so the request always carries
                // both fields.
                if (sKey != null)
                	mapUrlParams.put("user", sKey);
                else
                	mapUrlParams.put("user", "demo_test_key");
                
                if (sAction != null)
                	mapUrlParams.put("action", sAction);
                else
                	mapUrlParams.put("action", "demo_test_action");
                
                String sResponse = NetworkTools.UploadTextByHttpPost(sStatUrl, mapUrlParams, 5000);
                // Null covers both PostText returning null and any exception it threw, because
                // UploadTextByHttpPost turns exceptions into null.
                if (sResponse == null)
                {
                	Log.e("SendStatLog", sStatUrl + "::sResponse is null, network maybe invalid!" + "[action]::" + sAction);
                }
        	}
        }).start();
	}
}
