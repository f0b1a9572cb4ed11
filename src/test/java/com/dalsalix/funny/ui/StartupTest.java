/*
 * Robolectric tests of the start-up screen. Each test launches MainActivity once or more against
 * the content server held in mServer, then checks what follows: the next activity, the config and
 * server time the application keeps, the stat lines the server records, the splash picture and its
 * tap, and the update dialog. Tests that need a failing server, a picture or an update set it up
 * before launching, by writing config.json into mDataDir, stopping mServer, calling setConfig, or
 * storing values through SettingApi. Several tests then launch a second time, so that this start
 * sees what the first start stored.
 */
package com.dalsalix.funny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseApplication;
import com.dalsalix.funny.business.api.SettingApi;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.datastore.PreferencesHelper;
import com.dalsalix.funny.service.LoadMessageService;
import com.dalsalix.funny.widget.CustomDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class StartupTest extends FunnyTestBase
{
	/**
	 * Launches MainActivity as the launcher would, with an ACTION_MAIN intent; each call stands
	 * for one start of the app.
	 */
	private MainActivity start() throws Exception
	{
		return launch(MainActivity.class, new Intent(Intent.ACTION_MAIN));
	}

	@Test
	public void firstRunMakesTablesAndDeviceIdLoadsConfigStartsServiceAndOpensFeed() throws Exception
	{
		MainActivity main = start();
		// On a normal start the activity hands over to FunnyActivity and finishes itself, so no
		// start-up screen is left on the stack.
		Intent next = nextStarted(main);

		assertEquals(FunnyActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertNotNull(GlobalDataHelper.INIT_CONFIG);
		// The device id kept in preferences under APP_DEVICE_ID must be the same value as the
		// global IMEI field.
		String sDeviceId = new PreferencesHelper(main).getValue("APP_DEVICE_ID");
		assertEquals(sDeviceId, GlobalDataHelper.IMEI);
		// The stat line is sent in the background, so the test waits until the server's stat.log
		// holds the device id, a tab, then the first_run action.
		idleUntil(() -> serverFile("stat.log").contains(sDeviceId + "\tMainActivity.first_run"));
		// mServerTimestamp is private and so is read by reflection; it is in seconds and must be
		// within 60 of the current clock.
		int iServerTime = ReflectionHelpers.getField(main.getApplication(), "mServerTimestamp");
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - iServerTime) < 60);
		// Inserting one notification and counting it back shows that the database tables exist
		// after the first run.
		GlobalDataHelper.mApplication.getDBServiceInstance().insertNotification("1", 1, "t", "c");
		assertEquals(1, GlobalDataHelper.mApplication.getDBServiceInstance().getNotificationCountById("1"));

		// The service gets the start-up config as a string extra, which must equal the INIT_CONFIG
		// held globally.
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals(LoadMessageService.class.getName(), service.getComponent().getClassName());
		assertEquals(GlobalDataHelper.INIT_CONFIG.toString(), service.getStringExtra("init_config"));
	}

	@Test
	public void startWithAServerErrorOrNoServerGoesOnAndKeepsATime() throws Exception
	{
		// A config answer with retcode 1 makes the start-up request fail. The app still goes on,
		// leaves INIT_CONFIG null and still holds a server time close to the clock.
		Files.write(new File(mDataDir, "config.json").toPath(), "{\"retcode\": 1}".getBytes());
		MainActivity erred = start();
		nextStarted(erred);
		assertNull(GlobalDataHelper.INIT_CONFIG);
		int iErrorTime = ReflectionHelpers.getField(erred.getApplication(), "mServerTimestamp");
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - iErrorTime) < 60);

		((BaseApplication) erred.getApplication()).setServerTimestamp(0);
		// The timestamp was reset to 0 just before this line. As a result, the time checked after
		// the next start must be one set again with no server reachable, not one left over from
		// the erred start.
		mServer.stop();
		MainActivity main = start();
		Intent next = nextStarted(main);

		assertEquals(FunnyActivity.class.getName(), next.getComponent().getClassName());
		assertNull(GlobalDataHelper.INIT_CONFIG);
		int iServerTime = ReflectionHelpers.getField(main.getApplication(), "mServerTimestamp");
		assertTrue(Math.abs(System.currentTimeMillis() / 1000 - iServerTime) < 60);
		// With no config, the service is still started, but it carries no init_config extra.
		assertNull(shadowOf(main).getNextStartedService().getStringExtra("init_config"));
	}

	@Test
	public void startUpPictureIsKeptShownOnNextStartAndItsTapOpensTheJumpUrl() throws Exception
	{
		useOtherBrowser();
		// The first start stores the start-up picture's path and expiry; the second start below is
		// the one that shows the picture.
		nextStarted(start());
		SettingApi settings = new SettingApi(RuntimeEnvironment.getApplication());
		assertTrue(new File(settings.getStartUpImage()).exists());
		// 1893456000 is the expiry stored for the picture; the same number appears in the splash
		// action that the stat log must record after the tap.
		assertEquals(1893456000, settings.getStartUpImageExpire());

		MainActivity main = start();
		ImageView ivSplash = main.findViewById(R.id.main_image);
		assertNotNull(ivSplash.getDrawable());
		// Tapping the splash must open the config's startup_pic_jump_url with ACTION_VIEW.
		ivSplash.performClick();
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(GlobalDataHelper.INIT_CONFIG.getJSONObject("config").getString("startup_pic_jump_url"), browser.getDataString());
		idleUntil(() -> serverFile("stat.log").contains("MainActivity.splash.1893456000"));
	}

	@Test
	public void expiredStartUpPictureIsNotShownAndOneWithoutJumpIsNotTappable() throws Exception
	{
		nextStarted(start());
		SettingApi settings = new SettingApi(RuntimeEnvironment.getApplication());
		String sPicture = settings.getStartUpImage();

		// The expiry is set 60 seconds in the past while the third argument stays 1, so the
		// picture file still exists but the next start shows no drawable.
		settings.setStartUpImage(sPicture, (int) (System.currentTimeMillis() / 1000) - 60, 1, "http://127.0.0.1/");
		assertNull(((ImageView) start().findViewById(R.id.main_image)).getDrawable());

		// With a later expiry and the third argument 0, the picture is shown but no click listener
		// is set, so a tap does nothing.
		settings.setStartUpImage(sPicture, 1893456000, 0, "http://127.0.0.1/");
		ImageView ivSplash = start().findViewById(R.id.main_image);
		assertNotNull(ivSplash.getDrawable());
		assertFalse(ivSplash.hasOnClickListeners());
	}

	@Test
	public void updateIsDownloadedThenOkOpensTheInstallerAndClearsTheFlag() throws Exception
	{
		// With app_update 1 in the start-up config, the APK is fetched in the background, so the
		// test waits until the update flag and the APK name are both stored.
		setConfig("app_update", 1);
		nextStarted(start());
		SettingApi settings = new SettingApi(RuntimeEnvironment.getApplication());
		idleUntil(() -> settings.getCanUpdate() && null != settings.getUpdateApkFile());
		// The stored APK name is made absolute with GetAbsFileName before the test checks that it
		// is an existing .apk file.
		String sApk = FileIOHelper.GetAbsFileName(settings.getUpdateApkFile());
		assertTrue(sApk.endsWith(".apk") && new File(sApk).exists());

		MainActivity main = start();
		CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.update_content), dialogText());
		dialog.findViewById(R.id.alert_dialog_positive).performClick();

		Intent installer = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", installer.getType());
		assertEquals("file://" + sApk, installer.getDataString());
		assertFalse(settings.getCanUpdate());
		assertTrue(main.isFinishing());
		// 安装程序可读，其他应用不可改
		Set<PosixFilePermission> setPermissions = Files.getPosixFilePermissions(new File(sApk).toPath());
		assertTrue(setPermissions.contains(PosixFilePermission.OTHERS_READ));
		assertFalse(setPermissions.contains(PosixFilePermission.OTHERS_WRITE));
	}

	@Test
	public void updateCancelGoesOnToTheFeed() throws Exception
	{
		SettingApi settings = new SettingApi(RuntimeEnvironment.getApplication());
		// Setting only the flag, with no APK stored, is enough for the next start to show the
		// update dialog.
		settings.setCanUpdate();
		MainActivity main = start();
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_negative).performClick();

		// Cancel goes on to the feed and leaves the update flag set.
		assertEquals(FunnyActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		assertTrue(settings.getCanUpdate());
	}
}
