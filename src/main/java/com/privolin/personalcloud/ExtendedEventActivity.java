/*
 * Shows a user's cloud events, each grouping uploaded items called aggregates, in a
 * pull-to-refresh expandable list. It also shows a details panel for one aggregate, a storage
 * quota bar and a grid of metadata shortcuts into search. Event lists are requested with
 * asyncGetEvents and are applied when activityHandler receives a listing message that carries
 * them. Download progress, context-menu and aggregate taps also arrive as messages on that
 * handler. Deletes, metadata, tags and quota go as form POSTs through one Volley queue. The fields
 * state_sharing, actualAggregate and tappedListElement hold the current mode, the open aggregate
 * and the event chosen from the context menu, and the handler, button listeners and requests all
 * share them.
 */
package com.privolin.personalcloud;

import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.privolin.personalcloud.adapters.PersonalCloudAdapter;
import com.privolin.personalcloud.adapters.TagsGridAdapter;
import com.privolin.personalcloud.asyncWS.asyncGetEvents;
import com.privolin.personalcloud.models.EAVtypes;
import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_ContextMenu;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.models.Model_Quota;
import com.privolin.personalcloud.parsers.Parser_Metadata;
import com.privolin.personalcloud.parsers.Parser_Quota;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Map;
import java.util.Random;

