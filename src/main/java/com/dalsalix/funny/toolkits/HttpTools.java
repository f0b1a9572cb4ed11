/*
 * Sends HTTP POST requests and returns the response body as text. There are two ways to build the
 * body: URL-encoded form text, or a multipart body holding plain fields and image files. Both pass
 * through one private method that writes the bytes, accepts only status 200, reads the whole
 * response as UTF-8 and disconnects the connection whether or not the call succeeded. A non-200
 * status or an I/O failure reaches the caller as an IOException; there is no return value that
 * signals failure.
 */
package com.dalsalix.funny.toolkits;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * HTTP POST：表单文本和multipart图片上传，失败时抛出异常
 */
public class HttpTools
{
	public static final String TAG = "HttpTools";

	/**
	 * One boundary marks off every part and is also named in the request's Content-Type, so the
	 * body and the header must use the same string.
	 */
	private static final String BOUNDARY = "----FunnyFormBoundary7MA4YWxkTrZu0gW";

	public String PostText(String actionUrl, Map<String, String> params, String charset, int iTimeout) throws IOException
	{
		StringBuilder sbBody = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			// The '&' goes only between pairs, so a map of a=1 and b=2 gives "a=1&b=2", in the
			// map's own iteration order.
			if (sbBody.length() > 0) sbBody.append('&');
			// Keys and values are encoded with the caller's charset, and that same charset is
			// declared in the Content-Type and used to turn the body into bytes.
			sbBody.append(URLEncoder.encode(entry.getKey(), charset)).append('=')
					.append(URLEncoder.encode(entry.getValue(), charset));
		}
		return post(actionUrl, "application/x-www-form-urlencoded; charset=" + charset,
				sbBody.toString().getBytes(charset), iTimeout);
	}

	public String PostImage(String actionUrl, Map<String, String> params, WebImageMetaData[] images, int iTimeout) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : params.entrySet())
		{
			// Plain fields are written unencoded, as UTF-8 text between the boundary line and a
			// closing CRLF.
			baos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (WebImageMetaData oImage : images)
		{
			// The file name is built from name and type, and the type also sets the part's content
			// type, so an mFileType of "png" gives "image/png".
			baos.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + oImage.mFormName
					+ "\"; filename=\"" + oImage.mFileName + "." + oImage.mFileType
					+ "\"\r\nContent-Type: image/" + oImage.mFileType + "\r\n\r\n").getBytes("UTF-8"));
			baos.write(oImage.mFileData);
			baos.write("\r\n".getBytes("UTF-8"));
		}
		// The closing boundary carries a trailing "--", which ends the multipart body.
		baos.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return post(actionUrl, "multipart/form-data; boundary=" + BOUNDARY, baos.toByteArray(), iTimeout);
	}

	private String post(String actionUrl, String sContentType, byte[] aBody, int iTimeout) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(actionUrl).openConnection();
		// The connect and read timeouts both use the same value, in milliseconds.
		conn.setConnectTimeout(iTimeout);
		conn.setReadTimeout(iTimeout);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", sContentType);
		try
		{
			OutputStream os = conn.getOutputStream();
			os.write(aBody);
			os.close();

			// Anything other than 200 fails, including 201 and 204.
			int iCode = conn.getResponseCode();
			if (iCode != HttpURLConnection.HTTP_OK)
			{
				throw new IOException("http status " + iCode + ", url:" + actionUrl);
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[10240];
			int len = 0;
			// read returns -1 at end of stream, which ends the copy.
			while ((len = is.read(buffer)) > 0)
			{
				baos.write(buffer, 0, len);
			}
			is.close();
			// The body is always decoded as UTF-8, whatever charset the server declares.
			return baos.toString("UTF-8");
		}
		finally
		{
			// 失败时也断开连接，关闭流
			conn.disconnect();
		}
	}
}
