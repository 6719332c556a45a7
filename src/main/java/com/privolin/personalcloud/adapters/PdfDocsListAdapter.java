/*
 * List adapter that shows local documents as rows with a file name and a checkbox; tapping a row
 * flips that document's checked flag. The adapter keeps the caller's list by reference. Toggles
 * made here are therefore seen by whoever passed the list in, and through getJobs.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_LocalDocument;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;

public class PdfDocsListAdapter extends BaseAdapter {
    private ArrayList<Model_LocalDocument> jobs;
    private Context context;
    SharedPreferences prefs;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public PdfDocsListAdapter(Context c, ArrayList<Model_LocalDocument> docs, SharedPreferences prefs) {
        context = c;
        jobs = docs;
        options = new DisplayImageOptions.Builder()
                .showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)  // resource
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        this.prefs = prefs;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Model_LocalDocument tempChild = jobs.get(position);
        // Inflates a row only when no recycled view is offered. Recycled rows are fully rebound
        // below, so a name or checkbox state from an earlier position never carries over.
        if (convertView == null) {
            convertView = new View(context);
            convertView = inflater.inflate(R.layout.childrow_pdf, null);
        }
        TextView text = (TextView) convertView.findViewById(R.id.textView1);
        text.setText(tempChild.file.getName());

        CheckBox checkBox1 = (CheckBox) convertView.findViewById(R.id.checkBox1);
        checkBox1.setChecked(tempChild.isChecked);
        // The listener is replaced on every bind so that it captures the current position, not the
        // position the recycled view was first built for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editList(position);
            }
        });
        return convertView;

    }

    /**
     * Flips the flag in the shared list and notifies observers. The list then calls getView again,
     * and the checkbox is redrawn from the model.
     */
    public void editList(int position) {
        jobs.get(position).isChecked = !jobs.get(position).isChecked;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns the same list instance that was passed to the constructor, so it reflects every
     * toggle made through editList.
     */
    public ArrayList<Model_LocalDocument> getJobs() {
        return jobs;
    }
}
