/*
 * Stand-in for WeChat's Open SDK (com.tencent.mm.opensdk): only the members the app calls.
 * The real SDK hands a message to the WeChat app, which this host doesn't have.
 */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

public interface IWXAPI
{
	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
