/*
 * A view that fills itself with a background colour. If no path is set, it fills its whole area.
 * Otherwise it fills only inside the path, drawn through a bitmap the size of the view.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.View;

import com.privodex.Moldiv.Util;

public class MagazineShapeView extends View {
	
	private Path  path = null;
	private int   bgColor = 0;
	private boolean onePXCorrection = false;
	
	private Paint fill_paint = null;
	private Paint stroke_paint = null;
	
	
	public MagazineShapeView(Context context) {
		super(context);
		
		fill_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        fill_paint.setAntiAlias(true);
        fill_paint.setStyle(Paint.Style.FILL);
        
        stroke_paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        stroke_paint.setAntiAlias(true);
        stroke_paint.setStyle(Paint.Style.STROKE);
        stroke_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        stroke_paint.setStrokeWidth(Util.changeDipToPixels(context, 1));
        
	}
	
	public void setPath(Path p) {
		this.path = p;
	}
	
	/**
	 * Keeps the plain-fill colour and the path paint's colour in step.
	 */
	public void setBGColor(int color) {
		this.bgColor = color;
		fill_paint.setColor(bgColor);
	}
	
	public void setUseOnePXCorrection(boolean correction) {
		this.onePXCorrection = correction;
	}
	
	protected void onDraw(Canvas canvas) {

		if (path == null) {
			
			canvas.drawColor(bgColor);
			
		} else {
			
			// A new ARGB_8888 buffer of the view's current size is allocated on each draw.
			Bitmap buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			Canvas bufferCanvas = new Canvas(buffer);
			
			bufferCanvas.drawPath(path, fill_paint);
	        
	        canvas.drawBitmap(buffer, 0, 0, null);

		}

	}

}
