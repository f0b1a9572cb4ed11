/*
 * Builds a themed two-button message dialog from the alert_dialog layout and lets callers fill its
 * title, message and buttons through chained setters. The view fields are looked up only in
 * onCreate, which Dialog runs the first time it is shown, and create() here just calls show().
 * Callers must therefore show the dialog before calling any setter, because every setter
 * dereferences those fields. Button clicks are passed on to this class's own OnClickListener,
 * which receives the dialog itself so the caller can dismiss it.
 */
package com.dalsalix.funny.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalsalix.funny.R;

public class CustomDialog extends Dialog {
	public interface OnClickListener {
		public void onClick(CustomDialog dialog);

	}

	/**
	 * Kept apart from the button handlers, which read these fields at click time; a null listener
	 * turns the click into a no-op.
	 */
	private OnClickListener mPositiveListener;
	private OnClickListener mNegativeListener;

	private Button mPositiveButton;
	private Button mNegativeButton;
	private TextView mTitleView;
	private TextView mContentView;

	public CustomDialog(Context context) {
		super(context, R.style.CustomDialogStyle);
		mPositiveListener = null;
		mNegativeListener = null;
	}

	protected void onCreate(Bundle dialogState) {
		super.onCreate(dialogState);

		setContentView(R.layout.alert_dialog);
		this.setCanceledOnTouchOutside(true);

		// The positive button starts out just dismissing the dialog. setPositiveButton replaces
		// this handler, so after that the dialog closes only if the caller's listener dismisses
		// it.
		View view = this.findViewById(R.id.alert_dialog_positive);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CustomDialog.this.dismiss();
			}
		});

		mTitleView = (TextView)findViewById(R.id.alert_dialog_title);
		Log.d("dialogdebug", "onCreate mTitleView:" + ((mTitleView == null) ? "null" : "not"));
		mContentView = (TextView)findViewById(R.id.alert_dialog_content);
		mPositiveButton = (Button)findViewById(R.id.alert_dialog_positive);
		mNegativeButton = (Button)findViewById(R.id.alert_dialog_negative);

	}

	public void create() {
		show();
	}

	public CustomDialog setTitle(String title) {
		if (null != title) {
			mTitleView.setText(title);
		}
		return this;
	}

	public CustomDialog setMessage(String message) {
		if (null != message) {
			mContentView.setText(message);
		}
		return this;
	}

	/**
	 * Changes only the label and keeps whatever click handler the button already has.
	 */
	public CustomDialog setPositiveButtonText(String name) {
		if (null != name) {
			mPositiveButton.setText(name);
		}
		return this;
	}

	public CustomDialog setPositiveButton(String name, OnClickListener listener) {
		if (null != name) {
			mPositiveButton.setText(name);
		}
		mPositiveListener = listener;
		mPositiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mPositiveListener) {
					mPositiveListener.onClick(CustomDialog.this);
				}
			}
		});
		return this;
	}

	public CustomDialog setNegativeButton(String name, OnClickListener listener) {
		Log.d("dialogdebug", "setNegativeButton here");
		if (null != name) {
			mNegativeButton.setText(name);
		}
		// The negative button is made visible only here, once a caller configures it.
		mNegativeButton.setVisibility(View.VISIBLE);
		mNegativeListener = listener;
		mNegativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (null != mNegativeListener) {
					mNegativeListener.onClick(CustomDialog.this);
				}
			}
		});
		return this;
	}

	protected void onStop() {
		Log.d("dialogdebug", "Magic Dialog onStop!");
	}

}
