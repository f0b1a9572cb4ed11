/*
 * Screen that shows the web page named by the intent's "url" extra in a single WebView.
 */
package com.dalsalix.funny.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalsalix.funny.R;
import com.dalsalix.funny.base.BaseActivity;

/**
 * 网页页面，加载intent中"url"指定的网页
 */
public class WebActivity extends BaseActivity
{
	public static final String TAG = "WebActivity";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web);

		WebView wvPage = (WebView) findViewById(R.id.web_view);
		// 页面内的链接仍在本页面打开
		wvPage.setWebViewClient(new WebViewClient());
		// The caller must set the url extra, and the page is loaded once, at creation.
		wvPage.loadUrl(getIntent().getStringExtra("url"));
	}
}
