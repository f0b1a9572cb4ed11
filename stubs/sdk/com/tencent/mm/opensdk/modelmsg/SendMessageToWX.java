/*
 * Stand-in for WeChat's Open SDK (com.tencent.mm.opensdk): only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

public class SendMessageToWX
{
	public static class Req
	{
		public static final int WXSceneSession = 0;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
