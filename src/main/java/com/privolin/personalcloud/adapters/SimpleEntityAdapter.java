/*
 * Array adapter that lists the entities an event is shared with, shown by email, with a delete
 * button on removable entries. The edit constructor loads the share list from the server straight
 * away. A delete posts a status "C" update for that entity and, on success, reloads the list. Each
 * load replaces the backing list and attaches this adapter to the given ListView. A progress
 * dialog is shown while each request runs.
 */
package com.privolin.personalcloud.adapters;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import app.privolin.utils.globalInfo;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.privolin.personalcloud.R;
import com.privolin.personalcloud.UILApplication;
import com.privolin.personalcloud.models.Model_Entity;
import com.privolin.personalcloud.parsers.Parser_SimpleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleEntityAdapter extends ArrayAdapter<Model_Entity> {

    /**
     * Replaced wholesale on each successful load. ArrayAdapter keeps its own reference to the
     * constructor's list, so getCount and getItem are overridden to read this field instead.
     */
    private List<Model_Entity> newses = new ArrayList<Model_Entity>();
    private LayoutInflater mInflater;
    private Context context;
    private boolean adapterForEdit;
    private String eventid;
    ProgressDialog dialog;
    protected ListView listView1;

    public SimpleEntityAdapter(Context context, int textViewResourceId, List<Model_Entity> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        newses = objects;
        mInflater = LayoutInflater.from(context);
        adapterForEdit = false;
    }

    /**
     * Needs a non-null eventid and listView1, because the load starts at once and its response
     * sets this adapter on listView1.
     */
    public SimpleEntityAdapter(Context context, int textViewResourceId, List<Model_Entity> objects, String eventid, ListView listView1) {
        super(context, textViewResourceId, objects);
        this.context = context;
        newses = objects;
        mInflater = LayoutInflater.from(context);
        adapterForEdit = true;
        this.eventid = eventid;
        this.listView1 = listView1;
        getRelationshipsForEvent();
    }

    @Override
    public int getCount() {
        return newses.size();
    }

    @Override
    public Model_Entity getItem(int index) {
        return newses.get(index);
    }

    public List<Model_Entity> getList() {
        return newses;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final Model_Entity cms = getItem(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_entity_row, null);
            holder = new ViewHolder();
            holder.email = (TextView) convertView.findViewById(R.id.email);
            holder.delete = (Button) convertView.findViewById(R.id.delete);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.email.setText(cms.email);

        // Visibility and clickability are reset on every bind because rows are recycled. A row
        // whose button was disabled by a pending delete becomes clickable again when it is
        // redrawn.
        if (cms.removable) {
            holder.delete.setVisibility(View.VISIBLE);
            holder.delete.setClickable(true);
            final ViewHolder holder1 = holder;
            holder.delete.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Disabled at once so repeated taps cannot queue extra requests while this one
                    // runs.
                    holder1.delete.setClickable(false);
                    // The share code is sent as the literal "NA". The entity is identified by
                    // EntityCode, and getParams adds the event id.
                    removeShareEventWithUser("NA", cms.EntityCode);
                }

            });
        } else {
            holder.delete.setVisibility(View.GONE);
        }

        return convertView;
    }
    public void getRelationshipsForEvent() {
        showWait();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://cloud.example:90/ws/personalcloud/getSharesToEvent.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        Parser_SimpleEntity parser = new Parser_SimpleEntity();
                        parser.parseCMSJson(response, true);
                        // A fresh copy of the parsed list. Attaching the adapter here is what
                        // first shows listView1 once the initial load arrives.
                        newses = new ArrayList<Model_Entity>(parser.getList());
                        listView1.setAdapter(SimpleEntityAdapter.this);
                        listView1.setVisibility(View.VISIBLE);
                        notifyDataSetChanged();
                        SimpleEntityAdapter.this.dismissWait();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the current list stays as it is and a general error toast is
                        // shown.
                        SimpleEntityAdapter.this.dismissWait();
                        Toast.makeText(context, R.string.error_message_general, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = globalInfo.createVolleyParams(context);
                // Base params come from globalInfo; status "A" and the event id are added to them.
                params.put("status", "A");
                params.put("eventidentificationcode", eventid);
                return params;
            }
        };
        UILApplication.getRequestQueue().add(request);
    }
    private void removeShareEventWithUser(final String eventsharecode, final String entitytoremove) {
        showWait();
        StringRequest request = new StringRequest(
                Request.Method.POST,
                "https://cloud.example:90/ws/personalcloud/updateShareToEvent.php",
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        SimpleEntityAdapter.this.dismissWait();
                        // On success the list is fetched again rather than edited locally, so a
                        // row only disappears once the server's list no longer contains it.
                        getRelationshipsForEvent();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        SimpleEntityAdapter.this.dismissWait();
                        // Redrawing rebinds the rows, which re-enables the delete button that was
                        // disabled on tap.
                        notifyDataSetChanged();
                        Toast.makeText(context, R.string.error_message_general, Toast.LENGTH_LONG).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = globalInfo.createVolleyParams(context);
                params.put("eventsharecode", eventsharecode);
                params.put("entitytoremove", entitytoremove);
                params.put("eventidentificationcode", eventid);
                params.put("status", "C");
                return params;
            }
        };
        UILApplication.getRequestQueue().add(request);
    }

    public void showWait() {
        // Each call creates a new dialog and overwrites the field, and dismissWait closes only the
        // latest one. Calls therefore need to alternate: show, then dismiss.
        dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.wait));
        dialog.setCancelable(true);
        dialog.setIndeterminate(true);
        dialog.show();
    }

    public void dismissWait() {
        // Avoids a NullPointerException when dismiss runs before any dialog was shown.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    static class ViewHolder {
        public Button delete;
        public TextView email;
    }
}
