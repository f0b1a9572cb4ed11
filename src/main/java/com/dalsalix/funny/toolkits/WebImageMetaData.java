/*
 * Groups a form field name, file name, file type and byte array in public fields. The array is
 * stored by reference, not copied.
 */
package com.dalsalix.funny.toolkits;

public class WebImageMetaData
{
	public String mFormName;
	public String mFileName;
	public String mFileType;
	public byte[] mFileData;
	
	public WebImageMetaData(String FormName, String FileName, String FileType, byte[] FileData)
	{
		mFormName = FormName;
		mFileName = FileName;
		mFileType = FileType;
		mFileData = FileData;
	}
}
