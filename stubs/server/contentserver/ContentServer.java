/*
 * Stand-in for Funny's content server, which can't be had here: a small working replacement on the JDK's
 * com.sun.net.httpserver, listening on 127.0.0.1. It answers each address that GlobalDataHelper makes from
 * the request and from its data folder (stubs/server/data): start-up config, feed pages, items, feedback,
 * posts, the stat log, messages, head images, and the picture and APK files. What it is sent (feedback,
 * stat log, posted pictures) it keeps in its work folder, with a log of the addresses it was asked for.
 */
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Request handling runs through answer(), which is synchronized, so posts that add items never run
 * alongside list or detail reads.
 */
public class ContentServer
{
	public static final int PAGE_SIZE = 10;

	private final File mDataDir;
	private final File mWorkDir;
	private final List<JSONObject> mItems = new ArrayList<JSONObject>();
	private final JSONObject mHeads;
	private HttpServer mServer;
	private String mRoot;

	/**
	 * items.json is read once here; a file without "heads" or "items" makes the constructor throw.
	 */
	public ContentServer(File dataDir, File workDir) throws Exception
	{
		mDataDir = dataDir;
		mWorkDir = workDir;
		new File(workDir, "uploads").mkdirs();
		JSONObject oItems = readJson("items.json");
		mHeads = oItems.getJSONObject("heads");
		JSONArray aItems = oItems.getJSONArray("items");
		for (int i = 0; i < aItems.length(); i++)
		{
			mItems.add(aItems.getJSONObject(i));
		}
	}

	/** Listens on 127.0.0.1:port (0 for any free port); returns the base URL of the cgi-bin addresses. */
	public String start(int port) throws IOException
	{
		// A backlog of 0 makes HttpServer use the system default.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
		// The real port is read back so that port 0 also gives a usable base; every {base}
		// placeholder is replaced with this root.
		mRoot = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
		return mRoot + "cgi-bin/";
	}

