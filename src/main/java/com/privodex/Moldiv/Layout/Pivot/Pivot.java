/*
 * Holds the description of a draggable layout handle: the two point indices it sits between, a
 * normalized location along that segment, a movement direction, two groups of point indices that
 * bound the movement, and the point indices that move with it. An instance is built empty, as an
 * element-by-element copy of another Pivot, or by parsing a colon-separated string. Both non-empty
 * constructors fill the members through the init methods. Those methods write a member only while
 * it still holds its initial null, -1 or None value, so a later init call cannot overwrite a real
 * value. The getters return the stored lists themselves, not copies.
 */
package com.privodex.Moldiv.Layout.Pivot;

import java.util.ArrayList;

public class Pivot {

	// Enumeration's / Interface's
	public static enum Direction { None, Horizontal, Vertical, Horizontal_Diagonal, Vertical_Diagonal, All };

	// Property's (immutable)
	private ArrayList<Integer> position = null;						// 0: 바라보는 point index -> 1: 바라보는 point index
	/**
	 * -1 marks an unset location, and initLocation writes only while it is -1. PivotView passes
	 * the value to JBMath.getPointOnLine as the fraction between the two position points.
	 */
	private float location = -1;									// point 0으로부터 현재 커서 위치가 기존 거리 (1로 normalize)
	private Direction direction = Direction.None;					// 축 이동 방향
	/**
	 * Index 0 holds the candidate start points and index 1 the candidate end points. PivotView
	 * takes the innermost point of each group as the movement limits.
	 */
	private ArrayList<ArrayList<Integer>> range = null;				// 0: 이동 가능 시작 point 1: 이동 가능 끝 point
	private ArrayList<Integer> targets = null;						// 이동 대상 point indexs
	
	
	/* < Constructor > */
	public Pivot (){}

	
	/**
	 * Each list is rebuilt element by element, so the new pivot's lists are separate objects from
	 * the source's. The source's position, range and targets must be non-null, or the loops throw
	 * NullPointerException.
	 */
	public Pivot (Pivot pivot) {

		ArrayList<Integer> pos = new ArrayList<Integer>();
		for (Integer i : pivot.getPosition()) {
			pos.add(Integer.valueOf(i));
		}

		ArrayList<ArrayList<Integer>> ran = new ArrayList<ArrayList<Integer>>();
		for (ArrayList<Integer> subRange : pivot.getRange()) {
			ArrayList<Integer> subList = new ArrayList<Integer>();
			ran.add(subList);
			for (Integer i : subRange) {
				subList.add(Integer.valueOf(i));
			}
		}

		ArrayList<Integer> tar = new ArrayList<Integer>();
		for (Integer i : pivot.getTargets()) {
			tar.add(Integer.valueOf(i));
		}

		// Set data into local members
		initPosition(pos);
		initLocation(pivot.getLocation());
		initDirection(pivot.getDirection());
		initRange(ran);
		initTargets(tar);
	}
	
	
	/**
	 * Expects five ':' fields: comma-separated position, float location, direction code,
	 * '-'-separated range groups of comma-separated indices, and comma-separated targets. Example:
	 * "0,1:0.5:H:2,3-4,5:6,7" gives position [0,1], location 0.5, Horizontal, range [[2,3],[4,5]]
	 * and targets [6,7]. Fewer fields throw ArrayIndexOutOfBoundsException, and non-numeric
	 * entries throw NumberFormatException.
	 */
	public Pivot (String source) {
		
		// Split string to list
		String[] pivotElements = source.split(":");
		String[] positionList = pivotElements[0].split(",");
		String[] rangeList = pivotElements[3].split("-");
		String[] targetList = pivotElements[4].split(",");

		// Make integer array list
		ArrayList<Integer> pos = new ArrayList<Integer>();
		for (int i = 0; i < positionList.length; i++) {
			pos.add(Integer.parseInt(positionList[i]));
		}
		
		ArrayList<ArrayList<Integer>> ran = new ArrayList<ArrayList<Integer>>();
		for (int i = 0; i < rangeList.length; i++) {
			
			String[] subRangeList = rangeList[i].split(",");
			ran.add(new ArrayList<Integer>());
			
			for (int j = 0; j < subRangeList.length; j++) {
				ran.get(i).add(Integer.parseInt(subRangeList[j]));
			}
		}
		
		ArrayList<Integer> tar = new ArrayList<Integer>();
		for (int i = 0; i < targetList.length; i++) {
			tar.add(Integer.parseInt(targetList[i]));
		}
		
		// Set data into local members
		initPosition(pos);
		initLocation(Float.parseFloat(pivotElements[1]));
		initDirection(stringToDirection(pivotElements[2]));
		initRange(ran);
		initTargets(tar);
	}

	
	public void initPosition(ArrayList<Integer> pos) {
		if (this.position == null) { this.position = pos; }
	}

	/**
	 * Because -1 is the unset marker, passing -1 leaves the location open to a later call.
	 */
	public void initLocation(float loc) {
		if (this.location == -1) { this.location = loc; }
	}

	public void initDirection(Direction dir) {
		if (this.direction == Direction.None) { this.direction = dir; }
	}

	public void initRange(ArrayList<ArrayList<Integer>> ran) {
		if (this.range == null) { this.range = ran; }
	}

	public void initTargets(ArrayList<Integer> tar) {
		if (this.targets == null) { this.targets = tar; }
	}
	

	/* < Public > */
	public ArrayList<Integer> getPosition() {
		return position;
	}

	public float getLocation() {
		return location;
	}

	public Direction getDirection() {
		return direction;
	}

	public ArrayList<ArrayList<Integer>> getRange() {
		return range;
	}

	public ArrayList<Integer> getTargets() {
		return targets;
	}
	

	/* < Private Static > */
	private final static Direction stringToDirection(String name) {
		
		// Matching ignores case. Any unrecognized code yields None, which also leaves the
		// direction still writable by initDirection.
		return name.equalsIgnoreCase("H") ? Direction.Horizontal :
				name.equalsIgnoreCase("V") ? Direction.Vertical :
				name.equalsIgnoreCase("H-DIA") ? Direction.Horizontal_Diagonal :
				name.equalsIgnoreCase("V-DIA") ? Direction.Vertical_Diagonal :
				name.equalsIgnoreCase("A") ? Direction.All
				: Direction.None;
	}

}
