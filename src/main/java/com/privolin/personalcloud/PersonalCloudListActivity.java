/*
 * Runs the main screen of the personal cloud: an expandable, pull-to-refresh list of events and
 * their aggregates, a sliding side menu, a quota bar, a metadata grid and a detail panel for one
 * aggregate. Event loads are started with asyncGetEvents, and the other data comes through Volley
 * POST requests whose callbacks update views directly. activityHandler turns event listing
 * results, context-menu and aggregate taps, and download progress into UI changes on the main
 * thread. Shared fields such as tappedListElement, actualAggregate and state_sharing are set by a
 * tap or a view switch and read later by menu actions, detail buttons and request parameters, so
 * those taps must come first. Upload progress arrives through a broadcast receiver registered
 * between onStart and onStop.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.Session;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.privolin.personalcloud.adapters.PersonalCloudAdapter;
import com.privolin.personalcloud.adapters.TagsGridAdapter;
import com.privolin.personalcloud.asyncWS.asyncGetEvents;
import com.privolin.personalcloud.models.EAVtypes;
import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_ContextMenu;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.models.Model_Quota;
import com.privolin.personalcloud.models.Model_Reports;
import com.privolin.personalcloud.parsers.Parser_ActivityCatalog;
import com.privolin.personalcloud.parsers.Parser_Metadata;
import com.privolin.personalcloud.parsers.Parser_Quota;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Besides its own screen, the activity receives the list's scroll events through the
 * PauseOnScrollListener set in onCreate, which is how onScroll below gets called.
 */
@SuppressLint("HandlerLeak")
public class PersonalCloudListActivity extends ExpandableListActivity implements OnScrollListener,OnChildClickListener  {

	/**
	 * Hidden when a load fails or yields no groups; onRefreshComplete is called on both outcomes
	 * to end the pull state.
	 */
	private PullToRefreshExpandableListView mPullRefreshListView;
	
	/**
	 * First visible list position recorded the last time the bottom bar was hidden; onScroll
	 * compares new positions against it, starting from 0.
	 */
	Integer actual=0;
	/**
	 * True while a bar animation runs, so onScroll ignores scroll events until withEndAction
	 * clears it; only set on API 16 and later.
	 */
	Boolean animating=false;
	
	/**
	 * Request parameters built once in onCreate and passed unchanged to every asyncGetEvents call,
	 * including the reload after an aggregate is deleted.
	 */
	Bundle params = new Bundle();
	
	private boolean isapiold;
	
	ImageLoader imageLoader = ImageLoader.getInstance();
	
	RequestQueue queue;
	
	SlidingMenu menu;
	
	ImageButton menub,buttonclose,refresh;
	TextView dayleft, quota, textViewSharingCloud,textViewPersonalCloud;
	TextView tvsearch,tvanalytics,tvanalyticssub,tvprototype,tvprototype2,tvprototypesub,tvprototype2sub,tvlogout,tvlogoutsub,userName;
	
	private View barbelow,viewrss,viewtwt,viewupload;
	
	TextView tvsearchsub;
	
	Button buttonupload,buttondelete,buttonanalytics,buttonsharelink,buttonviewanalytics,buttondownload;
	
	/**
	 * False for the personal view, true for the sharing view; it is passed to each new adapter and
	 * hides the delete button in the detail panel when true.
	 */
	private boolean state_sharing;
	
	ProgressBar progressBarQuota,buttonviewanalyticsprogressBar1;
	
	
	TextView textView1;
	
	private WebView webView1;
	
	Parser_ActivityCatalog pServices;
	
	/**
	 * Group position of the last long-pressed event; context-menu actions and deleteEvent read the
	 * group at this position, so MESSAGE_PRESSCONTEXTMENU must set it first.
	 */
	private Integer tappedListElement;
	
	RelativeLayout filedetails,upload_box;
	GridView gridView1;
	ImageView childImage;
	
	ArrayList<Model_MetaData> tags;
	TagsGridAdapter tagsAdapter,metadatasAdapter;
	
	GridView gridViewMetadatas;
	
	ArrayList<Model_MetaData> metadatas;
	
	/**
	 * Wait dialog shown at the end of onCreate; it is dismissed when an events listing succeeds or
	 * fails and when report results arrive.
	 */
	Dialog dialog;
	Dialog dialog_info;
	
	/**
	 * Aggregate shown in the detail panel; set by openDetails and read by the detail buttons and
	 * by getTags, getReport and deleteAggregate when they build parameters.
	 */
	Model_Aggregate actualAggregate;
	
	Button interrupt;
	ProgressBar progress;
	TextView status;
	
	private TextView textViewTags;
	
	PersonalCloudAdapter mNewAdapter;
	
	/**
	 * Together these decide whether onResume reloads quota and metadata: only after a pause that
	 * followed opening the uploader. View switches and the search and analytics links clear
	 * wasOpenedActivity.
	 */
	private boolean wasPaused=false;
	private boolean wasOpenedActivity=false;
	
	// these are the constants that will be send back from the downloader thread
	public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	/**
	 * Codes 990 and 991 carry a Model_ContextMenu and a Model_Aggregate respectively, as
	 * handleMessage casts them.
	 */
	public static final int MESSAGE_PRESSCONTEXTMENU = 990;
	public static final int MESSAGE_PRESSAGGREGATE = 991;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public static final int MESSAGE_CONNECTING_STARTED = 1004;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
	/**
	 * Codes 11 and 12 report an events listing that succeeded, with the list of Model_Event in
	 * msg.obj, or failed.
	 */
	public static final int MESSAGE_EVENTS_LISTING = 11;
	public static final int MESSAGE_EVENTS_LISTING_KO = 12;

	// this is the filename we'll download from the web

	String fileName = "";

	// progress dialog we'll show the user while we're downloading stuff

	private ProgressDialog progressDialog;

	// this is our download thread
	private Thread downloaderThread = null;
	
