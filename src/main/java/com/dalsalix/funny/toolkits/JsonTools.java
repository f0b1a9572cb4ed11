/*
 * Parses a string into a JSONObject and returns null instead of throwing when the text is not a
 * valid JSON object.
 */
package com.dalsalix.funny.toolkits;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonTools
{
	public static JSONObject ParseToJsonFromString(String sJsonString)
	{
		JSONObject oJsonRet = null;
		try
		{
			oJsonRet = new JSONObject(sJsonString);
		} 
		catch (JSONException ignore)
		{
			oJsonRet = null;
		}
		
		return oJsonRet;
	}
}
