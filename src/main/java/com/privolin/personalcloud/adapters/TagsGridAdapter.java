package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privolin.personalcloud.R;
import com.privolin.personalcloud.models.Model_MetaData;

import java.util.ArrayList;

public class TagsGridAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Model_MetaData> tags;

	public TagsGridAdapter(Context context, ArrayList<Model_MetaData> tags) {
		this.context = context;
		this.tags = tags;
	}

	public int getCount() {
		return tags.size();
	}

	public Object getItem(int position) {
		return tags.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TextView tag;
		if (convertView == null)
			tag = (TextView) inflater.inflate(R.layout.row_tag, parent, false);
		else
			tag = (TextView) convertView;

		tag.setText(tags.get(position).metadatacomplete);
		return tag;
	}

}
