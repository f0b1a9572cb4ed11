/*
 * Drives the main feed against the test server: menu categories, paging, refresh by button and by
 * pull, votes, picture download and display, the image dialog and WeChat sharing. Helpers read the
 * activity's private fields by reflection (the item list, the next-page flag, the running task
 * count) and count list requests in the server's access log. open() launches the feed, waits for
 * the first twelve items and settles, so each test starts from a quiet list. row() builds a row
 * through the adapter, and the tests rely on its side effects, such as fetching ahead.
 */
package com.dalsalix.funny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.business.atom.FunnyItem;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.toolkits.WebImageMetaData;
import com.dalsalix.funny.widget.ImageDialog;
import com.dalsalix.funny.widget.PullListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class FeedTest extends FunnyTestBase
{
	private FunnyActivity mFunny;

	@Before
	public void setUpFeed()
	{
		// Stat log lines in these tests are expected under this device id.
		GlobalDataHelper.IMEI = "device-1";
	}

	// 列表显示在屏幕上，如用户所见
	private FunnyActivity open() throws Exception
	{
		// setup() carries the activity through create, start and resume, then the wait expects
		// exactly twelve items, the first page.
		mFunny = Robolectric.buildActivity(FunnyActivity.class).setup().get();
		idleUntil(() -> items().size() == 12);
		settle();
		return mFunny;
	}

	// 图片下载完、取下一页的线程也结束
	private void settle() throws Exception
	{
		idleWhileTasksRun();
		// Waits until the private next-page flag reads false, after any pending tasks have run.
		idleUntil(() -> !(boolean) ReflectionHelpers.getField(mFunny, "mNextPageFlag"));
	}

	private int listRequests(String sCate)
	{
		// Counts list requests whose last parameter is the given cate. A split with limit -1 keeps
		// trailing empty pieces, so n matches give n + 1 pieces; two matches give 3 - 1 = 2. The
		// cate value goes into the regex unescaped, so it must be plain digits.
		return serverFile("access.log").split("/funny_list\\?[^\n]*&cate=" + sCate + "\n", -1).length - 1;
	}

	private List<FunnyItem> items()
	{
		return ReflectionHelpers.getField(mFunny, "mFunnyResultData");
	}

	private View row(int iPosition)
	{
		PullListView list = mFunny.findViewById(R.id.fate_list);
		// The list wraps its adapter in a HeaderViewListAdapter, so unwrapping it lets positions
		// here be item positions without the header offset.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// Passing null as convertView builds a fresh row on every call, so a row a test holds is
		// never reused for another position.
		return adapter.getView(iPosition, null, list);
	}

	private static String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static Bitmap shownBitmap(View view, int id)
	{
		ImageView iv = view.findViewById(id);
		// Returns null while the view holds no bitmap, for example when it shows a drawable of
		// another type.
		return (iv.getDrawable() instanceof BitmapDrawable) ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
	}

	private int position(long lId)
	{
		// Maps an item id to its current list position, since ids run in reverse and shift after
		// refreshes.
		for (int i = 0; i < items().size(); i++) if (items().get(i).mID == lId) return i;
		throw new AssertionError("no item " + lId);
	}

	private static void postWords(String sWord)
	{
		Map<String, String> params = new Hashtable<String, String>();
		params.put("userid", "someone");
		params.put("session_code", "");
		params.put("word", sWord);
		// Posts a text-only entry with no images straight to the upload endpoint, so a later
		// refresh has a new newest item.
		NetworkTools.UploadImageByHttpPost(GlobalDataHelper.GetUploadUserImageUrl(), params, new WebImageMetaData[0], 5000);
	}

	@Test
	public void feedShowsTheConfigMenuAndTheCategoryNewestFirstWithHeadImages() throws Exception
	{
		loadConfig();
		open();
		View first = row(0);

		LinearLayout menu = mFunny.findViewById(R.id.menu_parent);
		// The config menu has four entries, and the first, selected one is red.
		assertEquals(4, menu.getChildCount());
		assertEquals("段子", ((TextView) menu.getChildAt(1)).getText().toString());
		assertEquals(mFunny.getResources().getColor(R.color.red), ((TextView) menu.getChildAt(0)).getCurrentTextColor());
		assertEquals("体检", text(first, R.id.title));
		assertEquals("老王(12)", text(first, R.id.author));
		assertEquals("66", text(first, R.id.up_num));
		assertEquals("3", text(first, R.id.down_num));
		assertEquals("5", text(first, R.id.share_num));
		// Newest first: ids run down from 12 at the top to 1 at position 11.
		assertEquals(1, items().get(11).mID);
		idleUntil(() -> null != shownBitmap(first, R.id.head_image));
	}

	@Test
	public void withoutConfigTheMenuIsTheSevenBuiltInCategoriesAndAMenuTapListsItsCategory() throws Exception
	{
		open();
		LinearLayout menu = mFunny.findViewById(R.id.menu_parent);
		StringBuilder sbMenu = new StringBuilder();
		for (int i = 0; i < menu.getChildCount(); i++) sbMenu.append(((TextView) menu.getChildAt(i)).getText()).append(menu.getChildAt(i).getTag());
		// Each label is followed by its tag, the category sent as cate, so the built-in order
		// pairs the labels with cate values 1, 2, 4, 3, 6, 7 and 5.
		assertEquals("推荐1动图2段子4图片3内涵6美女7精华5", sbMenu.toString());

		TextView tvText = (TextView) menu.getChildAt(2);
		// Tapping the third entry should turn it red, set the first back to black and reload the
		// list with only that category's seven text items.
		tvText.performClick();
		assertEquals(mFunny.getResources().getColor(R.color.red), tvText.getCurrentTextColor());
		assertEquals(mFunny.getResources().getColor(R.color.black), ((TextView) menu.getChildAt(0)).getCurrentTextColor());
		idleUntil(() -> items().size() == 7);
		for (FunnyItem item : items()) assertEquals(FunnyItem.TEXT, item.mType);
	}

	@Test
	public void aShortCategoryAsksOnceForItsNextPageAndAFailedRefreshKeepsTheRows() throws Exception
	{
		open();
		LinearLayout menu = mFunny.findViewById(R.id.menu_parent);
		menu.getChildAt(1).performClick();
		// Category 2 holds only two items.
		idleUntil(() -> items().size() == 2);
		settle();
		int iRequests = listRequests("2");
		// After 1.5 s no further request for category 2 may appear, so a short last page does not
		// keep asking for more.
		idleFor(1500);
		assertEquals(iRequests, listRequests("2"));
		// The next-page request carries init=12, the first page's count, and pageno=2.
		assertTrue(serverFile("access.log").contains("/funny_list?init=12&pageno=2&cate=2\n"));
		assertEquals(11, items().get(0).mID);
		assertEquals(4, items().get(1).mID);

		// With the server stopped, both the refresh and the scroll must fail without clearing the
		// two rows.
		mServer.stop();
		PullListView list = mFunny.findViewById(R.id.fate_list);
		mFunny.findViewById(R.id.refresh_btn).performClick();
		idleFor(1000);
		list.scrollListBy(400);
		idleFor(500);
		assertEquals(2, items().size());
	}

	@Test
	public void nextPageNearTheEndGoesOnWithTheSameListingAndRefreshStartsANewOne() throws Exception
	{
		open();
		assertTrue(serverFile("access.log").contains("/funny_list?init=12&pageno=2&cate=1\n"));
		assertEquals(1, items().get(11).mID);
		// Posting now lets the test tell a continued listing from a new one. The next page keeps
		// the top at 12, while a refresh brings in id 13.
		postWords("刚发的新段子");

		// Building the last row is what starts the next-page fetch.
		row(11);
		settle();
		assertEquals(12, items().size());
		assertEquals(12, items().get(0).mID);

		mFunny.findViewById(R.id.refresh_btn).performClick();
		idleUntil(() -> items().size() == 13 && items().get(0).mID == 13);
		assertEquals("刚发的新段子", items().get(0).mTitle);
	}

	@Test
	public void nearTheEndWhileARefreshRunsTheRefreshStillStartsTheListAnew() throws Exception
	{
		open();
		FunnyItem oldLast = items().get(11);
		// Both the refresh tap and the scroll to the end happen while this lock on mServer is
		// held; the wait afterwards checks that the refresh result wins over the pending next
		// page.
		synchronized (mServer)
		{
			// 服务器还没回答刷新时滑到列表末尾
			mFunny.findViewById(R.id.refresh_btn).performClick();
			idleFor(300);
			row(11);
			idleFor(300);
		}
		// The refreshed list must be exactly twelve items with a new last object, ids 12 down to
		// 1, rather than a page appended to the old list.
		idleUntil(() -> items().size() == 12 && items().get(11) != oldLast);
		for (int i = 0; i < 12; i++) assertEquals(12 - i, items().get(i).mID);
	}

	private static void pullDown(PullListView list)
	{
		// Every event shares one timestamp: down at y=10, moves every 50 px up to y=860, then up
		// at y=900.
		long lNow = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 10; y <= 900; y += 50)
		{
			list.onTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(lNow, lNow, MotionEvent.ACTION_UP, 100, 900, 0));
	}

	@Test
	public void pullingTheListDownRefreshesItAndAFailedPullEnds() throws Exception
	{
		open();
		PullListView list = mFunny.findViewById(R.id.fate_list);
		mServer.stop();
		pullDown(list);
		// Waits for the list's private pull state to reach 3 after the failed pull.
		idleUntil(() -> 3 == (int) ReflectionHelpers.getField(list, "mPullDownState"));

		// Restarts the server on a free port and points SERVER_URL at it.
		GlobalDataHelper.SERVER_URL = mServer.start(0);
		postWords("下拉看到我");
		pullDown(list);
		idleUntil(() -> items().get(0).mID == 13);
	}

	@Test
	public void upAndDownCountOnceAndASecondTapTakesItBack() throws Exception
	{
		open();
		View first = row(0);
		// A second up tap takes the first back: 66 to 67 to 66.
		first.findViewById(R.id.up_container).performClick();
		assertEquals("67", text(first, R.id.up_num));
		first.findViewById(R.id.up_container).performClick();
		assertEquals("66", text(first, R.id.up_num));
		first.findViewById(R.id.down_container).performClick();
		assertEquals("4", text(first, R.id.down_num));
		// Two matches give three split pieces, so the vote and its take-back are both logged as up
		// actions, alongside one down.
		idleUntil(() -> serverFile("stat.log").split("device-1\tFunnyActivity.up.12\n", -1).length == 3
				&& serverFile("stat.log").contains("device-1\tFunnyActivity.down.12\n"));
	}

	@Test
	public void picturesAreDownloadedShownAndTheNextRowsFetchedAhead() throws Exception
	{
		open();
		row(0);
		// Building row 0 should download the pictures of items 11, 8 and 6 ahead into their local
		// files.
		for (long lId : new long[] { 11, 8, 6 })
		{
			String sFile = GlobalDataHelper.getLocalImageFileName(items().get(position(lId)).mUrl);
			idleUntil(() -> FileIOHelper.IsFileExist(sFile));
		}
		// Waits until the activity's count of running tasks is back to zero.
		idleUntil(() -> 0 == (int) ReflectionHelpers.getField(mFunny, "mRunningAsyncTaskNum"));

		View picture = row(position(4));
		assertEquals(View.VISIBLE, picture.findViewById(R.id.content_image).getVisibility());
		assertEquals(View.GONE, picture.findViewById(R.id.title).getVisibility());
		idleUntil(() -> null != shownBitmap(picture, R.id.content_image) && shownBitmap(picture, R.id.content_image).getWidth() == 300);
		// Item 12 is text, so its image view stays gone.
		assertEquals(View.GONE, row(position(12)).findViewById(R.id.content_image).getVisibility());
	}

	@Test
	public void tallPicturesAreCutToTheirMiddleAndSlicedInTheImageDialog() throws Exception
	{
		open();
		// 列表已下载过这张图：删去，由下载任务来裁剪
		new File(FileIOHelper.GetAbsFileName(GlobalDataHelper.getLocalImageFileName(items().get(position(6)).mUrl))).delete();
		View tall = row(position(6));
		// The download task cuts the tall picture to its middle, 400 px high, and the view's
		// height is set to match.
		idleUntil(() -> null != shownBitmap(tall, R.id.content_image) && shownBitmap(tall, R.id.content_image).getHeight() == 400);
		assertEquals(400, tall.findViewById(R.id.content_image).getLayoutParams().height);

		String sPath = FileIOHelper.GetAbsFileName("tall_test.png");
		try (FileOutputStream fos = new FileOutputStream(sPath))
		{
			// A 100 by 3200 picture, 32 times as high as it is wide.
			Bitmap.createBitmap(100, 3200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		DialogTools.showImage(mFunny, sPath);
		LinearLayout parent = ShadowDialog.getLatestDialog().findViewById(R.id.image_parent);
		int iWidth = mFunny.getResources().getDisplayMetrics().widthPixels;
		// Shown at screen width, the picture is 32 widths high, and the dialog slices it into
		// views at most 2000 px tall, so the count is that height divided by 2000 and rounded up.
		// A 320 px screen gives 10240 px and 6 slices.
		int iDisHeight = iWidth * 32;
		assertEquals(iDisHeight / 2000 + (iDisHeight % 2000 == 0 ? 0 : 1), parent.getChildCount());
		assertEquals(2000, parent.getChildAt(0).getLayoutParams().height);

		// 比屏幕宽的长图按屏幕宽度取样读入
		try (FileOutputStream fos = new FileOutputStream(sPath))
		{
			// Twice the screen width and twenty widths high, so decoding is expected to sample it
			// down to screen width.
			Bitmap.createBitmap(iWidth * 2, iWidth * 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		DialogTools.showImage(mFunny, sPath);
		parent = ShadowDialog.getLatestDialog().findViewById(R.id.image_parent);
		assertEquals(iWidth, ((BitmapDrawable) ((ImageView) parent.getChildAt(0)).getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void aPictureTapOpensItFullWidthAndADoubleTapClosesIt() throws Exception
	{
		open();
		View picture = row(position(11));
		idleUntil(() -> null != shownBitmap(picture, R.id.content_image) && shownBitmap(picture, R.id.content_image).getWidth() == 320);
		picture.findViewById(R.id.content_image).performClick();

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ImageDialog && dialog.isShowing());
		View image = dialog.findViewById(R.id.content_image);
		int iWidth = mFunny.getResources().getDisplayMetrics().widthPixels;
		assertEquals(iWidth, image.getLayoutParams().width);
		// The dialog fills the screen width and keeps the 320 by 240 aspect ratio, so a 480 px
		// wide screen gives 360 px of height.
		assertEquals(iWidth * 240 / 320, image.getLayoutParams().height);
		image.performClick();
		assertTrue(dialog.isShowing());
		// A single tap leaves the dialog open; only the second tap closes it.
		image.performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareHandsAWebPageMessageToWeChatForTextAndPictures() throws Exception
	{
		open();
		row(position(12)).findViewById(R.id.share_container).performClick();
		List<String> listSent = sentToWeChat();
		assertEquals(1, listSent.size());
		// With no WeChat app present, each send request is recorded as text. The regex checks the
		// transaction, the title, a fixed description, the item URL with its ? escaped, and a
		// nonzero thumbnail size.
		assertTrue(listSent.get(0), listSent.get(0).matches(
				"sendReq, no WeChat app here: transaction:12,title:体检,description:来自搞笑的分享,url:http://m.funny.example/cgi-bin/funny_item\\?id=12,thumb size:[1-9].*"));

		// 宽图、方图、长图各取一块做缩略图
		for (long lId : new long[] { 8, 4, 6 })
		{
			View picture = row(position(lId));
			idleUntil(() -> null != shownBitmap(picture, R.id.content_image));
			picture.findViewById(R.id.share_container).performClick();
		}
		listSent = sentToWeChat();
		// One text share plus three picture shares make four sends, and the third one, index 2, is
		// item 4.
		assertEquals(4, listSent.size());
		assertTrue(listSent.get(2), listSent.get(2).contains("transaction:4,title:看图说话,"));
		for (String sSent : listSent) assertTrue(sSent, sSent.matches(".*thumb size:[1-9][0-9]*"));
		idleUntil(() -> serverFile("stat.log").contains("FunnyActivity.share.6"));

		// 图片还没下载：用图标做缩略图
		View picture = row(position(2));
		// Settling first lets the download started by row() finish, so the file deleted next is
		// not written again before the share.
		settle();
		new File(FileIOHelper.GetAbsFileName(GlobalDataHelper.getLocalImageFileName(items().get(position(2)).mUrl))).delete();
		picture.findViewById(R.id.share_container).performClick();
		listSent = sentToWeChat();
		assertEquals(5, listSent.size());
		assertTrue(listSent.get(4), listSent.get(4).matches(".*transaction:2,.*thumb size:[1-9][0-9]*"));
	}
}
