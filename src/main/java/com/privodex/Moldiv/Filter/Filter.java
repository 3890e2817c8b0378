/*
 * Each filter holds a named, ordered list of steps that are applied to an image by static
 * `JBImage` calls. Each step is an `Object[]` whose first element is a `Short` code matching one
 * of the constants, followed by that step's arguments. `setSize` must run before `process`,
 * because `process` reads the width, height, texture ratio and blur strength it stores. `process`
 * runs the steps in list order. Curve steps go through a reused `FilterCurveIndex`, and code 9999
 * loads a texture through `FilterTexture` using `FilterAdapter.context`.
 */
package com.privodex.Moldiv.Filter;

import android.graphics.Bitmap;

import com.privodex.Image.JBImage;
import com.privodex.Image.JMGBitmapLoader;

import java.io.IOException;
import java.util.ArrayList;

public class Filter {
	// 9999 is for loading texture and blend texture in each filter
	public final static short Gray                            = 0;
	public final static short WB                              = 1;
	public final static short Tint                            = 2;
	public final static short ConBright                       = 3;
	public final static short HueSat                          = 4;
	public final static short Selective                       = 5;
	public final static short Histogram                       = 6;
	public final static short Curve                           = 7;
	public final static short Vignetting                      = 8;
	public final static short Blur                            = 9;	
	public final static short Outfocus                        = 10;	
	public final static short Miniature                       = 11;	
	public final static short HighPass                        = 12;
	public final static short HDR                             = 13;
	public final static short ColorDodge                      = 14;
	public final static short Invert                          = 15;
	public final static short Exclusion                       = 16;
	public final static short Colorize                        = 17;
	public final static short Overlay_Pattern                 = 18;
	public final static short Overlay_RGB                     = 19;
	public final static short Overlay_Self                    = 20;					
	public final static short Screen_Texture                  = 21;
	public final static short Screen_RGB                      = 22;
	public final static short MakeUp                          = 23;
	public final static short HalfSkyGround                   = 24;
	public final static short ChannelSwap                     = 25;
	public final static short GrayChannel                     = 26;
	public final static short SoftLight                       = 27;
	public final static short AlphaBlend                      = 28;
	public final static short Multiply                        = 29;	
	public final static short Cartoon                         = 30;	
	public final static short LUT                             = 31;
	public final static short Clarity						  = 32;
	/**
	 * Code 9999 makes `process` load the texture resource named by `filterName` at the size and
	 * ratio given to `setSize`.
	 */
	public final static short Set_Texture_Bitmap_to_Juliet    = 9999;
	/**
	 * Reused by every Curve step; `process` resets it after each use so the next Curve step starts
	 * from its own `filterName` setting.
	 */
	private FilterCurveIndex filterCurve = new FilterCurveIndex();
	
	public int filterID;
	public String groupName;
	public String filterName;
	
	public boolean isFavorites = false;
	public int startY = 0;
	public int endY = 0;
	
	/**
	 * Element 0 of each entry must be a `Short`, and the following elements must match the casts
	 * of that step's case, e.g. ConBright needs an `Integer` then a `Float`; a wrong type throws
	 * `ClassCastException` mid-list.
	 */
	private ArrayList<Object[]> function;
	
	public int width;
	public int height;
	/**
	 * One seventieth of the longer side, e.g. a 1400x1050 image gives 20; images under 70 pixels
	 * on their longer side give 0.
	 */
	private int blurStrong;
	private float texture_ratio;
	
	//outfocus / miniature
	private int x = 0;
	private int y = 0;
	private float inner = 0;
	private float outter = 0;
	
	public boolean needTexture;
	
	/**
	 * Written by `getAutoIndex`; if no histogram bin passes the threshold, the value from an
	 * earlier call is kept.
	 */
	private int auto_start;
	private int auto_end;

	public Filter(String groupName, String filterName, int startY, int endY, ArrayList<Object[]> function)
	{
		this.groupName = groupName;
		this.filterName = filterName;
		this.isFavorites = false;
		this.startY = startY;
		this.endY = endY;
		this.function = function;
	}

	public void setFilterID(int filterID)
	{
		this.filterID = filterID;
	}

	/**
	 * Must be called before `process`, which uses these values for blur strength, mask geometry
	 * and texture loading.
	 */
	public void setSize(int width, int height, float texture_ratio)
	{
		this.width = width;
		this.height = height;
		this.texture_ratio = texture_ratio;
		int max = Math.max(width, height); 
		blurStrong = max/70;
	}
	
