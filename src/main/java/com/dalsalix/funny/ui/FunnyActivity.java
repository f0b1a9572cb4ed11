/*
 * Shows a paged, category-filtered feed of funny text and picture items in a pull-to-refresh list,
 * fetched as JSON from the content server and rendered with local image caching, vote counters, a
 * comment screen and sharing through the WeChat SDK. search and GetNextPageFunnyDataInNewThread do
 * the network work on plain threads using copies of the paging fields, then post results to
 * mThreadHandler. Only that handler, running on the main thread, changes the list data and the
 * server's init value. mListNo is raised on every page-1 request, so replies tagged with an older
 * list number are dropped. The adapter's getView asks for the next page as the user nears the end
 * and starts image downloads, capped by mRunningAsyncTaskNum, which the handler lowers as image
 * results come back.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;
import com.dalsalix.funny.business.api.AccountApi;
import com.dalsalix.funny.business.api.GetContentImageBackgroundTask;
import com.dalsalix.funny.business.api.GetContentImageTask;
import com.dalsalix.funny.business.atom.FunnyItem;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.DialogTools;
import com.dalsalix.funny.toolkits.FLog;
import com.dalsalix.funny.toolkits.JsonTools;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.widget.PullListView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

public class FunnyActivity extends BaseActivity {
    public final static String TAG = "FunnyActivity";
	/**
	 * getView starts a next-page fetch once at most this many items lie at or after the shown row;
	 * with 60 items, position 40 leaves 20 and triggers it.
	 */
	public final static int 	PRE_GET_LEFT_NUM = 20;
	/**
	 * Message codes for mThreadHandler. For the first-page success and fail codes, arg1 is the
	 * requested page number, while GET_FUNNY_DATA_NEXT_PAGE_SUC uses arg1 for the list number.
	 */
	public final static int 	GET_FUNNY_DATA_SUC = 1;
	public final static int 	GET_FUNNY_DATA_NEXT_PAGE_SUC = 2;
	public final static int    GET_IMAGE_SUC = 3;
	public final static int    GET_IMAGE_FAIL = 4;
	public final static int 	GET_FUNNY_DATA_FAIL = 5;
	/**
	 * Cap on image download tasks; a new task starts only while the running count is at most this
	 * value.
	 */
	public final static int    MAX_ASYCN_TASK_NUM = 16;
	/**
	 * Backs the adapter directly and is only changed inside mThreadHandler.
	 */
	private ArrayList<FunnyItem> mFunnyResultData = new ArrayList<FunnyItem>();
	private FunnyItemAdapter mFunnyItemAdapter = null;
    private PullListView mFateListView;
    private IWXAPI mWXApi;
 	/**
 	 * Page number of the latest request; the value 1 means a new list starts and mListNo is
 	 * raised.
 	 */
 	private int mPageNo = 0;
 	/**
 	 * The "init" value returned by the server, sent back with every later page of the same list; 0
 	 * means the first page of the current list has not arrived yet.
 	 */
 	private int mInitPageNo = 0;
 	/**
 	 * True while one next-page fetch is running, so scrolling cannot start a second one.
 	 */
 	private boolean mNextPageFlag = false;
 	/**
 	 * Count of started image tasks that have not yet reported GET_IMAGE_SUC or GET_IMAGE_FAIL.
 	 */
 	private int mRunningAsyncTaskNum = 0;
 	/**
 	 * Category id sent as "cate"; it starts at 1, the tag of the first default menu entry.
 	 */
 	private int mMenuID = 1;
 	// 列表编号：从第1页重新取时加1，旧列表晚到的下一页不再加入
 	private int mListNo = 0;
 	/**
 	 * Menu entry currently drawn in red; the click handler turns it black before highlighting the
 	 * new one.
 	 */
 	private TextView mLastMenuText = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.funny);
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		mWXApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", true);
		// 将该app注册到微信
		mWXApi.registerApp("YOUR_WECHAT_APP_ID");
		mFunnyItemAdapter = new FunnyItemAdapter();
        mFateListView = (PullListView) findViewById(R.id.fate_list);
		mFateListView.setAdapter(mFunnyItemAdapter);
 		// Page 1 with init 0 makes the search at the end of onCreate start a fresh list.
 		mPageNo = 1;
 		mInitPageNo = 0;
 		Log.e(TAG, "pageno:"+mInitPageNo);
		ImageView ivRefreshBtn = (ImageView) findViewById(R.id.refresh_btn);
        
		ivRefreshBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {
				mPageNo = 1;
				mInitPageNo = 0;
		 		Log.e(TAG, "pageno:"+mInitPageNo);
				search();
			}
		});
		
		// Pull-up moves to the next page; because the page is not 1, mListNo stays the same and
		// the reply is appended to the current list.
		mFateListView.setOnPullUpRefreshListener(new PullListView.OnRefreshListener() {
			public void onRefresh() {
				mPageNo++;
				search();
			}
		});
  		
		mFateListView.setOnPullDownRefreshListener(new PullListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				mPageNo = 1;
				mInitPageNo = 0;
		 		Log.e(TAG, "pageno:"+mInitPageNo);
				search();
			}
		});
		
		// The menus are built before the first search, which still uses the default category 1.
		initTopMenu();
		initBottomMenu(1);
		search();
    }
    /**
     * Builds the category bar from the "menu" array of GlobalDataHelper.INIT_CONFIG, whose entries
     * each carry an "id" and a "name". It falls back to a fixed seven-entry bar when the config is
     * null, when the array is empty, or when reading it throws.
     */
    private void initTopMenu(){
    	boolean bMenuDefault = false;
    	// Shared by every entry. It moves the red highlight, parses the tag into mMenuID, then
    	// resets to page 1 with init 0, so search starts a new list for that category.
    	View.OnClickListener menuClickListener = new View.OnClickListener() {
			public void onClick(final View v) {
				try{
					TextView tv = (TextView)v;
					mLastMenuText.setTextColor(getResources().getColor(R.color.black));
					tv.setTextColor(getResources().getColor(R.color.red));
					mLastMenuText = tv;
					mMenuID = Integer.valueOf(v.getTag().toString());
					mInitPageNo = 0;
					mPageNo = 1;
					search();
				} catch (Exception e) {
		            e.printStackTrace();
		        }
			}
		};
    	if (null != GlobalDataHelper.INIT_CONFIG){
	    	try{
	    		JSONArray oMenuArray = GlobalDataHelper.INIT_CONFIG.getJSONArray("menu");
				if (null != oMenuArray && oMenuArray.length() > 0){
					LinearLayout parent = (LinearLayout) findViewById(R.id.menu_parent);
					// Clears whatever the layout declared before adding the generated entries.
					parent.removeAllViews();
					for (int i = 0; i < oMenuArray.length(); i++) {
						JSONObject oJsonItem = oMenuArray.getJSONObject(i);
						TextView ivItem = new TextView(mContext);
						// The id is stored as a String because the click handler reads it back
						// with toString and Integer.valueOf.
						ivItem.setTag(String.valueOf(oJsonItem.getInt("id")));
						ivItem.setText(oJsonItem.getString("name"));
						ivItem.setTextAppearance(mContext, R.style.TitleBarMenuText);
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.WRAP_CONTENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						ivItem.setLayoutParams(params);
						// LinearLayout params are rebuilt from the plain ones so a right margin of
						// 20 can be set between entries.
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ivItem.getLayoutParams());
						lp.setMargins(0, 0, 20, 0); //Set the margin right
						ivItem.setLayoutParams(lp); //set the layout param					
						ivItem.setOnClickListener(menuClickListener);
						parent.addView(ivItem);
						// The first config entry starts out highlighted.
						if (i == 0){
							mLastMenuText = ivItem;
						}
					}
				}
				else {
					bMenuDefault = true;
				}
	    	} catch (Exception e) {
	            e.printStackTrace();
	            // If an entry fails partway through, the default branch below removes the entries
	            // already added and rebuilds the whole bar.
	            bMenuDefault = true;
	        }
    	}
    	else{
    		bMenuDefault = true;
    	}
    	// Fallback bar: its labels come from string resources, and its tags, in display order, are
    	// the category ids 1, 2, 4, 3, 6, 7 and 5.
    	if (true == bMenuDefault){
			LinearLayout parent = (LinearLayout) findViewById(R.id.menu_parent);
			parent.removeAllViews();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView ivItem1 = new TextView(mContext);
			ivItem1.setTag(String.valueOf(1));
			ivItem1.setText(getResources().getText(R.string.recommend));
			ivItem1.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem1.setLayoutParams(params);
			LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(ivItem1.getLayoutParams());
			lp1.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem1.setLayoutParams(lp1); //set the layout param			
			ivItem1.setOnClickListener(menuClickListener);
			parent.addView(ivItem1);
			TextView ivItem2 = new TextView(mContext);
			ivItem2.setTag(String.valueOf(2));
			ivItem2.setText(getResources().getText(R.string.gif));
			ivItem2.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem2.setLayoutParams(params);
			LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(ivItem2.getLayoutParams());
			lp2.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem2.setLayoutParams(lp2); //set the layout param			
			ivItem2.setOnClickListener(menuClickListener);
			parent.addView(ivItem2);
			TextView ivItem3 = new TextView(mContext);
			ivItem3.setTag(String.valueOf(4));
			ivItem3.setText(getResources().getText(R.string.only_text));
			ivItem3.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem3.setLayoutParams(params);
			LinearLayout.LayoutParams lp3 = new LinearLayout.LayoutParams(ivItem3.getLayoutParams());
			lp3.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem3.setLayoutParams(lp3); //set the layout param			
			ivItem3.setOnClickListener(menuClickListener);
			parent.addView(ivItem3);
			TextView ivItem4 = new TextView(mContext);
			ivItem4.setTag(String.valueOf(3));
			ivItem4.setText(getResources().getText(R.string.only_pic));
			ivItem4.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem4.setLayoutParams(params);
			LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(ivItem4.getLayoutParams());
			lp4.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem4.setLayoutParams(lp4); //set the layout param			
			ivItem4.setOnClickListener(menuClickListener);
			parent.addView(ivItem4);
			TextView ivItem5 = new TextView(mContext);
			ivItem5.setTag(String.valueOf(6));
			ivItem5.setText(getResources().getText(R.string.neihan));
			ivItem5.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem5.setLayoutParams(params);
			LinearLayout.LayoutParams lp5 = new LinearLayout.LayoutParams(ivItem5.getLayoutParams());
			lp5.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem5.setLayoutParams(lp5); //set the layout param			
			ivItem5.setOnClickListener(menuClickListener);
			parent.addView(ivItem5);
			TextView ivItem6 = new TextView(mContext);
			ivItem6.setTag(String.valueOf(7));
			ivItem6.setText(getResources().getText(R.string.girls));
			ivItem6.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem6.setLayoutParams(params);
			LinearLayout.LayoutParams lp6 = new LinearLayout.LayoutParams(ivItem6.getLayoutParams());
			lp6.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem6.setLayoutParams(lp6); //set the layout param			
			ivItem6.setOnClickListener(menuClickListener);
			parent.addView(ivItem6);
			TextView ivItem7 = new TextView(mContext);
			ivItem7.setTag(String.valueOf(5));
			ivItem7.setText(getResources().getText(R.string.jinghua));
			ivItem7.setTextAppearance(mContext, R.style.TitleBarMenuText);
			ivItem7.setLayoutParams(params);
			LinearLayout.LayoutParams lp7 = new LinearLayout.LayoutParams(ivItem7.getLayoutParams());
			lp7.setMargins(0, 0, 20, 0); //Set the margin right
			ivItem7.setLayoutParams(lp7); //set the layout param			
			ivItem7.setOnClickListener(menuClickListener);
			parent.addView(ivItem7);
			// The first fallback entry is highlighted, matching the initial mMenuID of 1.
			mLastMenuText = ivItem1;
		}
    	// Applies the initial highlight for either the config bar or the fallback bar.
    	if (mLastMenuText != null){
    		mLastMenuText.setTextColor(getResources().getColor(R.color.red));
    	}
    }
    /**
     * 开始查询
     */
    public void search() {
        try {
        	// 页码、init只在主线程中改动，请求参数在这里取定
        	if (1 == mPageNo){
        		// Two quick refreshes give lists 3 and then 4; when list 3's reply arrives late,
        		// its stored list number no longer matches and the handler drops it.
        		mListNo++;
        	}
        	// Copies are taken so the worker uses this call's values even if a click changes the
        	// fields before the thread runs.
        	final int iInitPageNo = mInitPageNo, iPageNo = mPageNo, iMenuID = mMenuID, iListNo = mListNo;
        	new Thread(new Runnable() {
                public void run() {
                    // Blocking network call, which is why it runs off the main thread.
                    JSONObject result = getFunnyData(iInitPageNo, iPageNo, iMenuID);
                    ArrayList<FunnyItem> oItems = new ArrayList<FunnyItem>();
                    if (null == result)
                    {
                         Log.e(TAG, "getFunnyData fail!");
                         // The failure message carries only the page number, so the handler can
                         // end the matching pull indicator without touching the list.
                         mThreadHandler.obtainMessage(GET_FUNNY_DATA_FAIL, iPageNo, 0).sendToTarget();
                    }
                    else
                    {
                    	// Keeps the request's init if the reply has no usable "init".
                    	int iNewInitPageNo = iInitPageNo;
                    	try{
                    		JSONArray oFateArray= result.getJSONArray("items");
                    		iNewInitPageNo = result.getInt("init");
	                    	  for(int i=0;i<oFateArray.length();i++){
	                    		FunnyItem item = new FunnyItem();
	                			JSONObject oJsonItem = oFateArray.getJSONObject(i);
								item.parseFromJsonObject(oJsonItem);
								oItems.add(item);
	               			}
                    	} catch (Exception e) {
              	       		e.printStackTrace();
                    	}
                    	// 列表只在主线程中改动
                    	Message oMsg = mThreadHandler.obtainMessage(GET_FUNNY_DATA_SUC, iPageNo, iNewInitPageNo, oItems);
                    	// The list number travels in the message's Bundle because arg1 and arg2
                    	// already hold the page and init.
                    	oMsg.getData().putInt("list_no", iListNo);
                    	oMsg.sendToTarget();
                    }
                }
            }).start();
        } catch (Exception e) {
          	e.printStackTrace();
        }
    }
    /**
     * Called from getView near the end of the list. It appends the next page for the current list
     * and category, and always returns 0.
     */
    int GetNextPageFunnyDataInNewThread() {
		// 新列表的第1页还没到（init为0）时不取下一页
		if (!mNextPageFlag && mInitPageNo > 0){
			// Set before the thread starts so further getView calls in the same scroll start
			// nothing; the worker clears it when done, whether the fetch succeeded or threw.
			mNextPageFlag = true;
			// Advancing mPageNo here means a later pull-up continues after this page instead of
			// repeating it.
			mPageNo++;
			final int iInitPageNo = mInitPageNo, iPageNo = mPageNo, iMenuID = mMenuID, iListNo = mListNo;
			new Thread(new Runnable() {
				public void run() {
					// A null result makes getJSONArray throw; the catch below swallows it and
					// nothing is posted.
					JSONObject result = getFunnyData(iInitPageNo, iPageNo, iMenuID);
					try{
						JSONArray oFateArray= result.getJSONArray("items");
						ArrayList<FunnyItem> oItems = new ArrayList<FunnyItem>();
						for(int i=0;i<oFateArray.length();i++){
							FunnyItem item = new FunnyItem();
							JSONObject oJsonItem = oFateArray.getJSONObject(i);
							item.parseFromJsonObject(oJsonItem);
							oItems.add(item);
						}
						// 分类已到末尾时不再刷新列表
						if (oItems.size() > 0){
							// Here arg1 is the list number and arg2 the new init.
							mThreadHandler.obtainMessage(GET_FUNNY_DATA_NEXT_PAGE_SUC, iListNo, result.getInt("init"), oItems).sendToTarget();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Placed after the catch so the flag is cleared on every path.
					mNextPageFlag = false;
				}
			}).start();
		}

		return 0;
    }
    /**
     * Builds a query such as "?init=0&pageno=1&cate=2", posts an empty parameter map with 5000 as
     * the timeout argument, and returns null when no response comes back.
     */
    private JSONObject getFunnyData(int iInitPageNo, int iPageNo, int iMenuID) {
		String sUrl = GlobalDataHelper.GetContentPageUrl() + "?init=" + String.valueOf(iInitPageNo) + "&pageno="
				+ String.valueOf(iPageNo) + "&cate=" + String.valueOf(iMenuID);
		Map<String, String> mapUrlParams = new Hashtable<String, String>();
		String sResponse = NetworkTools.UploadTextByHttpPost(sUrl, mapUrlParams, 5000);
		if (null == sResponse){
			Log.e(TAG, "sResponse is null, network maybe invalid!");
			return null;
		}
		// Returns whatever JsonTools produces from the response text.
		return JsonTools.ParseToJsonFromString(sResponse);
    }
	/**
	 * Created with the no-argument constructor in a field initializer, so it handles messages on
	 * the thread that built the activity, the main thread.
	 */
	public Handler mThreadHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GET_FUNNY_DATA_SUC:
                // 刷新或换分类后，旧列表晚到的一页（上拉或第1页）不再加入
                if (msg.getData().getInt("list_no") == mListNo){
                    // Stores the server's init for the following page requests of this list.
                    mInitPageNo = msg.arg2;
                    // Page 1 replaces the list; later pages are appended.
                    if (1 == msg.arg1){
                    	mFunnyResultData.clear();
                    }
                	mFunnyResultData.addAll((ArrayList<FunnyItem>)msg.obj);
                	mFunnyItemAdapter.notifyDataSetChanged();
            		// Scrolls to (page − 1) × 200: page 1 goes to position 0, page 3 to position
            		// 400.
            		mFateListView.setSelection((msg.arg1 - 1) * 200);
                }
            case GET_FUNNY_DATA_FAIL:
                // 取到后接着走到这里；取不到时列表不变，同样结束下拉/上拉刷新
                if (1 == msg.arg1) {
                    mFateListView.onPullDownRefreshComplete();
                } else {
                    mFateListView.onPullUpRefreshComplete();
                }
    			break;
            case GET_FUNNY_DATA_NEXT_PAGE_SUC:
            	// Pages fetched for an earlier list or category are ignored; no pull indicator is
            	// involved on this path.
            	if (msg.arg1 == mListNo){
            		mInitPageNo = msg.arg2;
            		mFunnyResultData.addAll((ArrayList<FunnyItem>)msg.obj);
            		mFunnyItemAdapter.notifyDataSetChanged();
            	}
    			break;
            case GET_IMAGE_SUC:
    	    	// The image tasks are given this handler, and each reply frees one slot under the
    	    	// cap.
    	    	mRunningAsyncTaskNum--;
            	break;
            case GET_IMAGE_FAIL:
            	mRunningAsyncTaskNum--;
            	break;
            default:
                break;
            }
        }
    };
	/**
	 * Rows read mFunnyResultData by position; each listener finds its item through view tags
	 * rather than through the position.
	 */
	public class FunnyItemAdapter extends BaseAdapter {
		private LayoutInflater mInflater = null;

		public FunnyItemAdapter() {
			mInflater = LayoutInflater.from(mContext);
		}

		public int getCount() {
			return mFunnyResultData.size();
		}
		
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            // Starts the next-page fetch; the flag and init checks inside make repeated calls
            // harmless.
            if ((mFunnyResultData.size() - position) <= PRE_GET_LEFT_NUM) {
            	GetNextPageFunnyDataInNewThread();
            }
            
            FunnyItem item = mFunnyResultData.get(position);
            // A new row is inflated for every call, so all tags and listeners below are set
            // afresh.
            View view = mInflater.inflate(R.layout.funny_item, null);
            GifImageView ivImage = (GifImageView) view.findViewById(R.id.content_image);            
            ViewGroup.LayoutParams paramsImageView =  ivImage.getLayoutParams();
            Log.e(TAG, "imageview width:"+paramsImageView.width+",height:"+paramsImageView.height);
            TextView tvTitle = (TextView) view.findViewById(R.id.title);
            tvTitle.setText(item.mTitle);
            TextView tvAuthor = (TextView) view.findViewById(R.id.author);
            // The author name is shown followed by the item id in parentheses.
            tvAuthor.setText(item.mAuthor + "(" + String.valueOf(item.mID) + ")");
            TextView tvUpNum = (TextView) view.findViewById(R.id.up_num);
            tvUpNum.setText(String.valueOf(item.mUpNum));
            TextView tvDownNum = (TextView) view.findViewById(R.id.down_num);
            tvDownNum.setText(String.valueOf(item.mDownNum));
            TextView tvShareNum = (TextView) view.findViewById(R.id.share_num);
            tvShareNum.setText(String.valueOf(item.mShareNum));
            ImageView ivHead = (ImageView) view.findViewById(R.id.head_image);
            AccountApi.SetHeadImageByItemID(item.mID, ivHead);
            View ivUp = view.findViewById(R.id.up_container);
            // Tag chain: container, then count TextView, then FunnyItem, so the listener gets both
            // the label and the server counts of its own row.
            tvUpNum.setTag(item);
            ivUp.setTag(tvUpNum);
            ivUp.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View view) {
					try{
	            		TextView tvUpNum = (TextView)view.getTag();
	            		FunnyItem item = (FunnyItem)tvUpNum.getTag();
	                    FLog.SendStatLog(GlobalDataHelper.IMEI, TAG + ".up." + item.mID);
	            		// Toggles only the shown number: with mUpNum 12, a first click shows 13
	            		// and a second shows 12 again. A stat log is sent on every click.
	            		if (Integer.valueOf(tvUpNum.getText().toString()) == item.mUpNum){
	            			tvUpNum.setText(String.valueOf(item.mUpNum + 1));
	            		}else{
	            			tvUpNum.setText(String.valueOf(item.mUpNum));
	            		}
            		}catch(Exception e){
            			e.printStackTrace();
            		}
                }
            });
			View ivDown = view.findViewById(R.id.down_container);
            tvDownNum.setTag(item);
            ivDown.setTag(tvDownNum);
			ivDown.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					try{
	            		TextView tvDownNum = (TextView)view.getTag();
	            		FunnyItem item = (FunnyItem)tvDownNum.getTag();
	                    FLog.SendStatLog(GlobalDataHelper.IMEI, TAG + ".down." + item.mID);
	            		// Same toggle for the down count, against mDownNum.
	            		if (Integer.valueOf(tvDownNum.getText().toString()) == item.mDownNum){
	            			tvDownNum.setText(String.valueOf(item.mDownNum + 1));
	            		}else{
	            			tvDownNum.setText(String.valueOf(item.mDownNum));
	            		}
            		}catch(Exception e){
            			e.printStackTrace();
            		}
				}
			});
			View vComment = view.findViewById(R.id.comment_container);
			vComment.setTag(item);
			vComment.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					// Opens ItemActivity with the item id passed as a String extra "id", using a
					// fade transition.
					FunnyItem item = (FunnyItem)view.getTag();
                    FLog.SendStatLog(GlobalDataHelper.IMEI, TAG + ".commet." + item.mID);
					Intent intent = new Intent(mContext, 
							ItemActivity.class);
					intent.putExtra("id", String.valueOf(item.mID));
					startActivity(intent);
			        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			});
			View vShare = view.findViewById(R.id.share_container);
			vShare.setTag(item);
			vShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(final View view) {
					try{
						FunnyItem item = (FunnyItem)view.getTag();
	                    FLog.SendStatLog(GlobalDataHelper.IMEI, TAG + ".share." + item.mID);
						// The shared message is a web page for this item's id, titled with the
						// item title and described by the share_title string.
						WXWebpageObject webpage = new WXWebpageObject();
						webpage.webpageUrl = "http://m.funny.example/cgi-bin/funny_item?id=" + String.valueOf(item.mID);
						WXMediaMessage msg = new WXMediaMessage(webpage);
						msg.title = item.mTitle;
			            msg.description = getResources().getString(R.string.share_title);
			            // Text items use the app icon as the thumbnail.
			            if (FunnyItem.TEXT == item.mType){/*文本*/
				            Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon); 
				            msg.setThumbImage(thumbBitmap);
			            }
			            else if (FunnyItem.PICTURE == item.mType){/*图片*/
				            // Pictures with a blank title get the pic_say string as their title.
				            if (item.mTitle.trim().length() == 0)
				            {
				            	msg.title = getResources().getString(R.string.pic_say);
				            }
			        		String sImageFileName = GlobalDataHelper.getLocalImageFileName(item.mUrl);
				        	String sPicPath = FileIOHelper.GetAbsFileName(sImageFileName);
							BitmapFactory.Options newOpts = new BitmapFactory.Options();
							// 只读取图片尺寸
							newOpts.inJustDecodeBounds = true;
							BitmapFactory.decodeFile(sPicPath, newOpts);
							newOpts.inJustDecodeBounds = false;
					        // Height-to-width ratio of the cached file; it stays 0 when the file
					        // cannot be read, and that case falls to the icon below.
					        double dRate = 0;
					        
						    if (newOpts.outWidth > 0)
						    	dRate = newOpts.outHeight*1.0/newOpts.outWidth;
						    // 缩略图只有200，按短边取样读入
						    newOpts.inSampleSize = Math.max(1, Math.min(newOpts.outWidth, newOpts.outHeight) / 200);
						    // For example, a 1080×720 file gives min 720 / 200 = 3 as the sample
						    // size requested.
						    Bitmap bBigImage = BitmapFactory.decodeFile(sPicPath, newOpts);	
						    if (null == bBigImage){/*图片还没下载，用图标*/
						    	msg.setThumbImage(BitmapFactory.decodeResource(getResources(), R.drawable.icon));
						    }
							else if (dRate < 0.7){
								int xPos = (bBigImage.getWidth()- bBigImage.getHeight())/2;
					            Bitmap bSmallImage = Bitmap.createBitmap(bBigImage, xPos, 0, bBigImage.getHeight(), bBigImage.getHeight());
							    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bSmallImage, 200,
							            200, true);
							    msg.setThumbImage(thumbBitmap);
						    }
						    else if (dRate < 1.5){							
						        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bBigImage, 200,
						                200, true);
						        msg.setThumbImage(thumbBitmap);
						    }
						    else 
						    {
						    	// Tall image (ratio 1.5 or more): the top square, as wide as the
						    	// bitmap, is kept.
						    	Bitmap bSmallImage = Bitmap.createBitmap(bBigImage, 0,0, bBigImage.getWidth(), bBigImage.getWidth());
							    Bitmap thumbBitmap = Bitmap.createScaledBitmap(bSmallImage, 200,
							            200, true);
							    msg.setThumbImage(thumbBitmap);
						    }
			            }
			            SendMessageToWX.Req req = new SendMessageToWX.Req();
			            req.transaction = String.valueOf(item.mID);
			            req.message = msg;
			            // Sends to a chat session rather than to the timeline.
			            req.scene = SendMessageToWX.Req.WXSceneSession;
			            mWXApi.sendReq(req);
            		}catch(Exception e){
            			e.printStackTrace();
            		}
				}
			});
            // 显示富文本内容
            if (FunnyItem.PICTURE == item.mType){			
	            // Pictures with a blank title show only the image.
	            if(item.mTitle.trim().length() == 0){
	            	tvTitle.setVisibility(View.GONE);
	            }				            	
	            else{
	            	tvTitle.setVisibility(View.VISIBLE);
	            }
	            String sImageFileName = GlobalDataHelper.getLocalImageFileName(item.mUrl);
	            // The picture is already cached, so it is shown now; otherwise a download is
	            // started below.
	            if (FileIOHelper.IsFileExist(sImageFileName)){
	        		String sPath = "file://"+ FileIOHelper.GetAbsFileName(sImageFileName);
					BitmapFactory.Options newOpts = new BitmapFactory.Options();
					// 只读取图片尺寸
					newOpts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(sImageFileName), newOpts);
					newOpts.inJustDecodeBounds = false;
					int realw = newOpts.outWidth;
					int realh = newOpts.outHeight;
					// Height for a 600-wide display: a 300×450 file gives 900. The layout height
					// is lowered to that value if it is larger; otherwise it is set to 400.
					int dis_h = (int)(600*(realh*1.0/realw));
					if (paramsImageView.height > dis_h)
						paramsImageView.height = dis_h;
					else
						paramsImageView.height = 400;
					ivImage.setLayoutParams(paramsImageView);
		    		// Images up to 500 pixels tall are shown whole from their file URI.
		    		if (realh <= 500)
		    		{
		    			ivImage.setImageURI(Uri.parse(sPath));
		    		}
		    		else{
						BitmapFactory.Options smallOpts = new BitmapFactory.Options();
						// Sample size by height: 4500 gives 6, 2000 gives 4, and 800 gives 2.
						if (realh > 4000)
							smallOpts.inSampleSize = 6;
						else if (realh > 1000)
							smallOpts.inSampleSize = 4;
						else
							smallOpts.inSampleSize = 2;
						// 只显示图片中间的一段
						try{
						    Bitmap bBigImage = BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(sImageFileName),smallOpts);
							// Keeps 400 rows around the middle: a decoded height of 1000 gives
							// rows 300 to 699, while a height of 300 gives y 0 and h 300.
							int y = bBigImage.getHeight()/2-200;
							if (y < 0)
							{
								y=0;
							}
							int h = 400;
							if (y+h > bBigImage.getHeight()){
								y=0;
								h= bBigImage.getHeight();
							}
						    Bitmap bSmallImage = Bitmap.createBitmap(bBigImage, 0,y, bBigImage.getWidth(), h);
						    ivImage.setImageBitmap(bSmallImage);
						} catch (Exception e) {
                            e.printStackTrace();
                            Log.e(TAG, e.toString());
	                    }
		    		}
	            }
	            else {
		    		// The placeholder stays until the download task, which gets the view and the
		    		// handler, fills it in.
		    		ivImage.setImageResource(R.drawable.loading);
		    		// At the cap no task is started; the row tries again the next time getView
		    		// runs for it.
		    		if (mRunningAsyncTaskNum > MAX_ASYCN_TASK_NUM)
		    		{
		    			Log.e(TAG,"mRunningAsyncTaskNum:"+mRunningAsyncTaskNum+",<= MAX_ASYCN_TASK_NUM:"+MAX_ASYCN_TASK_NUM+", no lauch asyn task any more!!");
		    		}
		    		else{
	    	        	mRunningAsyncTaskNum++;
			    		GetContentImageTask getImageTask = new GetContentImageTask(item.mUrl,ivImage,mThreadHandler);
						getImageTask.execute();
					}
	            }
	            ivImage.setVisibility(View.VISIBLE);
	            // The absolute path is tagged so the click can open the full image later.
	            ivImage.setTag(FileIOHelper.GetAbsFileName(sImageFileName));
	            ivImage.setOnClickListener(new View.OnClickListener() {
	                public void onClick(final View view) {
	                	String sImagePath = view.getTag().toString();
	                	// The full-image dialog opens only once the file exists.
	                	if (true == FileIOHelper.IsAbsPathFileExist(sImagePath)){
        					DialogTools.showImage(mContext, sImagePath);
	                	}
	                }
	            });
            }
            else if (FunnyItem.TEXT == item.mType){
            	ivImage.setVisibility(View.GONE);
            }
            // 预先下载后面几项的图片
            if (position == 0){
            	for(int i = 1; (i <= 5) && (i <= mFunnyResultData.size() - 1); i ++){
            		FunnyItem preitem = mFunnyResultData.get(i);
            		if (null != preitem){
            			if (preitem.mUrl.indexOf("http:") >= 0 && 
            					!FileIOHelper.IsFileExist(GlobalDataHelper.getLocalImageFileName(preitem.mUrl))){
            				// Prefetches respect the same cap as visible images.
            				if (mRunningAsyncTaskNum <= MAX_ASYCN_TASK_NUM){
	    	    	        	mRunningAsyncTaskNum++;
	    	    	        	GetContentImageBackgroundTask getImageTask = new GetContentImageBackgroundTask(preitem.mUrl,mThreadHandler);               	    	        	
		    	    	        getImageTask.execute();
	            			}
            			}
                	}
                }
            }
        	// Looks 5 to 7 rows ahead and handles only the first item that still needs a download:
        	// at position 10, if item 15 is cached and item 16 is not, a task starts for 16 and
        	// item 17 is never checked.
        	for(int c = 0; c < 3; c ++){
            	try{
	        		// Past the end of the list nothing breaks the loop; the next pass only checks
	        		// an index that is further out.
	        		if ((position+5+c) <= mFunnyResultData.size() - 1){
	            		FunnyItem preitem = mFunnyResultData.get((position+5+c));
	            		if (null != preitem){
	            			if (preitem.mUrl.indexOf("http:") < 0 || 
	            					FileIOHelper.IsFileExist(GlobalDataHelper.getLocalImageFileName(preitem.mUrl))){
	                			continue;
	                		}
	            			if (mRunningAsyncTaskNum <= MAX_ASYCN_TASK_NUM){
    	    	        		mRunningAsyncTaskNum++;
		    	        	    GetContentImageBackgroundTask getImageTask = new GetContentImageBackgroundTask(preitem.mUrl,mThreadHandler);
		    	        	    getImageTask.execute();
	            			}
	            		}
	            		// Stops after the first item that needed a download, whether a task was
	            		// started or the cap blocked it.
	            		break;
	            	}
            	}
            	catch(Exception e){
            		e.printStackTrace();
            		Log.e(TAG,e.toString());
            		break;
            	}
            }
            // The row is tagged with its position as a String.
            view.setTag(String.valueOf(position));
            return view;
        }
	}
}
