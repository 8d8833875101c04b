/*
 * Opens a screen holding one WebView from its layout and loads the address that DataUtils.getUrl
 * builds for this context.
 */
package com.torvonix.android.widget.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.torvonix.android.widget.base.R;
import com.torvonix.android.widget.base.utils.DataUtils;

/**
 * 更多应用: 在WebView中打开更多应用的页面
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);

		WebView webView = (WebView) findViewById(R.id.WebView);
		webView.loadUrl(DataUtils.getUrl(this));
	}
}
