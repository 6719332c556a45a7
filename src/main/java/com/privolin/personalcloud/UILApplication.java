/*
 * Holds the service endpoint constants and the process-wide state that the activities read
 * statically: the Volley queue, screen size, and the file-type and icon lookup Bundles. onCreate
 * stores the instance, creates the queue, records the screen metrics, then configures Universal
 * Image Loader. That order matters because initImageLoader unboxes width and height. The file-type
 * and icon Bundles are null until setFiletypes and setFileicons supply them.
 */
package com.privolin.personalcloud;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class UILApplication extends Application {
	
	public static final String login=			"https://personalcloud.example:90/ws/personalcloud/login.php";
	public static final String register=			"https://personalcloud.example:90/ws/personalcloud/registration.php";
	public static final String getQuota=			"https://personalcloud.example:90/ws/personalcloud/getQuota.php";
	public static final String updateQuota=		"https://personalcloud.example:90/ws/personalcloud/updateQuota.php";
	public static final String createShareToEvent=		"https://personalcloud.example:90/ws/personalcloud/createShareToEvent.php";
	public static final String updateShareToEvent=		"https://personalcloud.example:90/ws/personalcloud/updateShareToEvent.php";
	public static final String getSharesToEvent=		"https://personalcloud.example:90/ws/personalcloud/getSharesToEvent.php";
	public static final String getEntityRelationships=		"https://personalcloud.example:90/ws/personalcloud/getEntityRelationships.php";
	public static final String getAggregateTypes=		"https://personalcloud.example:90/ws/personalcloud/getAggregateTypes.php";
	
	
	/**
	 * Type-to-value lookups filled by the setters. They stay null until then.
	 */
	private static Bundle filetypes;
	private static Bundle fileicons;
	private static UILApplication instance;
	/**
	 * Screen pixels, set once in onCreate. They are boxed Integers, so they are null before it
	 * runs.
	 */
	public static Integer height;
	public static Integer width;
	public static Integer maxsize;
	
	
	/**
	 * The single queue shared by every request sent through getRequestQueue.
	 */
	private static RequestQueue mRequestQueue;
	
	

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);
		height= metrics.heightPixels;
		width= metrics.widthPixels;
		// The larger dimension, whatever the orientation: 1080x1920 gives 1920.
		maxsize= Math.max(width, height);
		
		// Must come after the metrics are stored, or memoryCacheExtraOptions would unbox null
		// width and height.
		initImageLoader(getApplicationContext());

	}

	
	public static UILApplication getInstance() {
		return instance;
	}

	/**
	 * Transparent placeholders are used for loading, empty and failed images. Both caches are on,
	 * with a 300 ms fade-in and RGB_565 bitmaps at 2 bytes per pixel. Decoded images are capped at
	 * screen size, with a 2 MB memory cache and a 35 MB disc cache. LIFO order loads the most
	 * recently requested images first.
	 */
	public static void initImageLoader(Context context) 
	{

		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(android.R.color.transparent)
				.showImageForEmptyUri(android.R.color.transparent)
				.showImageOnFail(android.R.color.transparent).cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(width, height)
				.threadPriority(Thread.NORM_PRIORITY - 1)
				.memoryCacheSize(2 * 1024 * 1024).denyCacheImageMultipleSizesInMemory()
				.discCacheSize(35 * 1024 * 1024)
				.defaultDisplayImageOptions(options)
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Returns "do" when the key is absent, and also on any exception, such as when filetypes has
	 * not been set yet.
	 */
	public  String getFiletypes(String Type) {
		
		try{
			String result = filetypes.getString(Type);
			if (result==null) 
			{
				result="do";
			}
			return result;
		}
		catch(Exception e)
		{
			return "do";
		}
	}

	public static void setFiletypes(Bundle filetypes) {
		UILApplication.filetypes = filetypes;
	}

	/**
	 * Unlike getFiletypes, this has no catch, so setFileicons must run first. A missing key or the
	 * value "NA" maps to the server's default NA.png icon.
	 */
	public String getFileicons(String Type) {
		String uri=fileicons.getString(Type);
		if (uri==null || uri.equals("NA") ) uri="https://personalcloud.example:90/images/filetypeicons/NA.png";
		return uri;
	}

	public static void setFileicons(Bundle filetypesicons) {
		UILApplication.fileicons = filetypesicons;
	}

	/**
	 * Fails fast with IllegalStateException if called before onCreate has created the queue.
	 */
	public static RequestQueue getRequestQueue() {
        if ( mRequestQueue != null ) {
                return mRequestQueue;
        } else {
                throw new IllegalStateException("Not initialized");
        }
    } 
	
	
	
}
