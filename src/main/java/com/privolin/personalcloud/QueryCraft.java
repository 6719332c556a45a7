/*
 * Builds a search query from user-entered tags, a start date and an interval, and posts it to a
 * remote service. onCreate reads catalog details and the allowed query types from the intent
 * extras into a static Model_Query, then wires up the tag input, the tag grid, the date button and
 * the submit button. Typing triggers a dictionary request, and parseDictionary turns the JSON
 * reply into autocomplete suggestions off the main thread. The static datepickerStart dialog
 * writes the chosen start date and its PA or FU type into the same static query; the submit button
 * joins the tags and calls createQuery, which closes the screen on a "true" reply.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.david.com.Model_userData;
import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.RequestParameterGridAdapter;
import com.privolin.personalcloud.models.Model_Query;
import com.privolin.personalcloud.models.Model_QueryParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class QueryCraft extends FragmentActivity {

	/**
	 * Codes stored in query.QuerySubType for the three interval radio buttons; createQuery maps
	 * them back to wait text for the success toast.
	 */
	private final String day = "1D";
	private final String hour = "1H";
	private final String week = "1W";
	private RadioGroup radioGroup1;
	private RadioButton radio2;
	/**
	 * Static, like the other date-picker state below, so that the static nested datepickerStart
	 * can check, enable and disable these buttons; they point at the views of the activity that
	 * last ran onCreate.
	 */
	private static RadioButton radio0;
	private static RadioButton radio1;
	Boolean stateLoad, isgettingDictionary, stateDelete;
	String eventId;

	EditText editTextValue;
	TextView textViewTitle,textViewDescription;
	Model_userData user;

	//Imageloader and Parameters
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	/**
	 * The single query being built, shared with datepickerStart and replaced on each onCreate.
	 */
	static Model_Query query;
	
	//Date Picker
	static Button buttonStartDate;
	/**
	 * Whether past and future start dates are allowed, read from extras that must equal the string
	 * "1"; dateSelected is set once an allowed date is picked.
	 */
	static boolean queryTypePA, queryTypeFU, dateSelected;
	/**
	 * The start fields hold the date offered and chosen in the picker, with a 1-based month; the
	 * creation fields hold today's date and fix the boundary between past and future queries.
	 */
	private static Integer yearStart, monthStart, dayStart, yearCreation, monthCreation, dayCreation;
	
	Button buttoncaricatag, buttondonemeta;
	RequestParameterGridAdapter requestAdapter;
	private GridView gridView1;
	private AutoCompleteTextView editTextInput;
	
	static Context context;
	UILApplication app;
	Dialog dialogGeneral;
	
	/**
	 * QueryType codes: FU for a start date on or after today, PA for one before it.
	 */
	private static final String future = "FU";
	private static final String past = "PA";
	
	/**
	 * True when the screen sends one fixed parameter passed in the extras instead of free tags.
	 */
	boolean child;
	
	public QueryCraft() {
		// ImageLoader.getInstance returns the shared loader, which onCreate uses to show the
		// catalog icon.
		imageLoader  =  ImageLoader.getInstance();
	}

	/** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.query_craft);

		isgettingDictionary = false;
		
		// Stored statically so that showToast and the dialog fragment, which have no activity
		// instance, can build toasts.
		QueryCraft.context = this;

		//Imageloader and Parameters
		options = new  DisplayImageOptions.Builder()
		.showImageOnLoading(android.R.color.transparent)
		.showImageForEmptyUri(android.R.color.transparent)
		.showImageOnFail(android.R.color.transparent)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new FadeInBitmapDisplayer(300))
		.build();
		app = (UILApplication) getApplication();
		eventId = "NA";
		dateSelected = false;
		
		//View
		textViewTitle = (TextView)findViewById(R.id.textViewTitle);
		textViewDescription = (TextView)findViewById(R.id.textViewDescription);
		radioGroup1 = (RadioGroup)findViewById(R.id.radioGroup1);
		radio0 = (RadioButton)findViewById(R.id.radio0);
		radio1 = (RadioButton)findViewById(R.id.radio1);
		radio2 = (RadioButton)findViewById(R.id.radio2);
		editTextValue = (EditText)findViewById(R.id.editTextValue);
		
		stateLoad  =  true;

		//Intent Extra
		Bundle extras = getIntent().getExtras();

		textViewTitle.setText((extras !=  null) ? extras.getString("ACActivityCatalogName") : "NA");
		textViewDescription.setText((extras !=  null) ? extras.getString("ACActivityCatalogDescription") : "NA");
		
		// The query must exist before setActualDate at the end of onCreate writes its
		// CreationDate.
		query = new Model_Query();
		query.RQActivityCalalog = (extras !=  null) ? extras.getString("ACActivityCatalogCode") : "NA";
		query.EndpointCode = (extras !=  null) ? extras.getString("EndpointCode") : "NA";
		query.ProcessingTypeCode = (extras !=  null) ? extras.getString("ProcessingTypeCode") : "NA";
		
		child = (extras !=  null) ? extras.getBoolean("child") : false;
		
		// Without extras the fallback is "0", so both query types are disabled and every picked
		// date shows an error.
		if(((extras !=  null) ? extras.getString("queryTypePA") : "0").equals("1"))
			queryTypePA = true;
		else
			queryTypePA = false;
		
		if(((extras !=  null) ? extras.getString("queryTypeFU") : "0").equals("1"))
			queryTypeFU = true;
		else
			queryTypeFU = false;

		ImageView icon = (ImageView)findViewById(R.id.logo);
		imageLoader.displayImage((extras !=  null) ? extras.getString("iconUrl") : "NA", icon, options);
		
		gridView1 = (GridView)findViewById(R.id.gridView1);
		requestAdapter = new RequestParameterGridAdapter(this, new ArrayList<Model_QueryParams>());
		editTextInput = (AutoCompleteTextView)findViewById(R.id.editTextInput);

		buttoncaricatag = (Button)findViewById(R.id.buttoncaricatag);
		// In child mode the tag inputs are hidden and the endpointURL extra becomes the only tag.
		// The adapter is not attached to the grid in this branch, so that tag is not displayed,
		// but it is still sent on submit.
		if(child) {
			
			editTextInput.setVisibility(View.INVISIBLE);
			buttoncaricatag.setVisibility(View.INVISIBLE);
			editTextValue.setVisibility(View.INVISIBLE);
				
			Model_QueryParams temp = new Model_QueryParams();
			temp.RequestParameter = (extras !=  null) ? extras.getString("endpointURL") : "NA";
			temp.RequestParameterShow = temp.RequestParameter;
			requestAdapter.tags.add(temp);
		}else
			gridView1.setAdapter(requestAdapter);
		
		editTextInput.addTextChangedListener(new TextWatcher() {
			
			// count is the number of characters just inserted: typing one character gives 1 and
			// fetches suggestions, a deletion gives 0 and does not, and a three-character paste
			// gives 0 as well.
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fetch suggestions for the typed text
				if(count%3   ==   1) {

					try {
						// The flag keeps only one dictionary request in flight; keystrokes that
						// arrive while a request is pending are dropped.
						if(!isgettingDictionary)
							getDictionary(URLEncoder.encode(s.toString(), "UTF-8"));
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		buttondonemeta = (Button)findViewById(R.id.buttondonemeta);
		buttondonemeta.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				InputMethodManager imm =   (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);  
				imm.hideSoftInputFromWindow(buttondonemeta.getWindowToken(),0); 

				// Submitting needs at least one tag and a start date; StartingFrom is set only by
				// datepickerStart after an allowed date.
				if(requestAdapter.tags.size() > 0) {
				
					if(query.StartingFrom != null) {
						
						dialogGeneral = new Dialog(QueryCraft.this, R.style.DialogAnimator);
						showWait(dialogGeneral);

						// Hourly maps to 1H, daily to 1D and weekly to 1W; if no radio button is
						// checked, QuerySubType keeps its earlier value.
						if(radio0.isChecked())
							query.QuerySubType = hour;
						else if(radio1.isChecked())
							query.QuerySubType = day;
						else if(radio2.isChecked())
							query.QuerySubType = week;
						
						// Tags are joined with "+", which buttoncaricatag strips from each tag so
						// the separator stays unambiguous; tags "rain,5" and "sun" give
						// "rain,5+sun".
						query.RequestParameters = requestAdapter.tags.get(0).RequestParameter;
						
						for(int i=1; i < requestAdapter.tags.size(); i++)
							query.RequestParameters = query.RequestParameters + "+" + requestAdapter.tags.get(i).RequestParameter;				
					
						// The wait dialog shown above is dismissed in createQuery's response or
						// error handler.
						createQuery();
						
					}else
						showToast(getString(R.string.error_search_date));					
				}else
					showToast(getString(R.string.error_search_input));
				
				
			}
			
		});

		buttonStartDate = (Button)findViewById(R.id.buttonStartDate);
		buttonStartDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
		        FragmentManager fm = getSupportFragmentManager();
		        
		        // A new fragment is made each time; it reads and writes the static date fields, so
		        // it needs no arguments.
		        datepickerStart dialog = new datepickerStart();
		        
		        
		        dialog.show(fm, "datepicker");
			}
		});
		
		buttoncaricatag.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Tag names need more than two characters. Spaces become underscores, and "+" and
				// "," are removed so the name can't break the separators. An optional value longer
				// than one character is appended after a comma, with its commas turned into dots:
				// "new york" with value "12,5" becomes "new_york,12.5", shown as "new york 12,5".
				if(editTextInput.getText().toString().length() > 2) {
					Model_QueryParams temp = new Model_QueryParams();
					temp.RequestParameter = editTextInput.getText().toString().replace(" ","_").replace("+", "").replace(",", "");
					temp.RequestParameterShow = editTextInput.getText().toString();

					if(editTextValue.getText().toString().length() > 1) {
						temp.RequestParameter = temp.RequestParameter + "," + editTextValue.getText().toString().replace(" ","_").replace("+", "").replace(",", ".");
						temp.RequestParameterShow = temp.RequestParameterShow + " " + editTextValue.getText().toString();
					}
					
					requestAdapter.tags.add(temp);
					
					// Clearing both fields readies the next tag, and notifyDataSetChanged redraws
					// the grid with the added one.
					editTextInput.setText("");
					editTextValue.setText("");
					requestAdapter.notifyDataSetChanged();
				}
			}
		});

		// Item long clicked
		gridView1.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view,
					int position, long id) {
					
				// Removes the tag at the long-pressed position; returning true consumes the long
				// press.
				if(requestAdapter.tags.size() > 0) {
					
					requestAdapter.tags.remove(position);
					requestAdapter.notifyDataSetChanged();							
				}
			
				return true;
			}

		});
		
		// Resets the picker to today and stamps the query's CreationDate.
		setActualDate();
	}

	/**
	 * Shows the message near the top, 100 pixels down, using the static context of the most
	 * recently created activity.
	 */
	public static void showToast(String message) {

		Toast toast = Toast.makeText(context,message,Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP,0,100);
		toast.show();
	}
	
	/**
	 * Fills the given dialog with the wait layout and shows it centred without dimming.
	 * FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it, and the
	 * back key can cancel the dialog.
	 */
	public static void showWait(Dialog dialog) {
		

        dialog.setContentView(R.layout.dialog_wait);
        
        dialog.setCancelable(true);
        
	    WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
	    
	    lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
	    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	    lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
	    lp.dimAmount = 0.0f;

	    dialog.getWindow().setAttributes(lp);
        
        dialog.show();
	}
	
	/**
	 * True only when an active network exists and reports itself connected; a null from
	 * getActiveNetworkInfo means there is no network.
	 */
	public boolean isNetworkAvailable() {

		ConnectivityManager connectivityManager =  (ConnectivityManager) QueryCraft.this.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		return activeNetworkInfo !=  null && activeNetworkInfo.isConnected();
	}
	
	 /**
	  * Posts the encoded typed text as the attribute parameter, along with the shared Volley
	  * parameters from globalInfo. The flag set here is cleared on a network error or, on success,
	  * once parseDictionary finishes.
	  */
	 private void getDictionary(final String suggestion) {

	    isgettingDictionary = true;
	
        String url = "https://cloud-api.example:90/ws/personalcloud/getDictionary.php";
 
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
 
                    @Override
                    public void onResponse(String response) {
            
                    // Parsing runs in an AsyncTask so the JSON handling stays off the main thread.
                    new parseDictionary().execute(response);
				
                    }
                }, new Response.ErrorListener() {
 
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    	isgettingDictionary = false;
                    }
                }) {
 
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
 
				Map<String,  String> params = globalInfo.createVolleyParams(QueryCraft.this); 
                                
                params.put("attribute", suggestion);

                return params;
            }
 
        };

        UILApplication.getRequestQueue().add(request);   

    }	

	/**
	 * Collects suggestions from the personal, englishdictionary, system and hashtag arrays of the
	 * reply, in that order. An absent array is skipped. Any parse exception ends the work quietly
	 * and returns the names gathered so far, so the result is never null.
	 */
	private class parseDictionary extends AsyncTask<String,  Integer,  List<String>> {

		List<String> NAMES = new ArrayList<String>();
		
				@Override  
		   protected List<String> doInBackground(String... params) {
				
			try {
				JSONObject jObject = new JSONObject(params[0]);

				JSONArray data = jObject.optJSONArray("personal");
				JSONArray englishdictionary = jObject.optJSONArray("englishdictionary");
				JSONArray system = jObject.optJSONArray("system");
				JSONArray hashtag = jObject.optJSONArray("hashtag");
				
				addToArray(data);
				
				addToArray(englishdictionary);
				
				addToArray(system);
				
				addToArray(hashtag);
								
			} catch (Exception e) {
			}
				
			return NAMES;
		}
				
				@Override
				protected void onPostExecute(List<String> result) {
					
					// onPostExecute runs on the main thread, so it can clear the flag and install
					// a fresh autocomplete adapter for each reply.
					isgettingDictionary = false;
					
					if(result != null) {
						
					    ArrayAdapter<String> adapter =
					            new ArrayAdapter<String>(QueryCraft.this, android.R.layout.simple_dropdown_item_1line, result);
					    
					    editTextInput.setAdapter(adapter);
					}
		  }
				private void addToArray(JSONArray data) {
					
					if(data != null)
					for (int i=0;i<data.length();i++) {
					try {
						// Underscores become spaces, reversing the encoding used when a tag is
						// added; an entry without TAGattribute adds an empty string, and a
						// non-object entry is logged and skipped.
						NAMES.add(data.getJSONObject(i).optString("TAGattribute", "").replace("_", " "));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
					else
						return;
				}
		  
		  }
	
	/**
	 * Calendar.MONTH is zero-based, so one is added for the 1-based fields. CreationDate holds the
	 * current time as yyyyMMddHHmmss; the button label is reset, and query.StartingFrom is not
	 * touched.
	 */
	public void setActualDate() {
	    
	    final Calendar c = Calendar.getInstance();
	    
	    yearStart = c.get(Calendar.YEAR);
	    monthStart = c.get(Calendar.MONTH) + 1;
	    dayStart = c.get(Calendar.DAY_OF_MONTH);
	    
	    yearCreation = c.get(Calendar.YEAR);
	    monthCreation = c.get(Calendar.MONTH) + 1;
	    dayCreation = c.get(Calendar.DAY_OF_MONTH);
	    
	    query.CreationDate = createCompleteStringDate(yearStart, monthStart, dayStart, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
	    	    
	    buttonStartDate.setText(getString(R.string.startdate));
	}
	
	/**
	 * Date picker for the query start; it reads and writes the activity's static fields, so it
	 * acts on the activity that was created last.
	 */
	@SuppressWarnings("deprecation")
	public static class datepickerStart extends DialogFragment implements DatePickerDialog.OnDateSetListener {
		
	    @Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			// DatePickerDialog months are zero-based, so the stored 1-based month is reduced by
			// one.
			return new DatePickerDialog(getActivity(), this, yearStart, monthStart-1, dayStart);
		}

		/**
		 * month arrives zero-based, so it is compared with monthCreation-1. A date before the
		 * creation day makes a PA query, allowed only when queryTypePA is set; today or later
		 * makes an FU query, allowed only when queryTypeFU is set. Either refusal shows the
		 * queryTypePA_error string and leaves the query unchanged.
		 */
		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			
			// A date before the creation day is a past query
			if(year < yearCreation || (year == yearCreation && (month < monthCreation-1 ||
					(month == monthCreation-1 && day < dayCreation)))) {
					
				if(queryTypePA) {

					query.QueryType = past;
					
					// Past queries can't be hourly: an hourly choice moves to daily and the hourly
					// button is disabled, and an FU date enables it again.
					if(radio0.isChecked())
						radio1.setChecked(true);
					radio0.setEnabled(false);
					
					dateSelected = true;
					yearStart = year;
				    monthStart = month + 1;
				    dayStart = day;
				    
				    // For month index 2 and day 5, the button label ends in "-03-05" and
				    // StartingFrom ends in "0305", giving yyyyMMdd.
				    String completeDate = createStringDate(year, month+1, day);
				    buttonStartDate.setText(completeDate);
				    query.StartingFrom = completeDate.replace("-", "");
				    
				}else
					showToast(getString(R.string.queryTypePA_error));
					
			}else {
				
				if(queryTypeFU) {
					
					query.QueryType = future;
					
					radio0.setEnabled(true);
					dateSelected = true;
					yearStart = year;
				    monthStart = month + 1;
				    dayStart = day;
				    
				    String completeDate = createStringDate(year, month+1, day);
				    buttonStartDate.setText(completeDate);
				    query.StartingFrom = completeDate.replace("-", "");
				    
				}else
					showToast(getString(R.string.queryTypePA_error));
				
			}
		}
	}
	
	/**
	 * Zero-pads month and day to two digits but leaves the year as given; month 3 and day 9 give
	 * "-03-09" after the year.
	 */
	public static String createStringDate(int year, int monthOfYear, int dayOfMonth) {
		
		String temp = year + "-";
		
		if(monthOfYear < 10)
			temp += "0";
		
		temp += monthOfYear + "-";
		
		if(dayOfMonth < 10)
			temp += "0";
		
		temp += dayOfMonth;
		
		return temp;
	}
	
	/**
	 * Appends a two-digit hour, minute and second to the dash-free date, giving yyyyMMddHHmmss for
	 * a four-digit year; hour 9, minute 5 and second 30 add "090530".
	 */
	public static String createCompleteStringDate(int year, int monthOfYear, int dayOfMonth, Integer hour, Integer minutes, Integer seconds) {
		
		String temp = createStringDate(year, monthOfYear, dayOfMonth).replace("-", "");
		
		if(hour < 10)
			temp += "0";
		
		temp += hour.toString();
		
		if(minutes < 10)
			temp += "0";
		
		temp += minutes.toString();
		
		if(seconds < 10)
			temp += "0";
		
		temp += seconds.toString();
		
		return temp;
		
	}
	
	/**
	 * Posts the finished query with the parameters from query.getParams. Only an exact "true"
	 * reply counts as success: it shows a toast naming the wait for the chosen interval and closes
	 * the screen. Any other reply, or a network error, shows the error toast and leaves the screen
	 * open so the user can try again.
	 */
	private void createQuery() {

        String url = "https://cloud-api.example:90/ws/personalcloud/craftQuery.php";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                    	// The wait dialog is dismissed only while the activity is not finishing.
                    	if (!QueryCraft.this.isFinishing() && dialogGeneral != null) {
                            dialogGeneral.dismiss();
                        }
                    	
                        if(response.equals("true")) {
                            
                            // Defaults to "1 day"; the chosen text fills the placeholder of the
                            // downloadsearch_success string.
                            String wait = "1 day";
                            
                            if(query.QuerySubType.equals(hour))
                            	wait = "1 hour";
                            else if(query.QuerySubType.equals(week))
                            	wait = "1 week";

                            String text = String.format(getResources().getString(R.string.downloadsearch_success), wait);
                            showToast(text);
                            QueryCraft.this.finish();
                        }else {
                        	
                            showToast(getResources().getString(R.string.view_login_pwrec_err_toast));
                        }
                      }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                    	if (!QueryCraft.this.isFinishing() && dialogGeneral != null) {
                            dialogGeneral.dismiss();
                        }
                        showToast(getResources().getString(R.string.view_login_pwrec_err_toast));
                    }
                }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
            
				//Get All the parameters to send with the request
                return query.getParams(QueryCraft.this);
            
			}

        };

        UILApplication.getRequestQueue().add(request);

    }
}
