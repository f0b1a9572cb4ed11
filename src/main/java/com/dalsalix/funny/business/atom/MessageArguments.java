/*
 * Carries one page number for paging, starting at -1 until set.
 */
package com.dalsalix.funny.business.atom;

public class MessageArguments {
	// 分页的页码
	public int mPageNo;

	public MessageArguments() {
		mPageNo = -1;
	}
}
