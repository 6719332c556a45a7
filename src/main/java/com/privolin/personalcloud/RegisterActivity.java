/*
 * Runs the registration screen, with a watcher on each of the five fields that keeps one boolean
 * flag per field. The register button posts only when all five flags are true. register() sends
 * the form with a hashed password. On a literal "true" reply it saves the credentials and fetches
 * demo events, which are replayed as event, aggregate and metadata posts whose replies are
 * ignored. Whatever that fetch returns, the screen then moves to M3LoginActivity. onCreate checks
 * connectivity first, and when offline it shows a dialog that closes the activity.
 */
package com.privolin.personalcloud;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.david.datawrapper.EndUserCode;
import app.privolin.david.datawrapper.StringChecker;
import app.privolin.david.datawrapper.StringChecker.checkoptions;
import app.privolin.utils.globalInfo;
import app.privolin.utils.security;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.models.Model_Aggregate;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements OnClickListener {

	EditText editText_name;
	EditText editText_surname;
	EditText editText_email;
	EditText editText_password;
	EditText editText_rpassword;

	Button button_register;
	UILApplication app;
	/**
	 * Each no*Error flag is true while its field is accepted, despite the name. onClick needs all
	 * five to be true.
	 */
	private boolean noNameError;
	private boolean noSurnameError;
	private boolean noEmailError;
	private boolean noPasswordError;
	private boolean noRpasswordError;

	private Drawable errImg;
	private Drawable okImg;
	private StringChecker chkr;

	/**
	 * Set only by checkInternet(). onCreate reads it once to decide whether to call
	 * getAggregateTypes().
	 */
	private boolean online;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (UILApplication) getApplication();

		setContentView(R.layout.view_registration);

		// All flags start false, so a click does nothing until every field has been accepted by
		// its watcher or pre-filled from globalInfo.user.
		noNameError = false;
		noSurnameError = false;
		noEmailError = false;
		noPasswordError = false;
		noRpasswordError = false;

		// Bounds are required because the watchers use setCompoundDrawables, which does not size
		// the drawable itself. Without bounds the ok and error icons would not be drawn.
		errImg = getResources().getDrawable(R.drawable.ic_wrong);
		errImg.setBounds(0, 0, errImg.getIntrinsicWidth(),
				errImg.getIntrinsicHeight());
		okImg = getResources().getDrawable(R.drawable.ic_ok);
		okImg.setBounds(0, 0, okImg.getIntrinsicWidth(),
				okImg.getIntrinsicHeight());
		chkr = new StringChecker();

		button_register = (Button) findViewById(R.id.button_register);
		button_register.setOnClickListener(this);

		editText_name = (EditText) findViewById(R.id.editText_name);
		editText_surname = (EditText) findViewById(R.id.editText_surname);
		editText_email = (EditText) findViewById(R.id.editText_email);
		editText_password = (EditText) findViewById(R.id.editText_password);
		editText_rpassword = (EditText) findViewById(R.id.editText_rpassword);

		// Connectivity is checked before any request is queued. When offline, getAggregateTypes()
		// is skipped and the dialog from checkInternet() takes over.
		checkInternet();
		if (online)
			getAggregateTypes();

		try {
			// The fields are filled here, before any TextWatcher is attached below, so these
			// setText calls fire no watcher. That is why the name, surname and email flags are set
			// by hand. The password fields still have to be typed.
			if (globalInfo.user != null) {
				editText_email.setText(globalInfo.user.getProperty("email")
						.toString());
				editText_name.setText(globalInfo.user.getFirstName());
				editText_surname.setText(globalInfo.user.getLastName());
				editText_email.setFocusable(false);
				noNameError = noSurnameError = noEmailError = true;
			}
		} catch (Exception e) {
			// If the user's property lookup throws before the flag assignment, the fields may be
			// partly filled and the three flags stay false.
			e.printStackTrace();
		}
		// The name is accepted only when it is non-empty and passes chkConformity with
		// checkoptions.name. An empty field shows the ok look but still sets the flag false, so it
		// looks neutral yet blocks registration.
		editText_name.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (chkr.chkConformity(s.toString(),
							checkoptions.name)) {
						editText_name
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_name.setCompoundDrawables(null, null, okImg,
								null);
						noNameError = true;
					} else {
						editText_name
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_name.setCompoundDrawables(null, null, errImg,
								null);
						noNameError = false;
					}
				} else {
					editText_name
							.setBackgroundResource(R.drawable.edittext_enabled_ok);
					editText_name.setCompoundDrawables(null, null, okImg, null);
					noNameError = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Same rule as the name field, using the same name check for the surname.
		editText_surname.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (chkr.chkConformity(s.toString(),
							checkoptions.name)) {
						editText_surname
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_surname.setCompoundDrawables(null, null,
								okImg, null);
						noSurnameError = true;
					} else {
						editText_surname
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_surname.setCompoundDrawables(null, null,
								errImg, null);
						noSurnameError = false;
					}
				} else {
					editText_surname
							.setBackgroundResource(R.drawable.edittext_enabled_ok);
					editText_surname.setCompoundDrawables(null, null, okImg,
							null);
					noSurnameError = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Same rule, but checked with checkoptions.email. When the email is pre-filled and made
		// unfocusable, this watcher normally never fires.
		editText_email.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (chkr.chkConformity(s.toString(),
							checkoptions.email)) {
						editText_email
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_email.setCompoundDrawables(null, null, okImg,
								null);
						noEmailError = true;
					} else {
						editText_email
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_email.setCompoundDrawables(null, null, errImg,
								null);
						noEmailError = false;
					}
				} else {
					editText_email
							.setBackgroundResource(R.drawable.edittext_enabled_ok);
					editText_email.setCompoundDrawables(null, null, okImg, null);
					noEmailError = false;
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// Besides its own check, any edit to the password forces the repeat field to be typed
		// again. See the reset after the if/else.
		editText_password.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (chkr.chkConformity(s.toString(),
							checkoptions.password)) {
						editText_password
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_password.setCompoundDrawables(null, null,
								okImg, null);
						noPasswordError = true;
					} else {
						editText_password
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_password.setCompoundDrawables(null, null,
								errImg, null);
						// When the password fails its check, the repeat field is also marked as an
						// error right away.
						editText_rpassword
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_rpassword.setCompoundDrawables(null, null,
								errImg, null);
						noPasswordError = false;
					}
				} else {
					editText_password
							.setBackgroundResource(R.drawable.edittext_enabled_ok);
					editText_password.setCompoundDrawables(null, null, okImg,
							null);
					editText_rpassword
							.setBackgroundResource(R.drawable.edittext_enabled_error);
					editText_rpassword.setCompoundDrawables(null, null, errImg,
							null);
					noPasswordError = false;
				}
				// Clearing the repeat field fires its own watcher. With a non-empty password, that
				// watcher sets an error and a false flag. With an empty password, it sets the ok
				// look and a true flag. The lines that follow overwrite either result, leaving the
				// repeat field with the error icon and noRpasswordError false in every case.
				editText_rpassword.setText("");
				editText_rpassword
						.setBackgroundResource(R.drawable.edittext_enabled_error);
				editText_rpassword.setCompoundDrawables(null, null, null, null);
				editText_rpassword
						.setBackgroundResource(R.drawable.edittext_enabled_error);
				editText_rpassword.setCompoundDrawables(null, null, errImg,
						null);
				noRpasswordError = false;

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

		// The repeat is accepted only when it passes the password rule and equals the password
		// text exactly. For example, a password of "Abc12345" with a repeat of "Abc1234" fails
		// even if both pass chkConformity.
		editText_rpassword.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				if (s.length() != 0) {
					if (chkr.chkConformity(s.toString(),
							checkoptions.password)
							&& editText_rpassword
									.getText()
									.toString()
									.equals(editText_password.getText()
											.toString())) {
						editText_rpassword
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_rpassword.setCompoundDrawables(null, null,
								okImg, null);
						noRpasswordError = true;
					} else {
						editText_rpassword
								.setBackgroundResource(R.drawable.edittext_enabled_error);
						editText_rpassword.setCompoundDrawables(null, null,
								errImg, null);
						noRpasswordError = false;
					}
				} else {
					// An empty repeat counts as valid only while the password is also empty.
					// Because noPasswordError is false in that state, registration stays blocked
					// anyway.
					if (editText_password.getText().length() == 0) {
						editText_rpassword
								.setBackgroundResource(R.drawable.edittext_enabled_ok);
						editText_rpassword.setCompoundDrawables(null, null,
								okImg, null);
						noRpasswordError = true;
					} else {
						editText_rpassword
								.setBackgroundResource(R.drawable.edittext_enabled_error);

						editText_rpassword.setCompoundDrawables(null, null,
								errImg, null);
						noRpasswordError = false;
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}
		});

	}

	/**
	 * Called only after a successful registration. It posts the common Volley params and then
	 * replays the returned demo data for the new account.
	 */
	private void getDimostrativeregistrationevents() {

		String url = "https://cloudservice.example:90/ws/personalcloud/getDimostrativeregistrationevents.php";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						try {
							JSONObject details = new JSONObject(response);
							JSONArray json = details
									.getJSONArray("dimostrativeregistrationevents");
							// Entries are grouped by runs of the same tempeventcode. A change from
							// the previous entry starts a new event with a fresh eventCode, and
							// following entries with the same code add aggregates to it. For
							// tempeventcodes A, A, B, A this creates three events, with two
							// aggregates on the first. Metadata is sent only for the first entry
							// of each run.
							if (json.length() > 0) {
								String eventid = "";
								String eventCode = "";
								for (int i = 0; i < json.length(); i++) {
									JSONObject temp = json.getJSONObject(i);
									if (eventid.equals(temp
											.getString("tempeventcode"))) {
										createAggregate(temp.getString("url"),
												temp.getString("fileTypeUpload"),
												temp.getString("fileNameUpload"),eventCode);
									} else {
										eventid = temp
												.getString("tempeventcode");
										Controller_Codenames_Generator controller = new Controller_Codenames_Generator();
										eventCode = controller.generateEndUserCode();
										// The three create calls are queued independently and none
										// waits for another's reply. The server may therefore
										// receive the aggregate or metadata before the event it
										// refers to.
										createEvent(eventCode);
										createAggregate(temp.getString("url"),
												temp.getString("fileTypeUpload"),
												temp.getString("fileNameUpload"),eventCode);
										createMetaData(
												temp.optString("attribute", ""),
												temp.optString("value", ""),eventCode);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Reached after parsing both on success and on a JSONException. Together
						// with the error listener, every outcome of this request ends on the login
						// screen.
						Intent login = new Intent(RegisterActivity.this,
								M3LoginActivity.class);
						startActivity(login);
						finish();
						overridePendingTransition(R.anim.inactivity,
								R.anim.outactivity);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Intent login = new Intent(RegisterActivity.this,
								M3LoginActivity.class);
						startActivity(login);
						finish();
						overridePendingTransition(R.anim.inactivity,
								R.anim.outactivity);
					}
				}) {
			// getParams is called by Volley when it builds the body, so createVolleyParams runs at
			// send time rather than when the request is created.
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				return globalInfo
						.createVolleyParams(RegisterActivity.this);
			};
		};
		UILApplication.getRequestQueue().add(request);
	}

	private String getStringEditText(EditText eText) {
		return eText.getText().toString();
	}

	private void register() {
		security hash = new security();
		// Only the first "_"-separated segment of the default locale language is sent as
		// "language".
		String[] temp = Locale.getDefault().getLanguage().split("_");
		EndUserCode enduserid = new EndUserCode();
		globalInfo.setUsername(enduserid.getEnduserCode());
		Map<String, String> parametri = globalInfo
				.createVolleyParams(RegisterActivity.this);
		parametri.put("EnduserCode", globalInfo.getUsername(this));
		parametri.put("Firstname", getStringEditText(editText_name));
		parametri.put("LastName_Company", getStringEditText(editText_surname));
		parametri.put("email", getStringEditText(editText_email));
		// Messo l'hash sha256 alla password delegando la definizione del
		// seed
		parametri.put(
				"Password",
				hash.sha256(globalInfo.getPASSWORD_PROTECTOR()
						+ getStringEditText(editText_password)));
		if (temp[0] != null) {
			parametri.put("language", temp[0]);
		} else
			parametri.put("language", "en");
		parametri.put("Country", Locale.getDefault().getCountry());
		parametri.put("PlantCode", "MetaBasic");
		// Sends the id of the pre-loaded profile when globalInfo.user is set, otherwise "NA".
		if (globalInfo.user != null)
			parametri.put("FacebookUserID", globalInfo.user.getId());
		else
			parametri.put("FacebookUserID", "NA");

		final String email = getStringEditText(editText_email);
		// Holds the sha256 value put in the params, not the typed password. This hash is what
		// salvaLogin stores.
		final String password = parametri.get("Password");

		// The server signals success with the exact body "true". Any other body is parsed as JSON
		// with an "error" field for the toast. A non-JSON body falls back to the generic
		// registration_error message.
		Response.Listener<String> okListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				dismissWait();
				if (response.equals("true")) {
					salvaLogin(email, password);
					getDimostrativeregistrationevents();
				} else {
					try {
						JSONObject jsonError = new JSONObject(response);
						showToast(getString(R.string.registration_error) + ": "
								+ jsonError.getString("error") + ".");
					} catch (JSONException e) {
						showToast(getString(R.string.registration_error));
					}

				}
			}
		};

		callVolley(
				"https://cloudservice.example:90/ws/personalcloud/registration.php",
				okListener, parametri, this, true);
	}

	@Override
	public void onClick(View v) {
		// When any flag is false the click is ignored with no message, and the field icons are the
		// only feedback.
		if (noNameError && noSurnameError && noEmailError && noPasswordError
				&& noRpasswordError) {
			register();
		}
	}

	/**
	 * The email is stored under both "email" and "username" alongside the hashed password.
	 * commit() writes synchronously before the demo-event request is queued.
	 */
	private void salvaLogin(String email, String password) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("email", email);
		editor.putString("username", email);
		editor.putString("password", password);
		editor.commit();
	}

	private void checkInternet() {
		ConnectivityManager conMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
		if (activeNetwork != null
				&& activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
			online = true;
		} else {
			online = false;
			// The dialog cannot be cancelled by back or outside touches. Its only button closes
			// the dialog and finishes the activity, so an offline user cannot stay on this screen.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.view_login_connection_error))
					.setCancelable(false)
					.setNegativeButton("Ok!",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
									finish();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
    /**
     * Creates one event whose identification code is eventId, with fixed source, event code and
     * type values. Both the reply and any error are ignored.
     */
    private void createEvent(final String eventId) {

		String url = "https://cloudservice.example:90/ws/personalcloud/createEvent.php";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> toSendParams = globalInfo
						.createVolleyParams(RegisterActivity.this);
				toSendParams.put("eventidentificationcode", eventId);
				toSendParams.put("sourceType", "A");
				toSendParams.put("eventCode", "SL01");
				toSendParams.put("eventType", "S01");
				toSendParams.put("output", "JSON");
				return toSendParams;
			};
		};
		UILApplication.getRequestQueue().add(request);

	}
	
    /**
     * Every value, including app.getFiletypes(fileTypeurl), is computed inside getParams at send
     * time. Each call sends a freshly generated dataaggregatecode.
     */
    protected void createAggregate(final String content,final String fileTypeurl,final String filenameupload,final String eventId) {

    	String url = "https://cloudservice.example:90/ws/personalcloud/createAggregateToEvent.php";
		StringRequest request = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> toSendParams = globalInfo
						.createVolleyParams(RegisterActivity.this);
				Model_Aggregate nuovoAggregate = new Model_Aggregate();

				toSendParams.put("eventidentificationcode", eventId);
				nuovoAggregate.eventidentificationcode = eventId;
				// The aggregate type is derived from the fileTypeUpload string through the
				// application. The Model_Aggregate copy also gets an icon derived from that type,
				// but the icon is not among the sent params.
				nuovoAggregate.dataaggregatetype = app.getFiletypes(fileTypeurl);
				toSendParams.put("dataaggregatetype",
						nuovoAggregate.dataaggregatetype);
				toSendParams.put("content",
						content);
				nuovoAggregate.content = content;
				nuovoAggregate.urlicon = app
						.getFileicons(nuovoAggregate.dataaggregatetype);
				
				Controller_Codenames_Generator code = new Controller_Codenames_Generator();
				nuovoAggregate.dataaggregatecode = code.generateEndUserCode();
				toSendParams.put("dataaggregatecode",
						nuovoAggregate.dataaggregatecode);
				
				toSendParams.put("output", "JSON");

				return toSendParams;
			};
		};
		UILApplication.getRequestQueue().add(request);
	
			}
    
    /**
     * Missing "attribute" or "value" keys reach this method as empty strings, because the caller
     * uses optString with an empty default. The attribute is sent under both "TAGattribute" and
     * "attribute".
     */
    protected void createMetaData(final String attribute, final String valueinput,
			final String eventId) {

		String url = "https://cloudservice.example:90/ws/personalcloud/createMetadataEvent.php";

		StringRequest createMeta = new StringRequest(Method.POST, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}) {
			protected Map<String, String> getParams()
					throws com.android.volley.AuthFailureError {
				Map<String, String> tagToSend = globalInfo
						.createVolleyParams(RegisterActivity.this);

				try {

					tagToSend.put("TAGattribute", attribute);
					tagToSend.put("eventidentificationcode", eventId);
					Controller_Codenames_Generator controller = new Controller_Codenames_Generator();
					String metadatacode = controller.generateEndUserCode();
					// A new metadatacode is generated each time getParams runs, separate from the
					// event and aggregate codes.
					tagToSend.put("metadatacode", metadatacode);
					tagToSend.put("value", valueinput);
					tagToSend.put("attribute", attribute);
					tagToSend.put("EAVType", "STR");
					tagToSend.put("output", "JSON");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return tagToSend;
			};
		};
		// The reply and any error are ignored, like the event and aggregate posts, so a failure
		// here is not shown to the user.
		UILApplication.getRequestQueue().add(createMeta);
	}  
}
