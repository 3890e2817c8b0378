/*
 * Image view that, after setClipPath, paints a solid light fill over the top or bottom part of its
 * image, bounded by a slanted line through the view's vertical middle.
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CoverBgImageView extends ImageView {
	private Path clipPath;
	private Paint normal_paint = new Paint();
	private boolean drawFlag = false;

	public CoverBgImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.parseColor("#f3efe5"));
	}

	/**
	 * 상속받은 View를 Path에 맞춰 기울여주는 메소드
	 * @param isTop : true인 경우 위쪽이 기울어지며 false인 경우 아래쪽이 기울어짐
	 */
	public void setClipPath(boolean isTop){
		// The path is built from the current width and height, so this must run after layout;
		// called earlier, both are 0 and nothing visible is drawn.
		clipPath = new Path();

		float viewW = getWidth();
		float viewH = getHeight();

		if(isTop){
			setTopPath(viewW, viewH);

		}else{
			setBottomPath(viewW, viewH);
		}

		drawFlag = true;

		invalidate();
	}

	private void setTopPath(float w, float h){
		// The line's total rise is width * tan 30°: for w = 100 and h = 200 it is about 57.7, so
		// the edge runs from y ≈ 71.1 on the right to y ≈ 128.9 on the left.
		float halfCenterY = (float)(w * Math.tan(Math.toRadians(30)));

		clipPath.moveTo(w,0);
		clipPath.lineTo(w, (h - halfCenterY)/2);
		clipPath.lineTo(0,(h + halfCenterY)/ 2);
		clipPath.lineTo(0, 0);
		clipPath.close();
	}

	private void setBottomPath(float w, float h){
		float halfCenterY = (float)(w * Math.tan(Math.toRadians(30)));

		clipPath.moveTo(w,h);
		clipPath.lineTo(0,h);
		clipPath.lineTo(0, (h + halfCenterY)/ 2);
		clipPath.lineTo(w, (h - halfCenterY)/2);
		clipPath.close();
	}

	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);

		if(clipPath != null && drawFlag) canvas.drawPath(clipPath, normal_paint);
	}
}
