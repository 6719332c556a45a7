/*
 * Runs the login screen: email and password sign-in, Facebook sign-in through the SDK session,
 * live field checks, and a terms dialog shown until the user accepts it. login() posts to the
 * server with Volley; a reply holding an EnduserCode saves the credentials and opens the wall
 * activity, while an empty or unparseable reply goes to registration(). State is shared through
 * the private "meta" preferences (email, password, username, tos, facebookemail, facebookid), the
 * static fields of globalInfo and the single progress dialog. onCreate must run before
 * onCreateView, because the view code reads prefs and termsDialog, which are created there.
 */
package com.privolin.personalcloud;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.david.com.Controller_Login;
import app.privolin.david.datawrapper.StringChecker;
import app.privolin.utils.globalInfo;
import app.privolin.utils.security;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainFragment extends Fragment implements View.OnClickListener
{
    private static final String TAG = "MainFragment";
    Button buttonLogin;
    Button buttonRegister;
    /**
     * The one progress dialog. showWait replaces it and dismissWait closes it, but it is never set
     * back to null, so dismiss may be called again on a dialog that is already closed.
     */
    ProgressDialog dialog;
    EditText emailInput;
    EditText passwordInput;
    SharedPreferences prefs;

    private Dialog termsDialog;
    private UiLifecycleHelper uiHelper;
    private TextView policy;
    /**
     * Set by checkInternet during onCreateView; when false, neither the file types nor the saved
     * login are requested.
     */
    private boolean online;
    private StringChecker chkr;
    private Drawable errImg;
    private Drawable okImg;
    /**
     * True when the field is valid or empty. Both flags start false, so the login button does
     * nothing until each watcher has fired at least once with acceptable text.
     */
    private boolean noEmailError = false;
    private boolean noPasswordError = false;



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.activity_login, container, false);

        LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
        authButton.setFragment(this);
        // The "email" permission is needed because onSessionStateChange reads the user's "email"
        // property after the /me request.
        authButton.setReadPermissions(Arrays.asList("email", "user_birthday", "user_location"));

        buttonLogin = (Button) view.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(this);

        buttonRegister = (Button) view.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(this);

        policy = (TextView) view.findViewById(R.id.policy);

        emailInput = (EditText) view.findViewById(R.id.usernameInput);
        passwordInput = (EditText) view.findViewById(R.id.passwordInput);

        /* Ensure that an internet connections exists */
        checkInternet();

        chkr = new StringChecker();

        // setCompoundDrawables uses the drawable's own bounds, so the bounds must be set to the
        // intrinsic size here or the icon is drawn with zero size.
        errImg = getResources().getDrawable(R.drawable.ic_wrong);
        errImg.setBounds(0, 0, errImg.getIntrinsicWidth(), errImg.getIntrinsicHeight());

        okImg = getResources().getDrawable(R.drawable.ic_ok);
        okImg.setBounds(0, 0, okImg.getIntrinsicWidth(), okImg.getIntrinsicHeight());

        emailInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // An empty field counts as acceptable and shows the ok icon; only non-empty text
                // is checked against the email rule.
                if (s.length() != 0)
                {
                    if (chkr.chkConformity(s.toString(), StringChecker.checkoptions.email))
                    {
                        emailInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
                        emailInput.setCompoundDrawables(null, null, okImg, null);
                        noEmailError = true;
                    }
                    else
                    {
                        emailInput.setBackgroundResource(R.drawable.edittext_enabled_error);
                        emailInput.setCompoundDrawables(null, null, errImg, null);
                        noEmailError = false;
                    }
                }
                else
                {
                    emailInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
                    emailInput.setCompoundDrawables(null, null, okImg, null);
                    noEmailError = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void afterTextChanged(Editable s)
            {
                // Same scheme as the email field: empty text is acceptable, anything else must
                // pass the password rule.
                if (s.length() != 0)
                {
                    if (chkr.chkConformity(s.toString(), StringChecker.checkoptions.password))
                    {
                        passwordInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
                        passwordInput.setCompoundDrawables(null, null, okImg, null);
                        noPasswordError = true;
                    }
                    else
                    {
                        passwordInput.setBackgroundResource(R.drawable.edittext_enabled_error);
                        passwordInput.setCompoundDrawables(null, null, errImg, null);
                        noPasswordError = false;
                    }
                }
                else
                {
                    passwordInput.setBackgroundResource(R.drawable.edittext_enabled_ok);
                    passwordInput.setCompoundDrawables(null, null, okImg, null);
                    noPasswordError = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
        });

        /* Get the file types and retry the saved login */
        if (online)
        {
            // Passing true makes loginCheck post any saved credentials whatever the local check
            // returns.
            getAggregateTypes();
            loginCheck(true);
        }

        policy.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                acceptterms();
            }
        });

        // The terms dialog opens on every start until "tos" is stored as true; declining it there
        // closes the activity.
        if (!prefs.getBoolean("tos", false))
        {
            acceptterms();
        }

        // A Facebook session left open from earlier, with cached email and id, logs in straight
        // away using the Facebook id instead of a password.
        if (Session.getActiveSession().isOpened())
        {
            String email = prefs.getString("facebookemail", "NA");
            String id = prefs.getString("facebookid", "NA");

            if ((!email.equals("NA")) && (!id.equals("NA")))
            {
                login(email, null, id);
            }
        }

        return view;
    }

    /**
     * UiLifecycleHelper calls this on every session state change and it passes the change on to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback()
    {
        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            onSessionStateChange(session, state, exception);
        }
    };

    /**
     * On an opened session, logs in with the cached Facebook email and id; if they are not cached,
     * fetches them from the Graph /me endpoint first, stores them, then logs in. On a closed
     * session it clears the cache, so the next open fetches /me again.
     */
    private void onSessionStateChange(final Session session, SessionState state, Exception exception)
    {
        if (state.isOpened())
        {
            // The wait dialog opened here is closed by the login response or error handlers.
            showWait(getActivity());

            Log.i(TAG, "Logged in...");

            String email = prefs.getString("facebookemail", "NA");
            String id = prefs.getString("facebookid", "NA");

            if ((!email.equals("NA")) && (!id.equals("NA")))
            {
                login(email, null, id);
            }
            else
            {
                // make request to the /me API
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
                {
                    // callback after Graph API response with user object
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        // On a Graph error nothing is stored and no login is attempted; only a
                        // toast is shown.
                        if (response.getError() == null)
                        {
                            // Caching the Graph user lets registration() skip a second /me
                            // request.
                            globalInfo.user = user;

                            Log.d("Hackbook", response.toString());

                            SharedPreferences.Editor edit = prefs.edit();
                            edit.putString("facebookemail", user.getProperty("email").toString());
                            edit.putString("facebookid", user.getId());
                            edit.commit();

                            // The values are read back from prefs after commit, so login goes
                            // through the same "NA" check as the cached path.
                            String email = prefs.getString("facebookemail", "NA");
                            String id = prefs.getString("facebookid", "NA");

                            if ((!email.equals("NA")) && (!id.equals("NA")))
                            {
                                login(email, null, id);
                            }
                        }
                        else
                        {
                            showToast("Facebook error!");
                        }
                    }
                });
                request.executeAsync();
            }

        }
        else if (state.isClosed())
        {
            Log.i(TAG, "Logged out...");
            // Removing both keys means a "NA" default on the next session open, which forces a
            // fresh /me lookup.
            SharedPreferences.Editor e = prefs.edit();
            e.remove("facebookemail");
            e.remove("facebookid");
            e.commit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Private preferences shared by every method here; they must exist before onCreateView
        // reads "tos" and the saved login.
        prefs = getActivity().getSharedPreferences("meta", Context.MODE_PRIVATE);

        // The helper only works if each lifecycle callback is forwarded to it, which is the reason
        // for the overrides below.
        uiHelper = new UiLifecycleHelper(getActivity(), callback);
        uiHelper.onCreate(savedInstanceState);

        // create the dialog
        termsDialog = new Dialog(getActivity(), R.style.standard_dialog);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login activity returns its result here, and the helper turns it into a
        // session state change.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy()
    {
        // Closing the progress dialog before the fragment goes away avoids leaving its window
        // attached to a finishing activity.
        dismissWait();
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    public void showToast(String message)
    {
        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public void showWait(Context context)
    {
        // Closing any earlier dialog first keeps only one wait dialog on screen.
        dismissWait();
        dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.wait));
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.show();
    }

    public void dismissWait()
    {
        if (dialog != null) dialog.dismiss();
    }

    /**
     * Fills the email field from the saved login and posts the saved hash. Nothing happens unless
     * both email and password are stored. In this file it is only called with true, so
     * Controller_Login's result never stops the login.
     */
    private void loginCheck(boolean oncreate)
    {

        String email = prefs.getString("email", null);
        String password = prefs.getString("password", null);

        if ((email != null) && (password != null))
        {
            emailInput.setText(email);

            Controller_Login l = new Controller_Login();

            if (l.loginCheck(email, password) || oncreate)
            {
                login(email, password, null);
            }
        }

    }

    /* password is the salted hash of the typed password, which alone is saved for the next start */
    private void login(final String email, final String password, final String facebookID)
    {
        Map<String, String> params = globalInfo.createVolleyParams(getActivity());
        params.put("email", email);

        // A password takes precedence over the Facebook id. If both are null, only the email and
        // the base parameters are sent.
        if (password != null)
        {
            params.put("password", password);
        }
        else
        {
            if (facebookID != null)
            {
                params.put("FacebookUserID", facebookID);
            }
        }

        Listener<String> response = new Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dismissWait();

                if ((response != null) && (response.length() > 0))
                {
                    try
                    {
                        // Expects a reply shaped like {"data":[{...}]} and uses only the first
                        // record; a missing "data" key or an empty array throws JSONException.
                        final JSONObject user = (new JSONObject(response)).getJSONArray("data").getJSONObject(0);

                        // A record whose EnduserCode is null means wrong credentials, so the user
                        // stays on this screen.
                        if (!user.isNull("EnduserCode"))
                        {
                            globalInfo.setUsername(user.getString("EnduserCode"));
                            globalInfo.name = user.getString("Firstname");
                            // For a Facebook login, password is null, and putString with null
                            // removes the key, so the next start's loginCheck finds no password
                            // and skips the automatic login.
                            salvaLogin(email, password, user.getString("EnduserCode"));
                            apriWall(email);

                            // Reports zero uploaded megabytes. The reply is ignored.
                            updateQuota("0");
                        }
                        else
                        {
                            showToast("email o password errati!");
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                        // Any parse failure, including a missing "data" key, is treated like an
                        // unknown user and sent to registration.
                        registration();
                    }
                }
                else
                {
                    registration();
                }
            }
        };

        // The true flag only enables the error toast in callVolley; no wait dialog is opened by
        // this call.
        callVolley("https://cloudservice.example:90/ws/personalcloud/login.php", response, params, getActivity(), true);

    }

    /**
     * Registration is only offered to a user with an open Facebook session, whose Graph user is
     * passed on through globalInfo.user; without a session the reply counts as wrong credentials.
     */
    private void registration()
    {
        Session session = Session.getActiveSession();
        if (session.isOpened())
        {
            if (globalInfo.user != null)
            {
                // getActivity() still returns the activity after finish() while the fragment is
                // attached, so the intent and transition below still work.
                getActivity().finish();
                Intent register = new Intent(getActivity(), RegisterActivity.class);
                getActivity().startActivity(register);
                getActivity().overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
            }
            else
            {
                // make request to the /me API
                Request request = Request.newMeRequest(session, new Request.GraphUserCallback()
                {
                    // callback after Graph API response with user object
                    @Override
                    public void onCompleted(GraphUser user, Response response)
                    {
                        if (response.getError() == null)
                        {
                            globalInfo.user = user;

                            getActivity().finish();
                            Intent register = new Intent(getActivity(), RegisterActivity.class);

                            getActivity().startActivity(register);
                            getActivity().overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
                        }
                        else
                        {
                            showToast("Facebook error!");
                        }
                    }
                });
                request.executeAsync();
            }
        }
        else
        {
            showToast("email o password errati!");
        }

    }

    @Override
    public void onClick(View v)
    {
        // Only the register and login buttons use this listener, so anything that is not the
        // register button is the login button. The login branch posts the SHA-256 of globalInfo's
        // protector string followed by the typed password, and only when both field flags are
        // true.
        if (v.getId() == buttonRegister.getId())
        {
            getActivity().finish();
            Intent register = new Intent(getActivity(), RegisterActivity.class);

            startActivity(register);
            getActivity().overridePendingTransition(R.anim.inactivity, R.anim.outactivity);
        }
        else
        {
            /* Login button pressed */
            if ((noPasswordError) && (noEmailError)) login(emailInput.getText().toString(), new security().sha256(globalInfo.getPASSWORD_PROTECTOR() + passwordInput.getText().toString()), null);
        }
    }

    /**
     * Stores the values the next start's loginCheck reads back.
     */
    private void salvaLogin(String email, String password, String username)
    {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("email", email);
        editor.putString("password", password);
        editor.putString("username", username);
        editor.commit();
    }

    /**
     * Avvia l'activity che contiene il muro dell'utente
     * 
     * @param email
     */
    private void apriWall(String email)
    {
        // The current activity is finished first, so back navigation does not return to the login
        // screen.
        getActivity().finish();
        Intent intentWall = new Intent(getActivity(), PersonalCloudListActivity.class);

        startActivity(intentWall);
    }

    /**
     * A null active network or any state other than CONNECTED counts as offline. The alert cannot
     * be cancelled and its only button finishes the activity, so an offline start always ends on
     * that dialog.
     */
    private void checkInternet()
    {
        ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.getState() == NetworkInfo.State.CONNECTED)
        {
            online = true;
        }
        else
        {
            online = false;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getString(R.string.view_login_connection_error)).setCancelable(false)
                    .setNegativeButton("Ok!", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id)
                        {
                            dialog.cancel();
                            getActivity().finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    private void acceptterms()
    {
        // setContentView rebuilds the dialog's views on each call, which is why the buttons are
        // looked up and their listeners set again every time the dialog opens.
        termsDialog.setContentView(R.layout.dialog_terms);
        termsDialog.setCancelable(true);

        WindowManager.LayoutParams lp;

        lp = termsDialog.getWindow().getAttributes();
        // FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the windows behind it, and
        // the zero dimAmount below leaves the screen undimmed.
        lp.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        lp.dimAmount = 0;
        termsDialog.getWindow().setAttributes(lp);

        // set the messages
        final WebView textView2 = (WebView) termsDialog.findViewById(R.id.textView2);
        textView2.loadUrl(getString(R.string.policy_url));

        // set the ok button
        final Button yes = (Button) termsDialog.findViewById(R.id.yes);
        yes.setOnClickListener(new View.OnClickListener()
        {
            @SuppressLint("NewApi")
            @Override
            public void onClick(final View v)
            {
                // Records acceptance, so later starts skip the automatic dialog and any reopen
                // shows only a close button.
                prefs.edit().putBoolean("tos", true).commit();
                termsDialog.dismiss();
            }
        });

        // set the no button
        final Button no = (Button) termsDialog.findViewById(R.id.no);
        // Once the terms are accepted, the dialog can only be reopened from the policy link as a
        // read-only view: the accept button is hidden and the other button just closes.
        if (prefs.getBoolean("tos", false))
        {
            no.setText(getActivity().getString(R.string.close));
            yes.setVisibility(View.INVISIBLE);
        }

        no.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(final View v)
            {
                termsDialog.dismiss();
                // Declining before the terms were ever accepted closes the whole activity.
                if (!prefs.getBoolean("tos", false)) getActivity().finish();
            }
        });

        // now that the dialog is set up, it's time to show it
        termsDialog.show();
    }

    /**
     * The cast throws ClassCastException if the host activity is not a BaseActivity.
     */
    public void getAggregateTypes()
    {
        ((BaseActivity) getActivity()).getAggregateTypes();
    }

    /**
     * Sends a form-encoded POST through the application's shared request queue. Errors close the
     * wait dialog and, when showWait is true, show a toast.
     */
    public void callVolley(String url, Listener<String> response, final Map<String, String> params, Context context, boolean showWait)
    {
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, response, new ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dismissWait();
                // The error can arrive after the fragment has detached, and then getActivity() is
                // null, so the toast is skipped.
                if (showWait && getActivity() != null) showToast(getString(R.string.view_login_pwrec_err_toast));
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls this when it builds the request body and encodes the map as form
                // fields.
                return params;
            }
        };

        // Adding request to volley request queue
        UILApplication.getRequestQueue().add(request);
    }

    /**
     * Posts the uploaded size with the base parameters from globalInfo. The empty listener and the
     * false flag mean neither success nor failure is shown to the user.
     */
    public void updateQuota(String megabytes)
    {
        final Map<String, String> params = globalInfo.createVolleyParams(getActivity());
        params.put("uploaded", megabytes);

        final Listener<String> response = new Listener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
            }
        };

        /* Make actual call */
        callVolley("https://cloudservice.example:90/ws/personalcloud/updateQuota.php", response, params, getActivity(), false);
    }

}
