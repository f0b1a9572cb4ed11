/*
 * Drives the discover and mine screens and the shared bottom tabs under Robolectric, checking that
 * each entry opens the activity and URL it should. Entry names and URLs come from the loaded init
 * config when there is one, and the built-in URLs are used when the config is null before launch.
 * Each click is checked through the next started intent, which opened() pops and inspects.
 */
package com.dalsalix.funny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.datastore.GlobalDataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DiscoverMineTest extends FunnyTestBase
{
	/**
	 * Pops the activity's next started intent, asserts that it targets the given class and returns
	 * its url extra. Each call consumes one intent, so calls must follow clicks one for one.
	 */
	private static String opened(Activity from, Class<?> cls) throws Exception
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent.getStringExtra("url");
	}

	@Test
	public void discoverShowsTheConfigEntriesAndRecommendedAppsFourToARow() throws Exception
	{
		loadConfig();
		JSONArray aMenu = GlobalDataHelper.INIT_CONFIG.getJSONArray("discover_menu");
		DiscoverActivity discover = launch(DiscoverActivity.class, new Intent());

		// Pairs of container id and name id, in the same order as the discover_menu array, so
		// index i lines up with config entry i.
		int[][] aEntries = { { R.id.activity_entry_container, R.id.activity_name }, { R.id.game_entry_container, R.id.game_name },
				{ R.id.novel_entry_container, R.id.novel_name }, { R.id.community_entry_container, R.id.community_name },
				{ R.id.comic_entry_container, R.id.comic_name }, { R.id.funny_video_entry_container, R.id.funny_video_name },
				{ R.id.shopping_mall_entry_container, R.id.shopping_name } };
		for (int i = 0; i < aEntries.length; i++)
		{
			assertEquals(aMenu.getJSONObject(i).getString("name"), ((TextView) discover.findViewById(aEntries[i][1])).getText().toString());
			discover.findViewById(aEntries[i][0]).performClick();
			assertEquals(aMenu.getJSONObject(i).getString("url"), opened(discover, WebActivity.class));
		}

		LinearLayout apps = discover.findViewById(R.id.recmd_apps_container);
		// Apps are laid out four to a row. Two rows holding four and one children mean five
		// recommended apps, 5 = 4 + 1.
		assertEquals(2, apps.getChildCount());
		assertEquals(4, ((LinearLayout) apps.getChildAt(0)).getChildCount());
		assertEquals(1, ((LinearLayout) apps.getChildAt(1)).getChildCount());
		View third = ((LinearLayout) apps.getChildAt(0)).getChildAt(2);
		// The long app name is expected to be cut short and end with two dots.
		assertEquals("每日英语..", ((TextView) third.findViewById(R.id.app_name)).getText().toString());
		ImageView ivIcon = third.findViewById(R.id.app_icon);
		// The icon loads asynchronously, so the test waits until a bitmap is shown; its width is
		// then expected to be 72.
		idleUntil(() -> ivIcon.getDrawable() instanceof BitmapDrawable);
		assertEquals(72, ((BitmapDrawable) ivIcon.getDrawable()).getBitmap().getWidth());
		useOtherBrowser();
		ivIcon.performClick();
		Intent browser = shadowOf(discover).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(GlobalDataHelper.INIT_CONFIG.getJSONArray("recmd_apps").getJSONObject(2).getString("detail_url"), browser.getDataString());

		discover.findViewById(R.id.business_cooperation_link).performClick();
		assertEquals(discover.getString(R.string.business_cooperation_detail), dialogText());

		// 启动时没有取到config：各入口用内置的网址
		GlobalDataHelper.INIT_CONFIG = null;
		// A fresh activity launched with the null config must use the built-in entry URLs.
		DiscoverActivity bare = launch(DiscoverActivity.class, new Intent());
		bare.findViewById(R.id.activity_entry_container).performClick();
		assertEquals("http://m.7724.com", opened(bare, WebActivity.class));
		bare.findViewById(R.id.shopping_mall_entry_container).performClick();
		assertEquals("http://m.lifevc.com/h5/#/", opened(bare, WebActivity.class));
		// Keeps the latest dialog so the next check proves that the cooperation link opens a new
		// dialog rather than leaving the old one.
		Dialog shown = ShadowDialog.getLatestDialog();
		bare.findViewById(R.id.business_cooperation_link).performClick();
		assertNotSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(discover.getString(R.string.business_cooperation_detail), dialogText());
	}

	@Test
	public void mineOpensFeedbackProtocolAlertsAndTheAd() throws Exception
	{
		loadConfig();
		JSONObject oConfig = GlobalDataHelper.INIT_CONFIG.getJSONObject("config");
		MineActivity mine = launch(MineActivity.class, new Intent());

		mine.findViewById(R.id.feedback_and_advise_container).performClick();
		opened(mine, FeedbackActivity.class);
		mine.findViewById(R.id.user_protocol_container).performClick();
		assertEquals(oConfig.getString("user_protocol_url"), opened(mine, WebActivity.class));
		mine.findViewById(R.id.business_cooperation_container).performClick();
		assertEquals(mine.getString(R.string.business_cooperation_detail), dialogText());
		mine.findViewById(R.id.about_us_entry_container).performClick();
		assertEquals(mine.getString(R.string.about_us_detail), dialogText());

		View ad = mine.findViewById(R.id.ad_image);
		// The ad only becomes visible after its asynchronous load, so it is clicked after that.
		idleUntil(() -> ad.getVisibility() == View.VISIBLE);
		ad.performClick();
		assertEquals(oConfig.getString("mine_ad_jump_url"), opened(mine, WebActivity.class));

		GlobalDataHelper.INIT_CONFIG = null;
		MineActivity bare = launch(MineActivity.class, new Intent());
		bare.findViewById(R.id.user_protocol_container).performClick();
		assertEquals("http://www.site.example/contract.html", opened(bare, WebActivity.class));
	}

	@Test
	public void theAdStaysHiddenWhenSwitchedOff() throws Exception
	{
		// The switch is set before the config is loaded. The half-second wait below gives a late
		// load time to show the image before visibility is checked.
		setConfig("mine_ad_switch", 0);
		loadConfig();
		MineActivity mine = launch(MineActivity.class, new Intent());
		idleFor(500);
		assertEquals(View.GONE, mine.findViewById(R.id.ad_image).getVisibility());
		// No click listener either, so a hidden ad cannot be tapped.
		assertFalse(mine.findViewById(R.id.ad_image).hasOnClickListeners());
	}

	@Test
	public void webPageLoadsItsUrl() throws Exception
	{
		// Builds a page URL on the test server by swapping the cgi-bin/ segment of SERVER_URL for
		// a file path.
		String sUrl = GlobalDataHelper.SERVER_URL.replace("cgi-bin/", "files/page.html");
		WebActivity web = launch(WebActivity.class, new Intent().putExtra("url", sUrl));
		assertEquals(sUrl, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
	}

	@Test
	public void bottomTabsMarkTheCurrentOneAndOpenTheOthers() throws Exception
	{
		ShareActivity share = launch(ShareActivity.class, new Intent());
		TextView tvCurrent = share.findViewById(R.id.bottom_menu_share);
		// The current tab is red and has no click listener, so tapping it does nothing.
		assertEquals(share.getResources().getColor(R.color.red), tvCurrent.getCurrentTextColor());
		assertFalse(tvCurrent.hasOnClickListeners());

		share.findViewById(R.id.bottom_menu_funny).performClick();
		opened(share, FunnyActivity.class);
		share.findViewById(R.id.bottom_menu_discover).performClick();
		opened(share, DiscoverActivity.class);
		share.findViewById(R.id.bottom_menu_mine).performClick();
		opened(share, MineActivity.class);
	}
}
