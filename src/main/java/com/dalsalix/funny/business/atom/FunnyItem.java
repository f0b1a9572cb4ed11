/*
 * Holds one content item (author, title, content, link, vote and share counts, type) and fills it
 * from JSON in two formats: one reads counts as JSON numbers, the other reads counts and type as
 * strings and converts them with Integer.valueOf. Both parsers set only the fields whose keys are
 * present, so the rest keep their earlier values, and both return the same instance for chaining.
 * Serialization writes back only author and title.
 */
package com.dalsalix.funny.business.atom;

import android.util.Log;

import org.json.JSONObject;

public class FunnyItem {
	public static final String TAG = "FunnyItem";
	
	public static final int TEXT = 1;
	public static final int VIDEO = 2;
	public static final int PICTURE = 3; 
	public static final int AUDIO = 4;
	
	// 消息id
	public long mID;
	
	// 作者姓名
	public String mAuthor;
	
	// 消息标题
	public String mTitle;
	
	// 消息内容
	public String mContent;
	
	// 链接地址
	public String mUrl;
	
	// 喜欢人数
	public int mUpNum;
	
	// 不喜欢人数
	public int mDownNum;
	
	// 分享次数
	public int mShareNum;
	
	// 类型
	public int mType;
	
	/**
	 * Every field starts as zero or an empty string except mUrl, which stays null until a parser
	 * sets it.
	 */
	public FunnyItem() {
		mID = 0;
		mAuthor = "";
		mTitle = "";
		mContent = "";
		mUpNum = 0;
		mDownNum = 0;
		mShareNum = 0;
		mType = 0;
	}
	
	public FunnyItem parseFromJsonObject(JSONObject oJson) {
		
		// A failing read, such as a key holding the wrong type, jumps to the catch, so fields
		// already assigned keep their new values while later ones keep what they held before.
		try {
			if (oJson.has("id")) {
				mID = oJson.getInt("id");
			}

			if (oJson.has("author")) {
				mAuthor = oJson.getString("author");
			}

			if (oJson.has("title")) {
				mTitle = oJson.getString("title");
			}
			
			if (oJson.has("content")) {
				mUrl = oJson.getString("content");
			}
			
			if (oJson.has("content")) {
				mContent = oJson.getString("content");
			}
			
			
			if (oJson.has("up_num")) {
				mUpNum = oJson.getInt("up_num");
			}
			
			if (oJson.has("down_num")) {
				mDownNum = oJson.getInt("down_num");
			}
			
			if (oJson.has("share_num")) {
				mShareNum = oJson.getInt("share_num");
			}
			
			if (oJson.has("type")) {
				mType = oJson.getInt("type");
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "parse user json error:" + e.getMessage());
			Log.e(TAG, "parse user json error json string:" + oJson.toString());
		}
	
		return this;
	}
	
	public FunnyItem parseFromItemJsonObject(JSONObject oJson) {
		
		try {
			if (oJson.has("id")) {
				mID = oJson.getInt("id");
			}

			if (oJson.has("author")) {
				mAuthor = oJson.getString("author");
			}

			if (oJson.has("title")) {
				mTitle = oJson.getString("title");
			}
			
			if (oJson.has("url")) {
				mUrl = oJson.getString("url");
			}
			
			if (oJson.has("content")) {
				mContent = oJson.getString("content");
			}
			
			
			if (oJson.has("up_num")) {
				// The count is read as text and converted, so "12" becomes 12; a non-numeric
				// string throws NumberFormatException, which the catch below absorbs, leaving this
				// and the following fields unchanged.
				mUpNum = Integer.valueOf(oJson.getString("up_num"));
			}
			
			if (oJson.has("down_num")) {
				mDownNum = Integer.valueOf(oJson.getString("down_num"));
			}
			
			if (oJson.has("share_num")) {
				mShareNum = Integer.valueOf(oJson.getString("share_num"));
			}
			
			if (oJson.has("type")) {
				mType = Integer.valueOf(oJson.getString("type"));
			}
			

		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, "parse user json error:" + e.getMessage());
			Log.e(TAG, "parse user json error json string:" + oJson.toString());
		}
	
		return this;
	}
	
	public JSONObject parseToJsonObject() {
		JSONObject oJson = new JSONObject();

		// 构造json节点
		try {
			oJson.put("author", mAuthor);
			oJson.put("title", mTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return oJson;
	}

	public String parseToJsonString() {
		return parseToJsonObject().toString();
	}
	

}
