/*
 * Static helpers that show a progress dialog, or a short or long toast, for a given context and
 * text.
 */
package com.dalsalix.funny.toolkits;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

public class BasicUiTools
{
	/**
	 * 等待窗口
	 */
	
	static public ProgressDialog wait(Context context, String sTitle, String sMessage)
	{
		// Returns the dialog already on screen, so the caller must keep it in order to dismiss it
		// later.
		return ProgressDialog.show(context, sTitle, sMessage);
	}
	
	public static void shortTips(Context context, String sMessage)
	{
		Toast.makeText(context, sMessage, Toast.LENGTH_SHORT).show();
	}
	
	public static void longTips(Context context, String sMessage)
	{
		Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
	}
}
