/*
 * Exercises the HTTP helpers against local servers and the network-state checks against a shadowed
 * ConnectivityManager. The first test records the method and custom header of every request a
 * capture server sees, as the global domain config changes. The second drives the failure paths (a
 * bad URL, an unknown path, a stopped server, a cut-off chunked body) and checks each return value
 * and that no partial file is left behind. The third swaps the active network between WiFi, mobile
 * and none.
 */
package com.dalsalix.funny.toolkits;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dalsalix.funny.FunnyTestBase;
import com.dalsalix.funny.datastore.FileIOHelper;
import com.dalsalix.funny.datastore.GlobalDataHelper;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NetworkToolsTest extends FunnyTestBase
{
	/**
	 * Replaces the global init config with one domain_config entry that matches the given host and
	 * carries a single header. The JSON is built by concatenation, so the name must not contain a
	 * quote.
	 */
	private static void domainConfig(String sMatchName) throws Exception
	{
		GlobalDataHelper.INIT_CONFIG = new JSONObject("{\"config\": {\"domain_config\": [{\"match_name\": \"" + sMatchName
				+ "\", \"headers\": [{\"name\": \"X-Funny-Client\", \"value\": \"android\"}]}]}}");
	}

	@Test
	public void getsSendTheConfigsPerDomainHeadersToItsDomainOnly() throws Exception
	{
		List<String> listHeaders = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back below to build the URL.
		HttpServer capture = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		capture.createContext("/", ex -> {
			// Records entries such as "GET android", or "GET null" when the header is absent. The
			// list is synchronized because the handler runs off the test thread.
			listHeaders.add(ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("X-Funny-Client"));
			byte[] aBody = "hello".getBytes();
			ex.sendResponseHeaders(200, aBody.length);
			ex.getResponseBody().write(aBody);
			// Closing the exchange ends the response, so the client call can return.
			ex.close();
		});
		capture.start();
		String sUrl = "http://127.0.0.1:" + capture.getAddress().getPort() + "/any";
		try
		{
			domainConfig("127.0.0.1");
			assertArrayEquals("hello".getBytes(), NetworkTools.HttpGet(sUrl));
			assertEquals(0, NetworkTools.HttpGet(sUrl, FileIOHelper.GetAbsFileName("network_test.txt")));
			assertArrayEquals("hello".getBytes(), FileIOHelper.Read("network_test.txt"));
			assertArrayEquals("hello".getBytes(), NetworkTools.HttpPost(sUrl));
			domainConfig("cdn.funny.example");
			NetworkTools.HttpGet(sUrl);
			// With no config at all, the file download should also send no header.
			GlobalDataHelper.INIT_CONFIG = null;
			NetworkTools.HttpGet(sUrl, FileIOHelper.GetAbsFileName("network_test.txt"));
		}
		finally
		{
			capture.stop(0);
		}
		// Five requests in order: the two GETs under the matching config carry the header, the
		// POST does not even though the config matches, and both requests after the config changes
		// carry none.
		assertEquals("[GET android, GET android, POST null, GET null, GET null]", listHeaders.toString());
	}

	@Test
	public void failuresGiveNullOrAnErrorCode() throws Exception
	{
		String sFile = FileIOHelper.GetAbsFileName("network_test.txt");
		// A malformed URL gives null from the byte form and -1 from the file form, while a request
		// that reaches the network and fails gives -2 below.
		assertNull(NetworkTools.HttpGet("not a url"));
		assertEquals(-1, NetworkTools.HttpGet("not a url", sFile));
		assertNull(NetworkTools.UploadTextByHttpPost(GlobalDataHelper.SERVER_URL + "no_such_address", new Hashtable<String, String>(), 5000));
		// With the server stopped, both calls fail when they try to connect.
		mServer.stop();
		assertNull(NetworkTools.HttpPost(GlobalDataHelper.GetConfigUrl()));
		assertEquals(-2, NetworkTools.HttpGet(GlobalDataHelper.GetConfigUrl(), sFile));
		assertFalse(FileIOHelper.IsFileExist("network_test.txt"));

		// 下载中途断开：不留下不完整的文件
		try (ServerSocket broken = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")))
		{
			// Accepts one connection, reads the request, then sends headers and a single chunk but
			// never the closing zero-length chunk before it closes, so the body ends early.
			new Thread(() -> {
				try (Socket socket = broken.accept())
				{
					socket.getInputStream().read(new byte[4096]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n5\r\nhello\r\n".getBytes());
				}
				catch (IOException e)
				{
				}
			}).start();
			assertEquals(-2, NetworkTools.HttpGet("http://127.0.0.1:" + broken.getLocalPort() + "/pic.png", sFile));
		}
		assertFalse(FileIOHelper.IsFileExist("network_test.txt"));
	}

	@Test
	public void networkStateComesFromTheActiveNetwork()
	{
		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Makes a connected WiFi network the active one, so availability and WiFi read true and
		// mobile reads false.
		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkTools.IsNetworkAvailable(context));
		assertTrue(NetworkTools.IsWifiNetworkInUse(context));
		assertFalse(NetworkTools.IsMobileNetworkInUse(context));

		shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(NetworkTools.IsMobileNetworkInUse(context));
		assertFalse(NetworkTools.IsWifiNetworkInUse(context));

		// With no active network, availability and mobile both read false.
		shadowOf(manager).setActiveNetworkInfo(null);
		assertFalse(NetworkTools.IsNetworkAvailable(context));
		assertFalse(NetworkTools.IsMobileNetworkInUse(context));
	}
}
