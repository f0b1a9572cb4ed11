/*
 * Holds a numbered, named entry, starting at zero with an empty name.
 */
package com.dalsalix.funny.business.atom;

public class AreaItem {
	public int mNo;
	public String mName;
	
	public AreaItem() {
		mNo = 0;
		mName = "";
	}
}
