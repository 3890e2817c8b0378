/*
 * Fills the outline of a SmartPath with solid, anti-aliased black, inset 20 pixels from each side
 * of the view. The constructor builds one ShapeDrawable from the path and its bounds, and onDraw
 * stretches it to the view's current size minus those margins. After clean() the drawable is gone,
 * so later draws paint nothing.
 */
package com.privodex.Moldiv.Layout.Slot;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.View;

import com.privodex.Util.Path.SmartPath;

/**
 * path 모양의 검은 mask를 그리는 view
 *
 */
public class BlinkView extends View {

	private ShapeDrawable maskDrawable = null;
	
	public BlinkView(Context context, SmartPath path) {
		super(context);
		
		// mask 그리기 
		RectF maskPathRect = path.getBounds();
		// PathShape takes the path bounds' width and height as its standard size, so the path is
		// scaled from that size to whatever bounds onDraw sets.
		PathShape path_shape = new PathShape(path.createAndroidPath(), maskPathRect.width(), maskPathRect.height());

		maskDrawable = new ShapeDrawable(path_shape);

		Paint normal_paint = new Paint(Paint.FILTER_BITMAP_FLAG);		
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.BLACK);

		maskDrawable.getPaint().set(normal_paint);
	}

	public void clean() {
		maskDrawable = null;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		if (maskDrawable != null) {
				canvas.save();
				// A 20 offset on the left and top plus a size of width-40 and height-40 leaves 20
				// on the right and bottom. For example, a 200x200 view draws the mask in a 160x160
				// box starting at (20,20).
				canvas.translate(20, 20);
				maskDrawable.setBounds(0, 0, getWidth() - 40, getHeight() - 40);
				maskDrawable.draw(canvas);
				canvas.restore();
		}
	}
}
