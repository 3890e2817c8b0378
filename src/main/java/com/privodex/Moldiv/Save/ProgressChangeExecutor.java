/*
 * Callback contract that reports save progress as a single integer level.
 */
package com.privodex.Moldiv.Save;

public interface ProgressChangeExecutor {
	public void execute(final int ProgressLevel) ;
}
