/*
 * Static plane-geometry helpers on PointF: direction angle, distance, offset points,
 * interpolation, and the control points of a cubic curve that rounds a right-angle corner. The
 * pop-up layouts pass that curve to Path.cubicTo.
 */
package com.privodex.Util;

import android.graphics.PointF;

import java.util.ArrayList;

public class JBMath {
	/**
	 * Returns the angle from sp to ep in radians, normalized to [0, 2π); atan2
	 * gives (-π, π], so negatives get 2π added, e.g. -π/2 becomes 3π/2.
	 */
	public static double getRadianBetween(PointF sp, PointF ep) {
		double dx = ep.x - sp.x;
        double dy = ep.y - sp.y;
        double radian = Math.atan2(dy, dx);
        if (radian < 0)
            return radian + (2*Math.PI);
        else
            return radian;
	}
	
	/**
	 * Straight-line distance; e.g. (0,0) to (3,4) gives sqrt(9+16) = 5.
	 */
	public static double getDistanceBetween(PointF sp, PointF ep) {
		return Math.sqrt(Math.pow((ep.x-sp.x), 2) + Math.pow((ep.y-sp.y),2));
	}
	
	/**
	 * The result is cp moved dist along the angle, in radians.
	 */
	public static PointF getPointFrom(PointF cp, double dist, double radian) {
		double x = (cp.x) + (Math.cos(radian)*dist);
        double y = (cp.y) + (Math.sin(radian)*dist);
        
        return new PointF((float)x, (float)y);
	}
	
	/**
	 * Steps dist along each axis separately toward ep, not along the segment, and leaves an axis
	 * alone where sp and ep agree; e.g. (0,0) toward (10,5) with dist 2 gives (2,2).
	 */
	public static PointF getPointOnLineWithDistance(PointF sp, PointF ep, float dist) {
		float symbol_x = (sp.x > ep.x) ? -1 : 1;
		float symbol_y = (sp.y > ep.y) ? -1 : 1;
		float x = Math.abs(sp.x-ep.x);
		float y = Math.abs(sp.y-ep.y);
		
		float flag_x = (x == 0) ? 0 : 1;
		float flag_y = (y == 0) ? 0 : 1;
		
		return new PointF(sp.x+(symbol_x*flag_x*dist), sp.y+(symbol_y*flag_y*dist));
	}
	
	/**
	 * Sign times absolute difference equals ep minus sp, so this is linear interpolation; e.g.
	 * (0,0) to (10,4) at ratio 0.5 gives (5,2).
	 */
	public static PointF getPointOnLine(PointF sp, PointF ep, float ratio) {
		float symbol_x = (sp.x > ep.x) ? -1 : 1;
		float symbol_y = (sp.y > ep.y) ? -1 : 1;
		float x = Math.abs(sp.x-ep.x);
		float y = Math.abs(sp.y-ep.y);
		
		return new PointF(sp.x+(symbol_x*x*ratio), sp.y+(symbol_y*y*ratio));
	}
	
	/**
	 * Returns sp, two control points and ep in that order, so callers pass indices 1 to 3 to
	 * cubicTo.
	 */
	public static ArrayList<PointF> makeCubicRoundPoints(PointF sp, PointF ep) {
		ArrayList<PointF> points = new ArrayList<PointF>();
		
		points.add(sp);
		
		PointF p1_c1 = null;
		PointF p1_c2 = null;
		
		// When x and y change with the same sign, the curve leaves sp horizontally and meets ep
		// vertically; otherwise it does the reverse. E.g. (85,0) to (100,15) gives controls
		// (93.28,0) and (100,6.72). Equal coordinates take the else branch.
		if((sp.x < ep.x && sp.y < ep.y) || (sp.x > ep.x && sp.y > ep.y)) {
			p1_c1 = new PointF(sp.x+((ep.x-sp.x)*0.551784f), sp.y);
			p1_c2 = new PointF(ep.x, ep.y+((sp.y-ep.y)*0.551784f));
		} else {
			p1_c1 = new PointF(sp.x, sp.y+((ep.y-sp.y)*0.551784f));
			p1_c2 = new PointF(ep.x+((sp.x-ep.x)*0.551784f), ep.y);
		}
		
		points.add(p1_c1);
		points.add(p1_c2);
		points.add(ep);
		
		return points;
	}
}
