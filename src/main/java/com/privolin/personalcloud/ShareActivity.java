/*
 * Shows a screen for sharing an event, named by the "event" extra or "NA" when there are no
 * extras, with a person identified by email. onCreate wires up the views and a validating
 * TextWatcher, then calls getRelationships to fetch contacts into listView1. Tapping a contact
 * copies its email into the input, which triggers the same validation as typing. The yes button
 * calls shareEventWithUser only when the watcher last left noEmailError true and the text is
 * longer than five characters. On a successful share the activity closes.
 */
package com.privolin.personalcloud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.david.datawrapper.StringChecker;
import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.SimpleEntityAdapter;
import com.privolin.personalcloud.models.Model_Entity;
import com.privolin.personalcloud.parsers.Parser_SimpleEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ShareActivity extends BaseActivity {
	
	/**
	 * Icons for the right side of the email field, given bounds in onCreate because
	 * setCompoundDrawables draws a drawable at its own bounds.
	 */
	private Drawable okImg;
	private StringChecker chkr;
	/**
	 * Set by the TextWatcher: true for a well-formed email or an empty field, false otherwise. It
	 * starts false, so yes does nothing until the text has changed at least once.
	 */
	private boolean noEmailError=false;
	EditText emailInput;
	String eventId;
	/**
	 * Contacts from the last relationships response. Row clicks index into it, and it is null
	 * until that response arrives and the list gets its adapter.
	 */
	ArrayList<Model_Entity> relationshipsentity;
	SimpleEntityAdapter peopleAddedAdapter;
	SimpleEntityAdapter  peopleCanBeAddedAdapter;
	TextView  textViewTags;
	EditText  editTextValue;
	AutoCompleteTextView   editTextTags;
	HashMap<String,String> tagslist;
	Button	buttoncaricatag;
	LinearLayout metadatacontainer;
	Dialog dialogGeneral;
	ListView listView1;
	ListView listViewShared;
	private Drawable errImg;
	UILApplication app;
	
	public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
		setContentView(R.layout.share_with_friend);
		
		app = (UILApplication) getApplication();		
		listView1= (ListView) findViewById(R.id.listView1);
		listViewShared= (ListView) findViewById(R.id.listViewShared);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			// If there are extras but no "event" key, getString returns null, not "NA".
			eventId = extras.getString("event");
		}
		else
		{
			eventId = "NA";
		}

		// Built around listViewShared but not attached to any list here.
		peopleAddedAdapter = new SimpleEntityAdapter(this,R.layout.view_entity_row,new ArrayList<Model_Entity>(),eventId,listViewShared);
		
		Button yes = (Button) findViewById(R.id.yes);
		Button no = (Button) findViewById(R.id.no);
		emailInput = (EditText) findViewById(R.id.inputMail);
		
		
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		      public void onItemClick(AdapterView<?> arg0, View arg1,
		          int pos, long arg3) {
		        // setText runs afterTextChanged, so a picked contact is validated and updates
		        // noEmailError just as typed text does.
		        emailInput.setText(relationshipsentity.get(pos).email);
		      }
		    });
		
		  yes.setOnClickListener(new  View.OnClickListener(){
				public void onClick(View v) {
					if(emailInput.getText().length() >5 )
					{
						if (noEmailError)
						{
							shareEventWithUser(emailInput.getText().toString(),eventId);
						}
					}
					
					
				}
			});
		  no.setOnClickListener(new  View.OnClickListener(){
				public void onClick(View v) {
					finish();
				}
			});
		
		
		
		chkr = new StringChecker();
		errImg=getResources().getDrawable(R.drawable.ic_wrong);
		errImg.setBounds(0, 0, errImg.getIntrinsicWidth(), errImg.getIntrinsicHeight());
	    okImg=this.getResources().getDrawable(R.drawable.ic_ok);
	    okImg.setBounds(0, 0, okImg.getIntrinsicWidth(), okImg.getIntrinsicHeight());
	    
	    // Only afterTextChanged does work. Each edit recomputes the background, icon and flag from
	    // the whole current text.
	    emailInput.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				if (s.length() != 0)
				{
					if (chkr.chkConformity(s.toString(), StringChecker.checkoptions.email))
					{
						emailInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
						emailInput.setCompoundDrawables(null,null,okImg, null);
						noEmailError=true;
						
					}
					else
					{
						emailInput.setBackgroundResource(R.drawable.edittext_enabled_error);
						emailInput.setCompoundDrawables(null,null,errImg, null);
						noEmailError=false;
						
					}
				}
				else
				{
					// An empty field shows the ok style and sets the flag, but the length test in
					// the yes handler still blocks sharing.
					emailInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
					emailInput.setCompoundDrawables(null,null,okImg, null);
					noEmailError=true;
						
				}
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{}
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{}
		});
		
		
		
		
		// Started last, so listView1 and eventId are assigned before the response callback uses
		// them.
		getRelationships();

	}
	
	/**
	 * Posts the common Volley parameters plus status "A" and the event code. The response is
	 * parsed into relationshipsentity, which then gets a new adapter on listView1. Failures only
	 * show a general error toast.
	 */
	private void getRelationships() 
	{
		 StringRequest request = new StringRequest(Request.Method.POST, UILApplication.getEntityRelationships, new Response.Listener<String>() {
		        @Override
		        public void onResponse(String response) 
		        {
		        	 
		        	Parser_SimpleEntity parser = new Parser_SimpleEntity();
		        	parser.parseCMSJson(response, false);
		        	// Copies the parser's list into a new ArrayList so the adapter and the
		        	// row-click handler share one list owned by this activity.
		        	relationshipsentity=new ArrayList<Model_Entity>(parser.getList());
		        	peopleCanBeAddedAdapter = new SimpleEntityAdapter(ShareActivity.this,R.layout.view_entity_row,relationshipsentity);
		        	listView1.setAdapter(peopleCanBeAddedAdapter);
		        	listView1.setVisibility(View.VISIBLE);
		        	peopleCanBeAddedAdapter.notifyDataSetChanged();
		        	
		        }
		 }, new Response.ErrorListener() {
		            @Override
		            public void onErrorResponse(VolleyError error) {
		            	Toast.makeText(ShareActivity.this, R.string.error_message_general, Toast.LENGTH_LONG).show();
		            }
		        }) {
		            @Override
		            protected Map<String, String> getParams() throws AuthFailureError {
		            	Map<String,String> params = globalInfo.createVolleyParams(ShareActivity.this);
		    			params.put("status", "A");		    			
		    			params.put("eventidentificationcode", eventId);
		                return params;
		              

		            }
		 };
		 UILApplication.getRequestQueue().add(request);
		
	}

	/**
	 * Builds a share request with a fresh code from Controller_Codenames_Generator on each call.
	 * The entity code and type are "NA", and the sharer's name comes from globalInfo. It hands the
	 * request to the inherited callVolley. On success it clears the wait indicator, shows a toast
	 * and closes the screen.
	 */
	private void shareEventWithUser(String email,String eventid)
	{

		Map<String,String> params = globalInfo.createVolleyParams(this);
		params.put("eventsharecode", new Controller_Codenames_Generator().generateEndUserCode());
		params.put("eventidentificationcode", eventid);
		params.put("entitycodesharing", "NA");
		params.put("entitytypesharing", "NA");
		params.put("entityname", globalInfo.name);
		params.put("email", email);
		
		 
		Response.Listener<String> response = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) 
			{
			    dismissWait();
				Context context = getApplicationContext();
				CharSequence text = context.getString(R.string.sharedsp);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				finish();
			}		 
		};
		callVolley(UILApplication.createShareToEvent, response, params, this, true);
	}
}
