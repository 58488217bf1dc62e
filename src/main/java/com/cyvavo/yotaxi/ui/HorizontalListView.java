/*
 * Lays every adapter view out left to right in one row and scrolls that row sideways with
 * scrollTo. Any change in the adapter's data rebuilds all children through the observer. onMeasure
 * sums the children's widths into contentWidth, which onLayout and clamp use to keep the scroll
 * offset inside the content. Touches are tracked in downX and lastX: a move beyond the touch slop
 * becomes a drag that scrolls, and a touch that ends without one is hit-tested and reported
 * through performItemClick.
 */
package com.cyvavo.yotaxi.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows all of its adapter's views side by side in one row, scrolled sideways by dragging.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** Width of all children together, set by onMeasure. */
	private int contentWidth;
	/**
	 * Distance in pixels a finger must move from downX before a gesture counts as a drag.
	 */
	private final int touchSlop;
	private float downX, lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fillChildren();
		}

		@Override
		public void onInvalidated() {
			fillChildren();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its later changes no longer rebuild this list.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		// A new adapter starts at the first item.
		scrollTo(0, 0);
		fillChildren();
	}

	/**
	 * Child i is the view of position i. The rows are few (taxi photos), so every row is made
	 * at once and none is recycled.
	 */
	private void fillChildren() {
		removeAllViewsInLayout();
		int count = adapter == null ? 0 : adapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = adapter.getView(i, null, this);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			if (params == null) {
				params = generateDefaultLayoutParams();
			}
			// Children are added without a layout request each, and a single requestLayout below
			// rebuilds the row in one pass.
			addViewInLayout(child, -1, params, true);
		}
		requestLayout();
		invalidate();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Each child keeps its own width (or wraps its content) and gets the height of the list.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int vertPadding = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		contentWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// A fixed width is used exactly. MATCH_PARENT or WRAP_CONTENT, both negative values,
			// let the child take the width it wants.
			int childWidthSpec = params.width >= 0
					? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(childWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, vertPadding, params.height));
			contentWidth += child.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(
				resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(maxHeight + vertPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(left, top, left + child.getMeasuredWidth(),
					top + child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		// After a change of data or size the old offset may lie past the end.
		scrollTo(clamp(getScrollX()), 0);
	}

	/** Keeps an offset between the first child's left edge and the last child's right edge. */
	private int clamp(int x) {
		// Example: contentWidth 500, width 320 and padding 10 on each side give a max of 200, so
		// 250 becomes 200. Content narrower than the view makes max negative and the result 0.
		int max = contentWidth - (getWidth() - getPaddingLeft() - getPaddingRight());
		return Math.max(0, Math.min(x, max));
	}

	/**
	 * Takes the touch from a clickable child once it turns into a sideways drag.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = lastX = ev.getX();
			dragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > touchSlop) {
			startDrag(ev.getX());
		}
		// Once this returns true, the rest of the gesture goes to onTouchEvent and the child
		// receives a cancel.
		return dragging;
	}

	/**
	 * A drag moves the row with the finger; a touch that never moved beyond the slop is a click
	 * on the child under it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			dragging = false;
			// Returning true on down keeps the rest of the gesture coming to this view.
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop) {
				startDrag(x);
			}
			if (dragging) {
				// A finger moving left scrolls right: lastX 100 and x 80 add 20 to the offset, and
				// clamp then keeps it in range.
				scrollTo(clamp(getScrollX() + (int) (lastX - x)), 0);
				lastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (!dragging) {
				// Adding the scroll offset turns the touch point into the coordinates the children
				// were laid out in.
				clickAt((int) x + getScrollX(), (int) ev.getY());
			}
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return false;
	}

	private void startDrag(float x) {
		dragging = true;
		lastX = x;
		if (getParent() != null) {
			// Keeps an enclosing ScrollView from taking over the gesture.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
	}

	/** x is in content coordinates (scroll offset included). */
	private void clickAt(int x, int y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop()
					&& y < child.getBottom()) {
				// Child index i is the adapter position, because fillChildren adds position i as
				// child i.
				performItemClick(child, i, adapter.getItemId(i));
				return;
			}
		}
	}
}
