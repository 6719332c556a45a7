// Stand-in for the SlidingMenu library's SlidingMenu, written from this app's calls only (the library
// is not served in a version with them). attachToActivity wraps the activity's content; setMenu puts
// the menu layout behind it in the same window, so the activity's findViewById finds the menu's views.
// showMenu slides the content aside; a tap on the content, or a swipe across it, slides it back or out.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int touchModeAbove;
	private int behindOffset;
	private View above;
	private View behind;
	private boolean showing;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
	}

	// Only SLIDING_CONTENT is used here: the content below the window's decor slides.
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		above = content.getChildAt(0);
		content.removeView(above);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		behind = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (mode == LEFT)
			lp.rightMargin = behindOffset;
		else
			lp.leftMargin = behindOffset;
		behind.setVisibility(INVISIBLE);
		addView(behind, 0, lp);
	}

	public void showMenu(boolean animate) {
		slide(true, animate);
	}

	private void slide(boolean show, boolean animate) {
		showing = show;
		float x = show ? (mode == LEFT ? 1 : -1) * (getWidth() - behindOffset) : 0;
		if (show)
			behind.setVisibility(VISIBLE);
		if (animate)
			above.animate().translationX(x).withEndAction(new Runnable() {
				@Override
				public void run() {
					behind.setVisibility(showing ? VISIBLE : INVISIBLE);
				}
			});
		else {
			above.setTranslationX(x);
			behind.setVisibility(show ? VISIBLE : INVISIBLE);
		}
	}

	private boolean onAbove(MotionEvent ev) {
		float x = ev.getX() - above.getTranslationX();
		return x >= 0 && x < above.getWidth();
	}

	private boolean swiped(MotionEvent ev) {
		return touchModeAbove == TOUCHMODE_FULLSCREEN
				&& (ev.getX() - downX) * (mode == LEFT ? 1 : -1) > getWidth() / 4;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (behind == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
			downX = ev.getX();
		return showing ? onAbove(ev) : swiped(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (behind == null)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && (showing ? onAbove(ev) : swiped(ev)))
			slide(!showing, true);
		return showing || touchModeAbove == TOUCHMODE_FULLSCREEN;
	}
}
