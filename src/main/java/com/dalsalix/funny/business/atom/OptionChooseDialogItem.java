/*
 * Pairs a string key with an int value; the value defaults to -1.
 */
package com.dalsalix.funny.business.atom;

public class OptionChooseDialogItem {
	public String mKey;
	
	public int mValue;
	
	public OptionChooseDialogItem() {
		mKey = "";
		mValue = -1;
	}

}
