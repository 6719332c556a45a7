/*
 * Hosts a WebView inside a dialog fragment titled from R.string.insertRSS and shows
 * caller-supplied HTML in it. JavaScript is enabled, and setting a WebViewClient keeps link
 * navigation inside the view instead of opening a browser.
 */
package com.privolin.personalcloud;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewDialog extends DialogFragment{

	private WebView txt_rss_url;
	private Dialog dialog;
	private WebView webView1;
	 
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
	        View v = inflater.inflate(R.layout.fragment_addrss, container);
	        webView1 = (WebView)v.findViewById(R.id.webView1);
	        webView1.getSettings().setJavaScriptEnabled(true);
	        
	        webView1.setWebChromeClient(new WebChromeClient() {
	        });
	        webView1.setWebViewClient(new WebViewClient());
	        getDialog().setTitle(getString(R.string.insertRSS));
	        return v;
	  }
	
	
	/**
	 * webView1 is assigned in onCreateView, so this works only after the fragment's view exists.
	 * The HTML is loaded as UTF-8 with no base URL.
	 */
	public void loadHTML(String html)
	 {
		webView1.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
	 }
	
}
