/*
 * Lists the user's events in an expandable list and opens or requests an analytics report for each
 * event. onCreate fills the params query once and loadEvents passes it to asyncGetEvents.
 * activityHandler shows the list on MESSAGE_EVENTS_LISTING and the empty view on
 * MESSAGE_EVENTS_LISTING_KO. On MESSAGE_PRESSANALYTICS it either opens the event's reports or asks
 * to create one. A confirmed request is posted through Volley, and any reply reloads the list with
 * the same params.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ExpandableListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.AnalyticsRequestAdapter;
import com.privolin.personalcloud.asyncWS.asyncGetEvents;
import com.privolin.personalcloud.models.Model_Event;

import java.util.ArrayList;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class AnalyticsRequestActivity extends ExpandableListActivity {

	/**
	 * Reused unchanged by every loadEvents, including the reload after a report request.
	 */
	Bundle params = new Bundle();

	AnalyticsRequestAdapter mNewAdapter;

	public static final int MESSAGE_EVENTS_LISTING = 11;
	public static final int MESSAGE_EVENTS_LISTING_KO = 12;
	public static final int MESSAGE_PRESSANALYTICS = 991;

	public Handler activityHandler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case MESSAGE_EVENTS_LISTING: {
				// msg.obj must be an ArrayList of Model_Event; each listing builds a new adapter
				// instead of updating the old one.
				mNewAdapter = new AnalyticsRequestAdapter((ArrayList<Model_Event>) msg.obj, AnalyticsRequestActivity.this, false);
				mNewAdapter.setInflater(
						(LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE), AnalyticsRequestActivity.this);
				getExpandableListView().setVisibility(View.VISIBLE);
				setListAdapter(mNewAdapter);

				// Every group is expanded so each event's rows are visible without a tap.
				for (int position = 0; position < mNewAdapter.getGroupCount(); position++)
					getExpandableListView().expandGroup(position);
				break;
			}

			case MESSAGE_EVENTS_LISTING_KO: {
				// The list is hidden and android.R.id.empty, which loadEvents hid, is shown in its
				// place.
				getExpandableListView().setVisibility(View.GONE);
				findViewById(android.R.id.empty).setVisibility(View.VISIBLE);
				break;
			}

			case MESSAGE_PRESSANALYTICS: {
				// A message without an event is ignored; hasReport decides between opening the
				// reports and offering to create one.
				if (msg.obj != null) {
					Model_Event event = (Model_Event) msg.obj;
					if (event.hasReport)
						showReports(event);
					else
						askReport(event);
				}
				break;
			}

			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_analytics_request);

		params.putString("entity", globalInfo.getUsername(this));
		params.putString("entitytypecode", "EU");
		params.putString("status", "A");
		params.putString("DeviceID", globalInfo.getDeviceId(this));

		loadEvents();
	}

	private void loadEvents() {
		// the empty text shows only when no event comes back
		findViewById(android.R.id.empty).setVisibility(View.GONE);
		new asyncGetEvents().execute(AnalyticsRequestActivity.this, params, globalInfo.getUsername(this), true, 10);
	}

	private void showReports(final Model_Event event) {
		Intent report = new Intent(AnalyticsRequestActivity.this, AnalyticsReportView.class);
		// The intent is only prepared here, with the event code and isDataAggregate false;
		// pickReport receives it together with the event's reports.
		report.putExtra("event", event.eventidentificationcode);
		report.putExtra("isDataAggregate", false);
		PersonalCloudListActivity.pickReport(this, event.getReports(), report);
	}

	private void askReport(final Model_Event event) {
		AlertDialog.Builder popupBuilder = new AlertDialog.Builder(AnalyticsRequestActivity.this);
		popupBuilder.setMessage(getString(R.string.analyticsreportrequest));
		// Not cancelable, so the popup closes only through Cancel or OK, and only OK posts a
		// request.
		popupBuilder.setCancelable(false);

		popupBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		popupBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				createReport(event.eventidentificationcode);
			}
		});
		popupBuilder.show();
	}

	private void createReport(final String eventidentificationcode) {
		String url = "https://cloudservice.example:90/ws/personalcloud/analyticsCreation.php";

		// The reply body is ignored; the user is told, and the events are fetched again so the
		// list shows what the server now holds.
		StringRequest createReport = new StringRequest(Method.POST, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				showToast(getString(R.string.analyticsreportrequestconfirm));
				loadEvents();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// This local map shadows the activity's params Bundle, so the events query stays
				// as it was.
				Map<String, String> params = globalInfo.createVolleyParams(AnalyticsRequestActivity.this);
				params.put("eventidentificationcode", eventidentificationcode);
				return params;
			}
		};

		UILApplication.getRequestQueue().add(createReport);
	}

	public void showToast(String message) {
		Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
		// Top centre, 100 pixels down.
		toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 100);
		toast.show();
	}
}
