/*
 * Dialog fragment that collects a feed name and a URL and checks them locally. It then confirms
 * that the URL answers a GET request before handing both values to the host activity as a JSON
 * string. Pressing Done in either field starts the check, and a wait dialog stays up until Volley
 * reports success or failure. On success the host activity receives the data and this dialog
 * closes; on failure a toast appears and the fields stay editable.
 */
package com.privolin.personalcloud;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Allows the user to insert the name for an RSS feed to download.
 *
 */
public class EditNameDialog extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText txt_rss_name;
    private EditText txt_rss_url;
    /**
     * Wait dialog created on each accepted Done press; both response callbacks dismiss it.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_addrss, container);
        txt_rss_name = (EditText) view.findViewById(R.id.txt_rss_name);
        txt_rss_url = (EditText) view.findViewById(R.id.txt_rss_url);
        // Set title
        getDialog().setTitle(getString(R.string.insertRSS));
        txt_rss_name.requestFocus();
        // Show soft keyboard
        //noinspection ConstantConditions
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        txt_rss_name.setOnEditorActionListener(this);
        txt_rss_url.setOnEditorActionListener(this);
        txt_rss_url.setText("http://");
        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            // The name needs at least three characters: "abc" passes, while "ab" shows the
            // data-wrong toast.
            if (txt_rss_name.getText().length() > 2
                    && checkUrl(txt_rss_url.getText().toString())) {
                dialog = new Dialog(getActivity(), R.style.DialogAnimator);
                showWait(dialog);
                testUrl(txt_rss_url.getText().toString());
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.datawrong), Toast.LENGTH_LONG).show();
            }
            // Returning false in every case leaves the action unconsumed, so the editor's default
            // Done handling still runs.
            return false;
        }
        return false;
    }

    /**
     * Check url for valid data.
     *
     * @param url url to test
     * @return True if url ok.
     */
    private boolean checkUrl(String url) {
        if (url == null || url.length() < 5) {
            return false;
        } else if (url.endsWith(".zip") || url.endsWith(".gif")
                || url.endsWith(".jpg") || url.endsWith(".exe")
                || url.endsWith(".rar"))
            return false;
        else
            return true;
    }

    /**
     * Check the url connection availability Depending on result add the column
     * with RSS data or show error.
     *
     * @param url to check.
     */
    private void testUrl(String url) {
        StringRequest request = new StringRequest(
                Request.Method.GET, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Only the success of the request matters; the body is not read. The cast
                        // below throws ClassCastException if the host activity does not implement
                        // EditNameDialogListener.
                        dialog.dismiss();
                        // Return input text to activity
                        EditNameDialogListener activity = (EditNameDialogListener) getActivity();
                        JSONObject data = new JSONObject();
                        try {
                            // The keys "txt_rss_name" and "txt_rss_url" are what
                            // onFinishEditDialog receives inside the JSON text.
                            data.put("txt_rss_name", txt_rss_name.getText()
                                    .toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        try {
                            data.put("txt_rss_url", txt_rss_url.getText()
                                    .toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        activity.onFinishEditDialog(data.toString());
                        EditNameDialog.this.dismiss();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                dialog.dismiss();
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.datawrong),
                        Toast.LENGTH_LONG).show();
            }
        }) {
        };
        // Sending is asynchronous: testUrl returns at once and one of the two listeners runs
        // later.
        UILApplication.getRequestQueue().add(request);
    }

    public static void showWait(Dialog dialog) {
        dialog.setContentView(R.layout.dialog_wait);
        dialog.setCancelable(true);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Assigning flags replaces the window's existing flags. FLAG_NOT_TOUCH_MODAL lets touches
        // outside the small centered window reach the screen behind it, and dimAmount 0 keeps that
        // screen undimmed.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = 0.0f;
        dialog.getWindow().setAttributes(params);
        dialog.show();
    }

    public interface EditNameDialogListener {
        void onFinishEditDialog(String inputText);
    }

}
