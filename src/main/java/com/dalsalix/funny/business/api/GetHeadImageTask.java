/*
 * Downloads an image to a local file on a worker thread unless that file already exists, then
 * decodes the file on the UI thread, optionally rounds its corners and shows it in the given view.
 * A result of 0 from doInBackground is the only path to display.
 */
package com.dalsalix.funny.business.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.toolkits.ImageTools;
import com.dalsalix.funny.toolkits.NetworkTools;

public class GetHeadImageTask extends AsyncTask<Integer, Integer, Integer>
{
	public static final String TAG = "GetHeadImageTask";
	
	private String mImageUrl;
	private String mImageFileName;
	private ImageView mImageView;
	private boolean mNeedRoundCorner;
	private float mCornerSize;
	
	public GetHeadImageTask(String sImageUrl, String sImageFimeName, ImageView iv, boolean bNeedRoundCorner, float fCornerSize)
	{
		mImageUrl = sImageUrl;
		mImageView = iv;
		mImageFileName = sImageFimeName;
		mNeedRoundCorner = bNeedRoundCorner;
		mCornerSize = fCornerSize;
	}
	
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	protected Integer doInBackground(Integer... params)
	{
		
		// An existing local file is reused as a cache, so no download happens and 0 reports
		// success.
		if (false == FileIOHelper.IsFileExist(mImageFileName))
		{
			int iRet = -1;
			
			// At most two attempts are made, and the loop stops at the first 0 return; otherwise
			// iRet keeps the last failure code.
			for (int i = 0; i < 2; i++)
			{
				iRet = NetworkTools.HttpGet(mImageUrl, FileIOHelper.GetAbsFileName(mImageFileName));
				if (0 == iRet) break;
				else Log.e("GetHeadImageTask", "NetworkTools.HttpGet fail,url:" + mImageUrl + ",iret:" + iRet);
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
		// A nonzero result or a null view skips display, and a file that fails to decode is only
		// logged, leaving the view unchanged.
		if (0 == result && null != mImageView)
		{
			Bitmap bm = BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(mImageFileName));
			if (null == bm)
			{
			 	Log.e("GetHeadImageTask", "read image from local fail,image:" + FileIOHelper.GetAbsFileName(mImageFileName));
			}
			else
			{
				// Rounding replaces bm with the bitmap returned by ImageTools, using mCornerSize
				// as the corner size.
				if (true == mNeedRoundCorner)
				{
					bm = ImageTools.getRoundedCornerBitmap(bm, mCornerSize);
				}
				
	            mImageView.setImageBitmap(bm);	
			}
		}

		super.onPostExecute(result);
	}
}
