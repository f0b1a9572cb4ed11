/*
 * The start: Funny runs on Robolectric, its host here. This starts the stand-in content server on a free
 * loopback port, points GlobalDataHelper at it, makes the app's data folder (a device has it), launches
 * MainActivity from the launcher intent, lets the start-up hand over to FunnyActivity, opens that and prints
 * what the screens show. Run it with the README's start command.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.ui.FunnyActivity;
import com.dalsalix.funny.ui.MainActivity;
import com.dalsalix.funny.widget.PullListView;

import contentserver.ContentServer;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric runs the app's activities on the JVM, with a simulated Android framework and main
 * looper.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp
{
	@Test
	public void start() throws Exception
	{
		// Port 0 lets the server take a free port. start returns the server's base URL, which is
		// set here before any screen builds a request URL.
		GlobalDataHelper.SERVER_URL = new ContentServer(new File("stubs/server/data"),
				Files.createTempDirectory("funny-server").toFile()).start(0);
		// Creates the directory that FileIOHelper resolves for an empty name, before the app
		// writes files there.
		new File(FileIOHelper.GetAbsFileName("")).mkdirs();
		System.out.println("content server: " + GlobalDataHelper.SERVER_URL);

		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.dalsalix.funny");
		// setup runs create, start and resume on MainActivity with the launcher intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		Intent[] next = new Intent[1];
		// A lambda cannot assign a local variable, so the captured intent goes through a
		// one-element array. Polling stops once MainActivity has started another screen.
		idleUntil(() -> null != (next[0] = shadowOf(main).getNextStartedActivity()));
		System.out.println("start-up config: " + (null == GlobalDataHelper.INIT_CONFIG ? "none, local time" : "loaded")
				+ "; next screen: " + next[0].getComponent().getShortClassName());

		// The captured intent carries the extras MainActivity passed on to FunnyActivity.
		FunnyActivity funny = Robolectric.buildActivity(FunnyActivity.class, next[0]).setup().get();
		PullListView list = funny.findViewById(R.id.fate_list);
		ListAdapter adapter = list.getAdapter();
		int[] seen = { -1 };
		// The feed counts as loaded when the adapter's count is positive and unchanged between two
		// polls 200 ms apart. seen starts at -1, so the first poll never passes.
		idleUntil(() -> { int n = adapter.getCount(); boolean stable = n > 0 && n == seen[0]; seen[0] = n; return stable; });

		LinearLayout menu = funny.findViewById(R.id.menu_parent);
		StringBuilder sbMenu = new StringBuilder("menu:");
		for (int i = 0; i < menu.getChildCount(); i++)
		{
			sbMenu.append(' ').append(((TextView) menu.getChildAt(i)).getText());
		}
		System.out.println(sbMenu);
		// The list adapter counts header and footer views too, so they are subtracted to get the
		// number of feed rows.
		System.out.println("feed, " + (adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount()) + " rows:");
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++)
		{
			// No recycled view is passed, so each row is built afresh.
			View row = adapter.getView(i, null, list);
			System.out.println("  " + text(row, R.id.title) + " | " + text(row, R.id.author) + " | up " + text(row, R.id.up_num)
					+ " down " + text(row, R.id.down_num) + " share " + text(row, R.id.share_num)
					+ (row.findViewById(R.id.content_image).getVisibility() == View.VISIBLE ? " | picture" : ""));
		}
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	// 让主线程处理消息，直到条件成立（最多20秒）
	private static void idleUntil(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 100; i++)
		{
			// Runs each task queued on the main looper, such as results posted back from network
			// threads, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(200);
		}
		// After 100 polls without the condition being met, the run fails rather than printing
		// partial output.
		throw new IllegalStateException("the app did not get there in time");
	}
}
