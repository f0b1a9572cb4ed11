/*
 * Stand-in for WeChat's Open SDK (com.tencent.mm.opensdk): only the members the app calls.
 */
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject
{
	public String webpageUrl;
}
