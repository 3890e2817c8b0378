/*
 * Has a single method, so a controller can implement it as an anonymous class that adds its own
 * clearing.
 */
package com.privodex.Moldiv.Layout;

/**
 * Told by a layout controller's base view to drop the selection of slots and resources.
 */
public interface BaseViewControllerDelegate {

	public void clearSelectResource();
}
