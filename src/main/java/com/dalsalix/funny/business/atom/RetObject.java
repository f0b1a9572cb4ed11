/*
 * Holds a return code, server time and error text, starting at zero and empty.
 */
package com.dalsalix.funny.business.atom;

public class RetObject {
	
	// 返回码
	public int mRetcode;
	
	// 服务器时间
	public int mServerTime;
	
	// 错误描述，如果没错返回空
	public String mErrMsg;
	
	public RetObject() {
		mRetcode = 0;
		mServerTime = 0;
		mErrMsg = "";
	}
	
}
