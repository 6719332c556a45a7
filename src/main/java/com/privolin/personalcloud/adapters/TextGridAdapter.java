/*
 * Subclasses supply only text(item); the base counts and returns items and uses positions as ids
 * over the list it was given. getView reuses a recycled TextView or inflates row_tag, whose root
 * must be a TextView for the casts to hold.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privolin.personalcloud.R;

import java.util.ArrayList;

/**
 * A grid of one text per item, in row_tag: the base of TagsGridAdapter and RequestParameterGridAdapter.
 */
public abstract class TextGridAdapter<T> extends BaseAdapter {
	private Context context;
	/**
	 * Shared with the caller's list, so adding to it and calling notifyDataSetChanged updates the
	 * grid.
	 */
	public ArrayList<T> tags;

	public TextGridAdapter(Context context, ArrayList<T> tags) {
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

		tag.setText(text(tags.get(position)));
		return tag;
	}

	protected abstract String text(T item);

}
