/*
 * Stores, for numbered pivots, the position each pivot's point should move to, and applyToLayout
 * moves the pivots' target points in the layout's own points list. For each pivot it derives a
 * range from the pivot's two groups of point indices and the current points, measures the move
 * from the pivot's current location to the stored position, and clamps that move so no target
 * point leaves the range. Diagonal directions then derive one axis of the move from the other
 * using the range's slope. Points are replaced in place in the list, so each pivot sees the moves
 * made by earlier pivots.
 */
package com.privodex.Moldiv.Layout;

import android.graphics.PointF;
import android.util.SparseArray;

import com.privodex.Moldiv.Layout.Pivot.Pivot;
import com.privodex.Util.JBMath;

import java.util.ArrayList;

public class LayoutVariation {
	/**
	 * Keys are indexes into layout.getPivots(); adding the same number twice keeps only the last
	 * position.
	 */
	private SparseArray<PointF> pivotMove = null;
	
	public LayoutVariation() {
		pivotMove = new SparseArray<PointF>();
	}
	
	public void addPivot(int number, PointF position) {
		pivotMove.put(number, position);
	}
	
	public void applyToLayout(Layout layout) {
		ArrayList<Pivot> pivots = layout.getPivots();
		
		// A layout without pivots is left unchanged.
		if (pivots != null) {
			ArrayList<PointF> points = layout.getPoints();
			
			for (int i = 0; i < pivotMove.size(); i++) {
				int pivotNumber = pivotMove.keyAt(i);
				Pivot pivot = pivots.get(pivotNumber);
				PointF direction = pivotMove.get(pivotNumber);
				
				Pivot.Direction dir = pivot.getDirection();
				
				ArrayList<ArrayList<Integer>> matchedPoints = pivot.getRange();
				
				// 리얼 레인지
				int rangeBeginPoint = -1;
				int rangeEndPoint = -1;
				
				// The range start is the point in the first group with the largest x for
				// Horizontal and the largest y for any other direction; the end is the smallest in
				// the second group, giving the tightest bounds. For example, group x values 0.1
				// and 0.2 give a start of 0.2, and 0.8 and 0.7 give an end of 0.7.
				for (Integer v : matchedPoints.get(0)) {
					if (rangeBeginPoint == -1) {
						rangeBeginPoint = v;
					} else {
						if (dir == Pivot.Direction.Horizontal) {
				        	if (points.get(rangeBeginPoint).x < points.get(v).x) rangeBeginPoint = v;
						} else {
				        	if (points.get(rangeBeginPoint).y < points.get(v).y) rangeBeginPoint = v;
						}
					}
				}
				
				for (Integer v : matchedPoints.get(1)) {
					if (rangeEndPoint == -1) {
						rangeEndPoint = v;
					} else {
						if (dir == Pivot.Direction.Horizontal) {
				        	if (points.get(rangeEndPoint).x > points.get(v).x) rangeEndPoint = v;
						} else {
				        	if (points.get(rangeEndPoint).y > points.get(v).y) rangeEndPoint = v;
						}
					}
				}
				
				ArrayList<Integer> targets = pivot.getTargets();
				ArrayList<Integer> pivotPosition = pivot.getPosition();
				float pivotLocation = pivot.getLocation();
				
				// The pivot's current location comes from JBMath.getPointOnLine over its two
				// position points and its location value; dx and dy are the stored position minus
				// that point.
				PointF pivotBeforePoint = JBMath.getPointOnLine(points.get(pivotPosition.get(0)), points.get(pivotPosition.get(1)), pivotLocation);
				float dx = direction.x - pivotBeforePoint.x;
				float dy = direction.y - pivotBeforePoint.y;
				
				float resultDx = dx;
				float resultDy = dy;
				
				// clamp the move amount to the range
				for (int j = 0; j < targets.size(); j++) {
					int targetPointIndex = targets.get(j);
					
					PointF beforePoint = points.get(targetPointIndex);
					float targetX = beforePoint.x;
					float targetY = beforePoint.y;
					
					// 수평 방향으로 이동
					
					if ((dir == Pivot.Direction.Horizontal) || (dir == Pivot.Direction.Horizontal_Diagonal)) {
			        	float rangeBeginX = points.get(rangeBeginPoint).x;
			        	float rangeEndX = points.get(rangeEndPoint).x;
			        	
			        	// 타겟 포인트가 레인지에 걸리는지 체크하여 걸리면 이동량을 레인지 최대치보다 크기가 작도록 수정한다.
			        	if (targetX+dx < rangeBeginX) {
			        		float maxDx = rangeBeginX - targetX;
			        		if (resultDx < maxDx) resultDx = maxDx;
			        	}
			        	
			        	if (targetX+dx > rangeEndX) {
			        		float maxDx = rangeEndX - targetX;
			        		if (resultDx > maxDx) resultDx = maxDx;
			        	}
					} else if ((dir == Pivot.Direction.Vertical) || (dir == Pivot.Direction.Vertical_Diagonal)) {
					// 수직 방향으로 이동
			        	float rangeBeginY = points.get(rangeBeginPoint).y;
			        	float rangeEndY = points.get(rangeEndPoint).y;
	
			        	// 타겟 포인트가 레인지에 걸리는지 체크하여 걸리면 이동량을 레인지 최대치보다 크기가 작도록 수정한다.
			        	if (targetY+dy < rangeBeginY) {
			        		float maxDy = rangeBeginY - targetY;
			        		if (resultDy < maxDy) resultDy = maxDy;
			        	}
			        	
			        	if (targetY+dy > rangeEndY) {
			        		float maxDy = rangeEndY - targetY;
			        		if (resultDy > maxDy) resultDy = maxDy;
			        	}
					} else if (dir == Pivot.Direction.All) {
					// 다방면으로 이동
						if (j == 0) {
			        		float rangeBeginX = points.get(rangeBeginPoint).x;
			        		float rangeEndX = points.get(rangeEndPoint).x;
			        		
				        	if (targetX+dx < rangeBeginX) {
				        		float maxDx = rangeBeginX - targetX;
				        		if (resultDx < maxDx) resultDx = maxDx;
				        	}
				        	
				        	if (targetX+dx > rangeEndX) {
				        		float maxDx = rangeEndX - targetX;
				        		if (resultDx > maxDx) resultDx = maxDx;
				        	}
				        	
				        	float rangeBeginY = points.get(rangeBeginPoint).y;
				        	float rangeEndY = points.get(rangeEndPoint).y;
				        	
				        	if (targetY+dy < rangeBeginY) {
				        		float maxDy = rangeBeginY - targetY;
				        		if (resultDy < maxDy) resultDy = maxDy;
				        	}
				        	
				        	if (targetY+dy > rangeEndY) {
				        		float maxDy = rangeEndY - targetY;
				        		if (resultDy > maxDy) resultDy = maxDy;
				        	}
						}
					}
					
					// This runs on every target pass, so it uses the clamp so far:
					// Horizontal_Diagonal sets resultDy to resultDx times the tangent of the
					// range's angle, and Vertical_Diagonal sets resultDx to resultDy times the
					// tangent of π/2 minus that angle.
					if (dir == Pivot.Direction.Horizontal_Diagonal) {
		            	PointF rangeSP = new PointF(points.get(rangeBeginPoint).x, points.get(rangeBeginPoint).y);
		            	PointF rangeEP = new PointF(points.get(rangeEndPoint).x, points.get(rangeEndPoint).y);
		            	resultDy = resultDx * (float)Math.tan(JBMath.getRadianBetween(rangeSP, rangeEP));
		            	
		            } else if (dir == Pivot.Direction.Vertical_Diagonal) {
		            	PointF rangeSP = new PointF(points.get(rangeBeginPoint).x, points.get(rangeBeginPoint).y);
		            	PointF rangeEP = new PointF(points.get(rangeEndPoint).x, points.get(rangeEndPoint).y);
		        		double degree = JBMath.getRadianBetween(rangeSP, rangeEP);
		        		
		            	resultDx = resultDy * (float)Math.tan(Math.PI/2 - degree);
		            }
				}
				
				// The first target of a diagonal or All pivot moves on both axes; later targets
				// move along x only for Horizontal_Diagonal and along y only for
				// Vertical_Diagonal, and for All odd indexes move along x and even ones along y.
				for (int j = 0; j < targets.size(); j++) {
					int targetPointIndex = targets.get(j);
					
					// 타겟 포인트를 이동시킨다.
					PointF beforePoint = points.get(targetPointIndex);
					float afterX = 0;
					float afterY = 0;
					
					if (dir == Pivot.Direction.Horizontal) {
						afterX = beforePoint.x + resultDx;
						afterY = beforePoint.y;
					} else if (dir == Pivot.Direction.Horizontal_Diagonal) {
						if (j == 0) {
							afterX = beforePoint.x + resultDx;
							afterY = beforePoint.y + resultDy;
						} else {
							if (dir == Pivot.Direction.Horizontal_Diagonal) {
								afterX = beforePoint.x + resultDx;
								afterY = beforePoint.y;
							} else {
								afterX = beforePoint.x;
								afterY = beforePoint.y + resultDy;
							}
						}
					} else if (dir == Pivot.Direction.Vertical_Diagonal) {
						if (j == 0) {
							afterX = beforePoint.x + resultDx;
							afterY = beforePoint.y + resultDy;
						} else {
							if (dir == Pivot.Direction.Horizontal_Diagonal) {
								afterX = beforePoint.x + resultDx;
								afterY = beforePoint.y;
							} else {
								afterX = beforePoint.x;
								afterY = beforePoint.y + resultDy;
							}
						}	
					} else if (dir == Pivot.Direction.Vertical) {
						afterX = beforePoint.x;
						afterY = beforePoint.y + resultDy;
					} else if (dir == Pivot.Direction.All) {
						if (j == 0) {
							afterX = beforePoint.x + resultDx;
							afterY = beforePoint.y + resultDy;
						} else if (j%2 == 1) {
							afterX = beforePoint.x + resultDx;
							afterY = beforePoint.y;
						} else if (j%2 == 0) {
							afterX = beforePoint.x;
							afterY = beforePoint.y + resultDy;
						}
					}
					
					PointF afterPoint = new PointF(afterX, afterY);
					// The point is replaced at the same index, keeping list order, so later pivots
					// read the moved position.
					points.remove(targetPointIndex);
					points.add(targetPointIndex, afterPoint);
					
				}
			}
		}
	}

}
