/*
 * LinearLayout that, on tablets (Common.isTablet) and once setClipPath has built an outline,
 * outlines a rounded box with a small arrow below it and trims everything it draws to that shape.
 * setClipPath traces the shape from the view size and the arrow position. dispatchDraw lets the
 * children draw, strokes the outline, fills the outline into an offscreen bitmap and composites
 * that bitmap with DST_IN, which clears every pixel outside the shape. setDrawFlag(false) skips
 * both the outline and the trimming.
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.privodex.Moldiv.Common;

import java.util.ArrayList;

public class PopUpLinearLayout extends LinearLayout {
	/**
	 * Starts true, so masking begins as soon as a path is set.
	 */
	private boolean drawFlag = true;
	private Paint normal_paint = new Paint();
	/**
	 * DST_IN keeps canvas pixels only where the drawn source is opaque.
	 */
	private Paint xfer_paint = new Paint();
	private Paint line_paint = new Paint();
	
	private Path clipPath;
	
	public PopUpLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.parseColor("#333333"));
		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.argb(255,0,0,0));
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		line_paint.setAntiAlias(true);
		line_paint.setStyle(Paint.Style.STROKE);
		line_paint.setColor(Color.parseColor("#333333"));
		line_paint.setStrokeWidth(2f);
		// The software layer gives this view its own pixel buffer, so the DST_IN pass clears only
		// this view's pixels and not what lies behind it.
		setLayerType(View.LAYER_TYPE_SOFTWARE, normal_paint);
	}
	
	public void setDrawFlag(boolean isTurnOn) {
		drawFlag = isTurnOn;
		invalidate();
	}
	
	/**
	 * Corner radius is 15, and the arrow is 8 high and 16 wide with its tip at (arrow_pos_x,
	 * view_h), so the box bottom sits at view_h-8. For example, 200x100 with the arrow at 100 runs
	 * (100,0), (185,0), a curve to (200,15), (200,77), a curve to (185,92), (108,92), the tip
	 * (100,100), (92,92), (15,92), a curve to (0,77), (0,15) and a curve to (15,0).
	 */
	public void setClipPath(float view_w, float view_h, float arrow_pos_x) {
		clipPath = new Path();
		clipPath.moveTo(arrow_pos_x, 0);
		clipPath.lineTo(view_w-15, 0);
		
		ArrayList<PointF> anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w-15, 0), new PointF(view_w, 15));
		// Index 0 is already the current pen position, so only the two controls and the end point
		// are passed.
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.lineTo(view_w, view_h-15-8);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w, view_h-15-8), new PointF(view_w-15, view_h-8));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.lineTo(arrow_pos_x+8, view_h-8);
		clipPath.lineTo(arrow_pos_x, view_h);
		clipPath.lineTo(arrow_pos_x-8, view_h-8);
		
		clipPath.lineTo(15, view_h-8);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(15, view_h-8), new PointF(0, view_h-15-8));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.lineTo(0, 15);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(0, 15), new PointF(15, 0));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.close(); 
		
		// Redraws so the new outline applies at once.
		invalidate();
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(Common.isTablet && clipPath!=null) {
			if(drawFlag) {
				// The stroke is drawn before masking, so the half of it lying outside the path is
				// cleared along with the rest.
				canvas.drawPath(clipPath, line_paint);
				
				// A full-canvas bitmap is allocated on every frame that reaches this branch and is
				// recycled at the end.
				Bitmap maskBufferBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas maskBuffer = new Canvas(maskBufferBitmap);  
				
				// A standard size equal to the bounds set below keeps the path coordinates at
				// scale 1.
				PathShape maskShape = new PathShape(clipPath, canvas.getWidth(), canvas.getHeight());
				
				ShapeDrawable maskDrawable = new ShapeDrawable(maskShape); 
				maskDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				// Only the fill's alpha matters to the mask, and normal_paint is opaque.
				maskDrawable.getPaint().set(normal_paint);
				maskDrawable.draw(maskBuffer);
				
				BitmapDrawable maskBufferDrawable = new BitmapDrawable(getResources(), maskBufferBitmap); 
				maskBufferDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				maskBufferDrawable.getPaint().set(xfer_paint);
				maskBufferDrawable.draw(canvas); 
				
				maskBufferBitmap.recycle();
			}
		}
	}
}
