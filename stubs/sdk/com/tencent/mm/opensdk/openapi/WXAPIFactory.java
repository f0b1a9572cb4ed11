/*
 * Stand-in for WeChat's Open SDK (com.tencent.mm.opensdk): only the members the app calls.
 * With no WeChat app to hand a message to, sendReq logs what it would hand over and returns false.
 */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class WXAPIFactory
{
	public static final String TAG = "WXAPIFactory";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature)
	{
		return new IWXAPI() {
			public boolean registerApp(String sAppId)
			{
				Log.i(TAG, "registerApp:" + sAppId);
				return true;
			}

			public boolean sendReq(SendMessageToWX.Req req)
			{
				String sUrl = ((WXWebpageObject) req.message.mediaObject).webpageUrl;
				Log.i(TAG, "sendReq, no WeChat app here: transaction:" + req.transaction + ",title:" + req.message.title
						+ ",description:" + req.message.description + ",url:" + sUrl
						+ ",thumb size:" + (null == req.message.thumbData ? 0 : req.message.thumbData.length));
				return false;
			}
		};
	}
}
