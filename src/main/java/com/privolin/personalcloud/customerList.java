/*
 * Lists the user's customers and lets the user share the event from the "event" extra with one of
 * them. updateView starts asyncGetCustomers with a Bundle holding the user's EndUserCode. Results
 * come back as messages to activityHandler, which fills cmsMainList in place and shows the list.
 * Tapping a row opens a confirmation dialog, and confirming posts a share request for that
 * customer. A successful share closes the activity.
 */
package com.privolin.personalcloud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.privolin.david.com.Model_userData;
import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.Adapter_Customer;
import com.privolin.personalcloud.asyncWS.asyncGetCustomers;
import com.privolin.personalcloud.models.Model_Customer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class customerList extends Activity {
	public static final String TAG = "CM_fragment_customer";
	/**
	 * Message.what codes that activityHandler switches on. MESSAGE_ERRORCUSTOMER has no case
	 * there, so such a message is ignored.
	 */
	public static final int    MESSAGE_CMS_LISTING = 6001;
	public static final int    MESSAGE_NO_CMS_LISTING = 6002;
	public static final int    MESSAGE_ERRORCUSTOMER = 6003;
	public static final int    MESSAGE_CUSTOMERDELETED = 6004;
	
	
	Model_userData user;
	ListView listViewCMS;
	/**
	 * The same list instance backs the adapter, so it is refilled with clear and addAll, never
	 * reassigned.
	 */
	List<Model_Customer> cmsMainList;
	Adapter_Customer adapter;
	/**
	 * Query parameters for asyncGetCustomers, reused for every reload.
	 */
	Bundle params= new Bundle(); 
	
	Dialog  dialog_info;
	Button  yes;
	Button  no;
	private ProgressBar progressBar1;
	RequestQueue queue;
	
	String eventId;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		queue = UILApplication.getRequestQueue();
		setContentView(R.layout.view_costm_customerslist);
		setTitle(getString(R.string.selectsp));
		dialog_info= new Dialog(this ,R.style.standard_dialog);
		Bundle extras = getIntent().getExtras(); 
		if (extras != null) {
			eventId = extras.getString("event");
		}
		else
		{
			eventId = "NA";
		}
		
		
		cmsMainList = new ArrayList<Model_Customer>();
		adapter = new Adapter_Customer(this,R.layout.view_costm_customer_row,cmsMainList,this,globalInfo.getUsername(this));
		listViewCMS = (ListView) findViewById(R.id.listView_Customers);
		listViewCMS.setAdapter(adapter);
		// Kept hidden, with the progress bar showing, until a listing message arrives.
		listViewCMS.setVisibility(View.GONE);
		listViewCMS.setFastScrollEnabled(false);
		listViewCMS.setSmoothScrollbarEnabled(true);
		
		listViewCMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				showDialogInfo(position);
				
			}
		});
		
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		
		
		params.putString("EndUserCode", globalInfo.getUsername(this));
		
		
		updateView();
		
		
		
	}


	public void updateView()
	{
		new asyncGetCustomers().execute(this, params);
	}
	
	/**
	 * Runs on the thread that created the activity, the UI thread, so it may touch views directly.
	 */
	public Handler activityHandler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) 
			{                                       
				case MESSAGE_CMS_LISTING:
				    progressBar1.setVisibility(View.GONE);
				    List<Model_Customer> customers=(List<Model_Customer>) msg.obj;
					// Replaces the contents in place, so the adapter sees the new rows after
					// notifyDataSetChanged.
					cmsMainList.clear();
					cmsMainList.addAll(customers);
					listViewCMS.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();	
					break;
				case MESSAGE_NO_CMS_LISTING:
				    progressBar1.setVisibility(View.GONE);
					break;
					
				// Starts a new fetch and returns to the loading state; the next listing message
				// shows the list again.
				case MESSAGE_CUSTOMERDELETED:
					new asyncGetCustomers().execute(customerList.this, params);
					listViewCMS.setVisibility(View.GONE);
					progressBar1.setVisibility(View.VISIBLE);
					break;
			}
		}
	};
	
	
	/**
	 * Reuses the one dialog_info, resetting its content and listeners on each call. Zero dim and
	 * FLAG_NOT_TOUCH_MODAL leave the screen behind undimmed and let touches outside the dialog
	 * pass through to it.
	 */
	private void showDialogInfo( final Integer position ) 
	{
		
		dialog_info.setContentView(R.layout.dialog_share_with_sp);
		dialog_info.setCancelable(true);
	
		LayoutParams lp= dialog_info.getWindow().getAttributes();
		
	    lp.flags = LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_NOT_TOUCH_MODAL;
	    lp.height = LayoutParams.WRAP_CONTENT;
	    lp.width = LayoutParams.WRAP_CONTENT;
	    lp.gravity=Gravity.CENTER;
	    lp.dimAmount=0.0f;
	    
	    dialog_info.getWindow().setAttributes(lp);
		
	    yes = (Button) dialog_info.findViewById(R.id.yes);
		no = (Button) dialog_info.findViewById(R.id.no);

		yes.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) 
			{
				dialog_info.dismiss();
				// The customer is looked up when yes is pressed, so a reload since the dialog
				// opened could change which entry sits at position.
				shareEventWithSP(cmsMainList.get(position));
				
			}
		});
		no.setOnClickListener(new  View.OnClickListener(){
			public void onClick(View v) 
			{
				dialog_info.dismiss();
			}
		});
		dialog_info.show();
		
		
	}
	
	
	
	/**
	 * POSTs a fresh share code, the event code, the customer's code with entity type "SP", and
	 * output "JSON" on the activity's queue. Success shows a toast and finishes; errors only show
	 * a toast.
	 */
	private void shareEventWithSP(final Model_Customer customer)
	{

		String url="https://personalcloud.example:90/ws/personalcloud/createShareToEvent.php";

        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) 
            {
        		Context context = getApplicationContext();
				CharSequence text = context.getString(R.string.sharedsp);
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(context, text, duration);
				toast.show();
				
				finish();
            }
       }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	Toast.makeText(getApplicationContext(), R.string.view_login_pwrec_err_toast, Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A local map, separate from the Bundle field params, built when Volley asks for
                // the body.
                Map<String,String> params = new HashMap<String,String>();
                
                params.put("eventsharecode", new Controller_Codenames_Generator().generateEndUserCode());
    			params.put("eventidentificationcode", eventId);
    			params.put("entitycode", customer.CustomerCode);
    			params.put("entitytype", "SP");
    			params.put("output", "JSON");
                return params;
            }
       };
    queue.add(request);
		
		
	}
	
}
