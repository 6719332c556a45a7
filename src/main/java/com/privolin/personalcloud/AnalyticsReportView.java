/*
 * Shows a report as a grid for an event, or for a data aggregate, chosen by intent extras.
 * onCreate reads the extras, builds an empty adapter, shows a wait dialog and then calls
 * getReport. getReport posts to one of two endpoints, and its response handler parses the JSON
 * with Parser_EANV into the adapter's list. The wait dialog is dismissed when the request succeeds
 * or fails.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.privolin.david.com.Model_userData;
import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.AnalyticsViewAdapter;
import com.privolin.personalcloud.models.Model_EANV;
import com.privolin.personalcloud.parsers.Parser_EANV;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsReportView extends BaseFragmentActivity implements EditNameDialog.EditNameDialogListener {

	// popups
	Dialog dialog;
	Dialog dialogGeneral;

	AnalyticsViewAdapter catalogsAdapter;
	GridView gridView1;

	/**
	 * Set to true just before the first report request is sent.
	 */
	Boolean stateLoad;
	Boolean stateDelete;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		app = ((UILApplication) getApplication());

		// With no extras, the event and report codes fall back to "NA" and the aggregate flag to
		// false. A Bundle that lacks a key gives null for strings and false for booleans.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			eventId = extras.getString("event");
		} else
			eventId = "NA";
		
		if (extras != null) {
			reportcode= extras.getString("reportcode");
		} else
			reportcode = "NA";
		if (extras != null) {
			isDataAggregate= extras.getBoolean("isDataAggregate");
		} else
			isDataAggregate = false;
		// The aggregate code is only read when the flag is set; otherwise it stays "NA" and is
		// never sent.
		if(isDataAggregate){
			
			if (extras != null) {
				dataaggregatecode= extras.getString("dataaggregatecode");
			} else
				dataaggregatecode = "NA";
			
		}else
			dataaggregatecode="NA";

		setContentView(R.layout.analytics_report);

		gridView1 = (GridView) findViewById(R.id.gridView1);
		// The grid starts empty; getReport fills this adapter's list in place.
		catalogsAdapter = new AnalyticsViewAdapter(this, new ArrayList<Model_EANV>());
		gridView1.setAdapter(catalogsAdapter);

		 
		ImageView icontop = (ImageView) findViewById(R.id.icontop);
		icontop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// dialog is assigned later in onCreate, before the screen can take a click.
				dialog.dismiss();
				finish();
				overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
			}
		});

		// The dialog must exist and be showing before the request starts, so both callbacks can
		// dismiss it.
		dialog = new Dialog(AnalyticsReportView.this, R.style.DialogAnimator);
		showWait(dialog);
		stateLoad = true;
		getReport();
	}

	/**
	 * Makes the dialog non-touch-modal, so touches outside it reach the window behind. It is
	 * centred, wraps its content and does not dim.
	 */
	public static void showWait(Dialog dialog) {

		dialog.setContentView(R.layout.dialog_wait);
		dialog.setCancelable(true);

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.gravity = Gravity.CENTER;
		lp.dimAmount = 0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		dialog.getWindow().setAttributes(lp);

		dialog.show();

	}

	Model_userData user;

	UILApplication app;

	String reportcode;
	Boolean isDataAggregate;
	String dataaggregatecode;
	
	/**
	 * The aggregate flag picks the endpoint, and getParams adds the matching code.
	 */
	private void getReport() {
		String url= "https://server.example:90/ws/personalcloud/getEventReport.php";
		if(isDataAggregate)
			 url="https://server.example:90/ws/personalcloud/getDataAggregateReport.php";

		StringRequest request = new StringRequest(Request.Method.POST, url,

		new Response.Listener<String>() {

			@Override
			public void onResponse(String json) {

				if (dialog != null)
					dialog.dismiss();

				Parser_EANV parser = new Parser_EANV();
				parser.parseCMSJson(json);

				// Clearing before adding replaces the previous rows instead of appending;
				// notifyDataSetChanged then redraws the grid.
				catalogsAdapter.eanv.clear();
				catalogsAdapter.eanv.addAll(parser.getList());

				catalogsAdapter.notifyDataSetChanged();

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if (dialog != null)
					dialog.dismiss();
				showToast(getString(R.string.view_login_pwrec_err_toast));
			}

		}) {
			@Override
			protected Map<String, String> getParams()
					throws AuthFailureError {
				// Volley calls this when it builds the request body, so it reads the current field
				// values. The shared parameters come first, then the report-specific ones.
				Map<String, String> params = globalInfo.createVolleyParams(AnalyticsReportView.this);

				params.put("status", "A");
				params.put("eventcode", eventId);
				
				params.put("reportcode", reportcode);
				
				if(isDataAggregate){
					params.put("dataaggregatecode", dataaggregatecode);
				}

				return params;
			}

		};

		UILApplication.getRequestQueue().add(request);
	}

	TextView createrss;

	String eventId;

	private Model_EANV input;

	/**
	 * The dialog's text comes back through onFinishEditDialog.
	 */
	private void showEditDialog() {
		FragmentManager fm = getSupportFragmentManager();
		EditNameDialog editNameDialog = new EditNameDialog();
		editNameDialog.show(fm, "fragment_edit_name");
	}

	@Override
	public void onFinishEditDialog(String inputText) {

		// The text is expected to be JSON; a malformed string is caught and its stack trace is
		// printed.
		try {
			JSONObject rss = new JSONObject(inputText);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