	public void process()
	{		
		for(int i=0; i< function.size(); i++)
		{
			// Cases use the literal values of the constants; any code without a case reaches
			// `default` and the step is skipped.
			switch ((Short)function.get(i)[0]) {
			case 0:{
				JBImage.setGrayScaleAllIndexWithAlpha((Float)function.get(i)[1]);
			}
			break;
			case 1:{
				JBImage.setWhiteBalanceAllIndex((Float)function.get(i)[1]);
			}
			break;
			case 2:{
				JBImage.setTintAllIndex((Float)function.get(i)[1]);
			}
			break;
			case 3:{
				JBImage.setContrastBrightnessAllIndex((Integer)function.get(i)[1], (Float)function.get(i)[2]);
			}
			break;
			case 4:{
				JBImage.setHueSaturationAllIndex((Float)function.get(i)[1], (Float)function.get(i)[2]);
			}
			break;
			case 5:{
				// Values 0, 1 and 2 each select a fixed argument pair; any other value applies
				// nothing.
				if ((Integer)function.get(i)[1] == 0) {//red
					JBImage.setSelectiveColorAllIndex(0.9f, 0.5f);
				}
				else if ((Integer)function.get(i)[1] == 1) {//green
					JBImage.setSelectiveColorAllIndex(0.32f, 0.4f);
				}
				else if ((Integer)function.get(i)[1] == 2) {//blue
					JBImage.setSelectiveColorAllIndex(0.6f, 0.42f);
				}
			}				
			break;
			case 6:{
				// With `true` in slot 1, the range comes from the image's own histogram at 50
				// percent; otherwise slots 2 to 4 are turned into a percentage by
				// `getPercentValue`, and slots 3 and 4 are passed as the bounds.
				if ((Boolean)function.get(i)[1]) {
					getAutoIndex();
					JBImage.setHistogramWithPercentAllIndex(50, auto_start, auto_end);
				} else {
					int range = JBImage.getPercentValue((Integer)function.get(i)[2], (Integer)function.get(i)[3], (Integer)function.get(i)[4]);				
					JBImage.setHistogramWithPercentAllIndex(range, (Integer)function.get(i)[3], (Integer)function.get(i)[4]);
				}
			}
			break;
			case 7:{
				filterCurve.setFilterCurve(filterName);
				filterCurve.process();
				filterCurve.reset();
			}
			break;
			case 8:{
				JBImage.setVignettingWithAlphaAllIndex((Float)function.get(i)[1]);
			}
			break;
			case 9:{
				JBImage.setStackBlurFilter(blurStrong);
			}
			break;
			case 10:{
				// Blur is set up first, then the mask is drawn, then the blur is removed. Radii
				// come from the shorter side using integer division, e.g. 800x600 gives inner 150
				// and outer 300.
				JBImage.setStackBlurAllIndex(blurStrong);
				if (width > height) {
					inner = height / 4;
					outter = height / 2;
				}else {
					inner = width / 4;
					outter = width / 2;
				}
				
				// Slot 1 picks the focus centre: 0 is a quarter of the width from the left, 1 is
				// the middle, and 2 is a quarter of the width from the right. Any other value
				// draws no mask, but the blur is still created and removed.
				if ((Integer)function.get(i)[1] == 0) {// left
					x = width / 4;
					y = height / 2;		
					JBImage.setOutfocusMaskAllIndex(x, y, inner, outter);
				}
				else if ((Integer)function.get(i)[1] == 1) {// center
					JBImage.setOutfocusMaskAllIndex(width / 2, height / 2, inner, outter);
				}
				else if ((Integer)function.get(i)[1] == 2) {// right
					x = width - (width / 4);
					y = height / 2;	
					JBImage.setOutfocusMaskAllIndex(x, y, inner, outter);
				}
				
				JBImage.removeStackBlur();
			}
			break;
			case 11:{
				JBImage.setStackBlurAllIndex(blurStrong);
				if (width > height) {
					inner = height / 3;
					outter = height / 2;
				}else {
					inner = width / 3;
					outter = width / 2;
				}
				
				if ((Integer)function.get(i)[1] == 0) {// top
					x = width / 2;
					y = height / 4;	
					// Values 0 to 2 place a band at angle 0 at the top quarter, middle or bottom
					// quarter; values 3 to 5 use angle 90 at the left quarter, middle or right
					// quarter. For example, 1000x800 with value 0 centres at (500, 200) with a
					// 200x160 size.
					JBImage.setMiniatureMaskAllIndex(x, y, width/5, height/5, 0);
				}
				else if ((Integer)function.get(i)[1] == 1) {// center
					JBImage.setMiniatureMaskAllIndex(width/2, height/2, width/5, height/5, 0);
				}
				else if ((Integer)function.get(i)[1] == 2) {// bottom
					x = width / 2;
					y = height - (height / 4);	
					JBImage.setMiniatureMaskAllIndex(x, y, width/5, height/5, 0);
				}
				else if ((Integer)function.get(i)[1] == 3) {// left
					x = width / 4;
					y = height / 2;	
					JBImage.setMiniatureMaskAllIndex(x, y, width/5, height/5, 90);
				}
				else if ((Integer)function.get(i)[1] == 4) {// center
					JBImage.setMiniatureMaskAllIndex(width/2, height/2, width/5, height/5, 90);
				}
				else if ((Integer)function.get(i)[1] == 5) {// right
					x = width - (width / 4);
					y = height / 2;	
					JBImage.setMiniatureMaskAllIndex(x, y, width/5, height/5, 90);
				}
				
				JBImage.removeStackBlur();
			}
			break;
			case 12:{
				// As with outfocus, the stack blur must exist before these blends and is removed
				// afterwards.
				JBImage.setStackBlurAllIndex(blurStrong);
				JBImage.setHighPassAllIndex();
				JBImage.setOverlayAllIndex();				
				JBImage.removeStackBlur();
			}
			break;
			case 13:{
				JBImage.setStackBlurAllIndex(blurStrong);
				JBImage.setNewHDR();
				JBImage.setOverlayAllIndex();
				JBImage.removeStackBlur();
			}
			break;
			case 14:{
				JBImage.setColorDodgeBlurIndex();
			}
			break;
			case 15:{
				JBImage.setInvertIndex();				
			}
			break;
			case 16:{
				JBImage.setExclusionIndex((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3]);
			}
			break;
			case 17:{
				JBImage.setColorizeIndex((Float)function.get(i)[1]);
			}
			break;		
			case 18:{
				JBImage.setOverlayPattern();
			}
			break;		
			case 19:{
				JBImage.setOverlayRGB((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3]);
			}
			break;	
			case 20:{
				JBImage.setOverlaySelf();
			}
			break;	
			case 21:{
				JBImage.setScreenAllIndex();
			}
			break;
			case 22:{
				JBImage.setScreenRGB((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3]);
			}
			break;	
			case 23:{
				JBImage.setStackBlurAllIndex(blurStrong);
				JBImage.setSoftLightTextureBlend((Float)function.get(i)[1]);
				JBImage.removeStackBlur();
			}
			break;	
			case 24:{
				JBImage.setHalfAllIndex((Integer)function.get(i)[1], (Integer)function.get(i)[2], (Integer)function.get(i)[3], (Integer)function.get(i)[4], (Integer)function.get(i)[5],(Integer)function.get(i)[6], (Float)function.get(i)[7], (Float)function.get(i)[8]);
			}
			break;	
			case 25:{
				JBImage.setChannelSwap((Integer)function.get(i)[1]);
			}
			break;	
			case 26:{
				JBImage.setGrayChannelAllIndex((Integer)function.get(i)[1]);
			}
			break;	
			case 27:{
				// Slot 1 chooses between a texture blend using the `Float` in slot 5 and a channel
				// blend using the three `Integer`s in slots 2 to 4. The array must therefore carry
				// slots 1 to 5 whichever branch is taken.
				if ((Boolean)function.get(i)[1]) {
					JBImage.setSoftLightTextureBlend((Float)function.get(i)[5]);
				} else {
					JBImage.setSoftLightChennelBlend((Integer)function.get(i)[2], (Integer)function.get(i)[3], (Integer)function.get(i)[4]);
				}					
			}
			break;	
			case 29:{
				JBImage.setMultiplyAllIndex((Integer)function.get(i)[1]);				
			}
			break;
			case 30:{
				JBImage.setCartoonFilter(blurStrong, (Float)function.get(i)[1], (Boolean)function.get(i)[2]);
			}
			break;
			case 31:{
				// Slot 1 names the LUT bitmap. It is recycled right after `setLUTBitmap`, and an
				// `IOException` while loading just skips the step.
				String name = (String)function.get(i)[1];
				try {
					Bitmap map = JMGBitmapLoader.getBitmap(FilterAdapter.context, name);
					JBImage.setLUTBitmap(map);
					map.recycle();
				} catch (IOException e) {
				}				
				
			}
			break;
			case 32:{
				JBImage.AutoEnhance();								
			}
			break;
			case 9999:{
				FilterTexture.setTextrueResource(FilterAdapter.context.getResources(),filterName, width, height, texture_ratio);
			}
			break;			
			default:
				break;
			}
		}
	}
	
	/**
	 * Scans the histogram from both ends for the first bin above 50. The start gets 10 added and
	 * the end does not, e.g. bins first above 50 at 5 and last at 240 give start 15 and end 240.
	 */
	private void getAutoIndex()
	{
		int[] index = JBImage.histogramGraph();
		for (int i=0; i<index.length; i++) {
			if (index[i] > 50) {
				auto_start = i + 10;
				break;				
			}
		}
		for (int i=index.length-1; i>=0; i--) {
			if (index[i] > 50) {
				auto_end = i;
				break;
			}
		}
	}
}
