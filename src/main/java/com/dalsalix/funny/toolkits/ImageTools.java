/*
 * Bitmap helpers for scaling, PNG encoding and rounded-corner masking. It also reads the device's
 * gallery images newest first through MediaStore, where a position indexes that order and a
 * thumbnail is a scaled copy of the full image.
 */
package com.dalsalix.funny.toolkits;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageTools
{
	public static final String TAG = "ImageTools";

	public static Bitmap ScaleImage(Bitmap bm, int newWidth, int newHeight)
	{
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}

	public static byte[] ParseBitmap2PNG(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 圆角图片
	 *
	 * @param bm : 原图
	 * @param fCornerSize : 圆角半径占宽度的比例，0.5为圆形
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bm, float fCornerSize)
	{
		Bitmap output = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bm.getWidth(), bm.getHeight());
		// The radius comes from width alone: a 100x100 bitmap with 0.5 gives radius 50, which
		// draws a circle.
		float fRadius = bm.getWidth() * fCornerSize;
		canvas.drawRoundRect(new RectF(rect), fRadius, fRadius, paint);
		// SRC_IN keeps source pixels only where the rounded shape was drawn, so the corners become
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bm, rect, rect, paint);
		return output;
	}

	// 设备上的图片数目
	public static int getLocalImageCount(ContentResolver cr)
	{
		Cursor cursor = queryLocalImages(cr);
		if (null == cursor) return 0;
		int iCount = cursor.getCount();
		cursor.close();
		return iCount;
	}

	// 设备上第position张图片
	public static Bitmap getLocalImages(ContentResolver cr, int position)
	{
		Bitmap bm = null;
		Cursor cursor = queryLocalImages(cr);
		if (null == cursor) return null;
		try
		{
			// Position 0 is the newest image. An out-of-range position fails the move, and the
			// method returns null.
			if (cursor.moveToPosition(position))
			{
				// Column 0 is _ID, the only projected column, and it is appended to the external
				// images URI to open the file.
				InputStream is = cr.openInputStream(ContentUris.withAppendedId(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
				bm = BitmapFactory.decodeStream(is);
				is.close();
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "getLocalImages:" + e.toString());
		}
		cursor.close();
		return bm;
	}

	// 设备上第position张图片的缩略图
	public static Bitmap getLocalImagesThumbnail(ContentResolver cr, int position)
	{
		Bitmap bm = getLocalImages(cr, position);
		if (null == bm) return null;
		// Width is fixed at 96 and height keeps the aspect ratio: 400x300 gives 96x72. A 1000x5
		// image would give height 0, which Math.max raises to 1, since a zero size cannot be
		// scaled.
		return ScaleImage(bm, 96, Math.max(1, 96 * bm.getHeight() / bm.getWidth()));
	}

	private static Cursor queryLocalImages(ContentResolver cr)
	{
		return cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
				null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
	}
}
