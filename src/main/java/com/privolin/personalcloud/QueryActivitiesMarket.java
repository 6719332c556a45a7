/*
 * Shows a grid of activity catalog entries fetched from a web service, and handles each tap
 * according to a mode read from the launching intent's extras. In the default mode, tapping an
 * active entry opens either this screen again as a child list of personal feeds, or the QueryCraft
 * screen. In child mode the user can also add feeds through EditNameDialog and delete them through
 * the adapter's delete callback; both are followed by a reload of the grid. In analytics mode, a
 * tap fetches a program name, asks for confirmation and then posts a report request. Every server
 * call is a Volley POST whose parameters start from globalInfo.createVolleyParams.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import app.privolin.david.com.Model_userData;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.adapters.ActivityCatalogGridAdapter;
import com.privolin.personalcloud.models.Model_activitycatalog;
import com.privolin.personalcloud.parsers.Parser_ActivityCatalog;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryActivitiesMarket extends BaseFragmentActivity implements EditNameDialog.EditNameDialogListener, ActivityCatalogGridAdapter.DeleteCatalog {



	GridView gridView1;


	ActivityCatalogGridAdapter catalogsAdapter;








	/**
	 * Template for a new personal feed; it is built only in child mode, so the create path must
	 * never run in the other modes.
	 */
	private Model_activitycatalog input;



	TextView createrss;


	Dialog dialogGeneral;

	/**
	 * Always "NA" here; getServices and getActivities send it as eventidentificationcode.
	 */
	String eventId;
	Model_userData user;
	UILApplication app;
	Boolean stateLoad;
	Boolean stateDelete;
	Boolean child;
	Boolean analyticsdocs;
	/**
	 * Set only when analyticsdocs is true; otherwise it stays null and is never read, because
	 * createReport is reached only in analytics mode.
	 */
	private String dataaggregatecode;

	private String programname;

	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



		// Soft Keyboard
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


		app = (UILApplication) getApplication();

		eventId = "NA";

		Bundle extras = getIntent().getExtras();


		// A missing extras bundle falls back to default mode; so whenever child is true, extras is
		// non-null and the child branch below may dereference it.
		child = extras != null ? extras.getBoolean("child") : false;
		analyticsdocs = extras != null ? extras.getBoolean("analyticsdocs") : false;

		if(analyticsdocs){
			// The "NA" fallback cannot apply here, because analyticsdocs is true only when extras
			// exists; a missing key still yields null.
			dataaggregatecode = extras != null ? extras.getString("dataaggregatecode") : "NA";
		}

		if(!child) {

			setContentView(R.layout.query_market);

		}
		else
		{
			setContentView(R.layout.rss_market);
			// The code assigned here is replaced with a fresh one in onFinishEditDialog, so each
			// created feed gets its own code.
			input =  new Model_activitycatalog();





			EndUserCode code = new EndUserCode();

			input.ACActivityCatalogCode = code.getEnduserCode();


			input.ProcessingTypeCode = extras.getString("ProcessingTypeCode");
			input.ACServiceCatalogCode = extras.getString("ACServiceCatalogCode");





			// This view is looked up only in the child layout, which is where the add-feed button
			// lives.
			createrss = (TextView) findViewById(R.id.createrss);


			createrss.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					showEditDialog();

				}
			});

		}



		gridView1 = (GridView) findViewById(R.id.gridView1);





		// Preparing the list data
		catalogsAdapter = new ActivityCatalogGridAdapter(this, new ArrayList<Model_activitycatalog>());
		// Starts empty; getServices fills the adapter's own list in place, so the adapter must
		// expose the same list it renders.
		gridView1.setAdapter(catalogsAdapter);


		stateLoad = true;



		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
									int pos, long id) {


				// Outside analytics mode, a tap navigates. In analytics mode it starts the
				// program-name lookup, which then leads to a report request.
				if(!analyticsdocs)
				{

					// Only status "A" entries navigate; any other status just shows a notice.
					// ServiceStatus must be non-null or this throws.
					if(catalogsAdapter.activityCatalogs.get(pos).ServiceStatus.equals("A"))
					{

// Endpoint "r1" reopens this activity with child=true, so the new instance loads the personal
// query list for this entry's processing type and service catalog.
if(catalogsAdapter.activityCatalogs.get(pos).EndpointCode.equals("r1"))
{
	Intent rssMarket = new Intent(QueryActivitiesMarket.this, QueryActivitiesMarket.class);
	rssMarket.putExtra("ACActivityCatalogCode", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogCode);
	rssMarket.putExtra("ACServiceCatalogCode", catalogsAdapter.activityCatalogs.get(pos).ACServiceCatalogCode);
	rssMarket.putExtra("ACActivityCatalogName", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogName);
	rssMarket.putExtra("ACActivityCatalogDescription", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogDescription);
	rssMarket.putExtra("EndpointCode", catalogsAdapter.activityCatalogs.get(pos).EndpointCode);
	rssMarket.putExtra("ProcessingTypeCode", catalogsAdapter.activityCatalogs.get(pos).ProcessingTypeCode);
	rssMarket.putExtra("iconUrl", catalogsAdapter.activityCatalogs.get(pos).iconUrl);
	rssMarket.putExtra("child", true);
	startActivity(rssMarket);
	overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
	// Finishing replaces this screen, so going back does not return to it.
	finish();
}
						else
{
	Intent queryCraft = new Intent(QueryActivitiesMarket.this, QueryCraft.class);
	queryCraft.putExtra("ACActivityCatalogCode", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogCode);
	queryCraft.putExtra("ACActivityCatalogName", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogName);
	queryCraft.putExtra("ACActivityCatalogDescription", catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogDescription);
	queryCraft.putExtra("EndpointCode", catalogsAdapter.activityCatalogs.get(pos).EndpointCode);
	queryCraft.putExtra("ProcessingTypeCode", catalogsAdapter.activityCatalogs.get(pos).ProcessingTypeCode);
	queryCraft.putExtra("iconUrl", catalogsAdapter.activityCatalogs.get(pos).iconUrl);
	queryCraft.putExtra("queryTypeFU", catalogsAdapter.activityCatalogs.get(pos).queryTypeFU);
	queryCraft.putExtra("queryTypePA", catalogsAdapter.activityCatalogs.get(pos).queryTypePA);
	// Passes the current mode on, so QueryCraft knows whether it came from a child list.
	queryCraft.putExtra("child", child);
	queryCraft.putExtra("endpointURL", catalogsAdapter.activityCatalogs.get(pos).endpointURL);
	startActivity(queryCraft);
	overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
	finish();
}




					}

				else

					{

						showToast("This feature is coming soon!");

					}

				}
				else
				{

					// The wait dialog is dismissed by getProgramName's response or error handler.
					showWait(QueryActivitiesMarket.this);

					getProgramName(catalogsAdapter.activityCatalogs.get(pos).ACActivityCatalogCode);

				}







			}
		});

		getServices();



	}







	/**
	 * Posts a report request for the given aggregate and program. On success it confirms with a
	 * toast and closes the screen; on failure it only shows an error toast and stays open.
	 */
	private void createReport(final String DataAggregateCode, final String StatProgramCode) {



		String url = "https://service.example:90/ws/personalcloud/analyticsCreation.php";



		StringRequest  request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				// Skipping the dismiss while finishing avoids touching a dialog whose window is
				// going away. Note that dialog here is the inherited field, not a local.
				if(!isFinishing())
				{
					dialog.dismiss();
				}


				showToast(getString(R.string.analyticsreportrequestconfirm));


				finish();

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				if(!isFinishing())
				{
					dialog.dismiss();
				}
				showToast(getString(R.string.view_login_pwrec_err_toast));



			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Log.d("Hackbook", DataAggregateCode);
				Log.d("Hackbook", StatProgramCode);

				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);

				params.put("DataAggregateCode", DataAggregateCode);
				// Fixed analytics type "1" for every request sent from this screen.
				params.put("AnalitycsType", "1");
				params.put("StatProgramCode",StatProgramCode);


				return params;
			}
		};

		UILApplication.getRequestQueue().add(request);



	}

	/**
	 * Reloads the grid from the server, choosing the personal-query endpoint in child mode. It is
	 * called at startup and again after each create or delete, so the list always mirrors the
	 * server.
	 */
	private void getServices() {


		String url =  "https://service.example:90/ws/personalcloud/getStandardQuery.php";




		if(child)
		{
			url =  "https://service.example:90/ws/personalcloud/getStandardPersonalQuery.php";
		}

		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Parser_ActivityCatalog parser = new Parser_ActivityCatalog();

				parser.parseCMSJson(response);

				// Clearing before adding makes each reload replace the grid rather than append to
				// it.
				catalogsAdapter.activityCatalogs.clear();

				catalogsAdapter.activityCatalogs.addAll(parser.getList());


				catalogsAdapter.notifyDataSetChanged();







			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.view_login_pwrec_err_toast));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);




				params.put("status","A");
				params.put("eventidentificationcode",eventId);

				if(child)
				{
					// In child mode the list is narrowed to the processing type taken from the
					// launching intent.
					params.put("processingtypecode",input.ProcessingTypeCode);
				}

				if(analyticsdocs)
				{
					params.put("ServiceCatType","Analytics");
				}


				return params;
			}
		};

		UILApplication.getRequestQueue().add(request);

	}

	/**
	 * Looks up the program for a catalog entry, then asks the user to confirm a report. The name
	 * is stored in the programname field so the OK handler can read it after the dialog closes.
	 */
	private void getProgramName(final String activitycatalog) {


		String url =  "https://service.example:90/ws/personalcloud/getProgramName.php";

		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				{
					// Both checks are needed: the wait dialog may never have been created, or it
					// may already be closed.
					if (dialog != null) {
						if (dialog.isShowing()) {
							dialog.dismiss();

						}
					}
				}

				if (response != null) {


					try {
						final JSONObject json = new JSONObject(response);
						JSONArray temparray = json.getJSONArray("programnames");
						// Only the first array element is used, and a missing key yields "NA". An
						// empty array or malformed JSON throws and ends in the error toast below,
						// so no confirmation dialog is shown.
						programname = temparray.getJSONObject(0).optString("programname", "NA");
						Log.d("Hackbook", programname);

						AlertDialog.Builder popupBuilder = new AlertDialog.Builder(QueryActivitiesMarket.this);
						popupBuilder.setMessage(getString(R.string.analyticsreportrequest));
						popupBuilder.setCancelable(false);

						popupBuilder.setNegativeButton("Cancel",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();

									}
								});
						popupBuilder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										dialog.cancel();

										// Sends the aggregate code from the intent together with
										// the program name just fetched.
										createReport(dataaggregatecode, programname);
									}
								});

						popupBuilder.show();


					} catch (Exception ex) {

						showToast(getString(R.string.view_login_pwrec_err_toast));
					}


				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Unlike the success path, this uses dismissWait rather than the dialog field
				// directly.
				dismissWait();
				showToast(getString(R.string.view_login_pwrec_err_toast));
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);


				params.put("activitycatalog",activitycatalog);




				return params;
			}
		};

		UILApplication.getRequestQueue().add(request);

	}

	/**
	 * Same query as getServices in default mode, but it appends to the adapter's list without
	 * clearing it, and it ignores errors silently.
	 */
	private void getActivities() {


		String url =  "https://service.example:90/ws/personalcloud/getStandardQuery.php";

		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				Parser_ActivityCatalog parser = new Parser_ActivityCatalog();

				parser.parseCMSJson(response);



				catalogsAdapter.activityCatalogs.addAll(parser.getList());


				catalogsAdapter.notifyDataSetChanged();






			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);


				params.put("status","A");
				params.put("eventidentificationcode",eventId);




				return params;
			}
		};

		UILApplication.getRequestQueue().add(request);

	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager
				= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		// Returns false when no network is active, as well as when one exists but is not
		// connected.
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}




	/**
	 * The result comes back through onFinishEditDialog, which this activity implements as the
	 * dialog's listener.
	 */
	private void showEditDialog() {
		FragmentManager fm = getSupportFragmentManager();
		EditNameDialog editNameDialog = new EditNameDialog();

		editNameDialog.show(fm, "fragment_edit_name");

	}

	/**
	 * Expects a JSON object with keys txt_rss_name and txt_rss_url. If either key is missing or
	 * the text is not JSON, only a stack trace is printed and no request is sent.
	 */
	@Override
	public void onFinishEditDialog(String inputText) {

		try {
			JSONObject inputj = new JSONObject(inputText);


			input.ACActivityCatalogCode = new EndUserCode().getEnduserCode();
			input.ACActivityCatalogDescription = inputj.getString("txt_rss_name");
			// The feed name is used as both name and description.
			input.ACActivityCatalogName = inputj.getString("txt_rss_name");
			input.endpointURL = inputj.getString("txt_rss_url");


			createPersonalRSS(input);

		} catch (JSONException e) {
			e.printStackTrace();
		}






	}


	/**
	 * Posts the new feed's fields and reloads the list on success. It receives the shared input
	 * object, so its fields are read when Volley builds the request body.
	 */
	private void createPersonalRSS(final Model_activitycatalog input) {

		String url = "https://service.example:90/ws/personalcloud/activityCatalogCreation.php";



		StringRequest  request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				getServices();

			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.view_login_pwrec_err_toast));

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {

				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);

				params.put("ACActivityCatalogCode", input.ACActivityCatalogCode);
				params.put("ACServiceCatalogCode", input.ACServiceCatalogCode);
				params.put("ACActivityCatalogName", input.ACActivityCatalogName);
				params.put("ACActivityCatalogDescription", input.ACActivityCatalogDescription);
				params.put("endpointURL",input.endpointURL);
				params.put("ProcessingTypeCode",input.ProcessingTypeCode);

				return params;

			}
		};

		UILApplication.getRequestQueue().add(request);



	}

	/**
	 * Deletes by catalog code alone and reloads the list on success. On failure the grid keeps
	 * showing the entry.
	 */
	private void deletePersonalRSS(final Model_activitycatalog input) {

		String url =  "https://service.example:90/ws/personalcloud/activityCatalogDelete.php";

		StringRequest request = new StringRequest(Request.Method.POST,
				url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {


				getServices();


			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				showToast(getString(R.string.view_login_pwrec_err_toast));

			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = globalInfo.createVolleyParams(QueryActivitiesMarket.this);

				params.put("ACActivityCatalogCode",input.ACActivityCatalogCode);

				return params;
			}
		};

		UILApplication.getRequestQueue().add(request);

	}

	/**
	 * Called by the grid adapter. Deletion happens only after the user confirms; Cancel has no
	 * listener and just closes the dialog.
	 */
	@Override
	public void onDelete(final Model_activitycatalog input) {




		new AlertDialog.Builder(QueryActivitiesMarket.this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.delete)
				.setMessage(R.string.delete_rss_description)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						deletePersonalRSS(input);


					}

				})
				.setNegativeButton(R.string.cancel, null)
				.show();



	}






}
