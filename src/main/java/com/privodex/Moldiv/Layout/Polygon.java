/*
 * A closed polygon stored as indices into a shared list of normalised points. The same index list
 * can produce an Android Path or a SmartPath for any pixel size.
 */
package com.privodex.Moldiv.Layout;

import android.graphics.Path;
import android.graphics.PointF;

import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

class Polygon {
	
	/**
	 * Each entry is an index into the composingPoints list given to getPath and getSmartPath.
	 */
	private ArrayList<Integer> points = null;
	
	public Polygon(Polygon origin) {

		ArrayList<Integer> ps = new ArrayList<Integer>();
		
		for (int i: origin.getPoints()) ps.add(new Integer(i));
		
		setPoints(ps);
	}
	
	public Polygon(String string) {
		
		// Example: "0,2,3" becomes the indices [0, 2, 3]. Non-numeric parts throw
		// NumberFormatException.
		String[] pointStr = string.split(",");
		
		if (pointStr.length != 0) {
			
			points = new ArrayList<Integer>();
			
			for (int j=0; j<pointStr.length; j++) points.add(Integer.parseInt(pointStr[j]));
			
		}
		
	}
	
	public void setPoints(ArrayList<Integer> points) {
		this.points = points;
	}
	
	public ArrayList<Integer> getPoints() {
		return points;
	}
	
	public Path getPath(ArrayList<PointF> composingPoints, float w, float h) {
		
		Path polyPath = new Path();

		for (int i=0; i<points.size(); i++) {
			
			// Example: a point (0.5, 0.25) with w = 200 and h = 400 maps to (100, 100).
			float x = composingPoints.get(points.get(i)).x * w;
			float y = composingPoints.get(points.get(i)).y * h;
			
			if (i == 0) polyPath.moveTo(x, y);
			else 		polyPath.lineTo(x, y);
			
		}
		
		polyPath.close();

		return polyPath;
		
	}
	
	public SmartPath getSmartPath(ArrayList<PointF> composingPoints, float w, float h) {
		
		SmartPath smartPath = new SmartPath();

		for (int i=0; i<points.size(); i++) {
			
			float x = composingPoints.get(points.get(i)).x * w;
			float y = composingPoints.get(points.get(i)).y * h;
			
			if (i == 0) smartPath.addElement(SmartPath.pathElementType.MOVE_TO, new PointF(x, y));
			else 		smartPath.addElement(SmartPath.pathElementType.LINE_TO, new PointF(x, y));
			
		}

		// The CLOSE element is added with an empty PointF.
		smartPath.addElement(SmartPath.pathElementType.CLOSE, new PointF());

		return smartPath;

	}

}
