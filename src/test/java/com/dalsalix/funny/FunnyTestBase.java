/*
 * Base class for Robolectric tests. Before each test it builds fresh server data from copied
 * files, points the app's static server URL at the new server, and clears the app's other static
 * globals. After each test it waits for background tasks, stops the server, and deletes any
 * app-folder files that were not there at the first setup. The helper methods run the main looper
 * in 50 ms steps while work on other threads finishes. Other helpers read back what the app
 * produced: started intents, dialog text, files in the server's work folder, and log lines.
 */
package com.dalsalix.funny;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.datastore.PreferencesHelper;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;

import contentserver.ContentServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

/** Each test: the stand-in content server on a free loopback port, over a copy of its data; the app's folder cleaned after. */
@RunWith(RobolectricTestRunner.class)
public abstract class FunnyTestBase
{
	/**
	 * The app's working folder, as FileIOHelper resolves an empty file name.
	 */
	protected static final File APP_DIR = new File(FileIOHelper.GetAbsFileName(""));
	/**
	 * Filled on the first startServer call and never refreshed, so every later cleanup compares
	 * against that first listing.
	 */
	private static Set<String> sAppFilesBefore;

	protected ContentServer mServer;
	protected File mDataDir;
	protected File mWorkDir;

	@Before
	public void startServer() throws Exception
	{
		APP_DIR.mkdirs();
		if (null == sAppFilesBefore) sAppFilesBefore = new HashSet<String>(Arrays.asList(APP_DIR.list()));
		mDataDir = Files.createTempDirectory("funny-data").toFile();
		// The "files" subfolder must exist before the per-file copies below write into it.
		new File(mDataDir, "files").mkdirs();
		for (String sName : new String[] { "config.json", "items.json", "messages.json" })
		{
			// Stub paths are relative to the working directory the tests run in.
			Files.copy(new File("stubs/server/data/" + sName).toPath(), new File(mDataDir, sName).toPath());
		}
		for (File file : new File("stubs/server/data/files").listFiles())
		{
			Files.copy(file.toPath(), new File(mDataDir, "files/" + file.getName()).toPath());
		}
		mWorkDir = Files.createTempDirectory("funny-work").toFile();
		mServer = new ContentServer(mDataDir, mWorkDir);
		// The returned URL replaces the app's static server address, so every request the app
		// makes in this test goes to this server.
		GlobalDataHelper.SERVER_URL = mServer.start(0);
		// These fields are static and would otherwise carry the last test's config, device id and
		// application into this one.
		GlobalDataHelper.INIT_CONFIG = null;
		GlobalDataHelper.IMEI = null;
		GlobalDataHelper.mApplication = null;
	}

	@After
	public void stopServerAndClean() throws Exception
	{
		// Waits for tasks first, so that work still running does not hit a server that has already
		// stopped.
		idleWhileTasksRun();
		mServer.stop();
		for (File file : APP_DIR.listFiles())
		{
			// Only names absent from the first listing are deleted; delete() fails quietly on a
			// directory that is not empty.
			if (!sAppFilesBefore.contains(file.getName())) file.delete();
		}
	}

	protected static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the main looper run while the app's AsyncTasks finish. */
	protected static void idleWhileTasksRun() throws InterruptedException
	{
		ThreadPoolExecutor executor = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Runs at most 100 rounds of about 50 ms, roughly 5 s, and stops early once the pool has
		// no active thread and an empty queue.
		for (int i = 0; i < 100 && (executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()); i++)
		{
			idle();
			Thread.sleep(50);
		}
		// A last pass runs the callbacks that the final tasks posted to the main thread.
		idle();
	}

	/** Lets the main looper run for a while, where nothing is to be seen to happen. */
	protected static void idleFor(int iMillis) throws InterruptedException
	{
		// Integer division, so idleFor(120) runs two rounds (about 100 ms) and anything under 50
		// runs none.
		for (int i = 0; i < iMillis / 50; i++)
		{
			idle();
			Thread.sleep(50);
		}
	}

	/** Lets the main looper run until the condition holds, as the app's threads and tasks get there. */
	protected static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		// 200 rounds of 50 ms give the 10 s named in the failure message; the condition is checked
		// after each idle and before each sleep.
		for (int i = 0; i < 200; i++)
		{
			idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("condition not reached in 10 s");
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent)
	{
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent nextStarted(Activity activity) throws InterruptedException
	{
		// A one-element array lets the lambda store the intent it found, because captured locals
		// must be effectively final.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each intent is seen only once.
		idleUntil(() -> null != (next[0] = shadowOf(activity).getNextStartedActivity()));
		return next[0];
	}

	/** The start-up config as MainActivity loads it. */
	protected static void loadConfig()
	{
		// Posts an empty parameter table with a 5000 ms timeout; if the reply is not valid JSON,
		// INIT_CONFIG ends up null.
		GlobalDataHelper.INIT_CONFIG = JsonTools.ParseToJsonFromString(NetworkTools.UploadTextByHttpPost(
				GlobalDataHelper.GetConfigUrl(), new Hashtable<String, String>(), 5000));
	}

	protected void setConfig(String sKey, Object value) throws Exception
	{
		File file = new File(mDataDir, "config.json");
		JSONObject oConfig = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		// Changes one key inside the "config" object of the copied data; getJSONObject throws if
		// that object is absent.
		oConfig.getJSONObject("config").put(sKey, value);
		Files.write(file.toPath(), oConfig.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** A device with some other browser and no stock one: starting an activity that no app has fails, as on a device. */
	protected static void useOtherBrowser() throws Exception
	{
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.BrowserActivity");
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		pm.addActivityIfNotPresent(browser);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		pm.addIntentFilterForActivity(browser, filter);
		// With activity checking on, starting an intent that no registered activity matches throws
		// instead of being recorded.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
	}

	protected static void setDeviceId(String sDeviceId)
	{
		new PreferencesHelper(RuntimeEnvironment.getApplication()).setValue("APP_DEVICE_ID", sDeviceId);
	}

	/** What the server kept in its work folder. */
	protected String serverFile(String sName)
	{
		try
		{
			File file = new File(mWorkDir, sName);
			// A missing file gives "" rather than null, so tests can compare strings directly.
			return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** What the app handed to the WeChat stand-in, in order. */
	protected static List<String> sentToWeChat()
	{
		List<String> listSent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPIFactory"))
		{
			// Only lines starting with "sendReq" are kept, in log order.
			if (item.msg.startsWith("sendReq")) listSent.add(item.msg);
		}
		return listSent;
	}

	protected static String dialogText()
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Returns null when no dialog has been shown; otherwise the dialog's layout must contain
		// alert_dialog_content.
		return (null == dialog) ? null : ((TextView) dialog.findViewById(R.id.alert_dialog_content)).getText().toString();
	}
}
