/*
 * Shows each query parameter in the text grid by its RequestParameterShow text, one cell per item.
 */
package com.privolin.personalcloud.adapters;

import android.content.Context;

import com.privolin.personalcloud.models.Model_QueryParams;

import java.util.ArrayList;

public class RequestParameterGridAdapter extends TextGridAdapter<Model_QueryParams> {

	public RequestParameterGridAdapter(Context context, ArrayList<Model_QueryParams> parameters) {
		super(context, parameters);
	}

	protected String text(Model_QueryParams item) {
		return item.RequestParameterShow;
	}

}
