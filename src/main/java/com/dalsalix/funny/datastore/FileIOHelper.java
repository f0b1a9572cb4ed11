/*
 * Reads and writes whole files as byte arrays. Relative names are resolved under one fixed app
 * data directory; other methods take absolute paths or content URIs. Write replaces a file's
 * contents while Append adds to its end, and both create the base directory first and return 0 on
 * success or -1 on IOException. Readers return the full contents, or null when the file is missing
 * or cannot be read.
 */
package com.dalsalix.funny.datastore;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileIOHelper
{
	static final String DEFAULT_PATH = "/data/data/com.dalsalix.funny";
	public static final String TAG = "FileIOHelper";
	
	/**
	 * Plain concatenation: "img/a.png" becomes the base path plus "/img/a.png", with no check or
	 * normalisation.
	 */
	public static String GetAbsFileName(String filename)
	{
		return DEFAULT_PATH + "/" + filename;
	}

	public static boolean IsFileExist(String filename)
	{
		String AbsFileName = DEFAULT_PATH + "/" + filename;
		File file = new File(AbsFileName);
		return file.exists();
	}
	
	public static boolean IsAbsPathFileExist(String absFilename)
	{
		File file = new File(absFilename);
		return file.exists();
	}

	/**
	 * Only the base directory is created, so a name with a subfolder that does not exist fails
	 * with -1; an existing file is truncated before the bytes are written.
	 */
	public static int Write(String filename, byte[] data)
	{
		String file = DEFAULT_PATH + "/" + filename;
		try
		{
			File dir = new File(DEFAULT_PATH);
			if(!dir.exists())
				dir.mkdirs();

			try (DataOutputStream dos = new DataOutputStream(new FileOutputStream(file)))
			{
				dos.write(data);
			}
		}
		catch(IOException e)
		{
			Log.e(TAG, e.toString());
			return -1;
		}
		
		if(true == GlobalDataHelper.ISDEBUG)
			Log.e(TAG, "write " + file + " success!");
		
		return 0;
	}

	/**
	 * Append mode puts the bytes after any existing content, and the file is created if it is
	 * absent.
	 */
	public static int Append(String filename, byte[] data)
	{
		String file = DEFAULT_PATH + "/" + filename;
		int ret = 0;
		try
		{
			File dir = new File(DEFAULT_PATH);
			if(!dir.exists())
				dir.mkdirs();

			FileOutputStream fos = new FileOutputStream(file , true);   // 继续接着之前数据写
			try (DataOutputStream dos = new DataOutputStream(fos))
			{
				dos.write(data);
			}
		}
		catch(IOException e)
		{
			Log.e(TAG, e.toString());
			return -1;
		}
		
		return ret;
	}
	
	/**
	 * Returns null when the file does not exist or when reading throws; because data is assigned
	 * only after the loop, a read error leaves it null rather than partial.
	 */
	public static byte[] Read(String filename)
	{
		byte data[] = null;
		String filepath = DEFAULT_PATH + "/" + filename;
		File file = new File(filepath);
		if(file.exists())
		{
			// 读取文件中的数据
			try (DataInputStream isr = new DataInputStream(new FileInputStream(filepath)))
			{
				// The file is copied in 10 KB chunks into a growing buffer until read returns -1
				// at end of stream.
				byte buf[] = new byte[10240];
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int len = 0;

				while((len = isr.read(buf)) > 0)
				{
					baos.write(buf, 0, len);
				}
				data = baos.toByteArray();

				baos.close();
			}
			catch(IOException e)
			{
				Log.e(TAG, e.toString());
			}
		}
		return data;
	}

	/**
	 * There is no existence check here: a missing file makes FileInputStream throw
	 * FileNotFoundException, which is an IOException, so the method returns null.
	 */
	public static byte[] ReadAbsFile(String filename)
	{
		byte data[] = null;
		// 读取文件中的数据
		try (DataInputStream isr = new DataInputStream(new FileInputStream(filename)))
		{
			byte buf[] = new byte[10240];
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len = 0;

			while((len = isr.read(buf)) > 0)
			{
				baos.write(buf, 0, len);
			}
			data = baos.toByteArray();

			baos.close();
		}
		catch(IOException e)
		{
			Log.e(TAG, e.toString());
			data = null;
		}
		return data;
	}

    /**
     * Streams through the ContentResolver, so it also handles URIs that are not plain file paths;
     * any IOException gives null.
     */
    public static byte[] ReadFileByUri(Context context, Uri uri)
    {
    	byte data[] = null;
    	// 读取文件中的数据
    	try (DataInputStream isr = new DataInputStream(context.getContentResolver().openInputStream(uri)))
    	{
    		byte buf[] = new byte[10240];
    		ByteArrayOutputStream baos = new ByteArrayOutputStream();
    		int len = 0;
    	
    		while((len = isr.read(buf)) > 0)
    		{
    			baos.write(buf, 0, len);
    		}
    		data = baos.toByteArray();
    	
    		baos.close();
    	}
    	catch (IOException e)
    	{
			Log.e(TAG, e.toString());
			data = null;
    	}
    	return data;
	}
}
