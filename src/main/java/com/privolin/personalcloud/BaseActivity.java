package com.privolin.personalcloud;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the activities: the "meta" preferences and the wait, toast and Volley helpers that
 * MainFragment has too.
 */
public class BaseActivity extends FragmentActivity
{
    ProgressDialog dialog;
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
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
                    JSONArray cmses;
                    Bundle types = new Bundle();
                    Bundle icons = new Bundle();

                    if ((cmses = res.getJSONArray("data")) != null)
                    {
                        for (int i = 0; i < cmses.length(); i++)
                        {
                            JSONObject temp = cmses.getJSONObject(i);

                            types.putString(temp.optString("dataelementtype", ""), temp.optString("dataelementtypecode", ""));
                            icons.putString(temp.optString("dataelementtypecode", ""), temp.optString("urlicon", ""));
                        }

                        UILApplication.setFiletypes(types);
                        UILApplication.setFilefileicons(icons);
                    }
                }
                catch (final JSONException e)
                {
                }
            }
        };

        callVolley("http://cloudservice.example:90/ws/personalcloud/" + "getAggregateTypes.php", response, params, this, false);
    }

    public void callVolley(String url, Listener<String> response, final Map<String, String> params, Context context, boolean showWait)
    {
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

}
