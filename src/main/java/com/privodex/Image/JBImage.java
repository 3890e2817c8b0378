/*
 * Wraps the BitmapIO native library for image filtering and adds a few pure-Java bitmap helpers.
 * The native calls take no handle argument. A caller installs a bitmap with nativeSetBitmap, runs
 * filter calls, reads the output with nativeGetBitmap and releases it with nativeClean, the order
 * createShadowImage and createBlurImage follow, so two such sequences must not interleave. resize,
 * rotate and resizeByRatio instead draw through a Canvas into new ARGB_8888 bitmaps.
 */
package com.privodex.Image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.Util.Size;

public class JBImage {
	
	static {
		// Runs once when the class is first initialized; if the library cannot be found,
		// System.loadLibrary throws UnsatisfiedLinkError, the class fails to initialize and none
		// of its methods, Java or native, can be used.
		System.loadLibrary("BitmapIO");
	}

	public static native void setEllipseVignettingWithColorAllIndex(int strength, int color,
																	int shape, float x, float y,
																	float width, float height);

	public static native void setHalfAllIndex(int x, int y, int w, int h,
											  int Div, int m, float n, float p);

	public static native void setMiniatureMaskAllIndex(int strength, int length,
													   float x, float y, float size);

	public static native void setThumbTextureIndex(Bitmap texture);

	public static native void setHistogramWithPercentAllIndex(int strength, int black, int white);

	/**
	 * Private, so it is reached only through createShadowImage, which installs a bitmap first and
	 * cleans up afterwards.
	 */
	private static native void nativeCreateShadowImage(int size);

	public static native void setStackBlurAllIndex(int index);

	public static native void setGrayScaleAllIndex();

	public static native void setGrayScaleAllIndexWithAlpha(float alpha);

	public static native void setCurvesIndexRGBIndexWithAlpha(int index, int[] dstCurveList, float alpha);

	public static native void setBilateralBlur(float eSpace);

	public static native void setEllipseOutfocusMaskAllIndex(int focusSize, int shape,
															   float x, float y, float width, float height);

	public static native void setVignettingWithAlphaAllIndex(float alpha);

	public static native void setVignettingWithColorAllIndex(float alpha, int color);

	public static native void setCartoonFilter(float strock, float colorNum, boolean isHighQuality);

	public static native void getTextureIndex(Bitmap trueImage);

	public static native boolean checkTextureIndex();

	public static native void removeTextureIndex();

	public static native void setGrayChannelAllIndex(int color);

	public static native void setStackBlurFilter(int rate);

	public static native void setSoftLightTextureBlend(float alpha);

	public static native void rotateBitmap(int ori, Bitmap bitmap);

	public static native void setTextureIndex(Bitmap texture);

	public static native int[] setUserStamp(Bitmap bitmap);

	public static native void setTintAllIndex(float intensity);

	public static native void setWhiteBalanceAllIndex(float temprature);

	public static native void setHueSaturationAllIndex(float hue, float saturation);

	public static native void setSelectiveColorAllIndex(float hue, float intensity);

	public static native void setMultiplyAllIndex(float intensity);

	public static native void setOverlayAllIndex();

	public static native void setScreenAllIndex();

	public static native void setExclusionIndex(int r, int g, int b);

	public static native void setScaleStamp(int centerX, int centerY, int width, int height, int angle, int alpha, Bitmap texture);

	public static native void setLiveBitmap(float cX, float cY, float fRadius, float fTextureRatio, float fEllipsis, Bitmap trueImage);

	public static native void changePreTextureToBlurIndex();

	public static native void changeOriTextureToBlurIndex();

	public static native void removeStackBlur();

	public static native void setBlurIndex(Bitmap bitmap);

	public static native void setLiveIndex(Bitmap colorImage);

	public static native void setOutfocusMaskAllIndex(int focusSize, int shape, float colorNum, float stroke);

	public static native void AutoEnhance();

	public static native void setBilateralBlurSmallImage(float eSpace);

	public static native void setAlphaBlendIndex(int alpha, Bitmap colorImage);

	public static native void setContrastBrightnessAllIndex(int contrast, float brightness);

	public static native void setAlphaBlendForBilaterBlur(Bitmap blurImage);

	public static native void setOverlayPattern();

	public static native void setMakeUpAllIndex();

	public static native void setHighPassAllIndex();

	public static native void setAlphaBlendIndexForPainting(Bitmap colorImage);

	public static native void setColorizeIndex(float intensity);

	public static native void setInvertIndex();

	public static native void setColorDodgeBlurIndex();

	public static native void setColorDodge(Bitmap bilaterImage);

	public static native void setOverlayRAllIndex();

	public static native void setOverlaySelf();

	public static native void nativeSetBitmap(Bitmap bitmap);

	public static native Bitmap nativeGetBitmap();

	public static native void nativeClean();

	public static native void setAlphaBlendIndexForList(int alpha);

	public static native void setNewHDR();

	public static native int[] getHistogramGraphIndex();

	public static native void removeTiltIndex();

	public static native void setSoftLightChennelBlend(int srcAlpha, int channel, int degree);

