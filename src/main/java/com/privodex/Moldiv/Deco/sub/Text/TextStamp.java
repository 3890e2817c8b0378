/*
 * Holds a rendered text bitmap together with its position, size, rotation and scale. The
 * constructor builds the bounding rect, then records the angle and distance from its centre to its
 * top-right corner, which serve as reference values for rotate and scale gestures.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.graphics.Bitmap;
import android.graphics.RectF;

public class TextStamp {

	public Text text_value;
	public Bitmap stamp;
	public int width, height;
	public float startX, startY, angle, scale = 1.0f;
	public RectF rect_stamp;
	public int buttonSize;
	public float startDistance;
	public float startAngle;
	
	TextStamp(Text text_value, Bitmap stamp, int width, int height, float startX, float startY, int buttonSize){
		
		this.text_value = text_value;
		this.stamp = stamp;
		this.width = width;
		this.height = height;
		this.startX = startX;
		this.startY = startY;
		// Stored as half of the value passed in.
		this.buttonSize = buttonSize/2;
		
		setRectValues();
		
		setAngle();
		setDistance();
	}
	
	public void setRectValues(){
		if(rect_stamp == null) rect_stamp = new RectF(startX, startY, startX + width, startY + height);
		else rect_stamp.set(startX, startY, startX + width, startY + height);			
	}
	
	private void setAngle(){

		// Angle from the centre to the top-right corner, atan2(h/2, -w/2). For a 200x100 stamp
		// this is atan2(50, -100), about 153.4 degrees, and setDistance gives sqrt(100² + 50²),
		// about 111.8.
		float basicRadian = (float) Math.atan2(rect_stamp.centerY() - rect_stamp.top, rect_stamp.centerX() - rect_stamp.right);
		startAngle = (float) Math.toDegrees(basicRadian);
		
	}
	
	private void setDistance(){		
		float basicDX = Math.abs(rect_stamp.centerX() - rect_stamp.right);
		float basicDY = Math.abs(rect_stamp.centerY() - rect_stamp.top);

		startDistance = (float) Math.sqrt((basicDX * basicDX) + (basicDY * basicDY));
	}
	
	/**
	 * The bitmap is duplicated as a mutable ARGB_8888 copy while the text_value reference is
	 * shared. The copy starts at angle 0 and scale 1.
	 */
	public TextStamp copyStamp(){
		return new TextStamp(text_value, stamp.copy(Bitmap.Config.ARGB_8888, true), width, height, startX, startY, buttonSize);
	}
}
