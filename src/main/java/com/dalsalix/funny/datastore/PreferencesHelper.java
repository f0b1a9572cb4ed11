/*
 * Thin wrapper over the private preferences file "funny". Every instance opens the same file, so a
 * value set through one is read by all.
 */
package com.dalsalix.funny.datastore;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper
{
	private static final String PREFERENCES_NAME = "funny";

	private SharedPreferences mPreferences;

	public PreferencesHelper(Context context)
	{
		mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	// 没有设置时返回null
	public String getValue(String key)
	{
		return mPreferences.getString(key, null);
	}

	public void setValue(String key, String value)
	{
		// commit writes synchronously on the calling thread, and its success result is dropped.
		mPreferences.edit().putString(key, value).commit();
	}
}
