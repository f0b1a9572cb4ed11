/*
 * Shows a local image file at full screen width in a dialog that closes on the close button, a tap
 * outside, or a double tap on the image. Its bounds are read first without decoding pixels; images
 * under 1.5 × HEIGHT_PER_PIC source pixels tall go into the layout's single view, while taller
 * ones are decoded once and cut into a column of ImageViews of at most HEIGHT_PER_PIC display
 * pixels each.
 */
package com.dalsalix.funny.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalsalix.funny.R;

import pl.droidsonroids.gif.GifImageView;

public class ImageDialog extends Dialog {
	private Context mContext;
	private String mPicPath;
	public final static int HEIGHT_PER_PIC = 2000;
	private long mLastTime;
	private long mCurTime;

	public ImageDialog(Context context, String sPicPath) {
		super(context, R.style.CustomDialogStyle);
		mPicPath = sPicPath;
		mContext = context;
	}

	protected void onCreate(Bundle dialogState) {
		super.onCreate(dialogState);

		setContentView(R.layout.image_dialog);
		this.setCanceledOnTouchOutside(true);

		View closeButton = this.findViewById(R.id.close_btn);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageDialog.this.dismiss();
			}
		});

		// A double tap closes the dialog
		View.OnClickListener oListener = new View.OnClickListener() {
			public void onClick(View v) {
				// Both times start at 0, so the first tap yields a huge gap; two taps under 300 ms
				// apart close the dialog, and the reset to 0 makes the next tap start a fresh
				// pair.
				mLastTime = mCurTime;
				mCurTime = System.currentTimeMillis();

				if ((mCurTime - mLastTime) < 300) {
					mCurTime = 0;
					mLastTime = 0;
					ImageDialog.this.dismiss();
				}
			}
		};

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		int heightPixels = dm.heightPixels;
		int winW = dm.widthPixels;

		GifImageView ivImage = (GifImageView)findViewById(R.id.content_image);
		String sPath = "file://" + mPicPath;

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(mPicPath, newOpts);
		newOpts.inJustDecodeBounds = false;

		int realw = newOpts.outWidth;
		int realh = newOpts.outHeight;
		Log.e("dialogdebug", "real pic:" + realh + "," + realw);
		if (realh < (HEIGHT_PER_PIC * 1.5)) {
			ViewGroup.LayoutParams params = ivImage.getLayoutParams();
			Log.e("dialogdebug", "param:" + params.height + "," + params.width);

			params.width = winW;
			// The height keeps the aspect ratio at screen width, e.g. an 800×1200 image on a
			// 1080-wide screen gets height 1620.
			params.height = (int)(winW * (realh * 1.0 / realw));

			Log.e("dialogdebug", "set param:" + params.height + "," + params.width);

			ivImage.setLayoutParams(params);

			ivImage.setImageURI(Uri.parse(sPath));
			ivImage.setOnClickListener(oListener);
		} else {
			// Very tall images are split into slices of HEIGHT_PER_PIC display pixels
			try {
				LinearLayout parent = (LinearLayout)findViewById(R.id.image_parent);
				parent.removeAllViews();
				// For example, 2160×5000 on a 1080-wide screen: disHeight is 2500, num is 1 with
				// mod 500, so num becomes 2.
				int disHeight = (int)(winW * (realh * 1.0 / realw));
				int num = disHeight / HEIGHT_PER_PIC;
				int mod = disHeight % HEIGHT_PER_PIC;
				if (mod != 0) {
					num = num + 1;
				}

				// 按屏幕宽度取样读入，切片按读入后的高度计算
				newOpts.inSampleSize = Math.max(1, realw / winW);
				Bitmap bBigImage = BitmapFactory.decodeFile(mPicPath, newOpts);
				realh = bBigImage.getHeight();

				for (int i = 0; i < num; i++) {
					ImageView ivItem = new ImageView(mContext);

					ViewGroup.LayoutParams paramsTemp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsTemp.width = winW;
					// Source rows per full slice are HEIGHT_PER_PIC scaled by realh/disHeight; in
					// the example that is 2000 rows, and the last slice takes 500.
					int onePicH = (int)(HEIGHT_PER_PIC / (disHeight * 1.0 / realh));
					int onePicRealH = onePicH;
					if (i < (num - 1)) {
						paramsTemp.height = HEIGHT_PER_PIC;
					} else if (i == num - 1) {
						if (mod != 0) {
							paramsTemp.height = mod;
							onePicRealH = (int)(mod / (disHeight * 1.0 / realh));
						} else {
							paramsTemp.height = HEIGHT_PER_PIC;
						}
					}

					ivItem.setLayoutParams(paramsTemp);

					Bitmap bSmallImage = Bitmap.createBitmap(bBigImage, 0, i * onePicH,
							bBigImage.getWidth(), onePicRealH);
					ivItem.setImageBitmap(bSmallImage);
					ivItem.setOnClickListener(oListener);
					parent.addView(ivItem);
				}

			} catch (Exception | OutOfMemoryError e1) {
				e1.printStackTrace();
			}
		}

	}

	/**
	 * Calling create() here shows the dialog, and onCreate runs on its first show.
	 */
	public void create() {
		show();
	}

	protected void onStop() {
		Log.d("dialogdebug", "Magic Dialog onStop!");
	}
}
