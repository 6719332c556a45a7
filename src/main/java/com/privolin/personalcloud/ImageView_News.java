/*
 * Shows one image by wrapping the "urlPhoto" extra in an img tag and loading that HTML into a
 * WebView, with the "name" extra as the title.
 */
package com.privolin.personalcloud;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class ImageView_News extends Activity {
	WebView mImage ;
	private String urlPhoto;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview_news);
		Bundle extras = getIntent().getExtras();
		try{
			urlPhoto = extras != null ? extras.getString("urlPhoto") : "";
			// finish() only schedules closing; the rest of onCreate still runs.
			if(TextUtils.isEmpty(urlPhoto))finish();
			// The URL is HTML-escaped before it goes into the src attribute, so quotes cannot
			// break out of it.
			urlPhoto = "<img class='image' src='"+TextUtils.htmlEncode(String.valueOf(urlPhoto))+"' />";
		}catch(Exception e){
			finish();
		}
		setTitle(extras != null ? extras.getString("name") : "");
		
		final ProgressBar Pbar;
		Pbar = (ProgressBar) findViewById(R.id.pB1);

		mImage = (WebView) findViewById(R.id.image); 
		mImage.setBackgroundColor(Color.TRANSPARENT);
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// From API 18 a chrome client drives the progress bar, showing it below 100 and hiding it
		// at 100. Older versions hide the bar and load without progress updates.
		if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2){
			mImage.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					if (progress < 100 && Pbar.getVisibility() == ProgressBar.GONE) {
						Pbar.setVisibility(ProgressBar.VISIBLE);
					}
					Pbar.setProgress(progress);
					if (progress == 100) {
						Pbar.setVisibility(ProgressBar.GONE);
					}
				}
			});		
			mImage.getSettings().setBuiltInZoomControls(true);
			// Wide viewport with overview mode starts the page zoomed out to fit the screen width,
			// and the built-in controls allow zooming in.
			mImage.getSettings().setUseWideViewPort(true);
			mImage.getSettings().setLoadWithOverviewMode(true);
			mImage.loadData(urlPhoto, "text/html; charset=UTF-8", null);

		} else {
			Pbar.setVisibility(ProgressBar.GONE);
			mImage.loadData(urlPhoto, "text/html; charset=UTF-8", null);
			mImage.getSettings().setBuiltInZoomControls(true);
			mImage.getSettings().setUseWideViewPort(true);
			mImage.getSettings().setLoadWithOverviewMode(true);
		}

	}
}