	public void stop()
	{
		// Stops at once, without waiting for open exchanges.
		mServer.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String sPath = ex.getRequestURI().getPath();
			// Routing uses only the last path segment, so any prefix reaches the same handler.
			String sName = sPath.substring(sPath.lastIndexOf('/') + 1);
			// A request without a query is logged with "?null".
			append("access.log", sPath + "?" + ex.getRequestURI().getRawQuery() + "\n");
			if (sPath.startsWith("/files/"))
			{
				sendFile(ex, new File(mDataDir, "files/" + sName));
			}
			else if (sPath.startsWith("/uploads/"))
			{
				sendFile(ex, new File(mWorkDir, "uploads/" + sName));
			}
			else if (sName.equals("head_image"))
			{
				// An unknown item, or an author missing from heads, gets the "default" head image.
				JSONObject oItem = findItem(readParams(ex, null).get("id"));
				String sAuthor = (null == oItem) ? "" : oItem.getString("author");
				sendFile(ex, new File(mDataDir, "files/" + mHeads.optString(sAuthor, mHeads.getString("default"))));
			}
			else
			{
				Map<String, byte[]> mapFiles = new HashMap<String, byte[]>();
				JSONObject oAnswer = answer(sName, readParams(ex, mapFiles), mapFiles);
				// null means the name matched no case in answer().
				if (null == oAnswer)
				{
					send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
				}
				else
				{
					send(ex, 200, oAnswer.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, e.toString().getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private synchronized JSONObject answer(String sName, Map<String, String> params, Map<String, byte[]> files) throws Exception
	{
		JSONObject oAnswer = new JSONObject().put("retcode", 0);
		switch (sName)
		{
		case "app_startup_init":
			oAnswer = new JSONObject(readText("config.json").replace("{base}", mRoot));
			// A missing retcode becomes 0; server_time is added even to error answers, which the
			// startup test relies on.
			return oAnswer.put("retcode", oAnswer.optInt("retcode")).put("server_time", System.currentTimeMillis() / 1000);
		case "funny_list":
			// Missing or non-numeric values become 0: init 0 starts a new list, page 0 counts as
			// page 1, and cate 0 lists category 0.
			return listPage(oAnswer, toInt(params.get("init")), toInt(params.get("pageno")), toInt(params.get("cate")));
		case "funny_item_data":
			JSONObject oItem = findItem(params.get("id"));
			if (null == oItem)
			{
				return oAnswer.put("retcode", 1).put("msg", "no such item");
			}
			// 详情格式：数字为字符串，图片地址在url
			JSONObject oDetail = new JSONObject();
			// Every detail field is sent as a string, for example up_num 5 becomes "5".
			for (String sKey : new String[] { "id", "author", "title", "content", "up_num", "down_num", "share_num", "type" })
			{
				oDetail.put(sKey, oItem.get(sKey).toString().replace("{base}", mRoot));
			}
			if (oItem.getInt("type") == 3)
			{
				oDetail.put("url", oDetail.getString("content"));
			}
			return oAnswer.put("item", oDetail);
		case "feedback":
			String sFeedback = params.getOrDefault("feedback", "").trim();
			if (sFeedback.isEmpty())
			{
				return oAnswer.put("retcode", 1).put("msg", "empty feedback");
			}
			// A missing userid or session_code is written as "null".
			append("feedback.txt", params.get("userid") + "\t" + params.get("session_code") + "\t" + sFeedback + "\n");
			return oAnswer;
		case "upload_user_image":
			return post(oAnswer, params, files.get("image"));
		case "stat_log":
			// Written as "user\taction"; the startup tests search for this format.
			append("stat.log", params.get("user") + "\t" + params.get("action") + "\n");
			return oAnswer;
		case "messages":
			return oAnswer.put("messages", readJson("messages.json").getJSONArray("messages"));
		default:
			return null;
		}
	}

	// 一个分类的内容，新的在前；init为0时开始新的列表，之后的页只列到init为止
	private JSONObject listPage(JSONObject oAnswer, int iInit, int iPageNo, int iCate) throws Exception
	{
		// Example: init 25, page 2, PAGE_SIZE 10 gives the items with id 25 or less in that
		// category, newest first, at positions 10 to 19. Items posted after id 25 never shift
		// these pages.
		if (iInit <= 0)
		{
			iInit = maxId();
		}
		List<JSONObject> listCate = new ArrayList<JSONObject>();
		for (JSONObject oItem : mItems)
		{
			JSONArray aCates = oItem.getJSONArray("cates");
			for (int i = 0; i < aCates.length(); i++)
			{
				// An item that lists the same category twice is added twice.
				if (oItem.getInt("id") <= iInit && aCates.getInt(i) == iCate) listCate.add(oItem);
			}
		}
		listCate.sort((a, b) -> b.optInt("id") - a.optInt("id"));
		JSONArray aPage = new JSONArray();
		for (int i = (Math.max(iPageNo, 1) - 1) * PAGE_SIZE; i < listCate.size() && aPage.length() < PAGE_SIZE; i++)
		{
			JSONObject oItem = new JSONObject(listCate.get(i).toString().replace("{base}", mRoot));
			oItem.remove("cates");
			aPage.put(oItem);
		}
		return oAnswer.put("init", iInit).put("items", aPage);
	}

	// 用户发布：图片保存并提供下载，作为新内容加入列表
	private JSONObject post(JSONObject oAnswer, Map<String, String> params, byte[] aImage) throws Exception
	{
		String sWord = params.getOrDefault("word", "").trim();
		if (sWord.isEmpty() && (null == aImage || aImage.length == 0))
		{
			return oAnswer.put("retcode", 1).put("msg", "nothing to post");
		}
		// One past the highest id, so a new post heads a fresh list (init 0) but stays off lists
		// started earlier.
		int iId = maxId() + 1;
		JSONObject oItem = new JSONObject().put("id", iId).put("author", params.getOrDefault("userid", ""))
				.put("title", sWord).put("up_num", 0).put("down_num", 0).put("share_num", 0);
		if (null == aImage || aImage.length == 0)
		{
			oItem.put("type", 1).put("content", sWord).put("cates", new JSONArray().put(1).put(4));
		}
		else
		{
			// Always saved as .png, whatever the bytes are.
			String sFile = "post_" + iId + ".png";
			Files.write(new File(mWorkDir, "uploads/" + sFile).toPath(), aImage);
			oItem.put("type", 3).put("content", mRoot + "uploads/" + sFile).put("cates", new JSONArray().put(1).put(3));
			oAnswer.put("images", new JSONArray().put(oItem.getString("content")));
		}
		mItems.add(oItem);
		return oAnswer;
	}

	private JSONObject findItem(String sId)
	{
		for (JSONObject oItem : mItems)
		{
			// Compared as text, so "07" does not match id 7 and a null id matches nothing.
			if (String.valueOf(oItem.optInt("id")).equals(sId)) return oItem;
		}
		return null;
	}

	// 参数：url中的和表单中的，multipart中的文件放入files
	private Map<String, String> readParams(HttpExchange ex, Map<String, byte[]> files) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		// Query parameters go in first; a body field with the same name replaces them.
		parseForm(ex.getRequestURI().getRawQuery(), params);
		byte[] aBody = ex.getRequestBody().readAllBytes();
		String sType = ex.getRequestHeaders().getFirst("Content-Type");
		if (null != sType && sType.startsWith("multipart/form-data") && null != files)
		{
			// ISO-8859-1 maps each byte to one char and back, so file bytes survive the split;
			// text fields are decoded again as UTF-8.
			String sBody = new String(aBody, StandardCharsets.ISO_8859_1);
			// Everything after "boundary=" is taken as the boundary.
			String sBoundary = "--" + sType.substring(sType.indexOf("boundary=") + 9);
			for (String sPart : sBody.split(sBoundary))
			{
				int iHead = sPart.indexOf("\r\n\r\n");
				int iName = sPart.indexOf("name=\"");
				// The preamble and the closing "--" part have no name or no blank line, so they
				// are skipped.
				if (iHead < 0 || iName < 0) continue;
				String sName = sPart.substring(iName + 6, sPart.indexOf('"', iName + 6));
				// Drops the CRLF that comes before the next boundary.
				String sValue = sPart.substring(iHead + 4, sPart.length() - 2);
				if (sPart.substring(0, iHead).contains("filename=\""))
				{
					files.put(sName, sValue.getBytes(StandardCharsets.ISO_8859_1));
				}
				else
				{
					params.put(sName, new String(sValue.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		}
		else
		{
			parseForm(new String(aBody, StandardCharsets.UTF_8), params);
		}
		return params;
	}

	private static void parseForm(String sForm, Map<String, String> params)
	{
		if (null == sForm || sForm.isEmpty()) return;
		for (String sPair : sForm.split("&"))
		{
			int iEq = sPair.indexOf('=');
			// Pairs without '=' are ignored; a repeated key keeps its last value.
			if (iEq < 0) continue;
			params.put(URLDecoder.decode(sPair.substring(0, iEq), StandardCharsets.UTF_8),
					URLDecoder.decode(sPair.substring(iEq + 1), StandardCharsets.UTF_8));
		}
	}

	private static int toInt(String sValue)
	{
		try
		{
			// null or non-numeric input gives 0.
			return Integer.parseInt(sValue);
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private int maxId() throws Exception
	{
		// An empty list gives 0, so the first post gets id 1.
		int iMax = 0;
		for (JSONObject oItem : mItems) iMax = Math.max(iMax, oItem.getInt("id"));
		return iMax;
	}

	private String readText(String sName) throws IOException
	{
		return new String(Files.readAllBytes(new File(mDataDir, sName).toPath()), StandardCharsets.UTF_8);
	}

	private JSONObject readJson(String sName) throws Exception
	{
		return new JSONObject(readText(sName));
	}

	private void append(String sName, String sLine) throws IOException
	{
		// Opens in append mode, creating the file on first use.
		try (FileOutputStream fos = new FileOutputStream(new File(mWorkDir, sName), true))
		{
			fos.write(sLine.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void sendFile(HttpExchange ex, File file) throws IOException
	{
		if (file.isFile())
		{
			send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
		}
		else
		{
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void send(HttpExchange ex, int iCode, byte[] aBody, String sType) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", sType);
		// With HttpServer, a length of 0 means chunked encoding, so an empty file still gets a
		// valid response once the stream is closed.
		ex.sendResponseHeaders(iCode, aBody.length);
		OutputStream os = ex.getResponseBody();
		os.write(aBody);
		os.close();
	}
}
