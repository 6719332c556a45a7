// Stand-in for the SlidingUpPanelLayout library (its old API), written from this app's calls only
// (the library is not served in a version with them). Two children: the main view above, and a panel
// at the bottom showing its panel height when collapsed and its whole height when expanded, with the
// shadow drawn above it. A tap on the drag view toggles the panel; every change tells the listener.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SlidingUpPanelLayout extends ViewGroup {

	public interface PanelSlideListener {
		void onPanelSlide(View panel, float slideOffset);

		void onPanelExpanded(View panel);

		void onPanelCollapsed(View panel);

		void onPanelAnchored(View panel);
	}

	private int panelHeight;
	private boolean expanded;
	private Drawable shadow;
	private PanelSlideListener listener;

	public SlidingUpPanelLayout(Context context) {
		super(context);
	}

	public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShadowDrawable(Drawable drawable) {
		shadow = drawable;
		invalidate();
	}

	public void setDragView(View dragView) {
		dragView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setExpanded(!expanded);
			}
		});
	}

	public void setPanelHeight(int height) {
		panelHeight = height;
		requestLayout();
	}

	public void setPanelSlideListener(PanelSlideListener listener) {
		this.listener = listener;
	}

	public void expandPane() {
		setExpanded(true);
	}

	public void collapsePane() {
		setExpanded(false);
	}

	// slideOffset: 1 when expanded, 0 when collapsed.
	private void setExpanded(boolean expand) {
		expanded = expand;
		requestLayout();
		if (listener == null)
			return;
		View panel = getChildAt(1);
		listener.onPanelSlide(panel, expand ? 1f : 0f);
		if (expand)
			listener.onPanelExpanded(panel);
		else
			listener.onPanelCollapsed(panel);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(0, height - panelHeight), MeasureSpec.EXACTLY));
		measureChild(getChildAt(1), widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		View main = getChildAt(0);
		View panel = getChildAt(1);
		main.layout(0, 0, r - l, main.getMeasuredHeight());
		int top = b - t - (expanded ? panel.getMeasuredHeight() : panelHeight);
		panel.layout(0, top, r - l, top + panel.getMeasuredHeight());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadow == null)
			return;
		int top = getChildAt(1).getTop();
		int h = shadow.getIntrinsicHeight() > 0 ? shadow.getIntrinsicHeight()
				: (int) (4 * getResources().getDisplayMetrics().density);
		shadow.setBounds(0, top - h, getWidth(), top);
		shadow.draw(canvas);
	}
}
