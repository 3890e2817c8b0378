/*
 * A dot image shows a Pivot on the layout, and dragging it moves layout points. refreshView places
 * the dot at the pivot's location between its two position points, scaled into the given view
 * area. onTouchEvent turns pointer motion into deltas relative to that same area, clamps them
 * against the pivot's range, and writes new PointF objects into the shared points list in place.
 * setPoints must run before refreshView, and refreshView must run before any move event, because
 * the move handling reads currentViewArea. The external executor redraws the layout on touch down,
 * on every fourth move, and on touch up.
 */
package com.privodex.Moldiv.Layout.Pivot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Pivot.Pivot.Direction;
import com.privodex.Moldiv.R;
import com.privodex.Util.BitmapResourceManager;
import com.privodex.Util.Executor;
import com.privodex.Util.JBMath;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PivotView extends ImageView {


	/**
	 * Set only by the two-argument constructor.
	 */
	private Pivot pivot = null;
	private Bitmap pivotImg = null;

	private Executor refreshLayoutViewExecutor = null;

	private RectF currentViewArea = null;
	/**
	 * Points are in normalized coordinates, a fraction of the view area's width and height. The
	 * list belongs to the caller and is changed in place while dragging.
	 */
	private ArrayList<PointF> points = null;

	/**
	 * Last raw screen coordinates of the pointer. Raw values keep the delta independent of this
	 * view's own position, which changes as it is laid out during the drag.
	 */
	private float prevTouchX = 0;
	private float prevTouchY = 0;

	private WeakReference<LayoutViewController> controllerRef = null;

	/**
	 * Counts move events since the last throttled layout refresh.
	 */
	private int refreshCounter = 0;


	// Constructor
	public PivotView(Context context) {
		super(context);
		init();
	}


	public PivotView(Context context, Pivot pivot) {
		super(context);

		this.pivot = pivot;

		init();
	}


	// Pivot 배치를 위한 points setter.
	public void setPoints(ArrayList<PointF> points) {
		this.points = points;
	}


	// Pivot 이동 시, layout view(slot) 갱신의 작용점은 PivotView 외부 객체가 결정한다.
	public void setRefreshLayoutViewExecutor(Executor executor) {
		refreshLayoutViewExecutor = executor;
	}


	// Pivot 이동 시, slot shadow 의 visible control 을 위해 layout view controller 를 참조한다.
	public void setControllerRef(LayoutViewController controller) {
		controllerRef = new WeakReference<LayoutViewController>(controller);
	}


	/**
	 * The bitmap's size is used by refreshView for the layout size and centering.
	 */
	private void init() {
		pivotImg = BitmapResourceManager.loadCachedBitmap(R.drawable.main_frame_dot);
		setImageBitmap(pivotImg);
	}


	// Redraw pivot view
	public void refreshView(RectF viewArea) {

		// CALC. POSITION
		currentViewArea = viewArea;
		
		ArrayList<Integer> position = pivot.getPosition();
		float location = pivot.getLocation();

		PointF pos = JBMath.getPointOnLine(
				points.get(position.get(0)),
				points.get(position.get(1)), location);

		// Example: left 100, width 400 and pos.x 0.25 give 100 + 100 = 200. The cast drops any
		// fractional pixel of the scaled offset.
		float posX = viewArea.left + (int)(viewArea.width() * pos.x);
		float posY = viewArea.top + (int)(viewArea.height() * pos.y);

		// Pivot 이미지 크기 기준 margin 설정.
		int pivotW = pivotImg.getWidth();
		int pivotH = pivotImg.getHeight();

		RelativeLayout.LayoutParams pivotParams = new RelativeLayout.LayoutParams(pivotW, pivotH);
		// Subtracting half the image size centers the dot on the point. For example, pivotW 31
		// gives 31 / 2 = 15 by integer division.
		pivotParams.leftMargin = (int) (posX - (pivotW / 2));
		pivotParams.topMargin = (int) (posY - (pivotH / 2));

		setLayoutParams(pivotParams);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {

		// < Touch Down >
		case (MotionEvent.ACTION_DOWN): {

			if (EditActivity.globalAccess != null) {
				// Blocks the main screen's touch handling while the pivot is held.
				EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
			}

			refreshCounter = 0;

			prevTouchX = event.getRawX();
			prevTouchY = event.getRawY();

			// The executor runs on touch down only when a controller reference has been set.
			if (controllerRef != null) {

				if (controllerRef.get() != null) {

					// Inactive slot shadow by pivot moving.
					controllerRef.get().setSlotShadowVisible(false);
				}

				// Real time refreshing layout view.
				if (refreshLayoutViewExecutor != null) {
					refreshLayoutViewExecutor.execute();
				}
			}
		}
			break;

		// < Touch End >
		case (MotionEvent.ACTION_UP): {

			// Clears the stored pointer position so no stale value survives into the next drag.
			prevTouchX = 0;
			prevTouchY = 0;

			if (EditActivity.globalAccess != null) {
				EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
			}

			if (controllerRef != null) {

				// On touch up the final refresh runs only while the controller is still alive.
				if (controllerRef.get() != null) {

					// Reactive slot shadow.
					controllerRef.get().setSlotShadowVisible(true);

					// Final refresh.
					if (refreshLayoutViewExecutor != null) {
						refreshLayoutViewExecutor.execute();
					}
				}
			}
		}
			break;

		// < Touch Move >
		case (MotionEvent.ACTION_MOVE): {

			// Pivot dragging 시, 현재 view 크기에 대한 상대적 길이를 산출.
			float vW = currentViewArea.width();
			float vH = currentViewArea.height();

			float curTouchX = event.getRawX();
			float curTouchY = event.getRawY();

			// Converts the pixel delta to a fraction of the view. For example, a 40 px move in a
			// 400 px wide area gives dx 0.1.
			float dx = (curTouchX - prevTouchX) / vW;
			float dy = (curTouchY - prevTouchY) / vH;

			Direction direction = pivot.getDirection();
			ArrayList<ArrayList<Integer>> range = pivot.getRange();
			ArrayList<Integer> targets = pivot.getTargets();

			int rangeBeginPoint = -1;
			int rangeEndPoint = -1;

			// The begin limit is the point in group 0 with the largest x for Horizontal, or the
			// largest y for every other direction. If the group is empty the index stays -1 and
			// the later lookup throws.
			for (int point : range.get(0)) {
				if (rangeBeginPoint == -1) {
					rangeBeginPoint = point;
				} else {
					if (direction == Direction.Horizontal) {
						if (points.get(rangeBeginPoint).x < points.get(point).x) {
							rangeBeginPoint = point;
						}
					} else {
						if (points.get(rangeBeginPoint).y < points.get(point).y) {
							rangeBeginPoint = point;
						}
					}
				}
			}

			// The end limit is the point in group 1 with the smallest x or y, picked by the same
			// rule as the begin limit.
			for (int point : range.get(1)) {
				if (rangeEndPoint == -1) {
					rangeEndPoint = point;
				} else {
					if (direction == Direction.Horizontal) {
						if (points.get(rangeEndPoint).x > points.get(point).x) {
							rangeEndPoint = point;
						}
					} else {
						if (points.get(rangeEndPoint).y > points.get(point).y) {
							rangeEndPoint = point;
						}
					}
				}
			}

			float newDX = dx;
			float newDY = dy;

			// The first pass finds one delta shared by all targets, keeping the most restrictive
			// clamp any target needs. Example: begin 0.2, target x 0.25 and dx -0.1 give tempDX
			// -0.05, so newDX becomes -0.05.
			for (int i = 0; i < targets.size(); i++) {

				int target = targets.get(i);
				PointF oldPoint = points.get(target);

				float x = oldPoint.x;
				float y = oldPoint.y;

				float tempDX = 0;
				float tempDY = 0;

				if (direction == Direction.Horizontal
						|| direction == Direction.Horizontal_Diagonal) {

					float rangeBegin = points.get(rangeBeginPoint).x;
					float rangeEnd = points.get(rangeEndPoint).x;

					if (x + dx < rangeBegin) {
						tempDX = rangeBegin - x;
						if (newDX < tempDX) {
							newDX = tempDX;
						}
					}

					if (x + dx > rangeEnd) {
						tempDX = rangeEnd - x;
						if (newDX > tempDX) {
							newDX = tempDX;
						}
					}

				} else if (direction == Direction.Vertical
						|| direction == Direction.Vertical_Diagonal) {

					float rangeBegin = points.get(rangeBeginPoint).y;
					float rangeEnd = points.get(rangeEndPoint).y;

					if (y + dy < rangeBegin) {
						tempDY = rangeBegin - y;
						if (newDY < tempDY) {
							newDY = tempDY;
						}
					}

					if (y + dy > rangeEnd) {
						tempDY = rangeEnd - y;
						if (newDY > tempDY) {
							newDY = tempDY;
						}
					}
				} else if (direction == Direction.All && i == 0) {

					float rangeBegin = points.get(rangeBeginPoint).x;
					float rangeEnd = points.get(rangeEndPoint).x;

					if (x + dx < rangeBegin) {
						tempDX = rangeBegin - x;
						if (newDX < tempDX) {
							newDX = tempDX;
						}
					}

					if (x + dx > rangeEnd) {
						tempDX = rangeEnd - x;
						if (newDX > tempDX) {
							newDX = tempDX;
						}
					}

					rangeBegin = points.get(rangeBeginPoint).y;
					rangeEnd = points.get(rangeEndPoint).y;

					if (y + dy < rangeBegin) {
						tempDY = rangeBegin - y;
						if (newDY < tempDY) {
							newDY = tempDY;
						}
					}

					if (y + dy > rangeEnd) {
						tempDY = rangeEnd - y;
						if (newDY > tempDY) {
							newDY = tempDY;
						}
					}
				}

				// In diagonal modes the cross-axis delta comes from the tangent of the angle
				// between the begin and end points. This is recomputed on each iteration from the
				// current newDX. Vertical_Diagonal uses the complementary angle to derive dx from
				// dy.
				if (direction == Direction.Horizontal_Diagonal) {
					PointF ratioAppliedSP = new PointF(
							points.get(rangeBeginPoint).x,
							points.get(rangeBeginPoint).y);
					PointF ratioAppliedEP = new PointF(
							points.get(rangeEndPoint).x,
							points.get(rangeEndPoint).y);

					newDY = newDX * (float)Math.tan(JBMath.getRadianBetween(ratioAppliedSP, ratioAppliedEP));

				} else if (direction == Direction.Vertical_Diagonal) {

					PointF ratioAppliedSP = new PointF(
							points.get(rangeBeginPoint).x,
							points.get(rangeBeginPoint).y);
					PointF ratioAppliedEP = new PointF(
							points.get(rangeEndPoint).x,
							points.get(rangeEndPoint).y);

					double degree = JBMath.getRadianBetween(ratioAppliedSP, ratioAppliedEP);

					newDX = newDY * (float)Math.tan((Math.PI / 2) - degree);
				}
			}

			// The second pass applies the shared deltas to each target according to the direction.
			for (int i = 0; i < targets.size(); i++) {

				int target = targets.get(i);
				PointF oldPoint = points.get(target);

				float x = 0;
				float y = 0;

				if (direction == Direction.Horizontal) {
					x = oldPoint.x + newDX;
					y = oldPoint.y;

				} else if (direction == Direction.Horizontal_Diagonal
						|| direction == Direction.Vertical_Diagonal) {

					// In diagonal modes the first target moves on both axes, and the rest move
					// only along the main axis.
					if (i == 0) {
						x = oldPoint.x + newDX;
						y = oldPoint.y + newDY;

					} else {
						if (direction == Direction.Horizontal_Diagonal) {
							x = oldPoint.x + newDX;
							y = oldPoint.y;

						} else {
							x = oldPoint.x;
							y = oldPoint.y + newDY;
						}
					}

				} else if (direction == Direction.Vertical) {
					x = oldPoint.x;
					y = oldPoint.y + newDY;

				} else if (direction == Direction.All) {

					// In All mode index 0 moves on both axes, odd indices move only in x, and even
					// indices above 0 move only in y.
					if (i == 0) {
						x = oldPoint.x + newDX;
						y = oldPoint.y + newDY;

					} else if (i % 2 == 1) {
						x = oldPoint.x + newDX;
						y = oldPoint.y;
					} else if (i % 2 == 0) {
						x = oldPoint.x;
						y = oldPoint.y + newDY;
					}
				}

				PointF newPoint = new PointF(x, y);
				// Removing and re-adding at the same index keeps the list order, so every index
				// keeps its meaning. The old PointF object itself is left unchanged.
				points.remove(target);
				points.add(target, newPoint);
			}

			// Storing the current position makes the next move's delta incremental.
			prevTouchX = curTouchX;
			prevTouchY = curTouchY;

			refreshCounter++;
			// The counter reaches 4 on the fourth move, triggers the refresh and resets, so the
			// layout redraws once per four moves.
			if (refreshCounter > 3) {
				refreshCounter = 0;

				refreshLayoutViewExecutor.execute();
			}

			// Make adjust reset button enable.
			EditActivity.subviewController.setAdjustResetButtonEnabled(true);
		}
			break;
		}

		// Returning true consumes every event, so the view keeps receiving the move and up events
		// that follow a down.
		return true;
	}
}
