/*
 * Shows the help page from the server host in App.mURL in a WebView, with JavaScript and zoom on
 * and file access off. The address is built before super.onCreate. onDestroy hides and destroys
 * the WebView before the activity itself is torn down.
 */
package com.mm.android.hsy.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.mm.android.gzyd.R;
import com.mm.android.hsy.app.App;

public class HelpWebViewActivity extends BaseFragmentActivity{
	private String URL = null;
	private WebView mWebview = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		URL = String.format("http://%s/civil/direct_helpIndex.action", App.mURL);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_webview);		
		View left = findViewById(R.id.title_left);
		left.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				exit();
			}
		});
		TextView title = (TextView)findViewById(R.id.title_center);
		title.setText(R.string.con_more_help);
		
		mWebview = (WebView)findViewById(R.id.helpWebView);
		mWebview.setPadding(0, 0, 0, 0);
		WebSettings webSet=mWebview.getSettings();
		webSet.setBuiltInZoomControls(true);
		webSet.setJavaScriptEnabled(true);
		webSet.setAllowFileAccess(false);
		webSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This later call replaces the one above, so the view uses cached pages when present and
		// the network otherwise.
		webSet.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSet.setUseWideViewPort(true);//设置此属性，可任意比例缩放大视图
		// Together with the wide viewport, the page first loads zoomed out to fit the screen
		// width.
		webSet.setLoadWithOverviewMode(true);
		mWebview.loadUrl(URL);
	}

	@Override
	protected void onDestroy() {
		// The WebView is hidden and destroyed before super.onDestroy, which releases its resources
		// while the activity still exists.
		mWebview.setVisibility(View.GONE);
		mWebview.destroy();
		super.onDestroy();
	}
	
	private void exit() {
		finish();
	}
}