	public static native void nativeSetTexture(Bitmap texture);

	public static native void setLUTBitmap(Bitmap lut);

	public static native void setScreenRGB(int r, int g, int b);

	public static native void setOverlayRGB(int r, int g, int b);

	public static native void setChannelSwap(int degree);

	public static native void setCurvesIndexRGBIndex(int srcAlpha, int[] pArray, boolean lock);

	/**
	 * Scales the whole source into a new bitmap of exactly targetSize, stretching if the aspect
	 * ratios differ; FILTER_BITMAP_FLAG makes the Canvas smooth pixels while scaling.
	 */
	public static Bitmap resize(Bitmap image, Size<Integer> targetSize) {
		// Non-positive sizes are clamped to 1 because Bitmap.createBitmap rejects zero or negative
		// dimensions, and the clamp writes back into the caller's Size object. Example:
		// resizeByRatio on a 300-pixel-wide image with ratio 0.002 gives width 0, which becomes 1.
		targetSize.width = (targetSize.width>0) ? targetSize.width : 1;
		targetSize.height = (targetSize.height>0) ? targetSize.height : 1;
		
	    Bitmap shrunkenImage = Bitmap.createBitmap(targetSize.width, targetSize.height, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shrunkenImage);
	    canvas.drawBitmap(image, new Rect(0, 0, image.getWidth(), image.getHeight()), new Rect(0, 0, targetSize.width, targetSize.height), new Paint(Paint.FILTER_BITMAP_FLAG));
	    return shrunkenImage;
	}
	
	/**
	 * Returns a new bitmap just large enough to hold the image rotated by degree about its centre;
	 * areas outside the rotated image stay transparent.
	 */
	public static Bitmap rotate(Bitmap image, float degree) {
		RectF imageRect = new RectF(0, 0, image.getWidth(), image.getHeight());
		
		Matrix rotateMatrix = new Matrix();
		rotateMatrix.postRotate(degree, imageRect.centerX(), imageRect.centerY());
	    // mapRect replaces imageRect with the axis-aligned bounds of the rotated rectangle, and
	    // rotating about the centre keeps the centre fixed, so the centerX/centerY calls below
	    // still give the original centre. Example: 100x50 at 90 degrees maps to x 25..75, y
	    // -25..75, a 50x100 box.
	    rotateMatrix.mapRect(imageRect);
		
		// Dimensions are truncated to int, so at angles such as 45 degrees a fractional edge is
		// dropped.
		Bitmap shrunkenImage = Bitmap.createBitmap((int)imageRect.width(), (int)imageRect.height(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(shrunkenImage);
	    
	    Matrix matrix = new Matrix();
	    matrix.postRotate(degree, imageRect.centerX(), imageRect.centerY());
	    // Moves the rotated image so its bounds start at the new bitmap's origin: for the 100x50
	    // example the offset is ((50-100)/2, (100-50)/2) = (-25, 25), placing the box at x 0..50,
	    // y 0..100.
	    matrix.postTranslate((imageRect.width() - image.getWidth()) / 2, (imageRect.height() - image.getHeight()) / 2);
	    
	    canvas.drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
	    return shrunkenImage;
	}
	
	public static Bitmap resizeByRatio(Bitmap image, float ratio) {
		return resize(image, new Size<Integer>((int)(image.getWidth() * ratio), (int)(image.getHeight() * ratio)));
	}
	
	public static Bitmap resizeByRatio(Bitmap image, float ratioX, float ratioY) {
		return resize(image, new Size<Integer>((int)(image.getWidth() * ratioX), (int)(image.getHeight() * ratioY)));
	}
	
	public static Bitmap createShadowImage(Bitmap bitmap, int size) {
		// The native code receives a mutable ARGB_8888 copy rather than the caller's bitmap, and
		// nativeClean runs only after the result has been fetched.
		Bitmap processingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		nativeSetBitmap(processingBitmap);
		nativeCreateShadowImage(size);
		Bitmap result = nativeGetBitmap();
		nativeClean();
		
		return result;
	}
	
	public static Bitmap createBlurImage(Bitmap bitmap, float amount) {
		Bitmap processingBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		nativeSetBitmap(processingBitmap);
		// The blur level scales with the longer side: a 1000x800 image with amount 0.01 gives
		// level 10.
		int blurLevel = (int) (Math.max(bitmap.getWidth(), bitmap.getHeight()) * amount);
		setStackBlurFilter(blurLevel);
		Bitmap result = nativeGetBitmap();
		nativeClean();
		return result;
	}
	
	public static int[] histogramGraph(){
		return getHistogramGraphIndex();
	}

	/**
	 * Gives where center lies between step and pointPercent as a truncated percentage: center 60,
	 * step 20, pointPercent 120 gives 40 / 100 = 0.4, so 40.
	 */
	public static int getPercentValue( int center, int step, int pointPercent ) {
		int maxPlus = pointPercent - step;
		int min = center - step;
		
		// The division is in float, so when pointPercent equals step it yields infinity or NaN,
		// and the int cast then gives Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
		float per = (float)min / maxPlus;
		return (int)(per * 100);
	}
}
