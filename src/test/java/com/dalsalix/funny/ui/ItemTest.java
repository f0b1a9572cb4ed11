/*
 * Tests the single-item screen, opened from a feed row's comment button, by id, or from a
 * notification. openItem() launches with the given intent and waits until the item container is
 * visible. The tests then check the shown fields, the vote toggles, sharing with a missing
 * picture, the home and close buttons, the stat log and an unknown id.
 */
package com.dalsalix.funny.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.datastore.GlobalDataHelper;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;

public class ItemTest extends FunnyTestBase
{
	private static ItemActivity openItem(Intent intent) throws Exception
	{
		ItemActivity item = launch(ItemActivity.class, intent);
		idleUntil(() -> item.findViewById(R.id.item_container).getVisibility() == View.VISIBLE);
		return item;
	}

	private static String text(ItemActivity item, int id)
	{
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	@Test
	public void aRowsCommentOpensTheItemWhoseHomeOpensTheFeedAndCloseLeaves() throws Exception
	{
		FunnyActivity funny = Robolectric.buildActivity(FunnyActivity.class).setup().get();
		ListView list = funny.findViewById(R.id.fate_list);
		// More than two rows means the first page has loaded.
		idleUntil(() -> list.getAdapter().getCount() > 2);
		View row = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(0, null, list);
		row.findViewById(R.id.comment_container).performClick();
		Intent intent = shadowOf(funny).getNextStartedActivity();
		// The comment button passes the item id as a string extra.
		assertEquals("12", intent.getStringExtra("id"));

		ItemActivity item = openItem(intent);
		assertEquals("体检", text(item, R.id.title));
		assertEquals("老王(12)", text(item, R.id.author));
		assertEquals("66", text(item, R.id.up_num));
		// Item 12 is text, so its image view stays gone.
		assertEquals(View.GONE, item.findViewById(R.id.content_image).getVisibility());

		item.findViewById(R.id.home_btn).performClick();
		assertEquals(FunnyActivity.class.getName(), shadowOf(item).getNextStartedActivity().getComponent().getClassName());
		// Home opens the feed and finishes the item screen, while close only finishes.
		assertTrue(item.isFinishing());
		ItemActivity other = openItem(intent);
		other.findViewById(R.id.close_btn).performClick();
		assertTrue(other.isFinishing());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPictureItemShowsItsUrlAndCountsUpAndDownOnce() throws Exception
	{
		ItemActivity item = openItem(new Intent().putExtra("id", "2"));
		ImageView ivImage = item.findViewById(R.id.content_image);
		// Waits until the picture is shown at its intrinsic width of 400 px.
		idleUntil(() -> null != ivImage.getDrawable() && ivImage.getDrawable().getIntrinsicWidth() == 400);

		item.findViewById(R.id.up_container).performClick();
		// Votes start at 64 up and 1 down. A first tap adds one and a second takes it back: 64 to
		// 65 to 64, and 1 to 2 to 1.
		assertEquals("65", text(item, R.id.up_num));
		item.findViewById(R.id.up_container).performClick();
		assertEquals("64", text(item, R.id.up_num));
		item.findViewById(R.id.down_container).performClick();
		assertEquals("2", text(item, R.id.down_num));
		item.findViewById(R.id.down_container).performClick();
		assertEquals("1", text(item, R.id.down_num));

		// 分享：图片文件不在时用图标做缩略图
		new File((String) ivImage.getTag()).delete();
		item.findViewById(R.id.share_container).performClick();
		List<String> listSent = sentToWeChat();
		// The last recorded send must be for item 2 with a nonzero thumbnail.
		assertTrue(listSent.get(listSent.size() - 1).matches("sendReq, .*transaction:2,.*thumb size:[1-9][0-9]*"));
	}

	@Test
	public void aNotificationEntryIsCountedAndAnUnknownItemShowsNothing() throws Exception
	{
		GlobalDataHelper.IMEI = "device-1";
		assertNotNull(openItem(new Intent().putExtra("id", "9").putExtra("entry", "notification")));
		// The entry extra is logged as the action, after the device id and before the item id.
		idleUntil(() -> serverFile("stat.log").contains("device-1\tItemActivity.notification.9"));

		ItemActivity unknown = launch(ItemActivity.class, new Intent().putExtra("id", "999"));
		idleFor(1000);
		// Id 999 matches no item, so after a second the container is still gone.
		assertEquals(View.GONE, unknown.findViewById(R.id.item_container).getVisibility());
	}
}