	/**
	 * Created on the main thread while the activity is constructed, so it is bound to the main
	 * looper and every case may touch views; it is public, so it can be reached from other
	 * classes.
	 */
	public Handler activityHandler = new Handler() {
		
		/**
         * Note that this method is executed from the UI thread and can therefore update any
         * UI elements we need.
         */
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
			
			switch (msg.what) {
            // On success, hide the upload prompt, build a fresh adapter for the received list and
            // expand every group so events show their aggregates at once.
            case MESSAGE_EVENTS_LISTING: {
            	buttonupload.setVisibility(View.GONE);	
            	mPullRefreshListView.onRefreshComplete();
            	mPullRefreshListView.setVisibility(ListView.VISIBLE);
            	ArrayList<Model_Event> temp=(ArrayList<Model_Event>)msg.obj;
				
				// The wait dialog is only dismissed while the activity is not finishing.
				if(!isFinishing()){
					dialog.dismiss();
				}
				mNewAdapter = new PersonalCloudAdapter(temp, PersonalCloudListActivity.this, state_sharing );
				mNewAdapter.setInflater(
						(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),PersonalCloudListActivity.this);

				ExpandableListView actualListView = getExpandableListView();
				
				actualListView.setAdapter(mNewAdapter);
				
				mPullRefreshListView.onRefreshComplete();
				
				// With zero groups the list is made invisible; with, say, 3 groups, positions 0, 1
				// and 2 are each expanded.
				int count = mNewAdapter.getGroupCount();	             
	            if(count>0){
		            for (int position = 0; position < count; position++)
		                getExpandableListView().expandGroup(position);
	            }else{
	            	mPullRefreshListView.setVisibility(ListView.INVISIBLE);
	            }
				
				break;
            }
            
            // On failure the list is removed from the layout and the upload button is shown in its
            // place.
            case MESSAGE_EVENTS_LISTING_KO: {
            	mPullRefreshListView.onRefreshComplete();
            	mPullRefreshListView.setVisibility(ListView.GONE);
				buttonupload.setVisibility(View.VISIBLE);
            	if(!isFinishing()){
					dialog.dismiss();
				}
            	
				break;
            }
            
            case MESSAGE_PRESSCONTEXTMENU: {
            	
            	if (msg.obj != null) {
                	Model_ContextMenu sender = (Model_ContextMenu) msg.obj;
                	
                	// Store the position before opening the menu, because onContextItemSelected
                	// runs later and reads it.
                	tappedListElement = sender.getPosition();
                	
                	// Register, open and unregister in one go, so the view has a context menu only
                	// for this explicit open.
                	PersonalCloudListActivity.this.registerForContextMenu(sender
                			.getRootView());
                	PersonalCloudListActivity.this.openContextMenu(sender
                			.getRootView());
                	PersonalCloudListActivity.this.unregisterForContextMenu(sender
                			.getRootView());
                	
                }
            	
            	break;
            }
            
            
            case MESSAGE_PRESSAGGREGATE: {
            	
            	if (msg.obj != null) {
                	// msg.obj is null-checked because openDetails dereferences the aggregate
                	// immediately.
                	openDetails((Model_Aggregate) msg.obj);
            		
                }
            	break;
            }
            
            case MESSAGE_UPDATE_PROGRESS_BAR:

                // Progress updates that arrive after the dialog was dismissed find it null and are
                // ignored.
                if (progressDialog!=null) {

                    int currentProgress = msg.arg1;

                    progressDialog.setProgress(currentProgress);
                }

                break;

            case MESSAGE_DOWNLOAD_STARTED:

                // this is the message we'll send from the download thread which signals it has successfully
                // started downloading the file. We know how large the file is so we can setup the progress
                // dialog here
                if ((msg.obj != null) && (msg.obj instanceof String)) {

                    // the length of the file is passed in as the msg.arg1 variable
                    int maxValue = msg.arg1;
                    // fileName is kept for displayNotification, which builds the file URI from it
                    // once the download completes.
                    fileName = (String) msg.obj;

                    // turn off the progress dialog if it's on
                    String pdTitle = getString(R.string.progress_dialog_title_downloading);
                    String pdMsg = getString(R.string.progress_dialog_message_prefix_downloading);
                    pdMsg += " " + fileName;

                    // Any connecting spinner is replaced by a horizontal bar whose maximum is the
                    // file length from arg1, so arg1 of later progress messages must be in the
                    // same unit.
                    dismissCurrentProgressDialog();
                    progressDialog = new ProgressDialog(
                    						PersonalCloudListActivity.this);
                    progressDialog.setTitle(pdTitle);
                    progressDialog.setMessage(pdMsg);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(maxValue);

                    // Cancelling the dialog sends MESSAGE_DOWNLOAD_CANCELED back to this handler,
                    // which interrupts the thread.
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.setCancelable(true);
                    
                    try {

                        // The finishing check and the empty catch keep a late message from failing
                        // while the activity window is going away.
                        if (!PersonalCloudListActivity.this.isFinishing()) {
                        	progressDialog.show();
                        }
                    }
                    catch (Exception ex) {
                    }

                }

                break;

            case MESSAGE_DOWNLOAD_CANCELED:

                if (downloaderThread != null) {

                    // the first time this message comes through we'll stop the downloader thread
                    downloaderThread.interrupt();
                }

            // MESSAGE_DOWNLOAD_CANCELED has no break, so after interrupting the thread it runs
            // into this case: both outcomes dismiss the dialog, then msg.what picks either the
            // cancel toast or the completion notification and toast.
            case MESSAGE_DOWNLOAD_COMPLETE:

                // want to make sure this case statement falls through to the MESSAGE_DOWNLOAD_CANCELED case
                // statement so that the progress dialog is removed, set this downloaderThread to null, and
                // report the appropriate message to the user depending upon whether the file's complete

                dismissCurrentProgressDialog();

                // generate the appropriate toast message
                String userDisplayString;

                if (msg.what == MESSAGE_DOWNLOAD_CANCELED) {

                    userDisplayString = getString(R.string.user_message_download_canceled);

                } else {

                    // A failure to post the notification is swallowed so the completion toast
                    // still shows.
                    try{
                    	displayNotification();
                    }catch (Exception e) {
					}
                	
                    userDisplayString = getString(R.string.user_message_download_complete);
                }

                displayMessage(userDisplayString);

                break;
                
            case MESSAGE_CONNECTING_STARTED:

                if ((msg.obj != null) && (msg.obj instanceof String)) {

                    // the URL being connected to is passed in as the msg.obj variable
                    String url = (String) msg.obj;
                    
                    // For a URL longer than 8 characters only the first 7 are kept, plus an
                    // ellipsis: a 30-character URL shows as its first 7 characters followed by
                    // "...".
                    if (url.length() > 8) {

                        url = url.substring(0, 7) + "...";
                    }

                    // truncated version of the URL
                    String pdTitle = getString(R.string.progress_dialog_title_connecting);
                    String pdMsg = getString(R.string.progress_dialog_message_prefix_connecting);
                    pdMsg += " " + url;

                    dismissCurrentProgressDialog();
                    progressDialog = new ProgressDialog(
                    						PersonalCloudListActivity.this);
                    
                    progressDialog.setTitle(pdTitle);
                    progressDialog.setMessage(pdMsg);
                    // Connecting has no known length, so an indeterminate spinner is used; its
                    // cancel message is the same one the download dialog uses.
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);

                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    
                    try {

                        if (!isFinishing()) {
                        	progressDialog.show();
                        }
                    }
                    catch (Exception ex) {
                    }
                }

                break;

            case MESSAGE_ENCOUNTERED_ERROR:

                // check to see if we have an error message we can display
                if ((msg.obj != null) && (msg.obj instanceof String)) {

                    // An error dismisses any progress dialog and shows the text from msg.obj as a
                    // long toast; payloads that are not strings are ignored.
                    String errorMessage = (String) msg.obj;

                    dismissCurrentProgressDialog();
                    displayMessage(errorMessage);
                }
                break;

            default:
                break;
        }

    }
		
	};
	
	
	/**
	 * Shows upload progress from broadcasts whose extras carry a msg text and a percent. A
	 * negative percent makes the bar indeterminate and hides the upload box; zero or more shows
	 * the box with that value, so 40 shows a bar at 40.
	 */
	private BroadcastReceiver uploadStateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			Bundle extras = intent.getExtras();

			status.setText(extras.getString("msg"));

			// getInt returns 0 when percent is absent, which shows the box at zero.
			int percent = extras.getInt("percent");
			progress.setIndeterminate(percent<0 ? true : false);
			progress.setProgress(percent);
			
			if(percent<0){
				upload_box.setVisibility(RelativeLayout.GONE);	
			}else{
				upload_box.setVisibility(RelativeLayout.VISIBLE);	
			}
			

		}

	};
	
	/**
	 * Sets up the sliding menu, binds views and listeners, then starts the first events load, the
	 * metadata and quota requests, the wait dialog and the catalog load. configDetails must run
	 * before any aggregate is opened, since openDetails uses the views it binds.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Queue for most requests here; getReport and getServices use the application queue
		// instead.
		queue = Volley.newRequestQueue(this);
		
		state_sharing=false;
		
		// API levels before 16 lack withLayer and withEndAction, so they get no view property animations
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
        	isapiold=true;
		}
		
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		menu.setBehindOffsetRes(R.dimen.sliding_offset);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu);
		
		downloaderThread=null;
		actualAggregate=null;
		
		progressDialog = null;
		
		params = new Bundle();
		
		// Identity and filters sent with every events load; the entity is the signed-in username.
		params.putString("entity", globalInfo.getUsername(this));
		params.putString("entitytypecode", "EU");
		params.putString("status", "A");
		
		params.putString("status", "A");
		params.putString("DeviceID", globalInfo.getDeviceId(this));
		
		interrupt =(Button)findViewById(R.id.upload_btn_interrupt);
    	progress = (ProgressBar)findViewById(R.id.upload_progress);
		status = (TextView)findViewById(R.id.upload_status);
		upload_box = (RelativeLayout)findViewById(R.id.upload_box);
		// The upload box starts hidden and is shown only by an upload broadcast with a
		// non-negative percent.
		upload_box.setVisibility(View.GONE);

		mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
		menub = (ImageButton) findViewById(R.id.menu);
		
		progressBarQuota = (ProgressBar) findViewById(R.id.progressBarQuota);
		dayleft  = (TextView) findViewById(R.id.dayleft);
		quota  = (TextView) findViewById(R.id.quota);
		
		textViewSharingCloud  = (TextView) findViewById(R.id.textViewSharingCloud);
		textViewPersonalCloud  = (TextView) findViewById(R.id.textViewPersonalCloud);
		
		tvsearch= (TextView) findViewById(R.id.tvsearch);
		
		tvanalytics = (TextView) findViewById(R.id.tvanalytics);
		tvanalyticssub = (TextView) findViewById(R.id.tvanalyticssub);
		tvprototype= (TextView) findViewById(R.id.tvprototype);
		
		tvprototype2= (TextView) findViewById(R.id.tvprototype2);
		tvlogout= (TextView) findViewById(R.id.tvlogout);
		userName= (TextView) findViewById(R.id.userName);
		
		refresh = (ImageButton) findViewById(R.id.refresh);
		
		buttonupload=(Button)findViewById(R.id.buttonupload);
		
		tvprototypesub = (TextView) findViewById(R.id.tvprototypesub);
		tvprototype2sub= (TextView) findViewById(R.id.tvprototype2sub);
		tvsearchsub= (TextView) findViewById(R.id.tvsearchsub);
		tvlogoutsub= (TextView) findViewById(R.id.tvlogoutsub);
		
		barbelow=findViewById(R.id.barbelow);
		
		viewupload=findViewById(R.id.viewupload);
		viewrss=findViewById(R.id.viewrss);
		viewtwt=findViewById(R.id.viewtwt);
		
		// Shown only when an events load fails; opens the uploader with event "NA" and sets
		// wasOpenedActivity so onResume reloads quota and metadata on return.
		buttonupload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				wasOpenedActivity=true;
				
				Intent iupload = new Intent(PersonalCloudListActivity.this, S3UploaderActivity.class);											
				iupload.putExtra("event", "NA");
				startActivity(iupload);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
				
			}
		});
		
		buttonupload.setVisibility(View.GONE);
		
		mPullRefreshListView
		.setOnRefreshListener(new OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ExpandableListView> refreshView) {
								
				
				// A pull reloads events, quota and metadata together, exactly as the refresh
				// button does.
				new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),true,10);
					
				getQuota();
				
				getMetadatas();
				
			}
		});
		
		mPullRefreshListView.setClickable(true);
		
		mPullRefreshListView.setRefreshing(false);
		
		
		
		// Pauses image loading during flings only, and forwards every scroll event to this
		// activity's onScroll, which moves the bottom bar.
		PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(imageLoader, false, true,this);
		mPullRefreshListView.setOnScrollListener(pauseOnScrollListener);	
		
		 configDetails();
		
		 userName.setText(globalInfo.name);
		 
			menub.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					menu.showMenu(true);

				}
			});
			
			tvlogout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// Without an active Facebook session only the stored credentials are cleared;
					// otherwise callFacebookLogout closes the session first.
					if (Session.getActiveSession() == null) {
						logout();
					} else {
						callFacebookLogout(PersonalCloudListActivity.this);
					}
				}
			});
			
			tvlogoutsub.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (Session.getActiveSession() == null) {
						logout();
					} else {
						callFacebookLogout(PersonalCloudListActivity.this);
					}
				}
			});

				
			textViewSharingCloud.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=false;
					
					
					// Switching views reloads events with false for the sharing list and true for
					// the personal one, and swaps which tab gets the highlighted background.
					state_sharing = true;
					
					textViewPersonalCloud.setBackgroundResource(R.drawable.ab_stacked_transparent_dark_holo);
					textViewSharingCloud.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
					
					new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),false,1);
					
				}
			});
			
			textViewPersonalCloud.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					
					state_sharing = false;
					
					wasOpenedActivity=false;
					
					
					textViewPersonalCloud.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
					textViewSharingCloud.setBackgroundResource(R.drawable.ab_stacked_transparent_dark_holo);
					
					new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),true,1);
					
					
					
				}
			});
			
			viewrss.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// The rss and twt views open the catalog entry with processing type PR1 or
					// PT1; openQueryCraft needs getServices to have answered first.
					openQueryCraft("PR1");
					
				}
			});
			
			viewtwt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					
					openQueryCraft("PT1");
					
				}
			});
			
			
			viewupload.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=true;
					
					Intent iupload = new Intent(PersonalCloudListActivity.this, S3UploaderActivity.class);											
					iupload.putExtra("event", "NA");
					startActivity(iupload);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
			

			
			refresh.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),true,10);
					
					getQuota();
					
					getMetadatas();
					
				}
			});
			
			tvanalytics.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=false;
					
					Intent analytics = new Intent(PersonalCloudListActivity.this, AnalyticsRequestActivity.class);			
					
					startActivity(analytics);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
			
			tvanalyticssub.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=false;
					
					Intent analytics = new Intent(PersonalCloudListActivity.this, AnalyticsRequestActivity.class);			
					
					startActivity(analytics);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
			
			
			
			
			tvsearch.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=false;
					
					Intent search = new Intent(PersonalCloudListActivity.this, SearchActivity.class);			
					
					startActivity(search);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
			tvsearchsub.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					wasOpenedActivity=false;
					
					Intent search = new Intent(PersonalCloudListActivity.this, SearchActivity.class);			
					
					startActivity(search);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
			
		tvprototype.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent prototype = new Intent(PersonalCloudListActivity.this, MainActivity.class);			
					
					startActivity(prototype);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}
			});
	
		tvprototype2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent market = new Intent(PersonalCloudListActivity.this, QueryActivitiesMarket.class);
				market.putExtra("child", false);
				market.putExtra("analyticsdocs", false);
				
				
				startActivity(market);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
				
			}
		});
		
		
		tvprototypesub.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent prototype = new Intent(PersonalCloudListActivity.this, MainActivity.class);			
				
				startActivity(prototype);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
				
			}
		});

tvprototype2sub.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		
		Intent market = new Intent(PersonalCloudListActivity.this, QueryActivitiesMarket.class);
		market.putExtra("child", false);
		market.putExtra("analyticsdocs", false);
		
		
		startActivity(market);
		overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
		
	}
});
		// Initial load; it passes 500 where refreshes pass 10 and view switches pass 1.
		new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),true,500);
		
		getMetadatas();
		
		getQuota();
		
		mPullRefreshListView.setRefreshing();
		
		// The wait dialog is created after the load starts; messages to activityHandler are
		// handled only once onCreate returns, so dialog is already set when a listing message
		// dismisses it.
		dialog=new Dialog(PersonalCloudListActivity.this, R.style.DialogAnimator);
		
		showWait(dialog);
		
		getServices();
		
	}
	
	
	/**
	 * Shows the detail panel for one aggregate. Types pn and pj show content as an image that
	 * opens full screen; other types show urlicon, and tapping it downloads content. Type rs shows
	 * completeHtmlText in the WebView and hides tags, download and share. Types ex, xx and cs get
	 * the analytics button and a report request.
	 */
	public void openDetails(Model_Aggregate temp){
		
		actualAggregate=null;
		
		actualAggregate=temp;
		
		filedetails.setVisibility(RelativeLayout.VISIBLE);
		// getTags reads actualAggregate when its request is sent, so the field is set just above.
		getTags();

		if(actualAggregate.dataaggregatetype.equals("pn") || actualAggregate.dataaggregatetype.equals("pj")){
			
			imageLoader.displayImage(actualAggregate.content,childImage);
			
			childImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent myIntent = new Intent(PersonalCloudListActivity.this, ImageView_News.class);
					myIntent.putExtra("urlPhoto", actualAggregate.content);
					PersonalCloudListActivity.this.startActivity(myIntent);
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
							
				}
			});
			
		}else{
			
			imageLoader.displayImage(actualAggregate.urlicon,childImage);
			
			childImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
				
					// Each tap starts a new download thread and replaces the reference kept for
					// cancelling.
					try{
	            		downloaderThread = new DownloaderThread(PersonalCloudListActivity.this, actualAggregate.content);
	            		downloaderThread.start();
	            	}catch(Exception e){	            		
	            	}
								
				}
			});
			
		
		}
		
		if(temp.dataaggregatetype.equals("rs")){
			textView1.setVisibility(RelativeLayout.GONE);
			childImage.setVisibility(RelativeLayout.GONE);
			webView1.setVisibility(RelativeLayout.VISIBLE);
			gridView1.setVisibility(RelativeLayout.GONE);
			textViewTags.setVisibility(RelativeLayout.GONE);
			buttondownload.setVisibility(View.GONE);
			buttonsharelink.setVisibility(View.GONE);
			
			String mime = "text/html";
			String encoding = "utf-8";

			// A null base URL loads the snippet with no origin; JavaScript is off for this view,
			// as set in configDetails.
			webView1.loadDataWithBaseURL(null, htmlify(temp.completeHtmlText), mime, encoding, null);	
			
		}else{
			
			textView1.setText(Html.fromHtml(actualAggregate.name));
			buttondownload.setVisibility(View.VISIBLE);
			buttonsharelink.setVisibility(View.VISIBLE);
			
			textView1.setVisibility(RelativeLayout.VISIBLE);
			childImage.setVisibility(RelativeLayout.VISIBLE);
			webView1.setVisibility(RelativeLayout.GONE);
			gridView1.setVisibility(RelativeLayout.VISIBLE);
			textViewTags.setVisibility(RelativeLayout.VISIBLE);
			
		}
		
		// Delete is offered only in the personal view; INVISIBLE keeps the button's space in the
		// layout.
		if(!state_sharing){
			
			buttondelete.setVisibility(Button.VISIBLE);
			
		}else{
			
			buttondelete.setVisibility(Button.INVISIBLE);
			
		}
		
		if(actualAggregate.dataaggregatetype.equals("ex") || actualAggregate.dataaggregatetype.equals("xx") || actualAggregate.dataaggregatetype.equals("cs")){
			
			buttonanalytics.setVisibility(View.VISIBLE);
			buttonviewanalytics.setVisibility(View.GONE);
			// View analytics stays hidden until getReport finds at least one report.
			getReport();
			
		}else{
			buttonanalytics.setVisibility(View.GONE);
			buttonviewanalytics.setVisibility(View.GONE);
		}
		
	}
	
	
	/**
	 * Turns escaped HTML back into markup and wraps it in a page. &amp; is replaced last, so
	 * "&amp;lt;" ends as the text "&lt;" rather than a tag; replacing it first would turn it into
	 * "<". Every img tag gets width 100% so pictures fit the WebView.
	 */
	private String htmlify(String html) {

        // Do cleanup/tweaks specific to our HTML snippets to improve quality
        html = html.replace("&lt;","<");
        html = html.replace("&gt;",">");
        html = html.replace("&quot;","\"");
        html = html.replace("&amp;","&");
        html = html.replace("<img","<img width=\"100%\"");

        // Wrap with appropriate tags
        html = "<html><body>" + html + "</body></html>";

        return html;
    }
	
	/**
	 * Binds the detail panel views and their listeners once; the listeners read actualAggregate at
	 * tap time, so they serve whichever aggregate is shown.
	 */
	public void configDetails(){
		filedetails = (RelativeLayout)findViewById(R.id.filedetails);
		
		buttonclose = (ImageButton)findViewById(R.id.buttonclose);
		buttondelete = (Button)findViewById(R.id.buttondelete);
		
		buttonanalytics = (Button)findViewById(R.id.buttonanalytics);
		
		buttonviewanalytics = (Button)findViewById(R.id.buttonviewanalytics);
		buttondownload = (Button)findViewById(R.id.buttondownload);
		buttonsharelink = (Button)findViewById(R.id.buttonsharelink);
		
		buttonviewanalyticsprogressBar1 = (ProgressBar)findViewById(R.id.buttonviewanalyticsprogressBar1);
		
		childImage = (ImageView)findViewById(R.id.childImage);
		
		textView1 = (TextView)findViewById(R.id.textView1);
		textView1.setMovementMethod(new ScrollingMovementMethod());
		
		textViewTags = (TextView)findViewById(R.id.textViewTags);
		
		webView1 = (WebView)findViewById(R.id.webView1);
		
		webView1.getSettings().setJavaScriptEnabled(false);
		webView1.getSettings().setLoadWithOverviewMode(true);
		
		gridView1 = (GridView)findViewById(R.id.gridView1);
		
		gridViewMetadatas = (GridView)findViewById(R.id.gridViewMetadatas);
		
		gridViewMetadatas.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
					View view, int pos, long id) {
				
				
				Intent search = new Intent(PersonalCloudListActivity.this, SearchActivity.class);
				
				// pos indexes metadatas, the same list the grid adapter was built from in
				// getMetadatas.
				Model_MetaData temp = metadatas.get(pos);
				
				// A string value is passed only when longer than one character, so "ab" is sent
				// but "a" is not; a long value is passed as its string; otherwise search gets only
				// the attribute.
				if(temp.EAVType.equals(EAVtypes.STRING.toString()) && temp.valuestring.length()>1){
					
					search.putExtra("value", temp.valuestring);
					
				}else if(temp.EAVType.equals(EAVtypes.LONG.toString())){
					
					search.putExtra("value", temp.valuelong.toString());
					
				}

				search.putExtra("attribute", temp.attribute);
				
				startActivity(search);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
			}
			
		});
	
		buttonclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				filedetails.setVisibility(RelativeLayout.GONE);
				
			}
		
		});
		
		buttondelete.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The panel closes first; deleteAggregate then sends status C and reloads the list
				// when the server answers.
				filedetails.setVisibility(RelativeLayout.GONE);
				
				deleteAggregate();
				
			}
		
		});
		
		
		buttonanalytics.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent market = new Intent(PersonalCloudListActivity.this, QueryActivitiesMarket.class);
				market.putExtra("child", false);
				market.putExtra("analyticsdocs", true);
				market.putExtra("dataaggregatecode", actualAggregate.dataaggregatecode);
				
				
				
				startActivity(market);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
				
			}
		});
		
		
		buttonviewanalytics.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showReports();
				
			}
		});
		
		
		buttondownload.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
            		downloaderThread = new DownloaderThread(PersonalCloudListActivity.this, actualAggregate.content);
            		downloaderThread.start();
            	}catch(Exception e){	            		
            	}
				
			}
		});
		
		
		buttonsharelink.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				try{
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					
					// rs aggregates share their url, other types their content, as plain text
					// through an ACTION_SEND intent; any exception from starting it is swallowed
					// by the catch.
					if(actualAggregate.dataaggregatetype.equals("rs")){
						sendIntent.putExtra(Intent.EXTRA_TEXT, actualAggregate.url);
					}else{
						sendIntent.putExtra(Intent.EXTRA_TEXT, actualAggregate.content);
					}
					
					sendIntent.setType("text/plain");
					startActivity(sendIntent);
					
				}catch(Exception e){
					
				}
				
			}
		});
		
	}
	
	/**
	 * Does nothing until getReport has stored at least one report; otherwise lets the user pick
	 * one and opens it with the event and aggregate codes.
	 */
	private void showReports(){
		
		if(!actualAggregate.hasReport){
			
		
		}else{
			
		
			
			Intent report = new Intent(PersonalCloudListActivity.this, AnalyticsReportView.class);
			report.putExtra("event",actualAggregate.eventidentificationcode);
			report.putExtra("dataaggregatecode",actualAggregate.dataaggregatecode);
			report.putExtra("isDataAggregate", true);
			pickReport(this, actualAggregate.getReports(), report);
		}	
	}

	// Lets the user pick one of the reports and opens it; the intent holds the other extras
	static void pickReport(final Activity activity, final ArrayList<Model_Reports> reports, final Intent report){
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(activity);
	        builderSingle.setIcon(R.drawable.ic_launcher);
	        builderSingle.setTitle("Select a report");
			
	        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(activity, android.R.layout.select_dialog_singlechoice);
	        
	        // Labels are numbered from 0 in list order, for example "Report #0 of " plus the first
	        // creation date, so which in the click callback is also the index into reports.
	        for(Integer i=0; i<reports.size();i=i+1){
		        arrayAdapter.add("Report #" + i.toString() + " of " + reports.get(i).datacreation);
	        }
	        
	        builderSingle.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
	            }
	        });
	 
	        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
	 
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	                dialog.dismiss();
					
					// The shared intent gets reportcode only after a choice; cancelling leaves it
					// unchanged.
					report.putExtra("reportcode",reports.get(which).reportcode);
					
					activity.startActivity(report);
					activity.overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
					
	            }
	        });
	        builderSingle.show();
	}

	
	/**
	 * Fetches reports for actualAggregate, showing a small progress bar until the answer or an
	 * error. With an eanv array the stored reports are cleared and refilled, and the view button
	 * appears when the array is not empty; hasReport is only ever set true here. A response
	 * without eanv leaves earlier reports as they were.
	 */
	private void getReport(){
		
		buttonviewanalyticsprogressBar1.setVisibility(ProgressBar.VISIBLE);
		String url = "https://cloud.example:90/ws/personalcloud/getDataAggregateReports.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    	   Log.d("Hackbook", response);
		    	   buttonviewanalyticsprogressBar1.setVisibility(ProgressBar.GONE);
		    	   
		    	   
		    	   if(dialog!=null){
		    		   dialog.dismiss();
		    	   }
		    	   
		    	   try{
		    		   
		    		   JSONObject jObject = new JSONObject(response);
		    		   
	    			   if(jObject.has("eanv")){
	    				   
	    				   JSONArray eanv = jObject.getJSONArray("eanv");
	    				   actualAggregate.getReports().clear();
	    				   if(eanv.length()>0){
	    					   buttonviewanalytics.setVisibility(Button.VISIBLE);
	    				   }
	    				   
	    				   for(int i=0; i< eanv.length();i++){
	    					   
	    					   // A malformed entry is skipped and the remaining entries are still
	    					   // parsed.
	    					   try{	
	    						   
	    						   JSONObject temp = eanv.getJSONObject(i);
	    						   
	    						   actualAggregate.hasReport=true;
	    						   
	    						   Model_Reports report = new Model_Reports();
	    						   
	    						   report.event = temp.optString("event","");
	    						   report.reportcode = temp.optString("reportcode","");
	    						   report.datacreation = temp.optString("datacreation","");
	    						   
	    						   actualAggregate.addReport(report);
	    						   
	    					   }catch(Exception e){}
	    					   
	    				   }   
	    			   
	    			   }
		    		   
		    	   }catch(Exception e){
		    		   
		    	   }

		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	
		    	buttonviewanalyticsprogressBar1.setVisibility(ProgressBar.GONE);

		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    	Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		    	
		    	params.put("status", "A");
		    	// Parameters are built when the queue sends the request, so they use the aggregate
		    	// current at that moment.
		    	params.put("dataaggregatecode", actualAggregate.dataaggregatecode);
		    	
		      return params;
		    }
		  };

		UILApplication.getRequestQueue().add(request);
		
		
	}
	
	@Override
    public void onPause() {
        super.onPause();
        wasPaused=true;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Reload quota and metadata only when returning from a pause that came after opening the
        // uploader; wasOpenedActivity is not cleared here, so later resumes keep reloading until a
        // view switch or link clears it.
        if(wasPaused && wasOpenedActivity){
 			getQuota();
 			
 			getMetadatas();
        }
        
        wasPaused = false;
    }
	

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		// Inflated each time the menu opens, which happens through the explicit open in
		// MESSAGE_PRESSCONTEXTMENU.
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
		boolean handled=true;
		
		// Each action reads the event at tappedListElement from the current adapter.
		switch (item.getItemId()) {
	        case R.id.delete:
	        	deleteEvent();
	            break;
	            
	        case R.id.editmetada:

                Intent editmetadata = new Intent(PersonalCloudListActivity.this, MetaDataEdit.class);									

                editmetadata.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(editmetadata);
                overridePendingTransition(R.anim.inactivity, R.anim.outactivity);	        	
	        	
	            break;
	            
	        case R.id.add:
	        	
	        	Intent iupload = new Intent(PersonalCloudListActivity.this, S3UploaderActivity.class);											
				
				iupload.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
				startActivity(iupload);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
	        	
	            break;
	            
	        case R.id.share:
	        	
	        	Intent share = new Intent(PersonalCloudListActivity.this, ShareActivity.class);											
	        	
	        	share.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
	        	startActivity(share);
	        	overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
	            	        	
	            break;
	            
	        default:
	        	
	        	// Unknown items go to the default handling and its result is returned.
	        	handled = super.onContextItemSelected(item);
	        	
	            break;
	            
	        }
		
		return handled;
		
	}
	
	/**
	 * Marks the tapped event with status C on the server and, on any successful answer, removes
	 * its group locally without reloading; an error shows a toast and leaves the list as it was.
	 */
	private void deleteEvent(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/updateEvent.php";
		StringRequest updateEvent = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {

			    mNewAdapter.removeItemGroup(tappedListElement);
			    mNewAdapter.notifyDataSetChanged();	    	
		    	    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	displayMessage(getString(R.string.view_login_pwrec_err_toast));
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    // The event is read when the request is sent, from the adapter and position current at
		    // that moment.
		    Model_Event temp = mNewAdapter.getGroup(tappedListElement);
		    	
		    Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		      
		      params.put("eventidentificationcode", temp.eventidentificationcode);		     
		      params.put("status", "C");
		    	
		      return params;
		    }
		  };

		queue.add(updateEvent);
		
	}
	
	/**
	 * Sends the shown aggregate with status C and content NA; a successful answer reloads all
	 * events with the shared params instead of editing the adapter.
	 */
	private void deleteAggregate(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/updateAggregateToEvent.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    
		    	new asyncGetEvents().execute(PersonalCloudListActivity.this, params,globalInfo.getUsername(PersonalCloudListActivity.this),true,10);
				
		    	
		    	
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	displayMessage(getString(R.string.view_login_pwrec_err_toast));
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    
		    	
		    Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		      
		      params.put("eventidentificationcode", actualAggregate.eventidentificationcode);
		      params.put("dataaggregatecode", actualAggregate.dataaggregatecode);
		      params.put("dataaggregatetype", actualAggregate.dataaggregatetype);
		      params.put("status", "C");
		      params.put("content", "NA");
		    	
		      return params;
		    }
		  };

		queue.add(request);
		
	}
	
	
	
	
	/**
	 * Loads the user's metadata values into the grid; the grid is visible only when there is at
	 * least one, and an error leaves the previous grid.
	 */
	private void getMetadatas(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/getMetadatas.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    	Parser_Metadata pTag = new Parser_Metadata();
				pTag.parseCMSJson(response);
				metadatas = new ArrayList<Model_MetaData>(pTag.getList());

	    		metadatasAdapter = new TagsGridAdapter(PersonalCloudListActivity.this, metadatas);
				
	    		gridViewMetadatas.setAdapter(metadatasAdapter);
	    		
				
	    		if(metadatas.size()>0){
	    			gridViewMetadatas.setVisibility(View.VISIBLE);
	    		}else{
	    			gridViewMetadatas.setVisibility(View.INVISIBLE);
	    		}
				
		    	
		    	
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    	
		    Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		      
		      params.put("status", "A");
		      
		    	
		      return params;
		    }
		  };

		queue.add(request);
		
	}
	
	/**
	 * Loads the metadata of actualAggregate's event into the detail grid, replacing the previous
	 * list; an error leaves the old tags showing.
	 */
	private void getTags(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/getMetadataToEvent.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    	Parser_Metadata pTag = new Parser_Metadata();
				pTag.parseCMSJson(response);
				tags = new ArrayList<Model_MetaData>(pTag.getList());

				
				tagsAdapter = new TagsGridAdapter(PersonalCloudListActivity.this, tags);
				
				gridView1.setAdapter(tagsAdapter);
				
				
		    	
		    	
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    	
		    Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		      
		      params.put("eventidentificationcode", actualAggregate.eventidentificationcode);
		      params.put("status", "A");
		      
		    	
		      return params;
		    }
		  };

		queue.add(request);
		
	}
	
	/**
	 * Shows used space, days left and a percentage bar from the quota answer; a null parse result
	 * leaves the old values.
	 */
	private void getQuota(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/getQuota.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    			    	
		    	Parser_Quota pQ = new Parser_Quota();
		    	
		    	Model_Quota quotaM = pQ.parseCMSJson(response);
		    	
		    	if(quotaM!=null){
		    			    		
		    		// admittedupload is divided by 1000 to label it in GB: 2500 gives 2, since the
		    		// division truncates.
		    		Long gbmax = quotaM.admittedupload/1000L;
		    		
		    		quota.setText(quotaM.actualupload.toString() + "MB out of "+gbmax.toString()+"GB");
		    		
		    		Long quotaDeadLine = globalInfo.dateDifference(globalInfo.today(), quotaM.deadlineDate, false);
		    		
		    		 
		    		// A difference of 1 or less, including 0 or negative, shows "1" followed by
		    		// the singular string.
		    		if(quotaDeadLine>1){
		    			dayleft.setText(quotaDeadLine.toString() + " "+getString(R.string.daysleft));
		    		}else{
		    			dayleft.setText("1" + getString(R.string.dayleft));
		    		}
		    		
		    	
		    		// Percent used in whole numbers: 250 of 2000 gives 250*100/2000 = 12.
		    		Integer percentuale  = quotaM.actualupload.intValue()*100/quotaM.admittedupload.intValue();
		    		    		
		    		progressBarQuota.setProgress(percentuale);
		    		
		    	}
		    	
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    	
		    Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
		      
		    	
		      return params;
		    }
		  };

		queue.add(request);
		
	}
	
	/**
	 * Dismiss the progress dialog (if it's showing)
	 */
	public void dismissCurrentProgressDialog() {

	    // Nulling the field makes later progress messages skip the dialog; while the activity is
	    // finishing nothing is dismissed.
	    try {

	        // make sure the dialog is showing before attempting to dismiss it
	        if (!isFinishing() && progressDialog != null) {

	        	progressDialog.hide();
	        	progressDialog.dismiss();
	        	progressDialog = null;
	        }
	    }
	    catch (Exception ex) {

	    }
	}

	/**
	 * Display a message to the user
	 */
	public void displayMessage(String message) {

	    if (message != null) {

	    	Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	    }
	}
	
	private void displayNotification() {

	    Intent notificationIntent = new Intent();
	    notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
		//set the data path to the file we downloaded
	    Uri hacked_uri = Uri.parse("file://" + fileName);
	    notificationIntent.setDataAndType(hacked_uri, "image/*");
	    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	 
	    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

	    // The pattern alternates wait and vibrate times in milliseconds: the unset first entry is
	    // 0, so it vibrates 50, pauses 100, vibrates 100, pauses 50.
	    long[] vibrate = new long[5];
	    vibrate[1] = 50L;
	    vibrate[2] = 100L;
	    vibrate[3] = 100L;
	    vibrate[4] = 50L;

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
	            .setTicker(getString(R.string.user_message_download_complete))
	            .setSmallIcon(R.drawable.ic_download)
	            .setContentTitle(getString(R.string.user_message_download_complete))
	            .setContentText(getString(R.string.open_picture))
	            .setAutoCancel(true)
	            .setContentIntent(pendingIntent)
	            .setVibrate(vibrate);

	    // Id from 0 to 499 under the tag direct_tag; a repeat of an earlier id replaces that
	    // notification.
	    int notificationId = new Random().nextInt(500);

	    NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

	    try {
	    	nm.notify("direct_tag", notificationId, builder.getNotification());
	    }catch (Exception e) {
	    	
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    
	    // Back first closes an open detail panel and is consumed; only with the panel hidden does
	    // it reach the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	
	    	if(filedetails.getVisibility()==View.VISIBLE){
	    		filedetails.setVisibility(RelativeLayout.GONE);
	    		handled=true;
	    	}else{
	    		handled = super.onKeyDown(keyCode, event);
	    	}
			
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
	    
	    
	    return handled;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The receiver is registered while visible and removed in onStop, so broadcasts sent while
		// stopped do not update the upload box; the action string must match the one sent with
		// upload progress.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.readystatesoftware.simpl3r.example.UPLOAD_STATE_CHANGED_ACTION");
		registerReceiver(uploadStateReceiver, filter);
	}

	@Override
	protected void onStop() {
		unregisterReceiver(uploadStateReceiver);
		super.onStop();
	}
	
	/**
	 * Shows the given dialog as a centered wait indicator with no dimming. flags is assigned, so
	 * these two replace the window's earlier flags; NOT_TOUCH_MODAL lets touches outside reach the
	 * screen behind, and back can cancel the dialog.
	 */
	public static void showWait(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_wait);

        dialog.setCancelable(true);

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0f;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

	/**
	 * Removes the stored email and password from the meta preferences, finishes this screen and
	 * opens login; commit writes synchronously.
	 */
	protected void logout(){
		SharedPreferences prefs = getSharedPreferences("meta", Context.MODE_PRIVATE); 
		
		Editor editor = prefs.edit();
		editor.remove("email");
		editor.remove("password");
		editor.commit();
		
		finish();
		
		Intent login = new Intent(PersonalCloudListActivity.this, M3LoginActivity.class);											
		startActivity(login);
		overridePendingTransition(R.anim.inactivity, R.anim.outactivity);

	}
	
	/**
	 * Hides the bottom bar while scrolling down and shows it when scrolling back. With actual 0, a
	 * first visible item of 3 hides it and sets actual to 3, and 5 hides again and sets 5; going
	 * back to 4 fails actual <= 4 and shows it, with actual left at 5, so it hides again only past
	 * 5. Positions below 2 always show it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
		if(!animating){
			
			if(barbelow!=null){
				
				if(firstVisibleItem>=2 && actual<=firstVisibleItem){
					
					if(actual<firstVisibleItem){				
						
						if(!isapiold){
							
							animating=true;
							
							// translationY is in pixels; 160 moves the bar down, and withEndAction
							// clears animating once done.
							barbelow.animate().translationY(160).withLayer().withEndAction(new Runnable() {							
								@Override
								public void run() {
									
									animating=false;
									
								}
							});
							
						}else{
							
							// Before API 16 the bar is only hidden and shown, with no animation
							// and without setting animating.
							barbelow.setVisibility(View.INVISIBLE);
						}
						
						
						actual=firstVisibleItem;
						
					}
					
				}else{
				
					barbelow.setVisibility(View.VISIBLE);
					
					if(!isapiold){
						animating=true;
					
						barbelow.animate().translationY(0).withLayer().withEndAction(new Runnable() {							
						@Override
						public void run() {
							
							animating=false;
							
						}
					});
					}
				}
			}
		}
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
	
	/**
	 * Loads the activity catalog into pServices, which stays null until a response arrives; errors
	 * are ignored.
	 */
	private void getServices(){
		
		// get all data here and push to WS.
		String url = "https://cloud.example:90/ws/personalcloud/getStandardQuery.php";
		StringRequest request = new StringRequest(Method.POST, url, new Response.Listener<String>() {

		    @Override
		    public void onResponse(String response) {
		      
		    	pServices = new Parser_ActivityCatalog();
		    	pServices.parseCMSJson(response);
		    	
		    	
		    }
		}, new Response.ErrorListener() {

		    @Override
		    public void onErrorResponse(VolleyError error) {
		    	
		    	
		    }
		}) {
		    @Override
		    protected Map<String, String> getParams() throws AuthFailureError {
		    	
		    	
		    	Map<String, String> params = globalInfo.createVolleyParams(
						PersonalCloudListActivity.this);
				
				params.put("status", "A");
				params.put("eventidentificationcode", "NA");
		    	
		      return params;
		    }
		  };

		UILApplication.getRequestQueue().add(request);
		
	}
	
	
	/**
	 * Finds the last catalog entry with the given processing type whose EndpointCode is not r1 and
	 * opens QueryCraft with its fields. Before getServices has answered, pServices is null and the
	 * exception is caught to show "Please wait..."; with no match nothing happens.
	 */
	private void openQueryCraft(String type){
		
		try{
			
			int pos = -1;
			
			if(pServices.getList()!=null){
				
				for(int i=0; i<pServices.getList().size();i++){
					
					if(   !pServices.getList().get(i).EndpointCode.equals("r1")
							&& pServices.getList().get(i).ProcessingTypeCode.equals(type)){
						
						pos=i;
						
					}
					
				}
				
				if(pos!=-1){
					
					Intent queryCraft = new Intent(this, QueryCraft.class);
					
					queryCraft.putExtra("ACActivityCatalogCode", pServices.getList().get(pos).ACActivityCatalogCode);
					queryCraft.putExtra("ACActivityCatalogName", pServices.getList().get(pos).ACActivityCatalogName);
					queryCraft.putExtra("ACActivityCatalogDescription", pServices.getList().get(pos).ACActivityCatalogDescription);
					
					queryCraft.putExtra("EndpointCode", pServices.getList().get(pos).EndpointCode);
					queryCraft.putExtra("ProcessingTypeCode", pServices.getList().get(pos).ProcessingTypeCode);
					
					queryCraft.putExtra("iconUrl", pServices.getList().get(pos).iconUrl);
					queryCraft.putExtra("queryTypeFU", pServices.getList().get(pos).queryTypeFU);
					queryCraft.putExtra("queryTypePA", pServices.getList().get(pos).queryTypePA);
					queryCraft.putExtra("child", false);
					queryCraft.putExtra("endpointURL", pServices.getList().get(pos).endpointURL);
					
					this.startActivity(queryCraft);
					
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
					
				}


			}else{
				showToast("Please wait...");
			}
			
			
		}catch(Exception e){
			showToast("Please wait...");
		}
		
		
	}
	
	/**
	 * With an open active session it closes it, clearing tokens, then logs out; an already closed
	 * active session does nothing. Without an active session a new one is created, set active,
	 * closed and cleared, then logout runs.
	 */
	public void callFacebookLogout(Context context) {
		Session session = Session.getActiveSession();
		if (session != null) {

			if (!session.isClosed()) {
				session.closeAndClearTokenInformation();
				//clear your preferences if saved
				logout();
			}
		} else {

			session = new Session(context);
			Session.setActiveSession(session);

			session.closeAndClearTokenInformation();
				//clear your preferences if saved
			logout();

		}

	}
	
	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Unlike displayMessage, places the toast at top center, 100 pixels down.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
		toast.show();
	}

	
}
