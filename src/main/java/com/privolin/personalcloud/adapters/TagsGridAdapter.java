/*
 * Shows each tag in the text grid by its metadatacomplete label, which typedTag builds from the
 * attribute and the value.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;

import com.privolin.personalcloud.models.Model_MetaData;

import java.util.ArrayList;

public class TagsGridAdapter extends TextGridAdapter<Model_MetaData> {

	public TagsGridAdapter(Context context, ArrayList<Model_MetaData> tags) {
		super(context, tags);
	}

	protected String text(Model_MetaData item) {
		return item.metadatacomplete;
	}

}
