/*
 * Bundles page, starting age, starting height and gender for a query; the page starts at -1.
 */
package com.dalsalix.funny.business.atom;

public class TrendsArguments {

	// 分页的页码
	public int mPageNo;

	// 年龄的起点
	public int mAgeBegin;

	// 身高的起点
	public int mHeightBegin;

	// 性别
	public int mGender;

	public TrendsArguments() {
		mPageNo = -1;
		mAgeBegin = 0;
		mHeightBegin = 0;
		mGender = 0;
	}
}
