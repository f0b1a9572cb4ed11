/*
 * Shows one item (a text joke or a picture story) fetched by id, and lets the user vote on it and
 * share it to a WeChat chat. onCreate hides the content area and starts a background thread that
 * POSTs for the item and parses the JSON reply. On success that thread stores the item JSON in
 * mItemData and messages mThreadHandler, which runs fillContent on the thread that built the
 * handler. fillContent fills the views and wires the vote, share and image-zoom click handlers. On
 * failure nothing is drawn, so the content area stays hidden.
 */
package com.dalsalix.funny.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.business.api.AccountApi;
import com.dalsalix.funny.business.api.GetContentImageTask;
import com.dalsalix.funny.business.atom.FunnyItem;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.FLog;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class ItemActivity extends BaseActivity{
	public static final String TAG = "ItemActivity";
	
	/**
	 * Item id from the launching intent's "id" extra; fillContent parses it with Long.valueOf, so
	 * a missing or non-numeric id makes fillContent fail into its catch.
	 */
	private String mItemID = "";
	/**
	 * Written by the worker thread in asynShowItem just before it sends GET_ITEM_DATA_SUC, and
	 * read only by fillContent after that message arrives.
	 */
	private JSONObject mItemData = null;
	
	private IWXAPI mWXApi;//微信对象
	
	public static final int GET_ITEM_DATA_SUC = 1;
	public static final int GET_ITEM_DATA_FAIL = 2;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs the activity;
	 * fillContent therefore runs there, not on the worker thread. It is also passed to
	 * GetContentImageTask.
	 */
	public Handler mThreadHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			case GET_ITEM_DATA_SUC:
				fillContent();
				break;
			// Failure needs no work here because initEnvironment already left item_container GONE.
			case GET_ITEM_DATA_FAIL:
				break;
			default:
				break;
			}
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		try{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.item);
			//注册到微信
			mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
			mWXApi.registerApp("YOUR_WECHAT_APP_ID");
			Intent intent = getIntent();
			mItemID = intent.getStringExtra("id");
			if(GlobalDataHelper.ISDEBUG){
				Log.e(TAG, "mItemID:" + mItemID);
			}
			
			// A launch whose "entry" extra mentions "notification" is counted with a stat log
			// tagged with the item id.
			String sEntry = intent.getStringExtra("entry");
			if(sEntry!=null && sEntry.contains("notification")){
				FLog.SendStatLog(GlobalDataHelper.IMEI, "ItemActivity.notification." + mItemID);
			}
			
			// Runs before the fetch is started, so the content area is hidden before any result
			// can make fillContent show it.
			initEnvironment();
			asynShowItem(); //尽快获取内容
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, e.toString());
		}
	}
	
	private void initEnvironment(){
		findViewById(R.id.item_container).setVisibility(View.GONE);
		ImageView ivHome = (ImageView)findViewById(R.id.home_btn);
		ivHome.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// Home opens FunnyActivity and finishes this screen with a fade, instead of
				// returning to whatever launched it.
				Intent next = new Intent(mContext, FunnyActivity.class);
		        startActivity(next);
		        finish();
		        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			}	
		});
		ImageView ivClose = (ImageView)findViewById(R.id.close_btn);
		ivClose.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void fillContent(){
		try{
			View displayArea = findViewById(R.id.item_container);
			displayArea.setVisibility(View.VISIBLE);
			
			GifImageView ivImage = (GifImageView)findViewById(R.id.content_image);
			// These layout params are changed later for picture items to size the image to its
			// content.
			ViewGroup.LayoutParams paramsImageView = ivImage.getLayoutParams();
			Log.e(TAG, "imageview width:" + paramsImageView.width + ",height:" + paramsImageView.height);
			
			TextView tvTitle = (TextView)findViewById(R.id.title);
			tvTitle.setText(mItemData.getString("title"));
			
			TextView tvAuthor = (TextView)findViewById(R.id.author);
			tvAuthor.setText(mItemData.getString("author") + "(" + mItemID + ")");
			
			TextView tvUpNum = (TextView)findViewById(R.id.up_num);
			tvUpNum.setText(mItemData.getString("up_num"));
			
			TextView tvDownNum = (TextView)findViewById(R.id.down_num);
			tvDownNum.setText(mItemData.getString("down_num"));
			
			TextView tvShareNum = (TextView)findViewById(R.id.share_num);
			tvShareNum.setText(mItemData.getString("share_num"));
			
			ImageView ivHead = (ImageView)findViewById(R.id.head_image);
			AccountApi.SetHeadImageByItemID(Long.valueOf(mItemID), ivHead);
			
			View ivUp = findViewById(R.id.up_container);
			// One FunnyItem is built from the JSON and reused as the tag of the vote counters and
			// the share button, so each click handler reads the item from its view's tag.
			FunnyItem item = new FunnyItem();
			item.parseFromItemJsonObject(mItemData);
			item.mID = Long.valueOf(mItemID);
			tvUpNum.setTag(item);
			ivUp.setTag(tvUpNum);
			ivUp.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					try{
						TextView tvUpNum = (TextView)v.getTag();
						FunnyItem item = (FunnyItem)tvUpNum.getTag();
						// Toggles the vote: if the shown count equals the original count it adds
						// one, otherwise it restores the original. With mUpNum 5, one tap shows 6
						// and a second tap shows 5 again. Only the label changes.
						if(Integer.valueOf(tvUpNum.getText().toString()) == item.mUpNum){
							tvUpNum.setText(String.valueOf(item.mUpNum + 1));
						} else {
							tvUpNum.setText(String.valueOf(item.mUpNum));
						}
					}catch(Exception e){
						e.printStackTrace();						
					}
				}	
			});
			
			View ivDown = findViewById(R.id.down_container);
			tvDownNum.setTag(item);
			ivDown.setTag(tvDownNum);
			ivDown.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					try{
						TextView tvDownNum = (TextView)v.getTag();
						FunnyItem item = (FunnyItem)tvDownNum.getTag();
						// Same toggle as the up counter, based on mDownNum.
						if(Integer.valueOf(tvDownNum.getText().toString()) == item.mDownNum){
							tvDownNum.setText(String.valueOf(item.mDownNum + 1));
						} else {
							tvDownNum.setText(String.valueOf(item.mDownNum));
						}
					}catch(Exception e){
						e.printStackTrace();						
					}
				}		
			});
			
			View vShare = findViewById(R.id.share_container);
			vShare.setTag(item);
			vShare.setOnClickListener(new View.OnClickListener(){

				public void onClick(View v) {
					try{
						FunnyItem item = (FunnyItem)v.getTag();
						//初始化一个WXWebpageObject，填写url
						WXWebpageObject webpage = new WXWebpageObject();
						// The shared link points at the web page for this item id.
						webpage.webpageUrl = "http://m.funny-site.example/cgi-bin/funny_item?id=" + mItemID;
						//用WXWebpageObject对象初始化一个WXMediaMessage对象
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = item.mTitle;
						msg.description = getResources().getString(R.string.share_title);
						if(FunnyItem.TEXT == item.mType){ //笑话
							Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
							msg.setThumbImage(thumbBitmap);
						} else if(FunnyItem.PICTURE == item.mType){ //图片
							if(item.mTitle.trim().length()==0){
								msg.title = getResources().getString(R.string.pic_say);
							}
							//获取图片大小
							String sImageFileName = GlobalDataHelper.getLocalImageFileName(item.mUrl);
							String sPicPath = FileIOHelper.GetAbsFileName(sImageFileName);
							
							BitmapFactory.Options newOpts = new BitmapFactory.Options();
							newOpts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(sPicPath, newOpts);
							
							newOpts.inJustDecodeBounds = false;
							double dRate = 0;
							// dRate is height divided by width; a zero width (file missing or
							// unreadable) leaves it 0.
							if(newOpts.outWidth > 0){
								dRate = (newOpts.outHeight*1.0)/newOpts.outWidth;
							}
							
							//获取到Bitmap，缩略图只有200，按短边取样读入
							newOpts.inSampleSize = Math.max(1, Math.min(newOpts.outWidth, newOpts.outHeight) / 200);
			        		Bitmap bBigImage = BitmapFactory.decodeFile(sPicPath, newOpts);
			        		if(null == bBigImage){//图片还没下载，用图标
			        			msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
			        		} else if(dRate < 0.7){//宽 > 高/0.7，取中间的正方形
			        			int xPos = (bBigImage.getWidth()-bBigImage.getHeight())/2;
			        			Bitmap bSmallImage = Bitmap.createBitmap(bBigImage,xPos,0,bBigImage.getHeight(),bBigImage.getHeight());
			        			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bSmallImage, 200, 200, true);
								msg.setThumbImage(thumbBitmap);
			        		} else if(dRate < 1.5){
			        			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bBigImage, 200, 200, true);
								msg.setThumbImage(thumbBitmap);
			        		} else {
			        			// Tall image (dRate at least 1.5): keeps the top square whose side
			        			// is the width.
			        			Bitmap bSmallImage = Bitmap.createBitmap(bBigImage,0,0,bBigImage.getWidth(),bBigImage.getWidth());
			        			Bitmap thumbBitmap = Bitmap.createScaledBitmap(bSmallImage, 200, 200, true);
								msg.setThumbImage(thumbBitmap);
			        		}
						}
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						// The item id is sent as the transaction so the request can be matched to
						// this item.
						req.transaction = String.valueOf(item.mID);
						req.message = msg;
						req.scene = SendMessageToWX.Req.WXSceneSession; //默认发送到对话
						mWXApi.sendReq(req); //发送
					}catch(Exception e){
						e.printStackTrace();						
					}
				}			
			});
					
			if(FunnyItem.PICTURE == item.mType){ //图片(故事)
				//标题可能为空
				if(item.mTitle.trim().length()==0){
					tvTitle.setVisibility(View.GONE);
				} else {
					tvTitle.setVisibility(View.VISIBLE);
				}
				
				String sImageFileName = GlobalDataHelper.getLocalImageFileName(item.mUrl);
				// If the picture is cached it is drawn now; otherwise a loading image is shown and
				// GetContentImageTask fetches it.
				if(FileIOHelper.IsFileExist(sImageFileName)){
					String sPath = "file://" + FileIOHelper.GetAbsFileName(sImageFileName);
					
					//计算图片的宽高
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					newOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(sImageFileName),newOpts);
					
					//重新计算图片的大小
					newOpts.inJustDecodeBounds = false;
					int realw = newOpts.outWidth;
					int realh = newOpts.outHeight;
					
					// Height the picture would have at a width of 600. A 600x300 image gives 300,
					// which replaces a taller layout height; if the layout height is not above
					// dis_h, 400 is used.
					int dis_h = (int)(600 * (realh * 1.0 / realw));
					if(paramsImageView.height > dis_h){//使用内容的高度展示
						paramsImageView.height = dis_h;
					} else {//使用模板的高度展示
						paramsImageView.height = 400;
					}
					ivImage.setLayoutParams(paramsImageView);
					// Pictures up to 500 pixels tall load directly from the file URI; taller ones
					// are subsampled and cropped.
					if(realh <= 500){//源图像较小
						ivImage.setImageURI(Uri.parse(sPath));
					} else {//图像取中间的一部分展示
						BitmapFactory.Options smallOpts = new BitmapFactory.Options();
		        		// The sample factor grows with height: over 4000 uses 6, over 1000 uses 4,
		        		// otherwise 2.
		        		if(realh > 4000){
							smallOpts.inSampleSize = 6;
						} else if(realh > 1000){
							smallOpts.inSampleSize = 4;
						} else {
							smallOpts.inSampleSize = 2;
						}
						try{
							Bitmap bBigImage = BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(sImageFileName),smallOpts);
							// Crops a 400-pixel band around the vertical centre. For a 2000-pixel
							// height at sample 4 the decode is 500 tall, y is 250-200 = 50, and
							// rows 50 to 450 are shown. For a 600-pixel height at sample 2 the
							// decode is 300 tall, y is clamped to 0, and since 400 overflows the
							// whole 300 rows are shown.
							int y = bBigImage.getHeight()/2-200;
							if(y < 0){
								y = 0;
							}
							int h = 400;
							if(y+h > bBigImage.getHeight()){
								y = 0;
								h = bBigImage.getHeight();
							}
							Bitmap bSmallImage = Bitmap.createBitmap(bBigImage,0,y,bBigImage.getWidth(),h);
							ivImage.setImageBitmap(bSmallImage);
						}catch(Exception e){
							e.printStackTrace();
							Log.e(TAG, e.toString());
						}
					}
				} else {
					ivImage.setImageResource(R.drawable.loading);
					GetContentImageTask getImageTask = new GetContentImageTask(item.mUrl, ivImage, mThreadHandler);
					getImageTask.execute();
				}
				
				ivImage.setVisibility(View.VISIBLE);
				// The tag is the absolute path even when the file is not there yet; the click
				// handler checks existence at click time, so the zoom works once the download has
				// written the file.
				ivImage.setTag(FileIOHelper.GetAbsFileName(sImageFileName));
				ivImage.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String sImagePath = v.getTag().toString();
						if(FileIOHelper.IsAbsPathFileExist(sImagePath)){
							DialogTools.showImage(mContext, sImagePath);
						}
					}	
				});
			} else if(FunnyItem.TEXT == item.mType){//文本(笑话)
				ivImage.setVisibility(View.GONE);
			}
		}catch(Exception e){
			e.printStackTrace();
			Log.e(TAG, "fillContent Exception:" + e.toString());
		}
	}
	
	public void asynShowItem(){
		try{
			new Thread(new Runnable() {
				public void run() {
					try{
						JSONObject result = getItemData();
						// Success requires a reply with retcode 0; the item object is under
						// "item". Any other reply, or an exception, sends GET_ITEM_DATA_FAIL.
						if(result != null && result.getInt("retcode") == 0){
							mItemData = result.getJSONObject("item");
							mThreadHandler.sendEmptyMessage(GET_ITEM_DATA_SUC);
						} else {
							Log.e(TAG, "get Item Data fail!");
							mThreadHandler.sendEmptyMessage(GET_ITEM_DATA_FAIL);
						}
					}catch(Exception e){
						e.printStackTrace();
						mThreadHandler.sendEmptyMessage(GET_ITEM_DATA_FAIL);
					}
				}
			}).start();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private JSONObject getItemData(){
		// The id is sent in the query string; the POST body parameter map stays empty.
		String sUrl = GlobalDataHelper.GetItemUrl() + "?id=" + mItemID;
		Map<String, String> mapUrlParams = new Hashtable<String, String>(); 
		Log.e(TAG, "==========>>Req URL:" + sUrl);
		//http post
		String sResponse = NetworkTools.UploadTextByHttpPost(sUrl, mapUrlParams, 5000);
		if(sResponse == null){
			Log.e(TAG, "sResponse is null, network maybe invalid!");
			return null;
		} else {
			return JsonTools.ParseToJsonFromString(sResponse);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
}
