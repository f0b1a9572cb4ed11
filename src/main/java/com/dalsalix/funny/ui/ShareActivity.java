/*
 * Lets the user pick an image from the gallery and enter text, then posts either or both to the
 * upload URL from GlobalDataHelper on a background thread. The chosen image's URI lives in
 * mUploadImageUri: onActivityResult sets it and shows a preview, the post button hands it to an
 * UploadUserImageThread, and a successful upload clears it. The worker never touches views itself;
 * it reports through mHandler, which shows a dialog and, on success, resets the preview and the
 * text.
 */
package com.dalsalix.funny.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.toolkits.WebImageMetaData;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ShareActivity extends BaseActivity {
	public static final String TAG = "ShareActivity";

	private EditText mPostWord;
	private GifImageView mPreviewImage;
	private Button mPostButton;

	private Uri mUploadImageUri;

	final int MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY = 2;
	final int MSG_TYPE_UPLOAD_IMAGE_SUCCESS = 3;

	public static final int PHOTO_REQUEST_GALLERY = 1;

	/**
	 * Built with no Looper argument, so it binds to the thread that constructs the activity, the
	 * main thread, and handleMessage can update views.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			// 页面已关闭时不再提示
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// Used for every failure: a null response, a nonzero retcode, or any exception in the
			// worker.
			case MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY:
				DialogTools.alert(mContext, getResources().getString(R.string.prompt),
						getResources().getString(R.string.system_busy));
				break;
			case MSG_TYPE_UPLOAD_IMAGE_SUCCESS:
				DialogTools.alert(mContext, getResources().getString(R.string.prompt),
						getResources().getString(R.string.upload_image_success));

				// Resetting to the placeholder and clearing the URI means the next post does not
				// resend the same image.
				GifImageView ivUpload = (GifImageView)findViewById(R.id.upload_image);
				ivUpload.setImageBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.upload_pic));
				EditText etWord = (EditText)findViewById(R.id.upload_word);
				etWord.setText("");
				mUploadImageUri = null;
				break;
			}
		}
	};

	/**
	 * Runs on its own thread because uploadUserImage does blocking network I/O, and it only
	 * signals the outcome by message codes.
	 */
	public class UploadUserImageThread implements Runnable {
		Uri mImageUri;
		String mWord;

		public UploadUserImageThread(Uri imgUri, String word) {
			mImageUri = imgUri;
			mWord = word;
		}

		public void run() {
			byte[] bImageData = null;
			try {
				// With no picked image, bImageData stays null and uploadUserImage sends the text
				// with no image part.
				if (mImageUri != null) {
					bImageData = FileIOHelper.ReadFileByUri(mContext, mImageUri);
				}
				JSONObject result = uploadUserImage(bImageData, mWord);
				if (null == result) {
					Log.e(TAG, "uploadUserImage, server error!");
					mHandler.sendEmptyMessage(MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY);
				} else {
					// A response without retcode makes getInt throw, which the catch below turns
					// into the busy message.
					int retcode = result.getInt("retcode");
					if (0 != retcode) {
						Log.e(TAG, "uploadUserImage, server error!");
						mHandler.sendEmptyMessage(MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY);

					} else {
						if (result.has("images")) {
							result.getJSONArray("images").getString(0);
						}

						mHandler.sendEmptyMessage(MSG_TYPE_UPLOAD_IMAGE_SUCCESS);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, e.toString());
				mHandler.sendEmptyMessage(MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY);
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		try {
			mUploadImageUri = null;

			super.onCreate(savedInstanceState);

			setContentView(R.layout.share);

			mPostWord = (EditText)findViewById(R.id.upload_word);
			mPreviewImage = (GifImageView)findViewById(R.id.upload_image);
			mPreviewImage.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					intent.setType("image/*");
					startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

				}
			});

			mPostButton = (Button)findViewById(R.id.post_button);
			mPostButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					String word = mPostWord.getText().toString().trim();
					// Posting needs an image or non-blank text; the text is trimmed, so spaces
					// alone count as empty, while an image with no text is allowed.
					if (null == mUploadImageUri && word.length() <= 0) {
						DialogTools.alert(mContext, getResources().getString(R.string.prompt),
								getResources().getString(R.string.share_no_content_prompt));
					} else {
						try {
							new Thread(new UploadUserImageThread(mUploadImageUri, word)).start();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e(TAG, e.toString());
						}

					}
				}
			});

			initBottomMenu(2);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}

	}

	@Override
	// Shows the image picked from the gallery as preview
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				try {
					// The URI is stored before decoding, so if decoding the preview fails the
					// picked image is still sent on the next post.
					mUploadImageUri = data.getData();
					if (null != mUploadImageUri) {
						InputStream isImage = getContentResolver().openInputStream(mUploadImageUri);
						Bitmap bitmap = BitmapFactory.decodeStream(isImage);
						isImage.close();
						mPreviewImage.setImageBitmap(bitmap);
					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "========my exception:" + e.toString());
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Builds a multipart POST with userid, session_code and word, plus at most one image named
	 * "image" and tagged png whatever the picked file's format. Returns null when NetworkTools
	 * gives no response, otherwise whatever JsonTools parses from it; the caller treats null as a
	 * server error.
	 */
	private JSONObject uploadUserImage(byte[] bImageData, String word) {
		String sUrl = GlobalDataHelper.GetUploadUserImageUrl();

		WebImageMetaData[] images = null;
		if (null != bImageData && bImageData.length > 0) {
			images = new WebImageMetaData[1];
			WebImageMetaData oImage = new WebImageMetaData("image", "image", "png", bImageData);
			images[0] = oImage;
		} else {
			// An empty array rather than null, so the upload call is always given an array.
			images = new WebImageMetaData[0];
		}

		Map<String, String> mapParams = new Hashtable<String, String>();
		mapParams.put("userid", mAccountApi.getUserid());
		mapParams.put("session_code", mAccountApi.getSessionCode());
		mapParams.put("word", word);

		String sResponse = NetworkTools.UploadImageByHttpPost(sUrl, mapParams, images, 5000);
		if (GlobalDataHelper.ISDEBUG) {
			Log.e(TAG, "sResponse:" + sResponse);
		}

		if (null == sResponse) {
			Log.e(TAG, "sResponse is null, network maybe invalid!");
			return null;
		} else {
			return JsonTools.ParseToJsonFromString(sResponse);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
