/*
 * Holds constants only, as height-over-width values: Rectangle43 is about 1.333, Rectangle11x14
 * about 1.273, and Vertical is twice as tall as it is wide.
 */
package com.privodex.Moldiv.Layout;

/**
 * Design ratios a layout's ratio (height over width, as Layout.getRatio() holds it) is compared
 * with; the values are stops of the ratio slider.
 */
public class RecipeRatioType {

	public static final float Square = 1f;
	public static final float Rectangle43 = 4f / 3f;
	public static final float Rectangle11x14 = 14f / 11f;
	public static final float Vertical = 2f;
}
