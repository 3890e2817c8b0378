/*
 * Debug aid that logs whether objects are still reachable. setTarget stores a weak reference under
 * a string key in a static map and replaces any earlier target for that key. isTargetAlive and
 * isAllTargetAlive later log whether each referent has been garbage-collected, and the weak
 * reference does not keep the object alive.
 */
package com.privodex.Util;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public class TestUnit {
	public static int counter = 0;
	
	/**
	 * The map is static and nothing removes from it, so keys stay once added.
	 */
	private static HashMap<String, TestUnit> unitList = new HashMap<String, TestUnit>();
	
	private WeakReference<Object> checkTarget = null;
	
	public static void setTarget(Object checkTarget, String key) {
		TestUnit unit = null;
		if(unitList.containsKey(key)) {
			unit = unitList.get(key);
		} else {
			unit = new TestUnit();
			unitList.put(key, unit);
		}
		
		Log.i("TestUnit", "target is set to number "+key);
		unit.setTarget(checkTarget);
	}
	
	public static void isTargetAlive(String key) {
		if(unitList.containsKey(key)) {
			TestUnit unit = unitList.get(key);
			unit.isTargetAlive();
		} else {
			Log.i("TestUnit", "key: "+key+" target is empty");
		}
	}
	
	public static void isAllTargetAlive() {
		Iterator<String> iterator = unitList.keySet().iterator();
		while(iterator.hasNext()) {
			TestUnit unit = unitList.get(iterator.next());
			unit.isTargetAlive();
		}
	}
	
	private void setTarget(Object checkTarget) {
		// A null target is stored too and then reports as not alive.
		this.checkTarget = new WeakReference<Object>(checkTarget);
		if(checkTarget != null) {
			Log.i("TestUnit", "target <"+checkTarget.getClass().toString()+"> is set (content: "+checkTarget.toString()+")");
		}
	}
	
	/**
	 * Alive means the weak reference still yields an object, and the result is logged as well as
	 * returned.
	 */
	private boolean isTargetAlive() {
		boolean isAlive = false;
		if(checkTarget == null) {
			Log.i("TestUnit", "no checkTarget");
		} else {
			if(checkTarget.get() != null) {
				isAlive = true;
			}
			if(isAlive) {
				Log.i("TestUnit", "is target object alive? "+isAlive+"(content: "+checkTarget.get().toString()+")");
			} else {
				Log.i("TestUnit", "is target object alive? "+isAlive);
			}
		}
		
		return isAlive;
	}
}
