/*
 * Stand-in for WeChat's Open SDK (com.tencent.mm.opensdk): only the members the app calls.
 * setThumbImage keeps the thumbnail as PNG bytes, the form a message carries it in.
 */
package com.tencent.mm.opensdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage
{
	public WXWebpageObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object)
	{
		mediaObject = object;
	}

	public void setThumbImage(Bitmap thumb)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumb.compress(Bitmap.CompressFormat.PNG, 100, baos);
		thumbData = baos.toByteArray();
	}
}
