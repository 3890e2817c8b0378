/*
 * Keeps a placement for each position (its column, and its top and bottom in content pixels). The
 * placement only grows downward as the window reaches further, and only the children that meet the
 * window set by mScrollY are attached. placeUntil extends the placement and binds new views;
 * layoutItems reuses, rebinds and positions the visible ones. Both take convert views from the
 * scrap that recycle and resetPlacement fill. Drags and the Scroller fling stepped in
 * computeScroll all end in setScroll, which re-runs layoutItems.
 */
package com.privodex.Util.StaggeredGridView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.privodex.Moldiv.Main.sub.MagazineListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A vertically scrolling grid of columns whose items differ in height. Items are placed in adapter
 * order, each under the column that ends highest, and keep that place. Only the items on screen are
 * children; the rest are recycled as convert views.
 * A MagazineListAdapter is told the column of each position (setMagazineList) before its getView.
 */
public class StaggeredGridView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private int mColumnCount = 2;
	private int mColumnWidth = 0;

	// Placed items, in content pixels from the top of the first row.
	private int mPlaced = 0;
	/**
	 * These arrays are indexed by position and valid below mPlaced. They only grow, so entries
	 * past mPlaced are simply overwritten later.
	 */
	private int[] mColumn = new int[0], mTop = new int[0], mBottom = new int[0];
	/**
	 * The bottom of each column's last item; placing picks the smallest of these among the columns
	 * that accept the position.
	 */
	private int[] mColumnBottom = new int[mColumnCount];
	/**
	 * Set once placing has stopped for good, either by reaching the count or by a position no
	 * column takes. Only then does layoutItems know where the content ends.
	 */
	private boolean mAllPlaced;

	/**
	 * The content offset of the window; it is never negative, and its upper limit is applied in
	 * layoutItems.
	 */
	private int mScrollY = 0;
	private final SparseArray<View> mActive = new SparseArray<View>();
	private final ArrayList<View> mScrap = new ArrayList<View>();
	/**
	 * Set by the observer so that the next layout rebinds the visible items and may place new
	 * ones.
	 */
	private boolean mDataChanged;

	private AbsListView.OnScrollListener mScrollListener;
	private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private final Scroller mScroller;
	private VelocityTracker mVelocity;
	private final int mTouchSlop, mMinFling;
	private float mDownY, mLastY;
	private boolean mDragging;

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

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration vc = ViewConfiguration.get(context);
		mTouchSlop = vc.getScaledTouchSlop();
		mMinFling = vc.getScaledMinimumFlingVelocity();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(mObserver);
		// The column count is taken from the adapter only here; a later setColumnCount still
		// overrides it.
		if (mAdapter instanceof MagazineListAdapter) mColumnCount = ((MagazineListAdapter) mAdapter).getColumnCount();
		// The scrap is emptied before resetPlacement moves the current children into it, so those
		// children become the new adapter's convert views.
		mScrap.clear();
		mScrollY = 0;
		resetPlacement();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mScrollListener = listener;
	}

	/** Width of every column; a later setColumnCount goes back to sharing the grid's width. */
	public void setColumnWidth(int width) {
		mColumnWidth = width;
		resetPlacement();
	}

	public void setColumnCount(int count) {
		mColumnCount = Math.max(1, count);
		mColumnWidth = 0;
		resetPlacement();
	}

	/** The grid's full width, taken from the screen while the grid has not been laid out yet. */
	public int getBaseArea() {
		return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
	}

	/** Top of the first row, relative to the grid's top: the top padding less the scroll. */
	public int getDistanceToTop() {
		return getPaddingTop() - mScrollY;
	}

	/** Scrolls so that the first row's top lies at the given distance from the grid's top. */
	public void setChildrenWithOffset(int offset) {
		mScroller.forceFinished(true);
		// The inverse of getDistanceToTop: offset −30 with padding 10 sets scroll 40, and offsets
		// above the padding clamp to 0.
		setScroll(getPaddingTop() - offset);
	}

	public void resetToTop() {
		mScroller.forceFinished(true);
		setScroll(0);
	}

	private void resetPlacement() {
		removeAllViewsInLayout();
		for (int i = 0; i < mActive.size(); i++) mScrap.add(mActive.valueAt(i));
		mActive.clear();
		mPlaced = 0;
		mAllPlaced = false;
		// Reallocated to the current column count, which discards every column end.
		mColumnBottom = new int[mColumnCount];
		requestLayout();
		invalidate();
	}

	private int columnWidth() {
		// Integer division drops the remainder: width 720 with padding 10 on each side and 2
		// columns gives 350.
		return mColumnWidth > 0 ? mColumnWidth : (getWidth() - getPaddingLeft() - getPaddingRight()) / mColumnCount;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The first size (oldw 0) keeps the placement. A later width change invalidates the
		// measured heights, so both a set column width and the placement are dropped.
		if (oldw != 0 && w != oldw) {
			mColumnWidth = 0;
			resetPlacement();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		layoutItems();
	}

	private void setScroll(int y) {
		int old = mScrollY;
		// Clamped only at 0 here, because the bottom limit needs the full placement, which
		// layoutItems applies.
		mScrollY = Math.max(0, y);
		if (getWidth() > 0) layoutItems();
		else requestLayout();
		invalidate();
		if (mScrollY != old && mScrollListener != null)
			mScrollListener.onScroll(null, firstShown(), mActive.size(), mAdapter == null ? 0 : mAdapter.getCount());
	}

	private int firstShown() {
		int first = Integer.MAX_VALUE;
		for (int i = 0; i < mActive.size(); i++) first = Math.min(first, mActive.keyAt(i));
		return first == Integer.MAX_VALUE ? 0 : first;
	}

	private void setScrollState(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mScrollListener != null) mScrollListener.onScrollStateChanged(null, state);
		}
	}

	/** Binds position p to a view, telling a MagazineListAdapter its column first. */
	private View bind(int p, View convert) {
		// Order matters: setMagazineList must see the chosen column before getView runs for this
		// position.
		if (mAdapter instanceof MagazineListAdapter) ((MagazineListAdapter) mAdapter).setMagazineList(p, mColumn[p]);
		View v = mAdapter.getView(p, convert, this);
		ViewGroup.LayoutParams lp = v.getLayoutParams();
		// A fixed layout-param height is enforced exactly. MATCH_PARENT and WRAP_CONTENT are
		// negative and both measure unbounded, so the item's own height decides.
		int h = lp != null && lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		v.measure(MeasureSpec.makeMeasureSpec(columnWidth(), MeasureSpec.EXACTLY), h);
		return v;
	}

	/**
	 * Whether column c can hold position p. A MagazineListAdapter leaves the slot empty (or fake)
	 * once that column's queue of magazines is used up.
	 */
	private boolean columnTakes(int p, int c) {
		if (!(mAdapter instanceof MagazineListAdapter)) return true;
		MagazineListAdapter magazines = (MagazineListAdapter) mAdapter;
		// This probe has a side effect: it tells the adapter column c for p, and bind later sets
		// the column actually chosen.
		magazines.setMagazineList(p, c);
		try {
			return magazines.getMagazineIndexByListPosition(p) >= 0;
		} catch (NullPointerException emptySlot) {
			return false;
		}
	}

	/** Places positions under the highest-ending column until every column reaches bottom. */
	private void placeUntil(int bottom, SparseArray<View> bound) {
		int count = mAdapter.getCount();
		if (mColumn.length < count) {
			mColumn = Arrays.copyOf(mColumn, count);
			mTop = Arrays.copyOf(mTop, count);
			mBottom = Arrays.copyOf(mBottom, count);
		}
		while (!mAllPlaced && mPlaced < count) {
			int p = mPlaced, column = -1;
			boolean[] full = new boolean[mColumnCount];
			for (int tries = 0; tries < mColumnCount && column < 0; tries++) {
				int c = highestEnd(full);
				// Only on the first try is this the lowest end of all columns. If even it reaches
				// bottom, every column does, so placing pauses without setting mAllPlaced.
				// Example: ends {900, 1200} with bottom 800 stop here.
				if (tries == 0 && mColumnBottom[c] >= bottom) return;
				if (columnTakes(p, c)) column = c;
				else full[c] = true;
			}
			// No column takes this position, so the loop ends and mAllPlaced is set; later
			// positions stay unplaced until the data grows or the placement is reset.
			if (column < 0) break;
			mColumn[p] = column;
			View v = bind(p, mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1));
			// Views bound here are handed to layoutItems so that they are not bound twice.
			bound.put(p, v);
			mTop[p] = mColumnBottom[column];
			mBottom[p] = mTop[p] + v.getMeasuredHeight();
			// Example with 2 columns starting at {0, 0}: heights 300, 200 and 250 go to column 0
			// (0–300), then column 1 (0–200), then column 1 again (200–450). The leftmost column
			// wins the first tie.
			mColumnBottom[column] = mBottom[p];
			mPlaced++;
		}
		mAllPlaced = true;
	}

	/** The column, not yet found full, that ends highest; the leftmost of equals. */
	private int highestEnd(boolean[] full) {
		int best = -1;
		for (int c = 0; c < mColumnCount; c++)
			if (!full[c] && (best < 0 || mColumnBottom[c] < mColumnBottom[best])) best = c;
		return best;
	}

	/** Places the items that the current scroll shows, binding the ones that came into view. */
	private void layoutItems() {
		// With nothing to show, the children are detached and forgotten, not put in the scrap.
		if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
			removeAllViewsInLayout();
			mActive.clear();
			return;
		}
		if (mPlaced > mAdapter.getCount()) resetPlacement();
		// The data grew after placing had ended, so placing may continue from mPlaced.
		if (mDataChanged && mPlaced < mAdapter.getCount()) mAllPlaced = false;
		// The window in content pixels: padding 10, scroll 0 and height 800 give −10 to 790.
		int top = mScrollY - getPaddingTop(), bottom = top + getHeight();
		SparseArray<View> fresh = new SparseArray<View>();
		placeUntil(bottom, fresh);
		if (mAllPlaced) {
			int end = 0;
			for (int b : mColumnBottom) end = Math.max(end, b);
			// Example: a tallest column of 1500, paddings of 10 and 10 and a height of 800 give a
			// max of 720. A scroll past it is pulled back before items are chosen.
			int max = Math.max(0, end + getPaddingTop() + getPaddingBottom() - getHeight());
			if (mScrollY > max) {
				mScrollY = max;
				top = mScrollY - getPaddingTop();
				bottom = top + getHeight();
			}
		}

		// Whatever is left in old after the loop has left the window.
		SparseArray<View> old = mActive.clone();
		mActive.clear();
		int colW = columnWidth();
		for (int p = 0; p < mPlaced; p++) {
			// An item that only touches an edge of the window counts as outside.
			if (mBottom[p] <= top || mTop[p] >= bottom) continue;
			View child = old.get(p);
			old.remove(p);
			View v = fresh.get(p);
			fresh.remove(p);
			// Rebinds when there is no child yet or the data changed, passing the current child as
			// the convert view first.
			if (v == null && (child == null || mDataChanged))
				v = bind(p, child != null ? child : mScrap.isEmpty() ? null : mScrap.remove(mScrap.size() - 1));
			// If getView returned the same child, it stays attached. Otherwise the old child goes
			// to the scrap and the new view is added without a layout request.
			if (v != null && v != child) {
				if (child != null) recycle(child);
				ViewGroup.LayoutParams lp = v.getLayoutParams();
				addViewInLayout(v, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
				child = v;
			}
			mActive.put(p, child);
			int x = getPaddingLeft() + mColumn[p] * colW;
			// Converts content y to view y: top 200 with padding 10 and scroll 40 lands at 170.
			int y = getPaddingTop() + mTop[p] - mScrollY;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
		for (int i = 0; i < old.size(); i++) recycle(old.valueAt(i));
		// Views that placeUntil bound outside the window are never attached and go straight to the
		// scrap.
		for (int i = 0; i < fresh.size(); i++) mScrap.add(fresh.valueAt(i));
		mDataChanged = false;
	}

	private void recycle(View child) {
		removeViewInLayout(child);
		mScrap.add(child);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setScroll(mScroller.getCurrY());
			if (mScrollY != mScroller.getCurrY()) mScroller.forceFinished(true);   // stopped at an end
			postInvalidateOnAnimation();
		} else if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
			setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
	}

	// ######################## Touch: drag, fling and item taps ########################

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// An UP that ends no drag is left to the child, so a child that handles clicks gets its
		// tap. Every other event is tracked, and interception starts once a drag begins, after
		// which the child receives a cancel.
		if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mDragging) return false;
		trackTouch(ev);
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		trackTouch(ev);
		// Always true, so the rest of a gesture that went down on empty space comes here.
		return true;
	}

	private void trackTouch(MotionEvent ev) {
		if (mVelocity == null) mVelocity = VelocityTracker.obtain();
		float y = ev.getY();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mScroller.forceFinished(true);
				mVelocity.clear();
				mDownY = mLastY = y;
				mDragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
					mDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
					setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
				}
				// A finger moving up scrolls forward: going from 500 to 480 adds 20.
				if (mDragging) setScroll(mScrollY + (int) (mLastY - y));
				mLastY = y;
				break;
			case MotionEvent.ACTION_UP:
				// UP is added before the velocity is computed, and the return below skips the
				// shared add at the end.
				mVelocity.addMovement(ev);
				if (mDragging) {
					mVelocity.computeCurrentVelocity(1000);
					int vy = (int) mVelocity.getYVelocity();
					if (Math.abs(vy) > mMinFling) {
						// The velocity is in pixels per second and is negated, since an upward
						// finger speed is negative but raises the scroll. The open upper bound is
						// clamped later by layoutItems through setScroll.
						mScroller.fling(0, mScrollY, 0, -vy, 0, 0, 0, Integer.MAX_VALUE);
						setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
						postInvalidateOnAnimation();
					} else {
						setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
					}
				} else {
					tapAt((int) ev.getX(), (int) y);
				}
				mDragging = false;
				return;
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) setScrollState(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
				mDragging = false;
				return;
		}
		mVelocity.addMovement(ev);
	}

	private void tapAt(int x, int y) {
		if (getOnItemClickListener() == null) return;
		for (int i = 0; i < mActive.size(); i++) {
			View child = mActive.valueAt(i);
			// The event coordinates are relative to this view, the same frame as the children's
			// bounds.
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				int position = mActive.keyAt(i);
				performItemClick(child, position, mAdapter.getItemId(position));
				return;
			}
		}
	}
}
