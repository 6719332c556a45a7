/*
 * Shared by the activities: a "meta" preferences handle, one progress dialog, a top toast, and
 * callVolley, which queues a POST whose form fields are the given map. getAggregateTypes,
 * createDictionary and getDictionary all go through callVolley. dictionaryWatcher calls
 * getDictionary as the text changes, and parseDictionary turns the reply into suggestions for
 * editTextTags, so a layout that uses the watcher needs that view. typedTag turns a typed
 * attribute and value into a Model_MetaData.
 */
package com.privolin.personalcloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.privolin.david.datawrapper.Controller_Codenames_Generator;
import app.privolin.utils.globalInfo;

import com.privolin.personalcloud.models.EAVtypes;
import com.privolin.personalcloud.models.Model_MetaData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Base of the activities: the "meta" preferences, the wait, toast and Volley helpers that
 * MainFragment has too, and the file types that MainFragment loads through its host.
 */
public class BaseActivity extends FragmentActivity
{
    ProgressDialog dialog;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // UploadService opens the same "meta" file and reads its job queue through it.
        prefs = getSharedPreferences("meta", Context.MODE_PRIVATE);
    }

    public void showToast(String message)
    {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    public void showWait(Context context)
    {
        // Each call replaces the stored dialog, so dismissWait only closes the most recent one;
        // Back can cancel it.
        dialog = new ProgressDialog(context);
        dialog.setMessage(getString(R.string.wait));
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.show();
    }

    public void dismissWait()
    {
        // Does nothing before the first showWait.
        if (dialog != null) dialog.dismiss();
    }

    public void getAggregateTypes()
    {
        final Map<String, String> params = new HashMap<String, String>();

        final Listener<String> response = new Listener<String>()
        {
            @Override
            public void onResponse(final String response)
            {
                try
                {
                    JSONObject res = new JSONObject(response);
                    JSONArray data;
                    Bundle types = new Bundle();
                    Bundle icons = new Bundle();

                    if ((data = res.getJSONArray("data")) != null)
                    {
                        // Each row yields two lookups: types maps dataelementtype to its code, and
                        // icons maps that code to urlicon. Missing fields become empty strings,
                        // and a repeated key keeps the last row's value.
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject temp = data.getJSONObject(i);

                            types.putString(temp.optString("dataelementtype", ""), temp.optString("dataelementtypecode", ""));
                            icons.putString(temp.optString("dataelementtypecode", ""), temp.optString("urlicon", ""));
                        }

                        // Both Bundles replace the app-wide ones only after the whole array has
                        // been read.
                        UILApplication.setFiletypes(types);
                        UILApplication.setFileicons(icons);
                    }
                }
                catch (final JSONException e)
                {
                }
            }
        };

        callVolley("https://cloudservice.example:90/ws/personalcloud/" + "getAggregateTypes.php", response, params, this, false);
    }

    public void callVolley(String url, Listener<String> response, final Map<String, String> params, Context context, boolean showWait)
    {
        // The request is a POST whose form fields are exactly the given map, which Volley reads
        // through getParams; the reply string goes to the caller's listener.
        StringRequest request = new StringRequest(com.android.volley.Request.Method.POST, url, response, new ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
            }
        })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                return params;
            }
        };

        UILApplication.getRequestQueue().add(request);
    }

    /* The tag dictionary of MetaDataEdit and S3UploaderActivity, which share uploader_first */
    void createDictionary(String attribute)
    {
        // The standard fields plus the attribute; the reply is not used.
        Map<String, String> params = globalInfo.createVolleyParams(this);
        params.put("TAGattribute", attribute);
        callVolley("https://cloudhost.example:90/ws/personalcloud/createTagDictionary.php", new Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
            }
        }, params, this, false);
    }

    /* Asks for the suggestions at the first, fourth, seventh... letter typed in editTextTags */
    final TextWatcher dictionaryWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s) {}
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // count is how many characters this change inserted at start, so inserts of 1, 4 or 7
            // characters send the whole text, URL-encoded. Deletions (count 0), including the
            // setText("") reset, never send anything.
            if (count % 3 == 1)
            {
                try
                {
                    getDictionary(URLEncoder.encode(s.toString(), "UTF-8"));
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }
            }
        }
    };

    /* A new tag of the user's: a whole number is a LON value, any other text a STR one */
    Model_MetaData typedTag(String attribute, String value)
    {
        Model_MetaData tag = new Model_MetaData();
        // Each tag gets a new code from generateEndUserCode and belongs to the signed-in user as
        // entity type EU.
        tag.metadatacode = new Controller_Codenames_Generator().generateEndUserCode();
        tag.entitycode = globalInfo.getUsername(this);
        tag.entitytype = "EU";
        tag.attribute = attribute;
        Long valuelong = null;
        try
        {
            // A value that parseLong accepts, such as 42 or -7, becomes a LONG tag; anything else,
            // including empty text or 3.5, stays a STRING tag.
            valuelong = Long.parseLong(value);
        }
        catch (Exception num) {}

        if (valuelong != null)
        {
            tag.valuestring = "NA";
            tag.valuelong = valuelong;
            tag.EAVType = EAVtypes.LONG.toString();
        }
        else
        {
            tag.valuestring = value;
            tag.valuelong = 0L;
            tag.EAVType = EAVtypes.STRING.toString();
        }
        tag.metadatacomplete = tag.attribute;
        // The label is the attribute plus the value: size with 42 gives "size: 42", colour with
        // blue gives "colour: blue", and colour with empty text gives just "colour". A value of 0
        // takes this branch with valuestring NA and gives "size: NA".
        if (tag.valuelong == 0)
        {
            if (tag.valuestring.length() != 0)
                tag.metadatacomplete += ": " + tag.valuestring;
        }
        else
        {
            tag.metadatacomplete += ": " + tag.valuelong.toString();
        }
        return tag;
    }

    /* Suggests the user's attributes that start with the typed text in editTextTags */
    void getDictionary(String suggestion)
    {
        Map<String, String> params = globalInfo.createVolleyParams(this);
        params.put("attribute", suggestion);
        callVolley("https://cloudhost.example:90/ws/personalcloud/getTagDictionary.php", new Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                // Parsing runs in parseDictionary off the main thread, and its result is applied
                // on the main thread.
                new parseDictionary().execute(response);
            }
        }, params, this, false);
    }

    private class parseDictionary extends AsyncTask<String, Integer, String[]>
    {
        @Override
        protected String[] doInBackground(String... extras)
        {
            // Stays null if the reply is not a JSON object with a data array; the suggestions are
            // then left as they were.
            String[] NAMES = null;
            try
            {
                JSONArray jarray = new JSONObject(extras[0]).getJSONArray("data");
                NAMES = new String[jarray.length()];

                for (int i = 0; i < jarray.length(); i++)
                {
                    NAMES[i] = jarray.getJSONObject(i).optString("TAGattribute", "");
                }
            }
            catch (Exception e)
            {
            }
            return NAMES;
        }

        @Override
        protected void onPostExecute(String[] result)
        {
            if (result != null)
            {
                // Each parsed reply installs a new adapter on editTextTags and replaces the
                // previous suggestions.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(BaseActivity.this, android.R.layout.simple_dropdown_item_1line, result);
                ((AutoCompleteTextView) findViewById(R.id.editTextTags)).setAdapter(adapter);
            }
        }
    }

}
