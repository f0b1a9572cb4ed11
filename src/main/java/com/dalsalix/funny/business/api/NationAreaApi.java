/*
 * Loads a three-level list of regions from the nation_area.txt asset and answers lookups by
 * numeric code, where the code itself encodes the level. initAreaData must run before the getters,
 * which otherwise return an empty list or null; it parses once and records success in mIsInit.
 * Each line gives a code and a name. Codes divisible by 10000 are provinces, other codes divisible
 * by 100 are cities under code/10000*10000, and the rest are areas under code/100*100. One map
 * keeps every item by code for name lookups, and two maps group child lists by parent code.
 */
package com.dalsalix.funny.business.api;

import android.content.Context;
import android.util.Log;

import com.dalsalix.funny.business.atom.AreaItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class NationAreaApi
{
	public static final String TAG = "NationAreaApi";
	
	public String m_sErrMessage = "";
	public int m_iRetCode = -1;
	private Context mContext;
	
	/**
	 * Holds every parsed item whatever its level; a repeated code replaces the earlier entry here.
	 */
	private HashMap<Integer, AreaItem> mpID2Item = new HashMap<Integer, AreaItem>();	//id => areaobj
	private ArrayList<AreaItem> alProvince = new ArrayList<AreaItem>();
	private HashMap<Integer, ArrayList<AreaItem>> mpProvice2City = new HashMap<Integer, ArrayList<AreaItem>>();//provinceid => city list
	private HashMap<Integer, ArrayList<AreaItem>> mpCity2Area = new HashMap<Integer, ArrayList<AreaItem>>();	//cityid => area list
	private boolean mIsInit = false;
	
	public NationAreaApi(Context context)
	{
		mContext = context;
	}
	
	public void initAreaData()
	{
		// Once a parse has succeeded, later calls return without reading the asset again.
		if (true != mIsInit)
		{
			try
			{
				InputStream is = mContext.getResources().getAssets().open("nation_area.txt");
				int size = is.available();
				byte[] buffer = new byte[size];
				is.read(buffer);
				is.close();
				String text = new String(buffer, "UTF8");
				// Records are separated by CRLF, and fields within a line by any run of
				// whitespace. A name containing spaces therefore yields more than two fields, and
				// that line is skipped.
				String[] arrayItems = text.split("\r\n");
				String regex = "\\s+";
				
				for (int i = 0; i < arrayItems.length; i++)
				{
					String sItem = arrayItems[i].trim();
					if (true == sItem.isEmpty()) continue;					
					
					String[] arrayField = sItem.split(regex);
					if (2 != arrayField.length)
					{
						Log.e(TAG, "field num error:" + sItem);
						continue;
					}
					
					AreaItem oAreaItem = new AreaItem();
					// A non-numeric code throws here, and the catch ends the whole parse, leaving
					// mIsInit false.
					oAreaItem.mNo = Integer.valueOf(arrayField[0]);
					oAreaItem.mName = arrayField[1];
					mpID2Item.put(oAreaItem.mNo, oAreaItem);
					
					// For example, 110000 is a province, 110100 is a city filed under 110000, and
					// 110105 is an area filed under 110100.
					if (oAreaItem.mNo % 10000 == 0)
					{
						alProvince.add(oAreaItem);
					}
					else if (oAreaItem.mNo % 100 == 0)
					{
						int iProvinceID = oAreaItem.mNo / 10000 * 10000;
						ArrayList<AreaItem> alCity = mpProvice2City.get(iProvinceID);
						// The list is created on the first child and put back each time, so the
						// map holds one list per parent code in file order.
						if (null == alCity) alCity = new ArrayList<AreaItem>();
						alCity.add(oAreaItem);
						mpProvice2City.put(iProvinceID, alCity);
					}
					else
					{
						int iCityID = oAreaItem.mNo / 100 * 100;
						ArrayList<AreaItem> alArea = mpCity2Area.get(iCityID);
						if (null == alArea) alArea = new ArrayList<AreaItem>();
						alArea.add(oAreaItem);
						mpCity2Area.put(iCityID, alArea);
					}
				}
				
				mIsInit = true;
			}
			catch (Exception e)
			{
				mIsInit = false;
				e.printStackTrace();
				Log.e(TAG, e.toString());
			}
		}
	}
	
	public ArrayList<AreaItem> getProvinces()
	{
		// Returns the internal list itself, so changes made by a caller alter the stored data.
		return alProvince;
	}
	
	public ArrayList<AreaItem> getCitysByProvinceId(int iProvinceId)
	{
		// Returns null when no cities were filed under that code, for instance when the id is not
		// a province code.
		return mpProvice2City.get(iProvinceId);
	}
	
	public ArrayList<AreaItem> getAreasByCityId(int iCityId)
	{
		return mpCity2Area.get(iCityId);
	}
	
	// "province city area" names, or null if any level is unknown
	public String getAreaNameByAreaNo(int iAreaNo)
	{
		// Truncating division drops the lower digits: 110105 gives province 110000 and city
		// 110100. For a city code such as 110100, the city and area lookups hit the same item, so
		// its name appears twice.
		int iProvinceId = iAreaNo / 10000;
		iProvinceId *= 10000;
		int iCityId = iAreaNo / 100;
		iCityId *= 100;
		
		AreaItem oProvince = mpID2Item.get(iProvinceId);
		AreaItem oCity = mpID2Item.get(iCityId);
		AreaItem oArea = mpID2Item.get(iAreaNo);
		
		if (null == oProvince || null == oCity || null == oArea)
		{
			return null;
		}
		
		String sResult = oProvince.mName + " " + oCity.mName + " " + oArea.mName;
		
		return sResult;
	}
	
	/**
	 * Debug dump at error level of the province list in parse order.
	 */
	public void printProvinceTest()
	{
		Log.e(TAG, "============================printProvinceTest==========================");
		for (int i = 0; i < alProvince.size(); i++)
		{
			AreaItem a = alProvince.get(i);
			Log.e(TAG, a.mNo + "=" + a.mName);
		}
	}
	
	public void printProvinceCityTest()
	{
		Log.e(TAG, "============================printProvinceCityTest==========================");
		// Walks each province's city list, skipping provinces with no cities and any null entry.
		for (int i = 0; i < alProvince.size(); i++)
		{
			AreaItem p = alProvince.get(i);
			ArrayList<AreaItem> citys = mpProvice2City.get(p.mNo);
			if (null == citys)
			{
				Log.e(TAG, "city is null," + p.mName);
				continue;
			}
			
			for (int j = 0; j < citys.size(); j++)
			{
				AreaItem c = citys.get(j);
				if (null == c)
				{
					Log.e(TAG, "city obj is null,index:" + j);
					continue;
				}
				Log.e(TAG, c.mNo + "=" + p.mName + "," + c.mName);
			}
		}
	}
	
	public void printProvinceCityAreaTest()
	{
		Log.e(TAG, "============================printProvinceCityAreaTest==========================");
		for (int i = 0; i < alProvince.size(); i++)
		{
			AreaItem p = alProvince.get(i);
			ArrayList<AreaItem> citys = mpProvice2City.get(p.mNo);
			if (null == citys)
			{
				Log.e(TAG, "city is null," + p.mName);
				continue;
			}
			
			// Walks each city's area list, skipping cities with no areas and any null entry.
			for (int j = 0; j < citys.size(); j++)
			{
				AreaItem c = citys.get(j);
				ArrayList<AreaItem> areas = mpCity2Area.get(c.mNo);
				if (null == areas)
				{
					Log.e(TAG, "areas is null," + p.mName + "," + c.mName);
					continue;
				}
				
				for (int k = 0; k < areas.size(); k++)
				{
					AreaItem a = areas.get(k);
					if (null == a)
					{
						Log.e(TAG, "areas obj is null,index:" + k);
						continue;
					}
					
					Log.e(TAG, a.mNo + "=" + p.mName + "," + c.mName + "," + a.mName);
				}
			}
		}
	}
}
