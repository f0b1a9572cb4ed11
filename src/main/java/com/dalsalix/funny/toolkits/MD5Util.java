/*
 * Returns the MD5 of a string's bytes in the given charset as 32 lowercase hex characters, or an
 * empty string if hashing throws.
 */
package com.dalsalix.funny.toolkits;

import android.util.Log;

import java.security.MessageDigest;

public class MD5Util
{
	public static final String TAG = "MD5Util";

	// 字符串按charsetName编码后的MD5，小写十六进制
	public static String MD5Encode(String origin, String charsetName)
	{
		StringBuilder sbResult = new StringBuilder();
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			for (byte b : md.digest(origin.getBytes(charsetName)))
			{
				// Masking with 0xff makes the byte unsigned, so -1 prints as "ff" rather than as a
				// sign-extended value.
				sbResult.append(String.format("%02x", b & 0xff));
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, e.toString());
		}
		return sbResult.toString();
	}
}
