/*
 * Shows local files in a list, one row_localfile row each, with the file name and an icon that the
 * shared ImageLoader loads from urlicon. The list is held by reference, so the owner changes it
 * and calls notifyDataSetChanged to refresh.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_LocalFile;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LocalFilesListAdapter extends BaseAdapter {
    private ArrayList<Model_LocalFile> jobs;
    private Context context;
    SharedPreferences prefs;
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;

    public LocalFilesListAdapter(Context c, ArrayList<Model_LocalFile> jobs, SharedPreferences prefs) {
        context = c;
        this.jobs = jobs;
        // Stub, empty-URI and failure images are all transparent, so a row shows no icon until one
        // loads. Icons are cached in memory and on disk and decoded as RGB_565, two bytes per
        // pixel.
        options = new DisplayImageOptions.Builder()
                .showStubImage(android.R.color.transparent)
                .showImageForEmptyUri(android.R.color.transparent)
                .showImageOnFail(android.R.color.transparent)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        this.prefs = prefs;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Model_LocalFile job = jobs.get(position);
        // A recycled row is reused as it is; name and icon are set again on every call so no stale
        // data remains.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_localfile, parent, false);
        }
        TextView name = (TextView) convertView.findViewById(R.id.filename);
        name.setText(job.name);

        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        imageLoader.displayImage(job.urlicon, icon, options);
        return convertView;
    }

    @Override
    public int getCount() {
        return jobs.size();
    }

    @Override
    public Object getItem(int position) {
        return jobs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }
}
