package com.torlevo.fish;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

// Shows the page of apps that the config server names
public class AppsList extends Activity
{
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
