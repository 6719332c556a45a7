/*
 * Runs a filtered search over the user's stored events and shows the results in an expandable
 * list, with a slide-up filter panel and a details panel for a single item. Each search input (the
 * filename, attribute and value fields, the metadata grid, the Reset button and the two static
 * date-picker fragments) writes into the one static params map, and getEvents reads that map when
 * its POST is sent. Every server call is a Volley StringRequest on the shared queue; its getParams
 * runs at send time and so reads the fields as they are then. activityHandler takes messages for
 * download progress, for context-menu presses and for taps on an item, and keeps the single
 * progressDialog up to date. setActualDate must run after params and the date buttons exist.
 */
package com.privolin.personalcloud;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.NotificationCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.privolin.personalcloud.adapters.PersonalCloudAdapter;
import com.privolin.personalcloud.adapters.TagsGridAdapter;
import com.privolin.personalcloud.asyncWS.asyncGetEvents;
import com.privolin.personalcloud.models.EAVtypes;
import com.privolin.personalcloud.models.Model_Aggregate;
import com.privolin.personalcloud.models.Model_ContextMenu;
import com.privolin.personalcloud.models.Model_Event;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.parsers.Parser_Event;
import com.privolin.personalcloud.parsers.Parser_Metadata;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends FragmentActivity implements ExpandableListView.OnChildClickListener {
	
	// Message codes handled by activityHandler
	public static final int MESSAGE_DOWNLOAD_STARTED = 1000;
	public static final int MESSAGE_DOWNLOAD_COMPLETE = 1001;
	public static final int MESSAGE_UPDATE_PROGRESS_BAR = 1002;
	public static final int MESSAGE_DOWNLOAD_CANCELED = 1003;
	public static final int MESSAGE_CONNECTING_STARTED = 1004;
	public static final int MESSAGE_ENCOUNTERED_ERROR = 1005;
	public static final int MESSAGE_EVENTS_LISTING=11;
	public static final int MESSAGE_EVENTS_LISTING_KO=12;
	public static final int MESSAGE_PRESSCONTEXTMENU=990;
	public static final int MESSAGE_PRESSAGGREGATE=991;
	
	/**
	 * Rebuilt on each successful getEvents response. The context-menu actions and deleteEvent look
	 * up the tapped group in it.
	 */
	PersonalCloudAdapter mNewAdapter;
	private ExpandableListView mPullRefreshListView;
	private ProgressDialog progressDialog;
	Button buttonSearch,buttonReset,buttonsharelink,buttondownload,buttondelete;
	static Button buttonStartDate,buttonEndDate;
	EditText filenameToSearch,valueToSearch;	
	AutoCompleteTextView attributeToSearch;
	TextView empty,textView1;
	ImageLoader imageLoader = ImageLoader.getInstance();
	RelativeLayout filedetails;
	ImageButton buttonclose;
	ImageView childImage;
	/**
	 * The item open in the details panel. It is set by openDetails and read by the buttons there,
	 * and at send time by getTags and deleteAggregate.
	 */
	Model_Aggregate actualAggregate;
	/**
	 * Local path of the current download. MESSAGE_DOWNLOAD_STARTED sets it and displayNotification
	 * decodes and opens it.
	 */
	String fileName="";
	private Thread downloaderThread;
	GridView gridViewMetadatas;
	ArrayList<Model_MetaData> metadatas;
	/**
	 * Group position saved when MESSAGE_PRESSCONTEXTMENU arrives. The menu actions and deleteEvent
	 * use it to find the event.
	 */
	private Integer tappedListElement;
	TagsGridAdapter metadatasAdapter;
	RequestQueue queue;
	ArrayList<Model_MetaData> tags;
	SlidingUpPanelLayout layout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.search);
		
		queue = Volley.newRequestQueue(SearchActivity.this);
		downloaderThread=null;
		actualAggregate=null;
		progressDialog=null;
		// The shared params map has to exist before setActualDate and the date pickers write to
		// it, and before any search is sent.
		params = globalInfo.createVolleyParams(SearchActivity.this);		

		layout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		layout.setShadowDrawable(getResources().getDrawable(R.drawable.above_shadow));
		layout.setDragView(findViewById(R.id.titlefilter));
		// Converts 48dp to pixels for the collapsed panel height. At a density of 2.0 this gives
		// 96 px.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
		layout.setPanelHeight((int) px);
		
		layout.setPanelSlideListener(
				new SlidingUpPanelLayout.PanelSlideListener() {
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
					}

					@Override
					public void onPanelExpanded(View panel) {
					}

					@Override
					public void onPanelCollapsed(View panel) {
					}

					@Override
					public void onPanelAnchored(View panel) {

					}
				});
		// Opens the filter panel first, so the user sees the search fields on arrival.
		layout.expandPane();		
							
		mPullRefreshListView = (ExpandableListView) findViewById(R.id.pull_refresh_expandable_list);	
		gridViewMetadatas = (GridView) findViewById(R.id.gridViewMetadatas);

		filenameToSearch = (EditText) findViewById(R.id.filenameToSearch);
		valueToSearch = (EditText) findViewById(R.id.valueToSearch);
		attributeToSearch = (AutoCompleteTextView) findViewById(R.id.attributeToSearch);
		
		// A tap on a metadata tag turns it into an attribute/value search. The dates are reset
		// first, and the filename is cleared so that getParams takes the attribute branch.
		gridViewMetadatas.setOnItemClickListener(new AdapterView.OnItemClickListener() {			
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos,long arg3) {				
				setActualDate();
				filenameToSearch.setText("");
				Model_MetaData temp=metadatas.get(pos);				
				attributeToSearch.setText(temp.attribute);
				// STRING tags carry their text in valuestring. Any other type is shown from
				// valuelong.
				if(temp.EAVType.equals(EAVtypes.STRING.toString())){
					valueToSearch.setText(temp.valuestring);	
				}else{
					valueToSearch.setText(temp.valuelong.toString());	
				}		    
			 }
		 });
		
		 mPullRefreshListView.setClickable(true);
		 empty = (TextView) findViewById(R.id.empty);
		 // Edits to the attribute field clear the filename, because a filename of two or more
		 // characters would win over the attribute in getEvents.
		 attributeToSearch.addTextChangedListener(new TextWatcher() { 
			 public void afterTextChanged(Editable s) {
				 filenameToSearch.setText("");
			 }
			 public void beforeTextChanged(CharSequence s, int start, int count, int after){} 
			 public void onTextChanged(CharSequence s, int start, int before, int count){
				 // count is the number of new characters. Typing one character gives 1 and sends a
				 // dictionary lookup, as does pasting 4. Pasting 2 or 3 does not, and deleting
				 // gives 0, which sends nothing.
				 if(count%3==1){
		        	 try {
						getDictionary(URLEncoder.encode(s.toString(),"UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}		        	 
		         }
			 }});
		 	
		buttonStartDate=(Button)findViewById(R.id.buttonStartDate);
		buttonStartDate.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {		
				FragmentManager fm = getSupportFragmentManager();	       	 
	       	 	DialogFragment newFragment = new datepickerStart();
	       	 	newFragment.show(fm, "datepicker");
			}			
		});		
		
		buttonEndDate=(Button)findViewById(R.id.buttonEndDate);
		buttonEndDate.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {		
				FragmentManager fm = getSupportFragmentManager();	       	 
	       	 	DialogFragment newFragment = new datepickerEnd();
	       	 	newFragment.show(fm, "datepicker");
			}			
		});		
		
		buttonEndDate = (Button) findViewById(R.id.buttonEndDate);
		buttonEndDate.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {		
				FragmentManager fm = getSupportFragmentManager();	       	 
	       	 	DialogFragment newFragment = new datepickerEnd();
	       	 	newFragment.show(fm, "datepicker");
			}			
		});
		
		buttonSearch = (Button) findViewById(R.id.buttonSearch);		
        buttonSearch.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				// Collapses the filter panel and hides the keyboard so the results list can be
				// seen. The empty label stays hidden until the response decides.
				layout.collapsePane();
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(buttonSearch.getWindowToken(), 0);		
				empty.setVisibility(View.GONE);
				getEvents();				
			}
		});
        
        buttonReset = (Button) findViewById(R.id.buttonReset);		
        buttonReset.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {	
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(buttonSearch.getWindowToken(), 0);
				attributeToSearch.setText("");
				filenameToSearch.setText("");
				valueToSearch.setText("");
				// Reset puts "NA" into the value keys of the shared map directly, because
				// getEvents only overwrites them when the filename field is short.
				params.put("valuetype", "NA");
				params.put("value", "NA");
				empty.setVisibility(View.GONE);
				setActualDate();
			}
		});       
        
        // Dictionary, grid and details views are set up before the intent extras are applied.
        // Setting the attribute text fires the TextWatcher, which clears the filename and may ask
        // for suggestions.
        getMetadatas();
        configDetails();
        setActualDate();       
        verifyIfMetaDataIsInBundle();
	}
	
	/**
	 * Fills the attribute and value fields from the "attribute" and "value" intent extras. An
	 * extra that is absent leaves its field as it is.
	 */
	private void verifyIfMetaDataIsInBundle(){
		
		// prefill the search fields from the intent extras
		String attribute=null,value=null;
		Bundle extras = getIntent().getExtras();
		 if(extras != null) {
			 attribute = extras.getString("attribute");
		 }
		 if(extras != null) {
			 value = extras.getString("value");
		 } 
		if(attribute!=null){
			attributeToSearch.setText(attribute);
		}	
		if(value!=null){
			valueToSearch.setText(value);
		}		
	}
	
    /**
     * Stores the item before calling getTags, whose getParams reads actualAggregate when the
     * request goes out. Items of type "pn" or "pj" show their content URL as the image; all others
     * show urlicon.
     */
    public void openDetails(Model_Aggregate temp){
    	actualAggregate=null;
    	actualAggregate=temp;
   		filedetails.setVisibility(View.VISIBLE);  
   		getTags();
    	if(actualAggregate.dataaggregatetype.equals("pn") || 
	    	    actualAggregate.dataaggregatetype.equals("pj")){
    		 imageLoader.displayImage(actualAggregate.content, childImage);
    	}else{
    		 imageLoader.displayImage(actualAggregate.urlicon, childImage);
    	}   
    	textView1.setText(actualAggregate.name);
    }
    
    /**
     * Finds the views of the details panel and wires its buttons. Every button acts on
     * actualAggregate, so the panel is only useful after openDetails has run.
     */
    public void configDetails(){
    	filedetails=(RelativeLayout)findViewById(R.id.filedetails);
        buttonclose=(ImageButton)findViewById(R.id.buttonclose);
        buttondelete=(Button)findViewById(R.id.buttondelete);
        buttondownload=(Button)findViewById(R.id.buttondownload);
        buttonsharelink=(Button)findViewById(R.id.buttonsharelink);
    	childImage=(ImageView)findViewById(R.id.childImage);
    	textView1=(TextView)findViewById(R.id.textView1);
    	textView1.setMovementMethod(new ScrollingMovementMethod());
    	
        buttonclose.setOnClickListener(new android.widget.Button.OnClickListener() {
	        public void onClick(View arg0) {
	        	filedetails.setVisibility(View.GONE);
	        }
        });
        
        buttondelete.setOnClickListener(new android.widget.Button.OnClickListener() {
	        public void onClick(View arg0) {
	        	filedetails.setVisibility(View.GONE);
	        	// The panel is hidden before the delete request. On success deleteAggregate runs
	        	// the search again to refresh the list.
	        	deleteAggregate();
	        }
        });
    	
        buttondownload.setOnClickListener(new android.widget.Button.OnClickListener() {
	        public void onClick(View arg0) {
		        try{
		            //download
		            downloaderThread = new DownloaderThread(SearchActivity.this,actualAggregate.content);
		            downloaderThread.start();
		        } catch(Exception e) {

		        }
	        }
        });
        
        buttonsharelink.setOnClickListener(new android.widget.Button.OnClickListener() {
        	public void onClick(View arg0) {
        		try{
	        		Intent sendIntent = new Intent();
	        		sendIntent.setAction(Intent.ACTION_SEND);
	        		// Shares the item's content URL as plain text through the system chooser for
	        		// ACTION_SEND.
	        		sendIntent.putExtra(Intent.EXTRA_TEXT, actualAggregate.content);
	        		sendIntent.setType("text/plain");
	        		startActivity(sendIntent);
        		} catch(Exception e) {
        			
        		}
        	}
        });
    	
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            
            case R.id.action_upload:
                Intent iupload = new Intent(SearchActivity.this, S3UploaderActivity.class);
                // "NA" as the event tells the uploader there is no target event.
                iupload.putExtra("event", "NA");
                startActivity(iupload);    
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
            break;          
        }
        return super.onOptionsItemSelected(item);
    }  

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, v, menuInfo);
    	getMenuInflater().inflate(R.menu.context_menu, menu);	    
    }
    
    /**
     * tappedListElement was stored by the MESSAGE_PRESSCONTEXTMENU handler just before the menu
     * opened. Each action passes that group's eventidentificationcode to the next screen.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {        
            case R.id.delete:
            	deleteEvent();
                return true;
            case R.id.editmetada:               	
                Intent editmetadata = new Intent(SearchActivity.this, MetaDataEdit.class);
                editmetadata.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(editmetadata);      
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
                return true;
            case R.id.add:               	
                Intent iupload = new Intent(SearchActivity.this, S3UploaderActivity.class);
                iupload.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(iupload);     
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
                return true;
            case R.id.share:
            	Intent share = new Intent(SearchActivity.this, ShareActivity.class);
                share.putExtra("event", mNewAdapter.getGroup(tappedListElement).eventidentificationcode);
                startActivity(share);
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }
    
    /**
     * Sends status "C" for the tapped event. Only after the server accepts it is the group removed
     * from the adapter, so a failed call leaves the list as it was and shows a toast.
     */
    private void deleteEvent(){

		String url = "https://api.example:90/ws/personalcloud/updateEvent.php";
	    StringRequest updateEvent = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>(){
	                @Override
		            public void onResponse(String response){				           
	                	mNewAdapter.removeItemGroup(tappedListElement);
	         	       	mNewAdapter.notifyDataSetChanged();
		            }
	            },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error){		      
		                displayMessage(getString(R.string.error_message_general));
		            }
		        }){
		        @Override
		        protected Map<String,String> getParams() throws AuthFailureError {  
		        	
		        	// Runs when Volley sends the request, so it reads tappedListElement as it is
		        	// at that moment.
		        	Model_Event temp= mNewAdapter.getGroup(tappedListElement);
		        	Map<String,String> params = globalInfo.createVolleyParams(SearchActivity.this);
		        			        	
		        	params.put("eventidentificationcode", temp.eventidentificationcode);		        
		        	params.put("status", "C");	

		            return params;  
		        }  
		   };
		   queue.add(updateEvent);	
	}
	
	/**
	 * Sends status "C" and content "NA" for the open item with its event, code and type. On
	 * success getEvents runs again and the whole list is rebuilt.
	 */
	private void deleteAggregate(){

		String url = "https://api.example:90/ws/personalcloud/updateAggregateToEvent.php";
		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>(){
			@Override
			public void onResponse(String response){				           
				getEvents();
			}
		},new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error){		      
				displayMessage(getString(R.string.error_message_general));
			} }){
				@Override
				protected Map<String,String> getParams() throws AuthFailureError {  
					Map<String,String> params = globalInfo.createVolleyParams(SearchActivity.this);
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
	 * POSTs the current filter and replaces the list adapter with the parsed result. A response
	 * that fails to parse hides the list and shows the empty label.
	 */
	private void getEvents(){

		String url = "https://api.example:90/ws/personalcloud/getEventsFiltered.php";
	    StringRequest request = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>(){
	                @Override
		            public void onResponse(String response){
	                	Log.d("Hackbook",response);
	    		    	Parser_Event cParser=new Parser_Event((UILApplication)getApplication(),globalInfo.getUsername(SearchActivity.this));	    		
	    		    	if(cParser.parseCMSJson(response)){
            				mPullRefreshListView.setVisibility(View.VISIBLE);
            				// An empty but valid result keeps the list visible and also shows the
            				// empty label.
            				if(cParser.getList().size()==0){
            					empty.setVisibility(View.VISIBLE);
            				}
    			    		mNewAdapter = new PersonalCloudAdapter(cParser.getList(),SearchActivity.this,false);
    						mNewAdapter.setInflater((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE),SearchActivity.this);
    						mPullRefreshListView.setAdapter(mNewAdapter);
    						// Expands every group, so all items of each event show without a tap.
    						for(int i=0; i < mNewAdapter.getGroupCount(); i++){
    							mPullRefreshListView.expandGroup(i);
    						}
	            		}else{
	            			mPullRefreshListView.setVisibility(View.INVISIBLE);
            				empty.setVisibility(View.VISIBLE);	            		
	            		}
		            }
	            },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error){		      
		                displayMessage(getString(R.string.error_message_general));
		            }
		        }){
		        @Override
		        protected Map<String,String> getParams() throws AuthFailureError {  	        	
		        	String filename=filenameToSearch.getText().toString();
		        	// A filename of two or more characters searches by filename and sends
		        	// attribute "NA". A single character falls through to the attribute search.
		        	if(filename.length()>1){
		        		params.put("attribute", "NA");
	        			params.put("filename", filename);
		        	}else{
		        		params.put("attribute", attributeToSearch.getText().toString());
		        		if(valueToSearch.getText().length()>0){
		        			Long valuelong=null;
		        			try{
		        				// Picks the value type by trying to parse a long. "42" is sent as
		        				// LONG, while "12a", or a number too large for a long, fails to
		        				// parse and is sent as STRING.
		        				valuelong=Long.parseLong(valueToSearch.getText().toString());
		        			}catch(Exception l){
		        				
		        			}
		        			if(valuelong!=null){
		        				params.put("valuetype", EAVtypes.LONG.toString());
		        			}else{
		        				params.put("valuetype", EAVtypes.STRING.toString());
		        			}		     
		        			params.put("value", valueToSearch.getText().toString());
		        		}else{
		        			// An empty value field sends "NA" for both value and valuetype.
		        			params.put("value", "NA");
		        			params.put("valuetype", "NA");
		        		}
		        		params.put("filename", "NA");
		        	}
		            return params;  
		        }
		        
		   };
		   queue.add(request);	
	}	
	
	/**
	 * Fetches the active tags (status "A") of the open item's event into tags. Errors are ignored
	 * and tags keeps its old contents.
	 */
	private void getTags() {	
		String url = "https://api.example:90/ws/personalcloud/getMetadataToEvent.php";
	    StringRequest request = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>(){
	                @Override
		            public void onResponse(String response){
	                	Parser_Metadata pTag=new Parser_Metadata();
	                	pTag.parseCMSJson(response);
	                	tags = new ArrayList<Model_MetaData>(pTag.getList());
		            }
	            },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error){		      
		            }
		        }){
		        @Override
		        protected Map<String,String> getParams() throws AuthFailureError {
		        	Map<String,String> params = globalInfo.createVolleyParams(SearchActivity.this);
		        	params.put("eventidentificationcode",actualAggregate.eventidentificationcode);
                	params.put("status", "A");
		            return params;  
		        }  
		   };
		   queue.add(request);	
	}
	
	/**
	 * Runs on the main thread and owns progressDialog. Each dialog case dismisses the old dialog
	 * before it builds a new one, so at most one is shown.
	 */
	public Handler activityHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {    
            case MESSAGE_CONNECTING_STARTED:
            	if (msg.obj != null && msg.obj instanceof String) {
                    String url = (String) msg.obj;
                    // truncate the url
                    if (url.length() > 8) {
                        String tUrl = url.substring(0, 7);
                        tUrl += "...";
                        url = tUrl;
                    }
                    // display message
                    String pdTitle = getString(R.string.progress_dialog_title_connecting);
                    String pdMsg = getString(R.string.progress_dialog_message_prefix_connecting);
                    pdMsg += " " + url;

                    dismissCurrentProgressDialog();
                    progressDialog= new ProgressDialog(SearchActivity.this);
                    progressDialog.setTitle(pdTitle);
                    progressDialog.setMessage(pdMsg);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);

                    // configure cancel message
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);

                    try {
                    	// Showing a dialog while the activity is finishing can throw, so the check
                    	// is made and any failure is swallowed.
                    	if(!SearchActivity.this.isFinishing())
                    		progressDialog.show();
                    } catch (Exception e) {
             
                    }
                }
            	break;
            
            case MESSAGE_DOWNLOAD_STARTED:
                if (msg.obj != null && msg.obj instanceof String) {
                    // arg1 is the total size, used as the bar's maximum. obj is the file path,
                    // kept in fileName for the notification.
                    int maxValue = msg.arg1;
                    fileName = (String) msg.obj;

                    String pdTitle = getString(R.string.progress_dialog_title_downloading);
                    String pdMsg = getString(R.string.progress_dialog_message_prefix_downloading);
                    pdMsg += " " + fileName;

                    dismissCurrentProgressDialog();
                    progressDialog= new ProgressDialog(SearchActivity.this);
                    progressDialog.setTitle(pdTitle);
                    progressDialog.setMessage(pdMsg);
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressDialog.setProgress(0);
                    progressDialog.setMax(maxValue);

                    // configure cancel message
                    Message newMsg = Message.obtain(this, MESSAGE_DOWNLOAD_CANCELED);
                    progressDialog.setCancelMessage(newMsg);
                    progressDialog.setCancelable(true);

                    try {
                    	if(!SearchActivity.this.isFinishing())
                    		progressDialog.show();
                    } catch (Exception e) {
             
                    }
                }
                break;
            case MESSAGE_DOWNLOAD_COMPLETE:
                dismissCurrentProgressDialog();
                // A failure while building the notification, for example a file that cannot be
                // decoded, is swallowed so the completion toast still shows.
                try {
            		displayNotification();
            	} catch(Exception ex) {

            	}
            	displayMessage(getString(R.string.user_message_download_complete));
                break;
            case MESSAGE_DOWNLOAD_CANCELED:
                if (downloaderThread != null) {
                    downloaderThread.interrupt();
                }
                dismissCurrentProgressDialog();
                displayMessage(getString(R.string.user_message_download_canceled));
                break;
            case MESSAGE_ENCOUNTERED_ERROR:
                if (msg.obj != null && msg.obj instanceof String) {
                    String errorMessage = (String) msg.obj;
                    dismissCurrentProgressDialog();
                    displayMessage(errorMessage);
                }
                break;
            case MESSAGE_PRESSCONTEXTMENU:
            	// The row is registered just long enough to open its context menu, then
            	// unregistered so a long press does not open it again. The position is kept for
            	// onContextItemSelected.
            	if(msg.obj!=null){
            		Model_ContextMenu sender=(Model_ContextMenu)msg.obj;
            		tappedListElement=sender.getPosition();
            		SearchActivity.this.registerForContextMenu(sender.getRootView());
            		SearchActivity.this.openContextMenu(sender.getRootView());       
            		SearchActivity.this.unregisterForContextMenu(sender.getRootView());
            	}
            	break;
            case MESSAGE_PRESSAGGREGATE:
            	if(msg.obj!=null){
            		openDetails((Model_Aggregate)msg.obj);             		
            	}
            	break;

            case MESSAGE_UPDATE_PROGRESS_BAR:
                // Progress updates that arrive after the dialog is dismissed (field null) are
                // dropped.
                if (progressDialog != null) {
                    int currentProgress = msg.arg1;
                    progressDialog.setProgress(currentProgress);
                }
                break;
                                
            }
        }
    };
    
    /**
     * Nothing happens while the activity is finishing. Otherwise the dialog is dismissed and the
     * field set to null, which marks that no dialog is active.
     */
    public void dismissCurrentProgressDialog() {

    	try {
    		if(!SearchActivity.this.isFinishing())    		
        	if (progressDialog != null) {
        		progressDialog.hide();
        		progressDialog.dismiss();
        		progressDialog = null;
        	}
    	} catch(Exception ex) {
    		
    	}
    }
    
    /**
     * A null message is ignored rather than shown as a toast.
     */
    public void displayMessage(String message) {
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }
    
    private void displayNotification() {
        // scale the bitmap for the large icon size        
        Bitmap bm = BitmapFactory.decodeFile(fileName);
        // Scales to the platform's large-icon size, so a photo of any resolution fits the
        // notification.
        bm = Bitmap.createScaledBitmap(bm, getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width),
                getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height), true);

        Intent notificationIntent = new Intent();
        notificationIntent.setAction(android.content.Intent.ACTION_VIEW);
        Uri hacked_uri = Uri.parse("file://"+fileName);
        notificationIntent.setDataAndType(hacked_uri, "image/*");        
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0, notificationIntent,PendingIntent.FLAG_CANCEL_CURRENT);
        // Vibration timing in milliseconds: wait 0, on 50, off 100, on 100, off 50.
        long[] vibrate={0,50,100,100,50};
        NotificationCompat.Builder builder = new NotificationCompat.Builder(SearchActivity.this)
	        .setTicker(getString(R.string.user_message_download_complete))
	        .setSmallIcon(R.drawable.ic_download)
	        .setLargeIcon(bm)
	        .setContentTitle(getString(R.string.user_message_download_complete))
	        .setContentText(getString(R.string.open_picture))
	        .setAutoCancel(true)
	        .setContentIntent(pendingIntent).setVibrate(vibrate);       
        // The ID is random in 0 to 499, so downloads that follow each other usually get separate
        // notifications. Two with the same ID under "direct_tag" replace each other.
        Random generator = new Random(); 
		int n = 500; 
		n = generator.nextInt(n); 
		int SIMPLE_NOTFICATION_ID=n;
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);        
        
        try{
        	nm.notify("direct_tag",SIMPLE_NOTFICATION_ID, builder.getNotification());
        }catch(Exception p){

            
        }
    }
    
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
  
        // Returning false leaves child clicks unhandled here. Item taps reach the activity as
        // MESSAGE_PRESSAGGREGATE instead.
        return false;
    }
    
    /**
     * Static fragment, so it can only reach the static date fields, the static buttons and params.
     * It relies on setActualDate having filled yearStart and the other date fields.
     */
    public static class datepickerStart extends DialogFragment implements DatePickerDialog.OnDateSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// DatePickerDialog months run from 0, while the stored months run from 1, hence the
			// minus 1.
			return new DatePickerDialog(getActivity(), this, yearStart, monthStart-1, dayStart);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			yearStart=year;
			monthStart=month+1;
			dayStart=day;
			buttonStartDate.setText(createStringDate(year,month+1,day));
			// A new start date clears the end date in the map and resets the end button's label,
			// so an end that is now before the start is never sent.
			params.put("dateStart", createStringDate(year,month+1,day));
			params.put("dateEnd", "NA");
			buttonEndDate.setText(getString(R.string.enddate));
			
		}
    	
    }
    
    /**
     * Accepts an end date only if it falls on or after the start date. Any earlier date clears
     * dateEnd to "NA" and restores the placeholder label.
     */
    public static class datepickerEnd extends DialogFragment implements DatePickerDialog.OnDateSetListener{

 		@Override
 		public Dialog onCreateDialog(Bundle savedInstanceState) {
 			return new DatePickerDialog(getActivity(), this, yearEnd, monthEnd-1, dayEnd);
 		}

 		@Override
 		public void onDateSet(DatePicker view, int year, int month, int day) {
 			// month is 0-based here, so it is compared with monthStart-1. With a start in month 3
 			// (stored 3), picking month index 2 on a later day passes the third test.
 			if((year>yearStart)||
 			   (year==yearStart && month>monthStart-1)||
 			   (year==yearStart && month==monthStart-1 && day>=dayStart))
 			{
 				yearEnd=year;
 				monthEnd=month+1;
 				dayEnd=day;			
 				buttonEndDate.setText(createStringDate(year,month+1,day));
 				params.put("dateEnd", createStringDate(year,month+1,day));
 			}else{
 				params.put("dateEnd", "NA");
 				buttonEndDate.setText(getString(R.string.enddate));
 			}
 		}
     	
    }

	/**
	 * Builds "year-MM-DD", padding month and day below 10 with a zero. Month 9 and day 5 give
	 * "-09-05"; the year is not padded.
	 */
	public static String createStringDate(int year, int month, int day) {
		String date="";
		
		Integer temp=year;
		date+=temp.toString()+"-";
		
		temp=month;
		if(month<10){
			date+="0"+temp.toString();
		} else{
			date+=temp.toString();
		}
		date+="-";
		
		temp=day;
		if(day<10){
			date+="0"+temp.toString();
		} else{
			date+=temp.toString();
		}
		
		return date;
	}
	
	/**
	 * Static so the static date-picker fragments can write to it. It is created in onCreate and
	 * shared by every search request.
	 */
	static Map<String,String> params;
	
	/**
	 * Date parts with months counted from 1. They are null until setActualDate runs and are shared
	 * with the picker fragments.
	 */
	private static Integer yearStart;
    private static Integer monthStart;
    private static Integer dayStart;
    private static Integer yearEnd;
    private static Integer monthEnd;
    private static Integer dayEnd;
    
    
    /**
     * Sets both pickers to open on today but sends "NA" for both dates, so no date filter applies
     * until the user picks one.
     */
    public void setActualDate() {
  		final Calendar c = Calendar.getInstance();
    	yearStart=c.get(Calendar.YEAR);
    	monthStart= c.get(Calendar.MONTH)+1;
    	dayStart=  c.get(Calendar.DAY_OF_MONTH);
    	
    	yearEnd=c.get(Calendar.YEAR);
    	monthEnd= c.get(Calendar.MONTH)+1;
    	dayEnd=  c.get(Calendar.DAY_OF_MONTH);   
    	params.put("dateStart", "NA");
		params.put("dateEnd", "NA");
    	
    	 buttonStartDate.setText(getString(R.string.startdate));
         buttonEndDate.setText(getString(R.string.enddate));
    }
    
    /**
     * suggestion arrives already URL-encoded from the TextWatcher. The response is parsed off the
     * main thread by parseDictionary.
     */
    private void getDictionary(final String suggestion){

		String url = "https://api.example:90/ws/personalcloud/getTagDictionary.php";
	    StringRequest request = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>(){
	                @Override
		            public void onResponse(String response){
	                	new parseDictionary().execute(response);
		            }
	            },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error){		  
		            }
		        }){
		        @Override
		        protected Map<String,String> getParams() throws AuthFailureError {
		        	Map<String,String> params = globalInfo.createVolleyParams(SearchActivity.this);
                	params.put("attribute", suggestion);
		            return params;  
		        }  
		   };
		   queue.add(request);	
	}  
	
	/**
	 * Loads the active metadata tags into the grid. metadatas must be filled before a grid tap,
	 * because the click handler indexes into it.
	 */
	private void getMetadatas() {	
		String url = "https://api.example:90/ws/personalcloud/getMetadatas.php";
	    StringRequest request = new StringRequest(Request.Method.POST, url,
	            new Response.Listener<String>(){
	                @Override
		            public void onResponse(String response){	                
	                	Parser_Metadata pTag=new Parser_Metadata();
	                	pTag.parseCMSJson(response);
	                	metadatas = new ArrayList<Model_MetaData>(pTag.getList());		
	                	metadatasAdapter=new TagsGridAdapter(SearchActivity.this,metadatas);
		        		gridViewMetadatas.setAdapter(metadatasAdapter);
		            }
	            },new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error){		      
		            }
		        }){
		        @Override
		        protected Map<String,String> getParams() throws AuthFailureError {
		        	Map<String,String> params = globalInfo.createVolleyParams(SearchActivity.this);
                	params.put("status", "A");
		            return params;  
		        }  
		   };
		   queue.add(request);	
	}

	/**
	 * Turns the "data" array of the dictionary response into TAGattribute strings for the
	 * attribute field's suggestion dropdown.
	 */
	private class parseDictionary extends AsyncTask<String,Integer,String[]> {
		@Override
		protected String[] doInBackground(String... extras) {
			String[] NAMES = null;
			
			try{	   
		        JSONArray data = new JSONObject(extras[0]).getJSONArray("data");
		        NAMES = new String[data.length()];
		        for(int cont = 0; cont < data.length(); cont++) {
		            // A missing TAGattribute gives "". If parsing fails partway, the later slots
		            // stay null, and a failure before the array exists returns null.
		            NAMES[cont] = data.getJSONObject(cont).optString("TAGattribute", "");
		        }  
			}catch(Exception e){

			}
	       return NAMES;
		}

		@Override  
		protected void onPostExecute(String[] result) {
		    // A null result leaves the existing suggestions in place; otherwise a new adapter
		    // replaces them.
		    if(result!=null){
		    	ArrayAdapter<String> adapter = new ArrayAdapter<String>
		    	  (SearchActivity.this,android.R.layout.simple_dropdown_item_1line, result);
		    	attributeToSearch.setAdapter(adapter); 
			}
		}
	}
	
}