public class ExtendedEventActivity extends ExpandableListActivity implements
        ExpandableListView.OnChildClickListener {

    /**
     * Group position of the event whose context menu was last opened. It is null until the first
     * MESSAGE_PRESSCONTEXTMENU arrives. onContextItemSelected and deleteEvent read it to pick the
     * event from mNewAdapter.
     */
    private Integer tappedListElement;
    /**
     * True while the sharing tab is selected. Each new PersonalCloudAdapter is built with it, and
     * openDetails uses it to hide the delete button.
     */
    private boolean state_sharing;

    PersonalCloudAdapter mNewAdapter;
    Button interrupt;

    /**
     * Aggregate currently shown in the details panel. The download, share and delete buttons and
     * the getTags request all read it at the time they run, so openDetails must set it before any
     * of them is used.
     */
    Model_Aggregate actualAggregate;

    /**
     * Single Volley queue created in onCreate and shared by every server request this activity
     * makes.
     */
    RequestQueue queue;
    /**
     * Arguments for asyncGetEvents: user name, device id and fixed codes, filled in onCreate.
     * Every listing reload reuses the same Bundle.
     */
    Bundle params = new Bundle();

    TextView status;
    ProgressBar progress;
    RelativeLayout upload_box;


    ImageView childImage;
    RelativeLayout filedetails;
    TextView textView1;
    ImageButton buttonclose;
    Button buttondelete;
    Button buttondownload;
    Button buttonsharelink;
    TextView quota;
    GridView gridView1;
    GridView gridViewMetadatas;
    TextView dayleft;
    ImageButton menub;
    ProgressBar progressBarQuota;
    Button buttonupload;
    TextView tvsearch;
    TextView tvprototype;
    TextView tvprototype2;

    Dialog dialog_info;

    TextView tvlogout;
    TextView userName;
    TextView textViewPersonalCloud;
    TextView textViewSharingCloud;

    ArrayList<Model_MetaData> tags;
    TagsGridAdapter tagsAdapter;

    ArrayList<Model_MetaData> metadatas;
    TagsGridAdapter metadatasAdapter;

    ImageButton upload;

    /**
     * Codes understood by activityHandler. The 99x pair comes from row interaction, 11 and 12
     * report an event listing, and the 100x group drives the download progress dialog.
     */
    public static final int MESSAGE_PRESSCONTEXTMENU = 990;
    public static final int MESSAGE_PRESSAGGREGATE = 991;

    public static final int MESSAGE_EVENTS_LISTING = 11;
    public static final int MESSAGE_EVENTS_LISTING_KO = 12;
    public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
    public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
    public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
    public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
    public static final int MESSAGE_CONNECTING_STARTED = 1004;
    public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;

    /**
     * Only one progress dialog is kept; every case that builds a new one first calls
     * dismissCurrentProgressDialog.
     */
    private ProgressDialog progressDialog;
    /**
     * Most recently started download; it is interrupted when the user cancels the progress dialog.
     */
    private Thread downloaderThread;

    private PullToRefreshExpandableListView mPullRefreshListView;

    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * File name received with MESSAGE_DOWNLOAD_STARTED, kept so displayNotification can later
     * build the file URI for the finished download.
     */
    String fileName = "";

    /**
     * Together these decide whether onResume reloads. wasPaused is set in onPause and cleared at
     * the end of onResume. wasOpenedActivity is set only by the two upload buttons and cleared by
     * the tab and search clicks.
     */
    private boolean wasPaused = false;
    private boolean wasOpenedActivity = false;

    /**
     * Created during activity construction with no looper argument, so it is bound to the main
     * thread. Every case below may therefore touch views directly.
     */
    public Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case MESSAGE_EVENTS_LISTING:

                    // Successful listing: the empty-state upload button is hidden and the list is
                    // shown.
                    buttonupload.setVisibility(View.GONE);

                    mPullRefreshListView.setVisibility(View.VISIBLE);

                    @SuppressWarnings("unchecked")
                    ArrayList<Model_Event> temp = (ArrayList<Model_Event>) msg.obj;

                    // A fresh adapter is built for every listing, taking state_sharing as it is
                    // when the message arrives rather than when the request was made.
                    mNewAdapter = new PersonalCloudAdapter(temp,
                            ExtendedEventActivity.this, state_sharing);
                    mNewAdapter.setInflater(
                            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                            ExtendedEventActivity.this);
                    getExpandableListView().setAdapter(mNewAdapter);

                    // Stops the pull-to-refresh spinner whether the reload came from a pull, a tab
                    // click or another caller.
                    mPullRefreshListView.onRefreshComplete();


                    // Every group is expanded so its items show at once. With zero groups the list
                    // becomes INVISIBLE, keeping its layout space, and the upload button stays
                    // hidden.
                    int count = mNewAdapter.getGroupCount();
                    if (count > 0) {
                        for (int i = 0; i < count; i++)
                            getExpandableListView().expandGroup(i);
                    } else {
                        mPullRefreshListView.setVisibility(View.INVISIBLE);
                    }


                    break;

                // Failed listing: the spinner is stopped, the list is removed from layout (GONE)
                // and the upload button is offered in its place.
                case MESSAGE_EVENTS_LISTING_KO:

                    mPullRefreshListView.onRefreshComplete();

                    mPullRefreshListView.setVisibility(View.GONE);
                    buttonupload.setVisibility(View.VISIBLE);
                    break;

                case MESSAGE_PRESSCONTEXTMENU:

                    // The position is saved before the menu opens so onContextItemSelected can
                    // find the event. The row view is registered only around openContextMenu,
                    // which needs a registered view, and then released, so no row stays
                    // registered.
                    if (msg.obj != null) {
                        Model_ContextMenu sender = (Model_ContextMenu) msg.obj;
                        tappedListElement = sender.getPosition();
                        registerForContextMenu(sender.getRootView());
                        openContextMenu(sender.getRootView());
                        unregisterForContextMenu(sender.getRootView());
                    }

                    break;

                case MESSAGE_PRESSAGGREGATE:

                    // A tapped aggregate arrives as msg.obj; null objects are ignored.
                    if (msg.obj != null) {
                        openDetails((Model_Aggregate) msg.obj);

                    }
                    break;

                case MESSAGE_UPDATE_PROGRESS_BAR:
                    // arg1 is the absolute progress and is measured against the max set in
                    // MESSAGE_DOWNLOAD_STARTED. It is dropped when no dialog exists.
                    if (progressDialog != null) {
                        int currentProgress = msg.arg1;
                        progressDialog.setProgress(currentProgress);
                    }
                    break;

                case MESSAGE_DOWNLOAD_STARTED:
                    // arg1 carries the total used as the bar's max, and obj carries the file name.
                    // The cancel message posts MESSAGE_DOWNLOAD_CANCELED back to this handler when
                    // the user cancels the dialog.
                    if (msg.obj != null && msg.obj instanceof String) {
                        int maxValue = msg.arg1;
                        fileName = (String) msg.obj;
                        String pdTitle = getString(R.string.progress_dialog_title_downloading);
                        String pdMsg = getString(R.string.progress_dialog_message_prefix_downloading);
                        pdMsg += " " + fileName;
                        dismissCurrentProgressDialog();
                        progressDialog = new ProgressDialog(
                                ExtendedEventActivity.this);
                        progressDialog.setTitle(pdTitle);
                        progressDialog.setMessage(pdMsg);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                        progressDialog.setProgress(0);
                        progressDialog.setMax(maxValue);
                        Message newMsg = Message.obtain(this,
                                MESSAGE_DOWNLOAD_CANCELED);
                        progressDialog.setCancelMessage(newMsg);
                        progressDialog.setCancelable(true);

                        // The dialog is not shown while the activity is finishing, and any
                        // exception from show() is ignored.
                        try {
                            if (!isFinishing())
                                progressDialog.show();
                        } catch (Exception ex) {
                        }

                    }
                    break;
                case MESSAGE_DOWNLOAD_COMPLETE:
                    // The dialog is closed before the notification. Notification failures are
                    // swallowed so the completion toast still appears.
                    dismissCurrentProgressDialog();

                    try {
                        displayNotification();
                    } catch (Exception exx) {
                    }

                    displayMessage(getString(R.string.user_message_download_complete));

                    break;
                case MESSAGE_DOWNLOAD_CANCELED:
                    // interrupt() only flags the thread; the download stops only if the thread
                    // checks that flag.
                    if (downloaderThread != null) {
                        downloaderThread.interrupt();
                    }
                    dismissCurrentProgressDialog();
                    displayMessage(getString(R.string.user_message_download_canceled));

                    break;

                case MESSAGE_CONNECTING_STARTED:

                    if (msg.obj != null && msg.obj instanceof String) {
                        String url = (String) msg.obj;

                        if (url.length() > 8) {

                            String tUrl = url.substring(0, 7);
                            tUrl = tUrl + "...";
                            url = tUrl;

                        }

                        String pdTitle = getString(R.string.progress_dialog_title_connecting);
                        String pdMsg = getString(R.string.progress_dialog_message_prefix_connecting);
                        pdMsg += " " + url;

                        dismissCurrentProgressDialog();

                        progressDialog = new ProgressDialog(
                                ExtendedEventActivity.this);
                        progressDialog.setTitle(pdTitle);
                        progressDialog.setMessage(pdMsg);
                        progressDialog
                                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
                        // A spinner with no max is used here because this message carries no size
                        // in arg1.
                        progressDialog.setIndeterminate(true);
                        Message newMsg = Message.obtain(this,
                                MESSAGE_DOWNLOAD_CANCELED);
                        progressDialog.setCancelMessage(newMsg);

                        try {
                            if (!isFinishing())
                                progressDialog.show();
                        } catch (Exception ex) {
                        }

                    }
                    break;
                case MESSAGE_ENCOUNTERED_ERROR:

                    // The message is shown only when obj is a String; any open progress dialog is
                    // closed first.
                    if (msg.obj != null && msg.obj instanceof String) {
                        String errorMessage = (String) msg.obj;
                        dismissCurrentProgressDialog();
                        displayMessage(errorMessage);
                    }

                    break;

            }

        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must provide every view id looked up below and in configDetails, or the later
        // casts and calls fail.
        setContentView(R.layout.main);

        queue = Volley.newRequestQueue(this);

        state_sharing = false;
        downloaderThread = null;
        actualAggregate = null;
        progressDialog = null;

        params = new Bundle();
        params.putString("entity", globalInfo.getUsername(this));
        params.putString("entitytypecode", "EU");
        params.putString("status", "A");
        params.putString("status", "A");
        params.putString("DeviceID", globalInfo.getDeviceId(this));

        interrupt = (Button)findViewById(R.id.upload_btn_interrupt);
        progress = (ProgressBar) findViewById(R.id.upload_progress);
        status = (TextView) findViewById(R.id.upload_status);
        upload_box = (RelativeLayout) findViewById(R.id.upload_box);
        // The upload box stays hidden until uploadStateReceiver reports a percent of zero or more.
        upload_box.setVisibility(View.GONE);

        this.mPullRefreshListView = (PullToRefreshExpandableListView) findViewById(R.id.pull_refresh_expandable_list);
        menub = (ImageButton) findViewById(R.id.menu);

        progressBarQuota = (ProgressBar) findViewById(R.id.progressBarQuota);
        dayleft = (TextView) findViewById(R.id.dayleft);
        quota = (TextView) findViewById(R.id.quota);
        textViewSharingCloud = (TextView) findViewById(R.id.textViewSharingCloud);
        textViewPersonalCloud = (TextView) findViewById(R.id.textViewPersonalCloud);

        tvsearch = (TextView) findViewById(R.id.tvsearch);

        tvprototype = (TextView)findViewById(R.id.tvprototype);
        tvprototype2 = (TextView)findViewById(R.id.tvprototype2);
        tvlogout = (TextView)findViewById(R.id.tvlogout);
        userName = (TextView)findViewById(R.id.userName);
        upload = (ImageButton) findViewById(R.id.upload);

        buttonupload = (Button) findViewById(R.id.buttonupload);
        // Empty-state upload button. It opens the uploader with event "NA" and sets
        // wasOpenedActivity so the list reloads on return.
        buttonupload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wasOpenedActivity = true;
                Intent iupload = new Intent( ExtendedEventActivity.this, S3UploaderActivity.class);
                iupload.putExtra("event","NA");
                startActivity(iupload);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });

        buttonupload.setVisibility(View.GONE);

        // A pull reloads the listing, the quota and the metadata grid together; their responses
        // can arrive in any order.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(
                    PullToRefreshBase<ExpandableListView> refreshView) {

                new asyncGetEvents().execute(ExtendedEventActivity.this,params,
                        globalInfo.getUsername(ExtendedEventActivity.this),
                        true,
                        10);

                getQuota();
                getMetadatas();

            }
        });

        this.mPullRefreshListView.setClickable(true);

        this.mPullRefreshListView.setRefreshing(false);

        // Must run before any MESSAGE_PRESSAGGREGATE is handled, because openDetails uses the
        // views bound there.
        configDetails();

        // The display name is read from a static field on globalInfo, not from the params Bundle.
        userName.setText(globalInfo.name);
        tvlogout.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Logout removes the stored email and password from the "meta" preferences.
                // commit() writes synchronously, then the activity finishes and the login screen
                // opens.
                SharedPreferences settings = getSharedPreferences("meta",Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.remove("email");
                editor.remove("password");
                editor.commit();

                finish();
                Intent login = new Intent( ExtendedEventActivity.this, M3LoginActivity.class);
                startActivity(login);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });


        // Sharing tab. state_sharing is set before the request so the adapter built when the
        // listing arrives uses sharing mode. It passes false where the personal tab passes true.
        textViewSharingCloud.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cleared so a later onResume does not reload over the tab's listing.
                wasOpenedActivity = false;
                state_sharing=true;
                textViewPersonalCloud.setBackgroundResource(R.drawable.ab_stacked_transparent_dark_holo);
                textViewSharingCloud.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
                new asyncGetEvents().execute(ExtendedEventActivity.this,  params,
                        globalInfo.getUsername(ExtendedEventActivity.this),
                        false,
                        1);
            }
        });

        textViewPersonalCloud.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                state_sharing=false;
                wasOpenedActivity = false;

                // The tab backgrounds are swapped so the selected tab uses the plain transparent
                // drawable.
                textViewPersonalCloud.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
                textViewSharingCloud.setBackgroundResource(R.drawable.ab_stacked_transparent_dark_holo);
                new asyncGetEvents().execute(ExtendedEventActivity.this, params,
                        globalInfo.getUsername(ExtendedEventActivity.this),
                        true,
                        1);
            }
        });

        // Toolbar upload button; it behaves the same as the empty-state upload button.
        upload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wasOpenedActivity = true;
                Intent iupload = new Intent( ExtendedEventActivity.this, S3UploaderActivity.class);
                iupload.putExtra("event","NA");
                startActivity(iupload);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });


        tvsearch.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opening search clears the reload flag, so returning from search keeps the
                // current list.
                wasOpenedActivity = false;
                Intent search = new Intent( ExtendedEventActivity.this, SearchActivity.class);
                startActivity(search);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });

        tvprototype.setOnClickListener( new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This button leaves wasOpenedActivity as it was, so whether returning reloads
                // depends on earlier clicks.
                Intent prototype = new Intent( ExtendedEventActivity.this, MainActivity.class);
                startActivity(prototype);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });

        // Initial load of the listing, metadata grid and quota. All three are asynchronous, and
        // their results may land in any order.
        new asyncGetEvents().execute(this, params,
                globalInfo.getUsername(this),
                true,
                500);
        getMetadatas();
        getQuota();
    }

    public void openDetails(Model_Aggregate temp) {
        actualAggregate = null;
        actualAggregate = temp;
        filedetails.setVisibility(View.VISIBLE);
        // getTags is called after actualAggregate is assigned, because its request reads
        // actualAggregate when the queue sends it.
        getTags();

        // Aggregates of type "pn" or "pj" show their content as the image, and a tap opens it full
        // screen. Every other type shows urlicon, and a tap downloads the content.
        if (actualAggregate.dataaggregatetype.equals("pn")
                || actualAggregate.dataaggregatetype.equals("pj")) {

            imageLoader.displayImage(actualAggregate.content, childImage);
            childImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent myIntent = new Intent(
                            ExtendedEventActivity.this,
                            ImageView_News.class);
                    myIntent.putExtra("urlPhoto",
                            actualAggregate.content);
                    startActivity(myIntent);
                    overridePendingTransition(R.anim.inactivity,
                            R.anim.outactivity);
                }
            });
        } else {
            imageLoader.displayImage(actualAggregate.urlicon, childImage);

            childImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    try {
                        // Any exception while creating or starting the download thread is ignored,
                        // leaving no dialog or message.
                        downloaderThread = new DownloaderThread(ExtendedEventActivity.this,
                                actualAggregate.content);
                        downloaderThread.start();
                    } catch (Exception EX) {
                    }

                }
            });

        }

        textView1.setText(actualAggregate.name);

        // Delete is offered only in personal mode; in sharing mode the button stays in layout but
        // is invisible.
        if (state_sharing==false)
            buttondelete.setVisibility(View.VISIBLE);
        else
            buttondelete.setVisibility(View.INVISIBLE);
    }

    /**
     * Binds the details panel views and their listeners once. The listeners read actualAggregate
     * at click time, so they always act on the aggregate openDetails set last.
     */
    public void configDetails(){

        filedetails = (RelativeLayout)findViewById(R.id.filedetails);
        buttonclose = (ImageButton)findViewById(R.id.buttonclose);
        buttondelete = (Button)findViewById(R.id.buttondelete);
        buttondownload = (Button)findViewById(R.id.buttondownload);
        buttonsharelink = (Button)findViewById(R.id.buttonsharelink);

        childImage = (ImageView)findViewById(R.id.childImage);
        textView1 = (TextView)findViewById(R.id.textView1);
        textView1.setMovementMethod(new ScrollingMovementMethod());

        gridView1 = (GridView)findViewById(R.id.gridView1);

        gridViewMetadatas = (GridView)findViewById(R.id.gridViewMetadatas);
        gridViewMetadatas.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int pos,
                                    long arg3) {

                Intent search = new Intent(ExtendedEventActivity.this, SearchActivity.class);

                // pos indexes metadatas, the same list instance given to metadatasAdapter in
                // getMetadatas.
                Model_MetaData temp = metadatas.get(pos);


                // A value is sent only for STRING entries longer than one character or for LONG
                // entries. For example, STRING "x" or any other type sends only the attribute.
                if (temp.EAVType.equals( EAVtypes.STRING.toString())&& temp.valuestring.length()>1){

                    search.putExtra("value",temp.valuestring);
                }
                else if (temp.EAVType.equals(EAVtypes.LONG.toString())){

                    search.putExtra("value",temp.valuelong.toString());
                }

                search.putExtra("attribute",temp.attribute);

                startActivity(search);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
            }
        });

        buttonclose.setOnClickListener( new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                filedetails.setVisibility(View.GONE);
            }
        });

        buttondelete.setOnClickListener( new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The panel is hidden at once; the list refreshes only if the server call
                // succeeds.
                filedetails.setVisibility(View.GONE);
                deleteAggregate();
            }
        });

        buttondownload.setOnClickListener( new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // Uses the content of the open aggregate. If no aggregate was ever opened, the
                    // resulting exception is swallowed here.
                    downloaderThread = new DownloaderThread(ExtendedEventActivity.this,
                            actualAggregate.content);
                    downloaderThread.start();
                } catch (Exception EX) {
                }
            }
        });

        buttonsharelink.setOnClickListener( new  View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try {
                    // The aggregate's content is shared as plain text through ACTION_SEND, and a
                    // failure to start the activity is ignored.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, actualAggregate.content);
                    sendIntent.setType("text/plain");
                    startActivity(sendIntent);
                } catch (Exception EX) {
                }
            }
        });
    }


    @Override
    public void onPause() {
        super.onPause();
        // Marks that the activity left the foreground, so onResume can tell a return from the
        // first start.
        wasPaused = true;
    }//onPause()

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only when returning after a pause while wasOpenedActivity is true. Because this
        // flag is not cleared here, every later return also reloads until a tab or search click
        // clears it.
        if (wasPaused&&wasOpenedActivity==true) {
            new asyncGetEvents().execute(ExtendedEventActivity.this, params,
                    globalInfo
                            .getUsername(ExtendedEventActivity.this), true,
                    10);

            getQuota();
            getMetadatas();
        }
        // Reset so a resume that was not preceded by onPause, such as the first one after
        // onCreate, never reloads.
        wasPaused = false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // The same menu is inflated for every row; the chosen event comes from tappedListElement.
        inflater.inflate(R.menu.context_menu, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Delete is handled here. Every other item opens another screen with the
        // eventidentificationcode of the tapped group.
        switch (item.getItemId()) {
            case R.id.delete:
                deleteEvent();
                return true;
            case R.id.editmetada:

                Intent editmetadata = new Intent( ExtendedEventActivity.this, MetaDataEdit.class);
                editmetadata.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(editmetadata);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
                return true;
            case R.id.add:
                Intent iupload = new Intent( ExtendedEventActivity.this, S3UploaderActivity.class);
                iupload.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(iupload);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
                return true;

            case R.id.share:

                Intent share = new Intent( ExtendedEventActivity.this, ShareActivity.class);
                share.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(share);
                overridePendingTransition(R.anim.inactivity,R.anim.outactivity);
                return true;

            default:
                return super.onContextItemSelected(item);
        }
    }


    /**
     * Posts status "C" for the tapped event. On success the group is removed from the adapter
     * locally instead of reloading the whole list.
     */
    private void deleteEvent() {


        String url = "https://cloud-ws.example:90/ws/personalcloud/updateEvent.php";

        StringRequest updateEvent = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                       mNewAdapter.removeItemGroup(tappedListElement);
                       mNewAdapter.notifyDataSetChanged();
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                displayMessage(getString(R.string.error_message_general));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // getParams runs when Volley sends the request, so it reads mNewAdapter and
                // tappedListElement at that moment.
                Model_Event temp = mNewAdapter.getGroup(tappedListElement);

                // This local map shadows the Bundle field named params within getParams.
                Map<String, String> params = globalInfo
                        .createVolleyParams(ExtendedEventActivity.this);

                params.put("eventidentificationcode", temp.eventidentificationcode);
                params.put("status", "C");

                return params;
            }
        };

        queue.add(updateEvent);
    }

    /**
     * Posts status "C" and content "NA" for the aggregate in the details panel. On success the
     * whole listing is reloaded, because the aggregate is nested inside an event group.
     */
    private void deleteAggregate() {


        String url = "https://cloud-ws.example:90/ws/personalcloud/updateAggregateToEvent.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    // Here params refers to the activity's Bundle field; the shadowing map exists
                    // only inside getParams.
                    new asyncGetEvents().execute(ExtendedEventActivity.this, params,
                            globalInfo
                                    .getUsername(ExtendedEventActivity.this), true,
                            10);

                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                displayMessage(getString(R.string.error_message_general));
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = globalInfo
                        .createVolleyParams(ExtendedEventActivity.this);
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
     * Fetches the metadata shortcuts. Each response replaces both metadatas and its adapter, and
     * the grid is hidden when the list is empty. Errors are ignored, so the previous grid stays.
     */
    private void getMetadatas() {

        String url = "https://cloud-ws.example:90/ws/personalcloud/getMetadatas.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Parser_Metadata pTag = new Parser_Metadata();
                        pTag.parseCMSJson(response);

                        // Keeping the list in a field lets the grid click handler index the same
                        // entries the adapter shows.
                        metadatas = new ArrayList<Model_MetaData>(pTag.getList());
                        metadatasAdapter = new TagsGridAdapter(ExtendedEventActivity.this,metadatas);
                        gridViewMetadatas.setAdapter(metadatasAdapter);

                        if (metadatas.size()>0)
                            gridViewMetadatas.setVisibility(View.VISIBLE);
                        else
                            gridViewMetadatas.setVisibility(View.INVISIBLE);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = globalInfo
                        .createVolleyParams(ExtendedEventActivity.this);
                params.put("status", "A");

                return params;
            }
        };

        queue.add(request);
    }

    /**
     * Fetches metadata for the event of the open aggregate into gridView1. Errors are ignored,
     * leaving the previous tags in place.
     */
    private void getTags() {

        String url = "https://cloud-ws.example:90/ws/personalcloud/getMetadataToEvent.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Parser_Metadata pTag = new Parser_Metadata();
                        pTag.parseCMSJson(response);

                        tags = new ArrayList<Model_MetaData>(pTag.getList());
                        tagsAdapter = new TagsGridAdapter(ExtendedEventActivity.this,tags);
                        gridView1.setAdapter(tagsAdapter);
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = globalInfo
                        .createVolleyParams(ExtendedEventActivity.this);
                params.put("eventidentificationcode", actualAggregate.eventidentificationcode);
                params.put("status", "A");

                return params;
            }
        };

        queue.add(request);
    }

    /**
     * Fetches quota and fills the usage text, days-left text and progress bar. A null parse result
     * or a request error leaves all three unchanged.
     */
    private void getQuota() {

        String url = "https://cloud-ws.example:90/ws/personalcloud/getQuota.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Parser_Quota pQ = new Parser_Quota();
                        Model_Quota quotaM = pQ.parseCMSJson(response);
                        if (quotaM != null) {
                            // Integer division. For example, admittedupload 5000 and actualupload
                            // 1200 give gbmax 5 and the text "1200MB out of 5GB".
                            Long gbmax = quotaM.admittedupload / 1000;
                            quota.setText(quotaM.actualupload.toString() + "MB"
                                    + " out of " + gbmax.toString() + "GB");
                            Long quotaDeadLine = globalInfo.dateDifference(
                                    globalInfo.today(), quotaM.deadlineDate, false);
                            // Any difference of 1 or less, including zero or negative, shows "1"
                            // followed directly by the dayleft string with no space.
                            if (quotaDeadLine > 1) // daysleft
                                dayleft.setText(quotaDeadLine.toString() + " "
                                        + getString(R.string.daysleft));
                            else
                                // dayleft
                                dayleft.setText("1"
                                        + getString(R.string.dayleft));

                            // Integer percent. Continuing the example, 1200 * 100 / 5000 gives 24
                            // on the bar.
                            Integer percentuale = quotaM.actualupload.intValue()
                                    * 100 / quotaM.admittedupload.intValue();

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

                return globalInfo
                        .createVolleyParams(ExtendedEventActivity.this);
            }
        };

        queue.add(request);
    }

    /*
     * Dismisses the last dialog that was shown...
     */
    public void dismissCurrentProgressDialog() {
        // Nothing happens while the activity is finishing, and the field stays set. Otherwise the
        // dialog is closed and the field nulled, so later messages start a fresh dialog.
        // Exceptions are swallowed.
        try {
            if (!isFinishing() && progressDialog != null) {
                progressDialog.hide();
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception ex) {
        }
    }

    public void displayMessage(String message) {
        // Null messages are skipped; others show as a long toast.
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    private void displayNotification() {

        Intent notificationIntent = new Intent();
        notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
        Uri hacked_uri = Uri.parse("file://" + fileName);
        notificationIntent.setDataAndType(hacked_uri, "image/*");

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT| Intent.FLAG_ACTIVITY_NEW_TASK);

        // Android reads a vibrate pattern as alternating off and on durations in milliseconds,
        // starting with a delay. Element 0 stays 0, so the phone vibrates 50 at once, pauses 100,
        // vibrates 100 and pauses 50.
        long[] vibrate = new long[5];
        vibrate[1] = 50;
        vibrate[2] = 100;
        vibrate[3] = 100;
        vibrate[4] = 50;

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setTicker(getString(R.string.user_message_download_complete))
                .setSmallIcon(R.drawable.ic_download)
                .setContentTitle(getString(R.string.user_message_download_complete))
                .setContentText(getString(R.string.open_picture))
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setVibrate(vibrate);

        // The id is random in 0 to 499 under a fixed tag. A repeated id replaces the earlier
        // notification instead of adding a new one.
        int notificationId = new Random().nextInt(500);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        try {
            nm.notify("direct_tag", notificationId, builder.getNotification());
        }
        catch (Exception ex){

        }

    }

    /**
     * Tracks upload progress from broadcasts. A negative percent makes the bar indeterminate and
     * hides the box. Zero or more shows the box with that percent; getInt gives 0 when the extra
     * is absent.
     */
    private BroadcastReceiver uploadStateReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            Bundle b = intent.getExtras();
            status.setText(b.getString("msg"));
            int percent = b.getInt("percent");
            progress.setIndeterminate(percent < 0);
            progress.setProgress(percent);
            if(percent < 0)
                upload_box.setVisibility(View.GONE);
            else
                upload_box.setVisibility(View.VISIBLE);
        }
    };



    @Override
    public boolean onKeyDown(int keyCode,  KeyEvent event){

        boolean handled;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back first closes an open details panel and consumes the key. Only a second press
            // reaches the default handling.
            if (filedetails.getVisibility()==View.VISIBLE)
            {
                filedetails.setVisibility(View.GONE);
                handled = true;
            }
            else
                handled = super.onKeyDown(keyCode, event);
        }
        else
            handled = super.onKeyDown(keyCode, event);

        return handled;
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so upload updates reach the views only
        // while the activity is visible. Keeping the two calls paired stops unregisterReceiver
        // from failing on a receiver that was never registered.
        IntentFilter f = new IntentFilter();
        f.addAction("com.readystatesoftware.simpl3r.example.UPLOAD_STATE_CHANGED_ACTION");
        registerReceiver(uploadStateReceiver, f);
    }

    @Override
    protected void onStop()
    {
        unregisterReceiver(uploadStateReceiver);
        super.onStop();
    }

}
