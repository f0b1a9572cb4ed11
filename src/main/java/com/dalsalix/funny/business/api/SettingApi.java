/*
 * Wraps PreferencesHelper to keep app settings as string key/value pairs: whether an update may be
 * installed, the update APK file name, and a start-up image with its expiry, jump flag and jump
 * URL. Setters write values and always return 0, and getters read them back, turning missing,
 * empty or unparsable entries into defaults. Numbers are stored via String.valueOf and parsed with
 * Integer.valueOf on read.
 */
package com.dalsalix.funny.business.api;

import android.content.Context;
import android.util.Log;

import com.dalsalix.funny.datastore.PreferencesHelper;

public class SettingApi
{
	public static final String TAG = "SettingApi";
	
	/**
	 * These are the preference keys, and each setter and its getter must use the same key for a
	 * value to round-trip.
	 */
	public final String LOADING_PIC = "setting.loading_pic";
	public final String LOADING_PIC_EXPIRE = "setting.loading_pic_expire";
	public final String LOADING_PIC_JUMP = "setting.loading_pic_jump";
	public final String LOADING_PIC_JUMP_URL = "setting.loading_pic_jump_url";
	public final String CAN_UPDATE = "setting.can_update";
	public final String UPDATE_APK_FILE = "setting.update_apk_file";
	
	public String m_sErrMessage = "";
	public int m_iRetCode = -1;
	private Context mContext;
	private PreferencesHelper mPfrHelper;
	
	public SettingApi(Context context)
	{
		mContext = context;
		mPfrHelper = new PreferencesHelper(mContext);
	}
	
	public int setUpdateApkFile(String sFileName)
	{
		mPfrHelper.setValue(UPDATE_APK_FILE, sFileName);
		return 0;
	}
	
	public String getUpdateApkFile()
	{
		String sApkFile = mPfrHelper.getValue(UPDATE_APK_FILE);
		// A missing or empty stored name both come back as null, so callers only need to test for
		// null.
		if (null == sApkFile || true == sApkFile.isEmpty())
		{
			sApkFile = null;
		}

		return sApkFile;
	}
	
	public int setCanUpdate()
	{
		mPfrHelper.setValue(CAN_UPDATE, "1");
		return 0;
	}
	
	public int setNoUpdate()
	{
		mPfrHelper.setValue(CAN_UPDATE, "0");		
		return 0;
	}
	
	public boolean getCanUpdate()
	{
		boolean bCanUpdate = false;
		
		// Only a stored value that parses to 1 gives true: "1" gives true, "0" or a missing value
		// gives false, and "yes" throws NumberFormatException, which is caught as false.
		String sCanUpdate = mPfrHelper.getValue(CAN_UPDATE);
		if (null == sCanUpdate || true == sCanUpdate.isEmpty())
		{
			bCanUpdate = false;
		}
		else
		{
			try
			{
				int iCanUpdate = Integer.valueOf(sCanUpdate);
				if (1 != iCanUpdate) bCanUpdate = false;
				else bCanUpdate = true;
			}
			catch (Exception e)
			{
				bCanUpdate = false;
				e.printStackTrace();			
			}
		}

		return bCanUpdate;		
	}
	
	/**
	 * The two ints are saved as decimal strings, so an iExpire of 3600 is stored as "3600" and
	 * read back by getStartUpImageExpire.
	 */
	public int setStartUpImage(String sLocalImageFileName, int iExpire, int iImageJump, String sImageJumpUrl)
	{
		mPfrHelper.setValue(LOADING_PIC, sLocalImageFileName);
		mPfrHelper.setValue(LOADING_PIC_EXPIRE, String.valueOf(iExpire));
		mPfrHelper.setValue(LOADING_PIC_JUMP, String.valueOf(iImageJump));
		mPfrHelper.setValue(LOADING_PIC_JUMP_URL, sImageJumpUrl);
		
		return 0;
	}
	
	public String getStartUpImage()
	{
		String sLoadingPic = mPfrHelper.getValue(LOADING_PIC);
		// Unlike getUpdateApkFile, a missing value becomes an empty string, never null.
		if (null == sLoadingPic) sLoadingPic = "";
		return sLoadingPic;
	}
	
	public int getStartUpImageExpire()
	{
		int iExpire = 0;
		
		String sLoadingPicExpire = mPfrHelper.getValue(LOADING_PIC_EXPIRE);
		if (null == sLoadingPicExpire || true == sLoadingPicExpire.isEmpty()) iExpire = 0;
		else
		{
			try
			{
				// On a parse failure iExpire keeps its initial 0.
				iExpire = Integer.valueOf(sLoadingPicExpire);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		}
		
		return iExpire;
	}
	
	public int getStartUpImageJump()
	{
		int iJump = 0;
		
		String sLoadingPicJump = mPfrHelper.getValue(LOADING_PIC_JUMP);
		if (null == sLoadingPicJump || true == sLoadingPicJump.isEmpty()) iJump = 0;
		else
		{
			try
			{
				iJump = Integer.valueOf(sLoadingPicJump);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		}
		
		return iJump;
	}
	
	public String getStartUpImageJumpUrl()
	{
		String sLoadingPic = mPfrHelper.getValue(LOADING_PIC_JUMP_URL);
		if (null == sLoadingPic) sLoadingPic = "";
		return sLoadingPic;
	}
}
