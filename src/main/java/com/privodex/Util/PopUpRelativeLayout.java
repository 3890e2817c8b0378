/*
 * RelativeLayout that, on tablets with an outline set and drawing turned on, strokes a rounded
 * outline and trims its drawn content to it, in the same way as PopUpLinearLayout but with a
 * thinner stroke. setClipPath builds a box with an arrow of ARROW_SIZE below it, and
 * setClipPathWithoutArrow builds a plain rounded rectangle filling the view. Neither builder
 * invalidates, and drawFlag starts false, so nothing is outlined or masked until setDrawFlag(true)
 * is called, which also redraws.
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
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;

import java.util.ArrayList;

public class PopUpRelativeLayout extends RelativeLayout {
    private Paint normal_paint = new Paint();
    private Paint xfer_paint = new Paint();
    private Paint line_paint = new Paint();

    private Path clipPath;
    /**
     * Defaults to false, so setDrawFlag(true) must be called before any outline or mask appears.
     */
    private boolean drawFlag;
    /**
     * Arrow height in pixels; the arrow's base is twice this wide.
     */
    private final int ARROW_SIZE = 8;
	
	public PopUpRelativeLayout(Context context, AttributeSet attrs) {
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
		line_paint.setStrokeWidth(1.5f);
        // The software layer gives the view its own buffer, so DST_IN clears only this view's
        // pixels.
        setLayerType(View.LAYER_TYPE_SOFTWARE, normal_paint);
	}
	
	public void setDrawFlag(boolean isTurnOn) {
		drawFlag = isTurnOn;
		invalidate();
	}

    /**
     * Plain rounded rectangle over the whole view, with radius 15. arrow_pos_x is only the start
     * point on the top edge, and its bottom lineTo stays on the bottom edge, so no arrow appears.
     * For example, 200x100 runs (100,0), (185,0), a curve to (200,15), (200,85), a curve to
     * (185,100), (100,100), (15,100), a curve to (0,85), (0,15) and a curve to (15,0).
     */
    public void setClipPathWithoutArrow(float view_w, float view_h) {
        clipPath = new Path();

        float arrow_pos_x = view_w/2;

        clipPath.moveTo(arrow_pos_x, 0);
        clipPath.lineTo(view_w-15, 0);

        ArrayList<PointF> anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w-15, 0), new PointF(view_w, 15));
        clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
        anglePoint.clear();

        clipPath.lineTo(view_w, view_h-15);
        anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w, view_h-15), new PointF(view_w-15, view_h));
        clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
        anglePoint.clear();

        clipPath.lineTo(arrow_pos_x, view_h);

        clipPath.lineTo(15, view_h);
        anglePoint = JBMath.makeCubicRoundPoints(new PointF(15, view_h), new PointF(0, view_h-15));
        clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
        anglePoint.clear();

        clipPath.lineTo(0, 15);
        anglePoint = JBMath.makeCubicRoundPoints(new PointF(0, 15), new PointF(15, 0));
        clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
        anglePoint.clear();

        // The path is only stored and shows on the next redraw.
        clipPath.close();
    }

	public void setClipPath(float view_w, float view_h, float arrow_pos_x) {
		clipPath = new Path();
        // A zero or negative position centres the arrow; e.g. width 300 puts it at 150.
        if(arrow_pos_x<=0)
            arrow_pos_x = view_w/2;

		clipPath.moveTo(arrow_pos_x, 0);
		clipPath.lineTo(view_w-15, 0);
		
		ArrayList<PointF> anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w-15, 0), new PointF(view_w, 15));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		// The box stops ARROW_SIZE above the bottom so the arrow tip lands on view_h; e.g. height
		// 100 puts the lower end of the right edge at 77 and the box bottom at 92.
		clipPath.lineTo(view_w, view_h-15-ARROW_SIZE);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(view_w, view_h-15-ARROW_SIZE), new PointF(view_w-15, view_h-ARROW_SIZE));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		// The arrow's base ends lie ARROW_SIZE either side of arrow_pos_x on the box bottom, and
		// its tip is on the view bottom.
		clipPath.lineTo(arrow_pos_x+ARROW_SIZE, view_h-ARROW_SIZE);
		clipPath.lineTo(arrow_pos_x, view_h);
		clipPath.lineTo(arrow_pos_x-ARROW_SIZE, view_h-ARROW_SIZE);
		
		clipPath.lineTo(15, view_h-ARROW_SIZE);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(15, view_h-ARROW_SIZE), new PointF(0, view_h-15-ARROW_SIZE));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.lineTo(0, 15);
		anglePoint = JBMath.makeCubicRoundPoints(new PointF(0, 15), new PointF(15, 0));
		clipPath.cubicTo(anglePoint.get(1).x, anglePoint.get(1).y, anglePoint.get(2).x, anglePoint.get(2).y, anglePoint.get(3).x, anglePoint.get(3).y);
		anglePoint.clear();
		
		clipPath.close(); 
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(Common.isTablet && clipPath!=null) {
			if(drawFlag) {
				// The outline is stroked before masking, so only the part of the 1.5 px line
				// inside the path survives the DST_IN pass.
				canvas.drawPath(clipPath, line_paint);
				// An offscreen mask the size of the canvas is created per frame and recycled after
				// use.
				Bitmap maskBufferBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas maskBuffer = new Canvas(maskBufferBitmap);  
				PathShape maskShape = new PathShape(clipPath, canvas.getWidth(), canvas.getHeight());
				ShapeDrawable maskDrawable = new ShapeDrawable(maskShape); 
				maskDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				maskDrawable.getPaint().set(normal_paint);
				maskDrawable.draw(maskBuffer);
				BitmapDrawable maskBufferDrawable = new BitmapDrawable(getResources(), maskBufferBitmap); 
				maskBufferDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
				// Drawing the filled mask with DST_IN keeps canvas pixels only inside the path.
				maskBufferDrawable.getPaint().set(xfer_paint);
				maskBufferDrawable.draw(canvas); 
				maskBufferBitmap.recycle();
			}
		}
	}
}
