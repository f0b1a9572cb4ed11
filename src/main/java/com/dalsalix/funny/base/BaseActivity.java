/*
 * Base for the app's screens. onCreate stores the context, the application and fresh SettingApi
 * and AccountApi objects for subclasses to use. initBottomMenu sets up the four-tab bottom bar:
 * the current tab turns red and each other tab opens its screen. Subclasses must call
 * super.onCreate before using these fields, and must call initBottomMenu only after
 * setContentView, because it looks the tab views up in the content view.
 */
package com.dalsalix.funny.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.business.api.AccountApi;
import com.dalsalix.funny.business.api.SettingApi;
import com.dalsalix.funny.ui.DiscoverActivity;
import com.dalsalix.funny.ui.FunnyActivity;
import com.dalsalix.funny.ui.MineActivity;
import com.dalsalix.funny.ui.ShareActivity;

/**
 * 所有页面的基类
 */
public class BaseActivity extends Activity
{
	public static final String TAG = "BaseActivity";

	protected Context mContext;
	protected BaseApplication mApplication;
	protected SettingApi mSettingApi;
	protected AccountApi mAccountApi;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		mApplication = (BaseApplication) getApplication();
		mSettingApi = new SettingApi(this);
		mAccountApi = new AccountApi(this);
	}

	/**
	 * 底部菜单：1 搞笑，2 发布，3 发现，4 我的；当前菜单标红，点击其他菜单打开对应页面
	 *
	 * @param iCurrentMenu : 当前菜单
	 */
	protected void initBottomMenu(int iCurrentMenu)
	{
		// The two arrays run in parallel, and index i is tab i+1. So iCurrentMenu 3 marks the
		// third id red and gives it no launcher. A value outside 1 to 4 marks nothing and leaves
		// all four tabs clickable.
		int[] aMenuIds = { R.id.bottom_menu_funny, R.id.bottom_menu_share, R.id.bottom_menu_discover, R.id.bottom_menu_mine };
		Class<?>[] aMenuActivities = { FunnyActivity.class, ShareActivity.class, DiscoverActivity.class, MineActivity.class };
		for (int i = 0; i < aMenuIds.length; i++)
		{
			TextView tvMenu = (TextView) findViewById(aMenuIds[i]);
			if (iCurrentMenu == i + 1)
			{
				tvMenu.setTextColor(getResources().getColor(R.color.red));
				// Skipping the listener means tapping the current tab does nothing.
				continue;
			}
			final Class<?> oNextActivity = aMenuActivities[i];
			tvMenu.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v)
				{
					startActivity(new Intent(mContext, oNextActivity));
				}
			});
		}
	}
}
