/*
 * Shows a dialog that lets the user browse the device's local images and hand one back as a
 * Bitmap. onCreate inflates image_selector_dialog and fills a Gallery through the inner
 * ImageAdapter, which loads one thumbnail per position through ImageTools. It also registers the
 * dialog as the gallery's click listener, so clicking a thumbnail loads the full image at that
 * same position into the preview ImageView. Both buttons pass the image at the gallery's selected
 * position to the caller's listener. The views are found in onCreate, so the setters work only
 * after the dialog has been shown.
 */
package com.dalsalix.funny.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalsalix.funny.R;
import com.dalsalix.funny.toolkits.ImageTools;

public class ImageSelectorDialog extends Dialog implements AdapterView.OnItemSelectedListener,
		ViewSwitcher.ViewFactory, AdapterView.OnItemClickListener {

	public interface OnClickListener {
		public void onClick(ImageSelectorDialog dialog, Bitmap selectedBitmap);
	}

	/**
	 * Stored apart from the button handlers, which read them at click time; a null listener makes
	 * that button do nothing.
	 */
	private ImageSelectorDialog.OnClickListener mPositiveListener;
	private ImageSelectorDialog.OnClickListener mNegativeListener;

	private Button mPositiveButton;
	private Button mNegativeButton;
	private TextView mTitleView;

	private ImageView mSwitcher;
	private Gallery mGallery;

	private Context mContext;
	private ImageAdapter mImageAdapter;

	public ImageSelectorDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		mContext = context;
		mPositiveListener = null;
		mNegativeListener = null;
	}

	protected void onCreate(Bundle dialogState) {
		super.onCreate(dialogState);
		setContentView(R.layout.image_selector_dialog);
		this.setCanceledOnTouchOutside(true);

		// Until setPositiveButton replaces it, the positive button only dismisses the dialog.
		View view = this.findViewById(R.id.alert_dialog_positive);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ImageSelectorDialog.this.dismiss();
			}
		});

		mTitleView = (TextView)findViewById(R.id.alert_dialog_title);
		mPositiveButton = (Button)findViewById(R.id.alert_dialog_positive);
		mNegativeButton = (Button)findViewById(R.id.alert_dialog_negative);
		mSwitcher = (ImageView)findViewById(R.id.switcher);

		mSwitcher.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mGallery = (Gallery)findViewById(R.id.gallery);
		// The adapter gets the constructor's context and uses its content resolver for every image
		// query.
		mImageAdapter = new ImageAdapter(mContext);
		mGallery.setAdapter(mImageAdapter);

		mGallery.setOnItemClickListener(this);
	}

	public void onItemSelected(AdapterView parent, View v, int position, long id) {

	}

	public void onNothingSelected(AdapterView parent) {
	}

	/**
	 * The clicked position is used as the ImageTools index, the same index the adapter passed when
	 * it loaded that thumbnail.
	 */
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		Bitmap bm = ImageTools.getLocalImages(mContext.getContentResolver(), position);
		mSwitcher.setImageBitmap(bm);

	}

	/**
	 * Builds a fit-center ImageView that fills its FrameLayout parent.
	 */
	public View makeView() {
		ImageView iv = new ImageView(mContext);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		iv.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		return iv;
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Asks the content resolver for the count on every call instead of caching it.
		 */
		public int getCount() {
			return ImageTools.getLocalImageCount(mContext.getContentResolver());
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView and loads a thumbnail on every call, without reusing convertView.
		 * Wrap-content sizing with adjusted bounds keeps each thumbnail's aspect ratio.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(mContext);
			Bitmap bm = ImageTools.getLocalImagesThumbnail(mContext.getContentResolver(), position);
			iv.setImageBitmap(bm);
			iv.setAdjustViewBounds(true);
			iv.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			return iv;

		}
	}

	public void create() {
		show();
	}

	public ImageSelectorDialog setTitle(String title) {
		if (null != title) {
			mTitleView.setText(title);
		}
		return this;
	}

	/**
	 * Reloads the full image through ImageTools at the gallery's current selected position each
	 * time a button is pressed, instead of reusing the preview bitmap.
	 */
	private Bitmap getSelectedImage() {
		int position = mGallery.getSelectedItemPosition();
		Bitmap bm = ImageTools.getLocalImages(mContext.getContentResolver(), position);
		return bm;
	}

	public ImageSelectorDialog setPositiveButton(String name, OnClickListener listener) {
		if (null != name) {
			mPositiveButton.setText(name);
		}
		mPositiveListener = listener;
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mPositiveListener) {
					mPositiveListener.onClick(ImageSelectorDialog.this, getSelectedImage());
				}
			}
		});
		return this;
	}

	/**
	 * Like the positive button, this hands the listener the selected image, so a cancel handler
	 * also receives a Bitmap.
	 */
	public ImageSelectorDialog setNegativeButton(String name, OnClickListener listener) {
		Log.d("dialogdebug", "setNegativeButton here");
		if (null != name) {
			mNegativeButton.setText(name);
		}
		mNegativeButton.setVisibility(View.VISIBLE);
		mNegativeListener = listener;
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mNegativeListener) {
					mNegativeListener.onClick(ImageSelectorDialog.this, getSelectedImage());
				}
			}
		});
		return this;
	}

	protected void onStop() {
		Log.d("dialogdebug", "ImageSelectorDialog onStop!");
	}
}
