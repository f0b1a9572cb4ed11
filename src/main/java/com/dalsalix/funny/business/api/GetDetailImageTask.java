/*
 * Downloads an image into memory, optionally scales it and stores it under the given file name,
 * skipping all of this when that file already exists. On the UI thread it then decodes the stored
 * file into the ImageView. doInBackground returns 0 on success and -1 when both downloads fail or
 * when decoding, scaling or writing throws; otherwise the result of FileIOHelper.Write is passed
 * through.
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

public class GetDetailImageTask extends AsyncTask<Integer, Integer, Integer>
{
	public static final String TAG = "GetDetailImageTask";
	
	private String mImageUrl;
	private String mImageFileName;
	private ImageView mImageView;
	private boolean mNeedResized;
	private int mNewWidth;
	private int mNewHeight;
	
	public GetDetailImageTask(String sImageUrl, String sImageFimeName, ImageView iv, boolean bNeedResized, int newWidth, int newHeight)
	{
		mImageUrl = sImageUrl;
		mImageView = iv;
		mImageFileName = sImageFimeName;
		mNeedResized = bNeedResized;
		mNewWidth = newWidth;
		mNewHeight = newHeight;
	}
	
	protected void onPreExecute()
	{
		super.onPreExecute();
	}
	
	protected Integer doInBackground(Integer... params)
	{
		
		if (false == FileIOHelper.IsFileExist(mImageFileName))
		{
			byte[] aImageData = null;
			// Two attempts at most; a null array means that attempt failed.
			for (int i = 0; i < 2; i++)
			{
				aImageData = NetworkTools.HttpGet(mImageUrl);
				if (null != aImageData) break;
			}
			
			if (null == aImageData)
			{
				Log.e("GetHeadImageTask", "download image fail:" + mImageUrl);
				return -1;
			}
			
			int iRet = 0;
			
			try
			{
				// With resizing on, the bytes are decoded, scaled to mNewWidth by mNewHeight and
				// re-encoded as PNG before writing. The stored file therefore already has the
				// target size, and later runs that find it skip this step.
				if (true == mNeedResized)
				{
					Bitmap bm = BitmapFactory.decodeByteArray(aImageData, 0, aImageData.length);
					Bitmap scaleBm = ImageTools.ScaleImage(bm, mNewWidth, mNewHeight);
					byte[] aNewImageData = ImageTools.ParseBitmap2PNG(scaleBm);
					iRet = FileIOHelper.Write(mImageFileName, aNewImageData);
				}
				else
				{
					iRet = FileIOHelper.Write(mImageFileName, aImageData);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, e.toString());
				iRet = -1;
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
			// The image is always read back from disk, whether it was just written or was already
			// stored before the task ran.
			Bitmap bm = BitmapFactory.decodeFile(FileIOHelper.GetAbsFileName(mImageFileName));
			if (null == bm)
			{
			 	Log.e("GetHeadImageTask", "read image from local fail,image:" + FileIOHelper.GetAbsFileName(mImageFileName));
			}
			else
			{
				mImageView.setImageBitmap(bm);	
			}
		}

		super.onPostExecute(result);
	}
}
