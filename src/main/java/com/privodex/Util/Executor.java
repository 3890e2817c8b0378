/*
 * Single-method callback whose implementers put the action to run in execute.
 */
package com.privodex.Util;

public interface Executor {

	public abstract void execute();
	
}
