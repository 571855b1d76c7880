package com.valvovo.android;

import android.os.Bundle;
import android.webkit.WebView;

import com.valvovo.android.network.WebHttpCommonRequest;

/**
 * Shows the page of the "url" extra, with the app's common request parameters added to its query.
 */
public class WebActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		WebView web = (WebView) findViewById(R.id.web);
		String url = getIntent().getStringExtra("url");
		web.loadUrl(new WebHttpCommonRequest(url).makeUrl());
	}
}
