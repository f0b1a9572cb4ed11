/*
 * Static helpers that build dialogs: an image viewer, alerts, two-button confirmations, an image
 * picker, a progress dialog and toasts. Each dialog helper makes a new dialog and calls create()
 * on it. It then sets the title, message and buttons through chained setters. It returns nothing,
 * so the caller's only hooks are the click listeners passed in.
 */
package com.dalsalix.funny.toolkits;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.dalsalix.funny.widget.CustomDialog;
import com.dalsalix.funny.widget.ImageDialog;
import com.dalsalix.funny.widget.ImageSelectorDialog;

public class DialogTools
{
	public static void showImage(Context context, String sPicPath)
	{
		ImageDialog imageDlg = new ImageDialog(context, sPicPath);
		// Only create() is called and no reference is returned, so the caller cannot change or
		// close this dialog afterwards.
		imageDlg.create();
	}
	
	public static void alert(Context context, String sTitle, String sMessage)
	{
		CustomDialog customDialog = new CustomDialog(context);
		// create() runs before the setters, so the title and message go onto the created dialog.
		// Every dialog helper below keeps this order.
		customDialog.create();
		customDialog.setTitle(sTitle).setMessage(sMessage);
	}
	
	public static void alert(Context context, String sTitle, String sMessage, String sPositiveWord)
	{
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.create();
		customDialog.setTitle(sTitle).setMessage(sMessage).setPositiveButtonText(sPositiveWord);
	}
	
	public static void alert(Context context, String sTitle, String sMessage, CustomDialog.OnClickListener listener)
	{
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.create();
		// Null is passed as the button text, so only the caller's listener is supplied for the
		// positive button.
		customDialog.setTitle(sTitle).setMessage(sMessage).setPositiveButton(null, listener);
	}
	
	public static void confirm(Context context, String sTitle, String sMessage, CustomDialog.OnClickListener positiveListener, CustomDialog.OnClickListener negativeListener)
	{
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.create();
		// Both buttons get null text, so the caller chooses only their listeners. The next
		// overload also takes the button words.
		customDialog.setTitle(sTitle).setMessage(sMessage).setPositiveButton(null, positiveListener)
																.setNegativeButton(null, negativeListener);
	}
	
	public static void confirm(Context context, String sTitle, String sMessage, 
												String sPositiveWord, CustomDialog.OnClickListener positiveListener,
												String sNegativeWord, CustomDialog.OnClickListener negativeListener)
	{
		CustomDialog customDialog = new CustomDialog(context);
		customDialog.create();
		customDialog.setTitle(sTitle).setMessage(sMessage).setPositiveButton(sPositiveWord, positiveListener)
																.setNegativeButton(sNegativeWord, negativeListener);
	}
	
	public static void chooseImages(Context context, String sTitle, ImageSelectorDialog.OnClickListener positiveListener, ImageSelectorDialog.OnClickListener negativeListener)
	{
		ImageSelectorDialog imageDlg = new ImageSelectorDialog(context);
		imageDlg.create();
		// Unlike confirm, no message is set. Both buttons get null text and the caller's
		// listeners.
		imageDlg.setTitle(sTitle).setPositiveButton(null, positiveListener).setNegativeButton(null, negativeListener);
	}
	
	/**
	 * 等待窗口
	 */
	
	static public ProgressDialog wait(Context context, String sTitle, String sMessage)
	{
		// Works like BasicUiTools.wait: the dialog is shown at once and returned for the caller to
		// dismiss.
		return ProgressDialog.show(context, sTitle, sMessage);
	}
	
	public static void shortTips(Context context, String sMessage)
	{
		// Short display time. longTips below differs only in using LENGTH_LONG.
		Toast.makeText(context, sMessage, Toast.LENGTH_SHORT).show();
	}
	
	public static void longTips(Context context, String sMessage)
	{
		Toast.makeText(context, sMessage, Toast.LENGTH_LONG).show();
	}
}
