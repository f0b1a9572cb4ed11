/*
 * Wraps HttpURLConnection for plain GET and POST requests, hands form uploads to HttpTools, and
 * queries ConnectivityManager about the active network. Both GET variants set fixed timeouts, then
 * add per-domain headers read from the shared GlobalDataHelper.INIT_CONFIG JSON before connecting.
 * That config must already be loaded for its headers to apply. Failures come back as return values
 * rather than exceptions: null from the byte-array calls and upload wrappers, and negative codes
 * from the file download.
 */
package com.dalsalix.funny.toolkits;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dalsalix.funny.datastore.GlobalDataHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkTools
{
	public static final String TAG = "NetworkTools";
	
	/**
	 * Reads the whole response body into memory. Returns null on a malformed URL or any
	 * IOException, which includes a status of 400 or more, where getInputStream throws.
	 */
	public static byte[] HttpGet(String weburl)
	{
	    byte[] data = null;
	    InputStream is = null;
	    URL url = null;
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    HttpURLConnection conn = null;
		try
		{
			url = new URL(weburl);
		}
		catch (MalformedURLException e)
		{
			Log.e(TAG, e.toString());
			return data;
		}
	    try
	    {
		    conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(15 * 1000);//15s
		    conn.setReadTimeout(10 * 1000);   //10s
		    conn.setDoInput(true);
		    conn.setUseCaches(false);  
		    conn.setRequestMethod( "GET" );
		    conn.setRequestProperty("Charset", "UTF-8");
		    
		    /*
		     * add HTTP headers if INIT_CONFIG exist
		     */
		    do
		    {
		    	// The do/while(false) lets each missing piece of config break out early. Headers
		    	// are optional, so the request still goes ahead without them.
		    	if (GlobalDataHelper.INIT_CONFIG == null)
		    		break;
		    	
		    	if (!GlobalDataHelper.INIT_CONFIG.has("config"))
		    		break;
		    	
		    	// The expected shape is config.domain_config, an array of objects that each hold a
		    	// match_name and a headers array of {name, value} objects.
		    	try
		    	{
		    		JSONObject oRoot = GlobalDataHelper.INIT_CONFIG.getJSONObject("config");
		    		JSONArray arDomains = oRoot.getJSONArray("domain_config");
		    		for (int i = 0; i < arDomains.length(); i++)
		    		{
		    			JSONObject oOneDomain = arDomains.getJSONObject(i);
		    			
		    			String sMatchName = oOneDomain.getString("match_name");
		    			if (weburl.indexOf(sMatchName) > 0)
		    			{
		    				JSONArray arHeaders = oOneDomain.getJSONArray("headers");
		    				for (int j = 0; j < arHeaders.length(); j++)
		    				{
		    					JSONObject oOneHeader = arHeaders.getJSONObject(j);
		    					
		    					String sHeaderName = oOneHeader.getString("name");
		    					String sHeaderValue = oOneHeader.getString("value");
		    					
		    					conn.setRequestProperty(sHeaderName, sHeaderValue);
		    				}
		    				// Only the first matching domain entry contributes headers.
		    				break;
		    			}
		    		}
		    	}
		    	catch (Exception je)
		    	{
		    		// A JSON error stops adding further headers, but any headers set before it
		    		// stay on the connection and the request continues.
		    		Log.e("NetworkTools ", "GlobalDataHelper.INIT_CONFIG exception:" + je.toString()); 
		    	}
		    	
		    } while(false);
		    
		    conn.connect();
		    is = conn.getInputStream();
		    byte[] buffer = new byte[10240];  
		    int len = 0;  
		    while( (len = is.read(buffer)) > 0  ) 
		    {
		    	baos.write(buffer, 0, len);
		    }  
	    }
		catch (IOException e)
		{
			Log.e(TAG, e.toString());
			return data;
		}
	    finally
	    {
	    	// 断开连接，同时关闭输入流
	    	if (null != conn) conn.disconnect();
	    }
	    // Reached only after the stream is read to its end. A ByteArrayOutputStream holds no
	    // system resource, so it needs no close.
	    data = baos.toByteArray();
	    return data;
	}
	
	/**
	 * Streams the response body into AbsFileName, creating or truncating the file. Returns 0 on
	 * success, -1 if the URL cannot be built, and -2 for any exception after that.
	 */
	public static int HttpGet(String weburl, String AbsFileName)
	{
	    InputStream is = null;
	    URL url = null;
	    HttpURLConnection conn = null;
	    DataOutputStream dos = null;
	    try
		{
			url = new URL(weburl);
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
			return -1;
		}
	    try
	    {
	    	conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(15 * 1000);//15s
		    conn.setReadTimeout(10 * 1000);   //10s
		    conn.setDoInput(true);
		    conn.setUseCaches(false);  
		    conn.setRequestMethod( "GET" );
		    conn.setRequestProperty("Charset", "UTF-8");
		    
		    /*
		     * add HTTP headers if INIT_CONFIG exist
		     */
		    do
		    {
		    	// Same domain-header lookup as the byte-array HttpGet, with the same config shape
		    	// and first-match rule.
		    	if (GlobalDataHelper.INIT_CONFIG == null)
		    		break;
		    	
		    	if (!GlobalDataHelper.INIT_CONFIG.has("config"))
		    		break;
		    	
		    	try
		    	{
		    		JSONObject oRoot = GlobalDataHelper.INIT_CONFIG.getJSONObject("config");
		    		JSONArray arDomains = oRoot.getJSONArray("domain_config");
		    		for (int i = 0; i < arDomains.length(); i++)
		    		{
		    			JSONObject oOneDomain = arDomains.getJSONObject(i);
		    			
		    			String sMatchName = oOneDomain.getString("match_name");
		    			if (weburl.indexOf(sMatchName) > 0)
		    			{
		    				JSONArray arHeaders = oOneDomain.getJSONArray("headers");
		    				for (int j = 0; j < arHeaders.length(); j++)
		    				{
		    					JSONObject oOneHeader = arHeaders.getJSONObject(j);
		    					
		    					String sHeaderName = oOneHeader.getString("name");
		    					String sHeaderValue = oOneHeader.getString("value");
		    					
		    					conn.setRequestProperty(sHeaderName, sHeaderValue);
		    				}
		    				break;
		    			}
		    		}
		    	}
		    	catch (Exception je)
		    	{
		    		Log.e("NetworkTools ", "GlobalDataHelper.INIT_CONFIG exception:" + je.toString()); 
		    	}
		    	
		    } while(false);
		    
		    conn.connect();
	        is = conn.getInputStream();
	        byte[] buffer = new byte[10240];  
	        int len = 0;  
	        // The file is opened only after the response stream is obtained, so a failed connect
	        // or an error status leaves any existing file untouched.
	        dos = new DataOutputStream(new FileOutputStream(AbsFileName));
	        while( (len = is.read(buffer)) > 0  ) 
	        {
	        	dos.write(buffer, 0, len);
	        }  
	        
	        // Closing here flushes every written byte before success is reported.
	        dos.close();
	    }
		catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, e.toString());
			// 下载中途失败：删去不完整的文件，免得以后被当作已下载
			if (null != dos) new File(AbsFileName).delete();
			return -2;
		}
	    finally
	    {
	    	try
	    	{
	    		if (null != dos) dos.close();
	    	}
	    	catch (IOException e)
	    	{
	    		Log.e(TAG, e.toString());
	    	}
	    	if (null != conn) conn.disconnect();
	    }
	    return 0;
	}
	
	/**
	 * Sends a POST with no request body and returns the response bytes the same way as the
	 * byte-array HttpGet. Unlike the GET calls, it adds no config headers, and it logs a malformed
	 * URL at debug level.
	 */
	public static byte[] HttpPost(String weburl)
	{
	    byte[] data = null;
	    InputStream is = null;
	    URL url = null;
	    
	    ByteArrayOutputStream baos = new ByteArrayOutputStream();  
	    HttpURLConnection conn = null;
		try
		{
			url = new URL(weburl);
		}
		catch (MalformedURLException e)
		{
			Log.d("NetworkTools" ,e.toString());
			return data;
		}
	    try
	    {
		    conn = (HttpURLConnection)url.openConnection();
		    conn.setConnectTimeout(15 * 1000);//15s
		    conn.setReadTimeout(10 * 1000);   //10s
		    conn.setDoInput(true);
		    conn.setDoOutput(true);
		    conn.setUseCaches(false);  
		    conn.setRequestMethod( "POST" );
		    conn.setRequestProperty("Charset", "UTF-8");
		    
		    conn.connect();
		    
		    is = conn.getInputStream();
		    
	        byte[] buffer = new byte[10240];  
	        int len = 0;  
	        while( (len = is.read(buffer)) > 0  ) 
	        {
	        	baos.write(buffer, 0, len);
	        }  
	    }
		catch (IOException e)
		{
			Log.e(TAG, e.toString());
			return data;
		}
	    finally
	    {
	    	if (null != conn) conn.disconnect();
	    }
	    data = baos.toByteArray();
	    return data;
	}
	
	/**
	 * Delegates to HttpTools.PostImage and turns any exception into null, so callers check a
	 * single failure value.
	 */
	public static String UploadImageByHttpPost(String actionUrl, Map<String, String> params, WebImageMetaData[] images, int iTimeout)
	{
		String sContent = null;
		
		HttpTools formUploadNormal = new HttpTools();
		try
		{
			sContent = formUploadNormal.PostImage(actionUrl, params, images, iTimeout);
		}catch (Exception e)
		{
			Log.e(TAG, "PostImage Exception:" + e.toString());
			sContent = null;
		}
	
		return sContent;
	}
	
	/**
	 * Same wrapper over HttpTools.PostText with UTF-8; FLog.SendStatLog relies on its null result
	 * to detect failure.
	 */
	public static String UploadTextByHttpPost(String actionUrl, Map<String, String> params, int iTimeout)
	{
		String sContent = null;
		
		HttpTools formUploadNormal = new HttpTools();
		try
		{
			sContent = formUploadNormal.PostText(actionUrl, params, "UTF-8", iTimeout);
		}catch (Exception e)
		{
			Log.e(TAG, "PostImage Exception:" + e.toString());
			sContent = null;
		}
	
		return sContent;
	}
	
	public static boolean IsNetworkAvailable(Context context) 
	{
		boolean bIsNetworkAvailable = false;
		
		// getSystemService is called on whatever context is passed, so a null context throws here.
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conMgr.getActiveNetworkInfo();
		
		// True when an active network exists and reports itself available, even if it is not yet
		// connected.
		if ( networkinfo != null && networkinfo.isAvailable() )
			bIsNetworkAvailable = true;

		return bIsNetworkAvailable;
	}
	
	
	public static boolean IsMobileNetworkInUse(Context context) 
	{
		boolean bIsMobileNetworkInUse = false;
		
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conMgr.getActiveNetworkInfo();
		
		if ( networkinfo != null && networkinfo.isAvailable() )
		{
			// Needs both the mobile type and an established connection; availability alone is not
			// enough.
			if (networkinfo.getType() == ConnectivityManager.TYPE_MOBILE && networkinfo.isConnected())
				bIsMobileNetworkInUse = true;
		}
		
		return bIsMobileNetworkInUse;
	}
	
	
	public static boolean IsWifiNetworkInUse(Context context) 
	{
		boolean bIsWifiNetworkInUse = false;
		
		ConnectivityManager conMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = conMgr.getActiveNetworkInfo();
		
		if ( networkinfo != null && networkinfo.isAvailable() )
		{
			// The same check as IsMobileNetworkInUse, but for the Wi-Fi type.
			if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI && networkinfo.isConnected())
				bIsWifiNetworkInUse = true;
		}
		
		return bIsWifiNetworkInUse;
	}
	
}
