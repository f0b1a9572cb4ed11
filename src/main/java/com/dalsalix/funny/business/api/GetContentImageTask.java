/*
 * Downloads an image into a local file unless that file already exists. Then, on the UI thread, it
 * records the file in the image cache table, sizes the ImageView to the image's aspect ratio and
 * shows the image, cropping tall images to a 400-pixel band. doInBackground yields 0 for success,
 * which onPostExecute turns into a GET_IMAGE_SUC message to the handler; any other code becomes
 * GET_IMAGE_FAIL.
 */
package com.dalsalix.funny.business.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dalsalix.funny.datastore.DatabaseService;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;
import com.dalsalix.funny.toolkits.NetworkTools;
import com.dalsalix.funny.ui.FunnyActivity;

public class GetContentImageTask extends AsyncTask<Integer, Integer, Integer>
{
	public static final String TAG = "GetContentImageTask";
	
	private String mImageUrl;
	private String mImageFileName;
	private ImageView mImageView;
	private Handler mHandler;
	
	public GetContentImageTask(String sImageUrl, ImageView iv, Handler handler)
	{
		mImageUrl = sImageUrl;
		mImageView = iv;
		// The local name is derived from the URL, so a second task for the same URL finds the file
		// already present and skips the download.
		mImageFileName = GlobalDataHelper.getLocalImageFileName(mImageUrl);
		mHandler = handler;
	}
	
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	protected Integer doInBackground(Integer... params)
	{
		
		if (false == FileIOHelper.IsFileExist(mImageFileName))
		{
			int iRet = -1;
			
			// Up to two attempts; the loop stops at the first 0, and otherwise the second
			// attempt's error code is what the task returns.
			for (int i = 0; i < 2; i++)
			{
				iRet = NetworkTools.HttpGet(mImageUrl, FileIOHelper.GetAbsFileName(mImageFileName));
				if (0 == iRet) break;
				else Log.e(TAG, "NetworkTools.HttpGet fail,url:" + mImageUrl + ",iret:" + iRet);
			}
			
			return iRet;
		}

		return 0;
	}
	
	protected void onProgressUpdate(Integer... progress)
	{
		super.onProgressUpdate(progress);
	}
	
	protected void onPostExecute(Integer result)
	{
		if (0 == result)
		{
			if (null != GlobalDataHelper.mApplication)
			{
				DatabaseService oDBService = GlobalDataHelper.mApplication.getDBServiceInstance();
				oDBService.insertImageCacheRecord(
						FileIOHelper.GetAbsFileName(mImageFileName),
						1,
						System.currentTimeMillis());
			}
			
			if (null != mImageView)
			{
				String sPath = "file://" + FileIOHelper.GetAbsFileName(mImageFileName);
				
				BitmapFactory.Options newOpts = new BitmapFactory.Options();  
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// the size is known before the full image is loaded.
				newOpts.inJustDecodeBounds = true; 
				BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(mImageFileName) ,newOpts);  
				newOpts.inJustDecodeBounds = false; 
				int realw = newOpts.outWidth;
				int realh = newOpts.outHeight;
				// This is the height that keeps the aspect ratio at a width of 600; a 300x900
				// image gives 600 * 3.0 = 1800.
				int dis_h = (int)(600 * (realh * 1.0 / realw));//根据压缩比计算出应该有的大小
				
				ViewGroup.LayoutParams paramsImageView = mImageView.getLayoutParams();
				Log.e(TAG, "pic size:" + realh + ","+ realw + ",dis_h:" + dis_h);
				
				// The layout height shrinks to dis_h only if it was larger; otherwise it becomes
				// 400. A current height of 800 with dis_h 450 gives 450, while a current height of
				// 300 gives 400.
				if (paramsImageView.height > dis_h)//如果此图片高度大于应该的高度，则替换为此
				{
					paramsImageView.height = dis_h;//此图片应该有的高度
				} 
				else
				{
					paramsImageView.height = 400;//否则先扎一个400出来
				}

				mImageView.setLayoutParams(paramsImageView);			
				
				//如果图片高度小于某个数，那就直接扎出来
				if (realh <= 500)
				{
					mImageView.setImageURI(Uri.parse(sPath));
				}
				else//如果高度大于，那就扎中间
				{	
					// The full image is decoded only for tall pictures; a 900-pixel-tall image is
					// cut from row 900/2-200 = 250, keeping rows 250 to 649 at full width.
					Bitmap bBigImage = BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(mImageFileName),null);
					Bitmap bSmallImage = Bitmap.createBitmap(bBigImage, 0, realh/2-200, realw, 400);
					mImageView.setImageBitmap(bSmallImage);	
				}
				
	            // Success is only signalled when there is a view to show the image in; a null view
	            // sends no message.
	            mHandler.sendEmptyMessage(FunnyActivity.GET_IMAGE_SUC);
			}
		}
		else
		{
	        mHandler.sendEmptyMessage(FunnyActivity.GET_IMAGE_FAIL);
		}

		super.onPostExecute(result);
	}
}
