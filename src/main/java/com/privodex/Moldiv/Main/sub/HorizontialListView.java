/*
 * Shows adapter items in one horizontal row of equal width and scrolls them by drag, fling or
 * programmatic calls. Every scroll ends in setCurrentX, which clamps the offset to 0..mMaxX and
 * calls layoutItems. layoutItems finds the visible positions, keeps the views already bound to
 * them, binds new ones from the scrap list and recycles the rest. The data observer only marks the
 * data as changed and requests layout, so rebinding happens on the next layoutItems pass. Touch
 * handling tells a drag, which starts once movement passes the touch slop, from a tap, which is
 * dispatched as an item click.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A horizontally scrolling list of equally wide items. Item i starts at i * single_size, the same
 * arithmetic the callers use. Only the visible items are children; items that scroll out are kept
 * and handed back to the adapter as convert views.
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	/**
	 * Where the items sit while they are narrower than the list: at its left, centred on the list
	 * itself, or centred on the list's parent.
	 */
	public enum LIST_ALIGN { LEFT, CENTER_PARENT, CENTER_SELF }

	/** Width of one item in pixels, measured from the adapter's views; 0 until then. */
	public int single_size = 0;
	/** Current scroll, in pixels from the left of item 0. */
	public int mCurrentX = 0;
	/** Largest scroll; layout sets it to the end of the last item. */
	public int mMaxX = Integer.MAX_VALUE;
	/** When set, the next layout jumps so item move_position is the first one shown. */
	public boolean isMove = false;
	/**
	 * Read only when isMove is set, and then multiplied by the item width at the next layout.
	 */
	public int move_position = 0;

	private ListAdapter mAdapter;
	private LIST_ALIGN mAlign = LIST_ALIGN.LEFT;
	/**
	 * Bound item views keyed by adapter position. After each layout it holds exactly
	 * mLeftIndex..mRightIndex.
	 */
	private final SparseArray<View> mActive = new SparseArray<View>();
	/**
	 * Detached views waiting to be passed to the adapter as convert views. They are always taken
	 * from the end.
	 */
	private final ArrayList<View> mScrap = new ArrayList<View>();
	/**
	 * mLeftIndex 0 with mRightIndex -1 means nothing is shown.
	 */
	private int mLeftIndex = 0, mRightIndex = -1;
	/**
	 * Makes the next layoutItems rebind every visible position, even those that already have a
	 * view.
	 */
	private boolean mDataChanged;

	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop, mMinFling;
	private float mDownX, mLastX;
	private boolean mDragging;

	/**
	 * Both callbacks only set the flag and request layout. The views are rebound in layoutItems.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	public void setAlign(LIST_ALIGN align) {
		mAlign = align;
		requestLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregisters from the old adapter first, so its changes no longer trigger layouts here.
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		reset();
	}

	@Override
	public View getSelectedView() {
		// No selection is kept; the list only reports taps through the item click listener.
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Drops every item view and the scroll, and lays the items out again from the start. */
	public void reset() {
		// Stops any fling first, so computeScroll cannot move the reset scroll.
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		mActive.clear();
		mScrap.clear();
		// Resetting this to 0 makes the next layout measure item 0 again.
		single_size = 0;
		mCurrentX = 0;
		mMaxX = Integer.MAX_VALUE;
		mLeftIndex = 0;
		mRightIndex = -1;
		requestLayout();
		invalidate();
	}

	/** Index of the first item shown. */
	public int getLeftViewIndex() {
		return mLeftIndex;
	}

	/** Index of the last item shown. */
	public int getRightViewIndex() {
		return mRightIndex;
	}

	/** True while the list is neither dragged nor scrolling by itself. */
	public boolean isFinishProcessing() {
		return !mDragging && mScroller.isFinished();
	}

	/** Jumps to the given scroll, in pixels from the left of item 0. */
	public void scrollTo(int x) {
		// Stops a running fling so it cannot overwrite the jump on the next frame.
		mScroller.forceFinished(true);
		setCurrentX(x);
	}

	/** Scrolls to mMaxX over the given milliseconds. */
	public void scrollIAPListToLast(int duration) {
		smoothScrollTo(mMaxX, duration);
	}

	/** Scrolls back until item position is the first one shown, over the given milliseconds. */
	public void scrollIAPListToStart(int position, int duration) {
		// Position 3 with 120-pixel items scrolls to 360, which setCurrentX then clamps to mMaxX.
		smoothScrollTo(position * single_size, duration);
	}

	/** Sets the layout width to exactly hold all items. */
	public void resizeWidthWrapContent() {
		if (mAdapter == null) return;
		// Measures item 0 when no width is known yet, so the width can be set before the first
		// layout.
		if (single_size == 0 && mAdapter.getCount() > 0) measureSingleSize();
		getLayoutParams().width = getPaddingLeft() + getPaddingRight() + single_size * mAdapter.getCount();
		requestLayout();
	}

	private void smoothScrollTo(int x, int duration) {
		mScroller.forceFinished(true);
		// The scroller runs from the current offset, and computeScroll reads it on each frame.
		mScroller.startScroll(mCurrentX, 0, x - mCurrentX, 0, duration);
		postInvalidateOnAnimation();
	}

	private void setCurrentX(int x) {
		// Before the first layout, mMaxX is Integer.MAX_VALUE, so only the lower bound applies.
		mCurrentX = Math.max(0, Math.min(x, mMaxX));
		// Without a width there is nothing to place yet, so a layout pass is requested instead.
		if (getWidth() > 0) layoutItems();
		else requestLayout();
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Keeps posting animation frames until the scroller reports that it is done.
		if (mScroller.computeScrollOffset()) {
			setCurrentX(mScroller.getCurrX());
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A size change makes every visible item be rebound and remeasured.
		if (changed) mDataChanged = true;
		layoutItems();
	}

	private int innerHeight() {
		return getHeight() - getPaddingTop() - getPaddingBottom();
	}

	private void measureItem(View v) {
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// Items with a fixed layout width get exactly that width, and others measure freely. The
		// height fills the list minus its padding once that height is known.
		int w = lp != null && lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int h = innerHeight() > 0 ? MeasureSpec.makeMeasureSpec(innerHeight(), MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(w, h);
	}

	private void measureSingleSize() {
		// Item 0 is bound using a scrap view if one exists and is put into scrap afterwards. The
		// measuring view is reused and never added as a child here.
		View v = mAdapter.getView(0, mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1), this);
		measureItem(v);
		single_size = v.getMeasuredWidth();
		mScrap.add(v);
	}

	/** Places the items that the current scroll shows, binding the ones that came into view. */
	private void layoutItems() {
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// With no items, every child is removed, but the scrap list is kept.
		if (count == 0) {
			removeAllViewsInLayout();
			mActive.clear();
			mLeftIndex = 0;
			mRightIndex = -1;
			mDataChanged = false;
			return;
		}
		if (single_size == 0) measureSingleSize();
		// Kept at least 1 so the index divisions below never divide by zero.
		int size = Math.max(1, single_size);
		int innerW = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentW = size * count;
		// For example, 10 items of 120 pixels in an inner width of 500 give 1200 − 500 = 700.
		mMaxX = Math.max(0, contentW - innerW);
		if (isMove) {
			isMove = false;
			mCurrentX = move_position * size;
		}
		mCurrentX = Math.max(0, Math.min(mCurrentX, mMaxX));

		int offset = 0;
		// Alignment applies only while all items fit. Otherwise items start at the left padding.
		if (contentW < innerW) {
			if (mAlign == LIST_ALIGN.CENTER_SELF) {
				offset = (innerW - contentW) / 2;
			} else if (mAlign == LIST_ALIGN.CENTER_PARENT && getParent() instanceof View) {
				// Centres on the parent by subtracting this list's left edge and padding, then
				// clamps so the items stay inside the list.
				offset = (((View) getParent()).getWidth() - contentW) / 2 - getLeft() - getPaddingLeft();
				offset = Math.max(0, Math.min(offset, innerW - contentW));
			}
		}

		// With a scroll of 250, items of 120 and an inner width of 500, the first item is 250/120
		// = 2 and the last is (250+499)/120 = 6, capped at count − 1.
		mLeftIndex = mCurrentX / size;
		mRightIndex = Math.min(count - 1, (mCurrentX + Math.max(innerW, 1) - 1) / size);
		// The clone lets views for positions that are still visible be taken over, while the rest
		// are recycled afterwards.
		SparseArray<View> old = mActive.clone();
		mActive.clear();
		for (int p = mLeftIndex; p <= mRightIndex; p++) {
			View child = old.get(p);
			old.remove(p);
			if (child == null || mDataChanged) {
				View convert = child != null ? child : mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1);
				View v = mAdapter.getView(p, convert, this);
				// If the adapter returned a different view, the old one goes to scrap and the new
				// one is attached without requesting another layout.
				if (v != child) {
					if (child != null) recycle(child);
					ViewGroup.LayoutParams lp = v.getLayoutParams();
					addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				}
				measureItem(v);
				child = v;
			}
			mActive.put(p, child);
			// Items partly scrolled out get a negative left, or one past the right edge.
			int left = getPaddingLeft() + offset + p * size - mCurrentX;
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
		}
		// Views for positions no longer shown are detached and kept as scrap.
		for (int i = 0; i < old.size(); i++) recycle(old.valueAt(i));
		mDataChanged = false;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		mScrap.add(child);
	}

	// ######################## Touch: drag, fling and item taps ########################

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An up event that ends a gesture without a drag stays with the child. During a drag the
		// list takes the gesture over.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) return false;
		trackTouch(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// Always consumes the event, so the later events of the gesture reach this view.
		return true;
	}

	private void trackTouch(MotionEvent ev) {
		if (mVelocity == null) mVelocity = VelocityTracker.obtain();
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mVelocity.clear();
				mDownX = mLastX = x;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
					mDragging = true;
					// Once dragging starts, asks the parent not to intercept, so a scrolling
					// parent cannot take the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// Moving the finger left raises the scroll offset by the same number of pixels.
				if (mDragging) setCurrentX(mCurrentX + (int) (mLastX - x));
				mLastX = x;
				break;
			case MotionEvent.ACTION_UP:
				mVelocity.addMovement(ev);
				if (mDragging) {
					// Velocity is in pixels per second. Its sign is flipped for the fling because
					// the offset grows when the finger moves left.
					mVelocity.computeCurrentVelocity(1000);
					int vx = (int) mVelocity.getXVelocity();
					if (Math.abs(vx) > mMinFling) {
						mScroller.fling(mCurrentX, 0, -vx, 0, 0, mMaxX, 0, 0);
						postInvalidateOnAnimation();
					}
				} else {
					// A gesture that never passed the slop counts as a tap at the point where the
					// finger lifted.
					tapAt((int) x, (int) ev.getY());
				}
				mDragging = false;
				// Returns here so the up event is not added a second time below.
				return;
			case MotionEvent.ACTION_CANCEL:
				mDragging = false;
				return;
		}
		mVelocity.addMovement(ev);
	}

	private void tapAt(int x, int y) {
		if (getOnItemClickListener() == null) return;
		for (int i = 0; i < mActive.size(); i++) {
			View child = mActive.valueAt(i);
			// Child bounds are in this view's coordinates, the same space as the event's x and y.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mActive.keyAt(i);
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}
