/*
 * Lets the user view, add, edit and cancel attribute/value metadata entries tied to one event,
 * stored on a server and shown in a grid. onCreate wires the views and calls getMetadatas to load
 * the list into the grid. The action button either creates a new entry or sends an update for the
 * entry picked by a tap (edit) or a long-press (delete). The shared fields stateLoad, stateDelete
 * and actualediting carry the chosen mode and entry from the grid listeners to the button handler.
 * A new entry is added to the local list at once and dropped again if its request fails, while a
 * successful update reloads the whole list from the server.
 */
package com.privolin.personalcloud;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.TagsGridAdapter;
import com.privolin.personalcloud.models.Model_MetaData;
import com.privolin.personalcloud.parsers.Parser_Metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaDataEdit extends BaseActivity {
	private static final int REQUEST_CHOOSER = 1234;
	Button buttoncaricatag;
	UILApplication app;
	Button buttondonemeta;

	AutoCompleteTextView editTextTags;
	EditText editTextValue;

	LinearLayout metadatacontainer;
	TextView textViewTags;
	GridView gridView1;
	ProgressBar progressBar1;

	TagsGridAdapter tagsAdapter;
	Dialog dialogGeneral; 
	HashMap<String, String> tagslist;

	String eventId;
	/**
	 * Backing list of the grid; getMetadatas replaces it with a new list, so every handler must
	 * read this field rather than keep its own reference.
	 */
	ArrayList<Model_MetaData> tags;
	
	/**
	 * True means the action button adds a new entry; false means it sends an update for
	 * actualediting.
	 */
	Boolean stateLoad;
	/**
	 * Entry last picked in the grid, with its position stored on it; the update path reuses its
	 * metadatacode so the server changes that record.
	 */
	Model_MetaData actualediting;
	
	/**
	 * Only matters when stateLoad is false: it makes the update carry status "C" instead of "A".
	 */
	Boolean stateDelete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, until the user taps a field.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.uploader_first);	
		app = (UILApplication) getApplication();
		eventId = "NA";
		TextView textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewDescription.setText(getString(R.string.edit_metadata));
		tags = new ArrayList<Model_MetaData>();
		stateLoad = true;
		stateDelete = false;
		
		Bundle extras = getIntent().getExtras();
		// Bundle.getString returns null for a missing key, so eventId is "NA" only when there are
		// no extras at all, and null when extras exist without "event".
		eventId = extras != null ? extras.getString("event") : "NA";

		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar1.setVisibility(View.GONE);

		findViewById(R.id.next).setVisibility(View.INVISIBLE);
		buttondonemeta = (Button) findViewById(R.id.buttondonemeta);
		buttondonemeta.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Done simply closes the screen with the custom transition; entries were
					// already sent as each was added or edited.
					finish();
					overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
				}
			});
		buttondonemeta.setVisibility(View.VISIBLE);

		editTextTags = (AutoCompleteTextView) findViewById(R.id.editTextTags);
		editTextTags.addTextChangedListener(dictionaryWatcher);

		editTextValue = (EditText) findViewById(R.id.editTextValue);

		metadatacontainer = (LinearLayout) findViewById(R.id.metadatacontainer);
		textViewTags = (TextView) findViewById(R.id.textViewTags);
		gridView1 = (GridView) findViewById(R.id.gridView1);
		tagsAdapter = new TagsGridAdapter(MetaDataEdit.this, tags);
		gridView1.setAdapter(tagsAdapter);
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// A tap switches to edit mode: the next button press sends an update for this
					// entry with status "A".
					stateLoad = false;
					stateDelete = false;
					buttoncaricatag.setText(getString(R.string.edit));
					actualediting = tags.get(position);
					actualediting.position = position;
					editTextTags.setText(actualediting.attribute.toString());
					// STR entries show their string value, other types show valuelong; a null or
					// empty string and a zero number both leave the value field empty.
					if(actualediting.EAVType.equals("STR")){
						if(actualediting.valuestring != null && actualediting.valuestring.length() > 0){
							editTextValue.setText(actualediting.valuestring);
						} else {
							editTextValue.setText("");
						}
					} else {
						if(actualediting.valuelong != 0){
							editTextValue.setText(actualediting.valuelong.toString());
						} else {
							editTextValue.setText("");
						}
					}

				}
			});
		
		gridView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
					// Delete can only be armed while at least two entries exist, so with a single
					// entry the user just gets a toast and the mode is unchanged.
					if(tags.size() > 1){
						stateLoad = false;
						stateDelete = true;
						buttoncaricatag.setText(getString(R.string.menu_delete));
						actualediting = tags.get(position);
						actualediting.position = position;
						editTextTags.setText(actualediting.attribute.toString());
						if(actualediting.EAVType.equals("STR")){
							if(actualediting.valuestring != null && actualediting.valuestring.length() > 0){
								editTextValue.setText(actualediting.valuestring);
							} else {
								editTextValue.setText("");
							}
						} else {
							if(actualediting.valuelong != 0){
								editTextValue.setText(actualediting.valuelong.toString());
							} else {
								editTextValue.setText("");
							}
						}
						
					} else { 
						showToast(getString(R.string.error_onemeta));
					}
					// Returning true consumes the long-press, so the tap listener does not also
					// fire and switch the mode back to edit.
					return true;
				}
			});

		buttoncaricatag = (Button) findViewById(R.id.buttoncaricatag);
		buttoncaricatag.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The attribute text must be at least three characters long; a shorter
					// attribute makes the press do nothing, with no message.
					if(editTextTags.length() > 2){
						if(stateLoad){
					        progressBar1.setVisibility(View.VISIBLE);
					        
							Map < String, String > tagToSend = globalInfo.createVolleyParams(MetaDataEdit.this);
							
							// The value field is sent as the long rendered as text for LON entries
							// and as the string otherwise.
							Model_MetaData temp = typedTag(editTextTags.getText().toString(), editTextValue.getText().toString());
							temp.eventidentificationcode = eventId;
							tagToSend.put("eventidentificationcode", eventId);
							tagToSend.put("metadatacode", temp.metadatacode);
							tagToSend.put("value", temp.EAVType.equals("LON") ? temp.valuelong.toString() : temp.valuestring);
							tagToSend.put("attribute", temp.attribute);
							tagToSend.put("EAVType", temp.EAVType);
							
							
							// The entry shows up before the server answers; createMetadata's error
							// path removes it again.
							tags.add(temp);

							
							editTextTags.setText("");
							editTextValue.setText("");
							createDictionary(temp.attribute);
							createMetadata(tagToSend, temp);
						} else {
							// Any press outside add mode, whether it was an edit or a delete,
							// returns the button to add mode for the next press.
							buttoncaricatag.setText(getString(R.string.add));
							stateLoad = true;
							
							progressBar1.setVisibility(View.VISIBLE);
							
							Map < String, String > tagToSend = globalInfo.createVolleyParams(MetaDataEdit.this);
							
							Model_MetaData temp = typedTag(editTextTags.getText().toString(), editTextValue.getText().toString());
							temp.eventidentificationcode = eventId;
							tagToSend.put("eventidentificationcode", eventId);
							// Overwrites whatever code typedTag set on temp with the selected
							// entry's code, so the update targets the existing record.
							temp.metadatacode = actualediting.metadatacode;
							tagToSend.put("metadatacode", temp.metadatacode);
							tagToSend.put("value", temp.EAVType.equals("LON") ? temp.valuelong.toString() : temp.valuestring);
							tagToSend.put("attribute", temp.attribute);
							tagToSend.put("EAVType", temp.EAVType);

							// Status "A" keeps the entry; status "C" is what a long-press delete
							// sends.
							if(!stateDelete){
								tagToSend.put("status", "A");
							} else {
								tagToSend.put("status", "C");
							}
							// Cleared before the request goes out, so a later tap starts a plain
							// edit even if this request fails.
							stateDelete = false;
							editTextTags.setText("");
							editTextValue.setText("");
							createDictionary(temp.attribute);
							updateMetadata(tagToSend);
							tagsAdapter.notifyDataSetChanged();
						}
					} 
				}
			});

		
		// The spinner stays visible until getMetadatas gets either a response or an error.
		progressBar1.setVisibility(View.VISIBLE);
		getMetadatas();
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// True only when an active network exists and reports itself connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	//Shows an alert dialog that is dismissed on OK
	protected void displayAlert(String title, String message) {
		// No dialog is built once the activity is finishing, since there would be no live window
		// to attach it to.
		if (!isFinishing()) {
			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle(title);
			confirm.setMessage(message);
			confirm.setNegativeButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
			confirm.show().show();
		}}

	//Shows an alert dialog that closes the activity on OK
	protected void displayErrorAlert(String title, String message) {
		if (!isFinishing()) {
			AlertDialog.Builder confirm = new AlertDialog.Builder(this);
			confirm.setTitle(title);
			confirm.setMessage(message);
			confirm.setNegativeButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// Unlike displayAlert, pressing OK here ends the whole
										// activity.
										finish();
									}
								});
			confirm.show().show();
		}}

	////php utilities
	private void createMetadata(final Map<String,String> params, final Model_MetaData tag) {
		
		// Resetting here as well means a create never leaves the screen in delete mode.
		stateDelete = false;
		String url = "https://cloudhost.example:90/ws/personalcloud/createMetadataEvent.php";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						tagsAdapter.notifyDataSetChanged();
						progressBar1.setVisibility(View.GONE); 
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Undoes the local add made before the request, so the grid matches what
						// the server stored.
						tags.remove(tag);
						tagsAdapter.notifyDataSetChanged();
						progressBar1.setVisibility(View.GONE);
						showToast(getString(R.string.error_message_general));
					}
				}) {
			/**
			 * POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The caller-built map is sent unchanged as the POST form fields.
				return params;
			}

		};

		// Adding request to request queue
		UILApplication.getRequestQueue().add(request);
	}	
	
	private void updateMetadata(final Map<String, String> params) {
		stateDelete = false;
		String url = "https://cloudhost.example:90/ws/personalcloud/updateMetaData.php";

		StringRequest request = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						tagsAdapter.notifyDataSetChanged();
						progressBar1.setVisibility(View.GONE); 
						// After a successful update the list is reloaded, so an edited or
						// cancelled entry shows as the server now holds it.
						getMetadatas();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar1.setVisibility(View.GONE);
						showToast(getString(R.string.error_message_general));
					}
				}) {
			/**
			 * POST parameters
			 * */
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params;
			}

		};

		// Adding request to request queue
		UILApplication.getRequestQueue().add(request);
	}
	

	private void getMetadatas() {
		
		String url = "https://cloudhost.example:90/ws/personalcloud/getMetadataToEvent.php";

		StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						progressBar1.setVisibility(View.GONE); 
						Parser_Metadata pTag = new Parser_Metadata();
						pTag.parseCMSJson(response);
						// A copy of the parsed list becomes the new backing list, and a new
						// adapter is created because the old one still points at the previous
						// list.
						tags = new ArrayList<Model_MetaData>(pTag.getList());
						
						tagsAdapter = new TagsGridAdapter(MetaDataEdit.this, tags);
						gridView1.setAdapter(tagsAdapter);
						gridView1.setVisibility(View.VISIBLE);
						
						tagsAdapter.notifyDataSetChanged();

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						progressBar1.setVisibility(View.GONE);
						showToast(getString(R.string.error_message_general));
					}
				}) {
			/**
			 * POST parameters
			 * */
			@Override
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				// The load request sends the common parameters plus status "A" and this screen's
				// event code.
				Map<String, String> params = globalInfo
						.createVolleyParams(MetaDataEdit.this);
				params.put("status", "A");
				params.put("eventidentificationcode", eventId);

				return params;
			}

		};

		// Adding request to request queue
		UILApplication.getRequestQueue().add(request);
		
	}
}
