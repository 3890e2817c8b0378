/*
 * Keeps one shared bitmap snapshot of a view. takeScreenShot renders the view into a new ARGB_8888
 * bitmap and stores it, getCachedBitmap returns that stored bitmap, and removeBitmap recycles it.
 * Each new capture recycles the previous bitmap first, so a bitmap returned by an earlier call
 * must not be used after the next capture.
 */
package com.privodex.Util.ScreenShot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

public class ScreenShotManager {

	/////////////////////////////////////////////////////////////////////////

	private static ScreenShotManager manager = null;
	
	private Bitmap screenshot;
	
	/////////////////////////////////////////////////////////////////////////
	
	public static ScreenShotManager getInstance() {

		// Created on the first call and reused after that.
		if( manager == null ) manager=new ScreenShotManager();

		return manager;
    }
	
	/////////////////////////////////////////////////////////////////////////
	
	public Bitmap getCachedBitmap() {
		return screenshot;
	}
	
	public Bitmap takeScreenShot(View v) {
		
		removeBitmap();

        Log.i("test", "1");
        
        // The size comes from the view's current width and height, so the view must already be
        // laid out, since a zero size makes createBitmap throw. At four bytes per pixel, a
        // 1080x1920 view takes about 8.3 MB.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Log.i("test", "2");
        Canvas c = new Canvas(screenshot);
        Log.i("test", "3");
        v.draw(c);
        Log.i("test", "4");
        
        return screenshot;
	}

	public void removeBitmap() {
		
		if( screenshot != null ) {
			
			screenshot.recycle();
			// Cleared after recycling so that getCachedBitmap returns null instead of a recycled
			// bitmap.
			screenshot = null;
			
		}
		
	}
	
	/////////////////////////////////////////////////////////////////////////
	
}
