/*
 * Lets the user send text feedback. The post button checks the trimmed text, then runs the upload
 * on a new thread. That thread reports back through mHandler, which shows the result on the thread
 * that created the activity. A null reply, a nonzero retcode or any exception leads to a "system
 * busy" alert, while success shows a confirmation and clears the input.
 */
package com.dalsalix.funny.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
    public static final String TAG = "FeedbackActivity";

	private Button mPostButton;
	private EditText mPostWord;
	
	/**
	 * Message codes shared by UploadFeedbackThread, which sends them, and mHandler, which handles
	 * them.
	 */
	final int MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY = 2;
	final int MSG_TYPE_UPLOAD_IMAGE_SUCCESS = 3;
	/**
	 * Created as a field initializer without a Looper, so it is bound to the thread that builds
	 * the activity. The upload thread can therefore trigger dialogs safely through it.
	 */
	public Handler mHandler = new Handler() {
	       
		@Override  
	    public void handleMessage(Message msg) {
	    	// 页面已关闭时不再提示
	    	if( isFinishing() ) {
	    		return;
	    	}
	        switch( msg.what ) {
	            case MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY:
	            	DialogTools.alert(mContext, getResources().getString(R.string.prompt), 
	            			getResources().getString(R.string.system_busy) );
	            	break;
	            case MSG_TYPE_UPLOAD_IMAGE_SUCCESS:
	            	DialogTools.alert(mContext, getResources().getString(R.string.prompt),
	            			getResources().getString(R.string.upload_feed_success));
	            	// The input is cleared only on success, so after a failure the text stays in
	            	// place for another try.
	            	EditText wordText = (EditText)findViewById(R.id.upload_word);
	            	wordText.setText("");
	            	break;
	        }
		}			
	};
	
	public void onCreate( Bundle savedInstanceState ) {
		try {
			super.onCreate( savedInstanceState );
			setContentView(R.layout.feedback);
			
			mPostWord = (EditText)findViewById(R.id.upload_word);
			mPostButton = (Button)findViewById(R.id.post_button);
			mPostButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					String word = mPostWord.getText().toString().trim();
					// The length is counted after trimming, so 15 characters are rejected with a
					// prompt and 16 are sent.
					if( word.length() > 15 ) {
						try {
							Thread thread = new Thread( new UploadFeedbackThread(word) );
					    	thread.start();
						} catch (Exception e) {
							e.printStackTrace();
							Log.e( TAG, e.toString() );
						}
					} else {
						DialogTools.alert( mContext
								, getResources().getString(R.string.prompt)
								, getResources().getString(R.string.feedback_no_content_prompt) );
					}
				}
			});
			
			initBottomMenu(2);
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 * Does the network call off the UI thread and turns every outcome into exactly one handler
	 * message.
	 */
	public class UploadFeedbackThread implements Runnable {
		String mWord;
		public UploadFeedbackThread( String word ) {
			mWord = word;
		}
		
		@Override
		public void run() {
			try {
				JSONObject result = uploadFeedback(mWord);
				if( result == null ) {
					Log.e( TAG, "uploadUserImage, server error!" );
					mHandler.sendEmptyMessage(MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY);
				} else {
					// A reply without "retcode" throws at getInt and ends up in the catch, which
					// also reports system busy.
					if( result.getInt("retcode") != 0 ) {
						Log.e(TAG, "uploadUserImage, server error!");
						mHandler.sendEmptyMessage(MSG_TYPE_SAVE_USER_INFO_SYSTEM_BUSY);
					} else {
						if( result.has("images") ) {
							JSONArray JAImages = result.getJSONArray("images");
							String sImageUrl = JAImages.getString(0);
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

	/**
	 * Runs on the upload thread because it blocks on the HTTP POST. It sends the user id and
	 * session code from mAccountApi along with the text, and passes 5000 to NetworkTools as the
	 * limit. It returns null when no response arrives. Otherwise it returns whatever JsonTools
	 * makes of the response body.
	 */
	private JSONObject uploadFeedback( String word ) {
        String sUrl = GlobalDataHelper.GetFeedbackUrl();
        Map<String, String> mapParams = new Hashtable<String, String>();
        mapParams.put("userid", mAccountApi.getUserid());
        mapParams.put("session_code", mAccountApi.getSessionCode());
        mapParams.put("feedback", word);
        
        String sResponse = NetworkTools.UploadTextByHttpPost(sUrl, mapParams, 5000);
        // The raw response is logged only in debug builds of the global flag.
        if( true == GlobalDataHelper.ISDEBUG ) {
        	Log.e(TAG, "sResponse:" + sResponse);
        }
        
    	JSONObject newJson = null;
        if( sResponse == null ) {
        	Log.e(TAG, "sResponse is null, network maybe invalid!");
        } else {
        	newJson = JsonTools.ParseToJsonFromString(sResponse);
        }
    	
    	return newJson;
	}
	
	/**
	 * Only delegates to BaseActivity. The typed text is not reset when the screen returns.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}
}
