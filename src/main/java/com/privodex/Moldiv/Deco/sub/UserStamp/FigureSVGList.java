/*
 * Holds each figure's outline as SVG path data, where M moves the pen, L draws a straight line, C
 * a cubic curve and Z closes the shape. Callers index the array directly, so inserting an entry
 * shifts every later figure.
 */
package com.privodex.Moldiv.Deco.sub.UserStamp;

/**
 * SVG path data of the photo-stamp figures 1 to 11, in the order of the figure icons (entry 0 is
 * figure 1). Each is a closed outline in a 100 x 100 box; StampUserDrawView centres and scales
 * it.
 */
public class FigureSVGList {

	/**
	 * The straight-edged figures use only L segments, while the circle, heart and ellipse are
	 * built from C curves.
	 */
	public static String[] figure_svg_list = {
			// 1 circle
			"M50,0 C77.6,0 100,22.4 100,50 C100,77.6 77.6,100 50,100 C22.4,100 0,77.6 0,50 C0,22.4 22.4,0 50,0 Z",
			// 2 square
			"M0,0 L100,0 L100,100 L0,100 Z",
			// 3 triangle
			"M50,0 L100,100 L0,100 Z",
			// 4 heart
			"M50,25 C50,10 35,0 22,0 C8,0 0,12 0,27 C0,55 30,75 50,100 C70,75 100,55 100,27 C100,12 92,0 78,0 C65,0 50,10 50,25 Z",
			// 5 star
			"M50,0 L61.8,33.8 L97.6,34.5 L69,56.2 L79.4,90.5 L50,70 L20.6,90.5 L31,56.2 L2.4,34.5 L38.2,33.8 Z",
			// 6 diamond
			"M50,0 L100,50 L50,100 L0,50 Z",
			// 7 pentagon
			"M50,0 L97.6,34.5 L79.4,90.5 L20.6,90.5 L2.4,34.5 Z",
			// 8 hexagon
			"M100,50 L75,93.3 L25,93.3 L0,50 L25,6.7 L75,6.7 Z",
			// 9 octagon
			"M96.2,69.1 L69.1,96.2 L30.9,96.2 L3.8,69.1 L3.8,30.9 L30.9,3.8 L69.1,3.8 L96.2,30.9 Z",
			// 10 cross
			"M35,0 L65,0 L65,35 L100,35 L100,65 L65,65 L65,100 L35,100 L35,65 L0,65 L0,35 L35,35 Z",
			// 11 ellipse
			"M0,30 C0,13.4 22.4,0 50,0 C77.6,0 100,13.4 100,30 C100,46.6 77.6,60 50,60 C22.4,60 0,46.6 0,30 Z"
	};
}
