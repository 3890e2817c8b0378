/*
 * Holds one placed stamp's bitmap size, on-screen rectangle and the rotation and scale values that
 * gesture handling updates. The constructor places the rectangle either on the bitmap's own center
 * or, for a copy, at a random point, and for non-copies records the starting corner angle and
 * distance. copyStamp builds such a random-positioned duplicate that carries over the rotation,
 * scale and path.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.format.Time;

import java.util.Random;

public class Stamp {
	
	public float 		scale = 1F;
	public float 		bmW;
	public float 		bmH;
	public float 		bmCenterX;
	public float 		bmCenterY;
	public int	 		bitmapIdx = 0;
	public RectF 		rect;
	public boolean		isPhotoStamp;
	public Drawable		bitmap;
	public String		path;
	public String		groupName;
	
	public int 			stamp_index;
	public int			childPosition;
	
	public float		startAngle;
	public float		curAngle;
	public float 		startDegree;
	public float		multiDegree;
	public float		basicDegree;
	
	public float 		startDistance;
	public float 		startScale;
	public float		multiScale;
	
	public float 		curX;
	public float 		curY;
	
	private static Random randomGenerator = null;
		
	public Stamp(int idx, int w, int h, boolean photo_state, boolean copy) {
		bitmapIdx = idx;
		isPhotoStamp = photo_state;
		
		bmW = w;
		bmH = h;
		
		// Integer division truncates, so a width of 101 gives a center of 50.
		bmCenterX = w / 2;
		bmCenterY = h / 2;
		
		float centerX, centerY;
		
		// A copy is centered at a random point in [0, w) by [0, h); otherwise the rectangle is
		// exactly (0, 0, w, h) for even sizes.
		if (copy) {
			centerX = randomInt(w); 
			centerY = randomInt(h);
		} else {
			centerX = w / 2; 
			centerY = h / 2; 
		}
		
		rect = new RectF(centerX - bmCenterX, centerY - bmCenterY, bmCenterX + centerX, bmCenterY + centerY);
		
		curX = rect.centerX();
		curY = rect.centerY();
		
		if (!copy) {
			// 기본 각도 탑재
			float radian = (float) Math.atan2(rect.centerY() - rect.top, rect.centerX()- rect.right);
			startAngle = (float) Math.toDegrees(radian);
			basicDegree = (float) Math.toDegrees(radian);
			
			// 기본 거리 탑재
			float width = Math.abs(rect.centerX() - rect.right);
			float height = Math.abs(rect.centerY() - rect.top);
			// Half the diagonal, about 70.7 for a 100 by 100 bitmap.
			startDistance = (float) Math.sqrt(width * width + height * height);
		}
		
		if (copy) {
			remove_alpha = 0;
		} else {
			remove_alpha = 255;
		}
	}
	
	/**
	 * Seeds one shared generator from the current time on first use; nextInt needs a range above
	 * zero, so a zero-sized copy throws.
	 */
	private static int randomInt(int range) {
		
		if (randomGenerator == null) {
			Time time = new Time();
			time.setToNow();
			
			randomGenerator = new Random(time.toMillis(false));
		}
		
		return randomGenerator.nextInt(range);
	}
	
	public void setPhotoStampPath(String path) {
		this.path = path;
	}
	
	public int remove_alpha;
	
	public Stamp copyStamp() {
		// Index -1 and copy=true give a random position and a remove_alpha of 0; curX and curY
		// come from the new rectangle, not from the source.
		Stamp stamp = new Stamp(-1, (int)bmW, (int)bmH, isPhotoStamp, true);

		stamp.curAngle = curAngle;
		stamp.startAngle = startAngle;
		stamp.basicDegree = basicDegree;
		stamp.startDegree = startDegree;
		stamp.multiDegree = multiDegree;
				
		stamp.scale = scale;
		stamp.startScale = startScale;
		stamp.multiScale = multiScale;
		stamp.startDistance = startDistance;
		
		stamp.path = path;
		
		return stamp;
	}
}
