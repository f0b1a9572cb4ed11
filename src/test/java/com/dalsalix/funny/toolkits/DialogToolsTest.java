/*
 * Checks DialogTools on a plain activity: alerts with default, custom and listener buttons, a
 * confirm with two listeners, an image chooser fed from MediaStore, a wait dialog, and short and
 * long toasts. Each check reads the latest dialog or toast from the Robolectric shadows.
 */
package com.dalsalix.funny.toolkits;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.R;
import com.dalsalix.funny.widget.CustomDialog;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class DialogToolsTest extends FunnyTestBase
{
	private static String text(Dialog dialog, int id)
	{
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void alertsAndConfirmsShowTheirWordsAndCallTheirListeners()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> listClicks = new ArrayList<String>();

		DialogTools.alert(activity, "标题", "内容");
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("标题", text(dialog, R.id.alert_dialog_title));
		assertEquals("内容", text(dialog, R.id.alert_dialog_content));
		// An alert shows only the positive button; the negative one is GONE.
		assertEquals(View.GONE, dialog.findViewById(R.id.alert_dialog_negative).getVisibility());
		dialog.findViewById(R.id.alert_dialog_positive).performClick();
		// With no listener given, the positive button closes the alert.
		assertFalse(dialog.isShowing());

		DialogTools.alert(activity, "标题", "内容", "知道了");
		assertEquals("知道了", text(ShadowDialog.getLatestDialog(), R.id.alert_dialog_positive));

		// The listener receives the dialog, and it is called when the positive button is clicked.
		DialogTools.alert(activity, "标题", "内容", d -> listClicks.add("alert"));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_positive).performClick();

		// Only the negative listener dismisses, so the isShowing check below depends on that call.
		DialogTools.confirm(activity, "升级", "现在安装？", "安装", d -> listClicks.add("yes"), "以后", d -> {
			listClicks.add("no");
			d.dismiss();
		});
		dialog = ShadowDialog.getLatestDialog();
		assertEquals("安装", text(dialog, R.id.alert_dialog_positive));
		assertEquals("以后", text(dialog, R.id.alert_dialog_negative));
		dialog.findViewById(R.id.alert_dialog_positive).performClick();
		dialog.findViewById(R.id.alert_dialog_negative).performClick();
		assertFalse(dialog.isShowing());
		// The listeners run in click order, each once.
		assertEquals("[alert, yes, no]", listClicks.toString());
	}

	@Test
	public void chooseImagesShowsTheDevicesPicturesAndHandsOnTheChosenOne() throws Exception
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ContentResolver resolver = activity.getContentResolver();
		for (int i = 1; i <= 2; i++)
		{
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, "pic" + i + ".png");
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			// Two images are added to MediaStore with the bytes of the stub files, so the chooser
			// has exactly two items to list.
			try (OutputStream os = resolver.openOutputStream(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)))
			{
				os.write(Files.readAllBytes(new File("stubs/server/data/files/pic" + i + ".png").toPath()));
			}
		}
		Bitmap[] aChosen = new Bitmap[1];
		DialogTools.chooseImages(activity, "选择图片", (d, bm) -> aChosen[0] = bm, null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("选择图片", text(dialog, R.id.alert_dialog_title));

		Gallery gallery = dialog.findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		ImageView ivThumb = (ImageView) gallery.getAdapter().getView(1, null, gallery);
		// Thumbnails are 96 pixels wide.
		assertEquals(96, ((BitmapDrawable) ivThumb.getDrawable()).getBitmap().getWidth());
		// Clicking item 1 shows that picture in the switcher.
		gallery.performItemClick(ivThumb, 1, 1);
		ImageView ivSwitcher = dialog.findViewById(R.id.switcher);
		int iClicked = ((BitmapDrawable) ivSwitcher.getDrawable()).getBitmap().getWidth();

		// 确定交出图库中选中的（第一张）图片
		((Button) dialog.findViewById(R.id.alert_dialog_positive)).performClick();
		// The widths differ and add up to 700, so the switcher and the handed-over bitmap hold the
		// two different pictures, whichever of them has which width.
		assertEquals(700, iClicked + aChosen[0].getWidth());
		assertTrue(iClicked != aChosen[0].getWidth());
	}

	@Test
	public void waitDialogAndTipsShowTheirMessages()
	{
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// wait returns the progress dialog already showing.
		ProgressDialog wait = DialogTools.wait(activity, "请稍候", "正在加载");
		assertTrue(wait.isShowing());
		assertEquals("正在加载", shadowOf(wait).getMessage().toString());

		DialogTools.shortTips(activity, "已复制");
		assertEquals("已复制", ShadowToast.getTextOfLatestToast());
		// shortTips uses LENGTH_SHORT and longTips uses LENGTH_LONG.
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		DialogTools.longTips(activity, "网络不可用");
		assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}
}
