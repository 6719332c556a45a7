/*
 * Pairs a view with a list position so both can be carried as one object; both stay null until
 * their setters run.
 */
package com.privolin.personalcloud.models;

import android.view.View;

public class Model_ContextMenu {
	private View rootView;
	private Integer position;

	public View getRootView() {
		return rootView;
	}

	public void setRootView(View rootView) {
		this.rootView = rootView;
	}

	public Integer getPosition() {
		return position;
	}

	public void setposition(Integer position) {
		this.position = position;
	}
}
