/*
 * Lets a list's rows be reordered by long-press and drag. A down records the row under the finger
 * and schedules mStartDrag after the long-press timeout; moving past the touch slop first, or
 * lifting, removes it. Once mStartDrag has lifted a row, every later event of the gesture stops
 * here instead of reaching the list: moves shift the row by the finger's distance from the down
 * point, and the end of the gesture calls endDrag. endDrag puts the row back in place before the
 * listener hears of the drop, so the listener may rebuild the list at once.
 */
package com.privodex.Moldiv.Deco.sub.Drag_Drop;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * A ListView whose rows can be moved: a long press lifts the row under the finger, the row follows
 * the finger, and on release the DropListener hears the row's old position and the position of the
 * row it was released over.
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener mDropListener;
	private boolean mInTouch;
	/**
	 * Adapter position of the row under the last down, or INVALID_POSITION if the down hit no row,
	 * in which case no drag is scheduled.
	 */
	private int mFrom = INVALID_POSITION;
	private View mDragRow;
	private float mDownY;
	private final int mTouchSlop;

	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			// mFrom is an adapter position, so subtracting the first visible position gives the
			// child index. A row no longer laid out gives null, and the drag never starts.
			mDragRow = getChildAt(mFrom - getFirstVisiblePosition());
			if (mDragRow == null) return;
			mDragRow.setAlpha(0.7f);
			mDragRow.setTranslationZ(8 * getResources().getDisplayMetrics().density);
			// The list's own press, scroll and click handling of this gesture stop here.
			long now = SystemClock.uptimeMillis();
			MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
			DragSortListView.super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
	};

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	/** True from a finger going down on the list until it is lifted. */
	public boolean isInTouchEvent() {
		return mInTouch;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		float y = ev.getY();
		if (action == MotionEvent.ACTION_DOWN) {
			mInTouch = true;
			mDownY = y;
			mFrom = pointToPosition((int) ev.getX(), (int) y);
			if (mFrom != INVALID_POSITION) postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
		}
		boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
		if (ended) {
			mInTouch = false;
			removeCallbacks(mStartDrag);
		}
		if (mDragRow != null) {
			if (action == MotionEvent.ACTION_MOVE) mDragRow.setTranslationY(y - mDownY);
			// Up targets the row under the finger; cancel targets mFrom, so the listener then gets
			// drop(mFrom, mFrom).
			if (ended) endDrag(action == MotionEvent.ACTION_UP ? positionAt(y) : mFrom);
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE && Math.abs(y - mDownY) > mTouchSlop) removeCallbacks(mStartDrag);
		return super.dispatchTouchEvent(ev);
	}

	/** The row laid out under y (the lifted row's offset aside); above or below all rows, the nearest. */
	private int positionAt(float y) {
		int n = getChildCount();
		if (n == 0) return INVALID_POSITION;
		int i = 0;
		while (i < n - 1 && y >= getChildAt(i).getBottom()) i++;
		return getFirstVisiblePosition() + i;
	}

	private void endDrag(int to) {
		mDragRow.setTranslationY(0);
		mDragRow.setTranslationZ(0);
		mDragRow.setAlpha(1f);
		mDragRow = null;
		if (mDropListener != null && to != INVALID_POSITION) mDropListener.drop(mFrom, to);
	}
}
