/*
 * Control overlay for a selected text stamp, built on DecoControlView. setNewStamp swaps in a
 * newly rendered text drawable and recomputes size and placement when needed. checkTouch maps a
 * touch back through the stamp's rotation and scale to decide whether a corner button or the body
 * was hit, and onDraw paints the edit button plus either the vertical or the reset button on the
 * rotated frame. isVertical selects which of those two lower-left buttons is shown and hit-tested.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.R;

public class TextStampControlView extends DecoControlView{

	private Drawable but_vertical, but_edit, but_reset;
	public boolean isTempSelectedItem;
	
	public TextStampControlView(Context context, int item_type, int viewW, int viewH, 
								Drawable item_drawable) {
		super(context, item_type, viewW, viewH, item_drawable);
		
		but_edit = context.getResources().getDrawable(R.drawable.text_modify_but);
		but_vertical = context.getResources().getDrawable(R.drawable.text_vertical_but);
		but_reset = context.getResources().getDrawable(R.drawable.text_reset_but);

	}
	
	/**
	 * While isVertical is true, onDraw shows the reset button instead of the vertical one.
	 */
	public void setToggleVertical(){
		isVertical = !isVertical;
	}

	public void setNewStamp(Drawable item_drawable, boolean isVerticalIcon){
		// onDraw skips drawing while this is false, so a half-updated stamp is not painted.
		isViewSet = false;
		
		int previous_text_width = deco_stamp.getIntrinsicWidth();
		deco_stamp = item_drawable;
		int current_text_width = deco_stamp.getIntrinsicWidth();
		
		// Size and position are recomputed only when the width changed, a vertical toggle is
		// requested, or the stamp is already vertical; otherwise the current layout is kept.
		if(previous_text_width != current_text_width || isVerticalIcon || isVertical){
			setItemSize();
			
			if(isVerticalIcon){

				// A vertical toggle recentres the stamp in the view, while the other cases keep
				// the current centre of item_rect.
				float x = (float)(getWidth()/2);
				float y = (float)(getHeight()/2);
				
				Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();
				if(layout_type == Layout.LayoutType.Stitch){
					// In Stitch layouts the stitch offset is subtracted before the point is passed
					// to setStampXY.
					x -= (float)DecoLayout.stitchOffset.x;
					y -= (float)DecoLayout.stitchOffset.y;
				}
				
				setStampXY(x, y);				
				
			} else {
				
				float x = item_rect.centerX();
				float y = item_rect.centerY();
				
				Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();
				if(layout_type == Layout.LayoutType.Stitch){
					x -= (float)DecoLayout.stitchOffset.x;
					y -= (float)DecoLayout.stitchOffset.y;
				}				
				
				setStampXY(x, y);
			}
			
			float halfW = getHalfStampW();
			float halfH = getHalfStampH();
			
			deco_stamp.setBounds((int)(getStampX() - halfW), (int)(getStampY() - halfH), 
								 (int)(getStampX() + halfW), (int)(getStampY() + halfH));			
			
		}
		
		setStampPosition();
		
		if(isVerticalIcon){
			// On a vertical toggle, startAngle is recomputed from the item_rect centre to its
			// top-right corner, then rotation resets to 0 and scale to 1.
			float basicRadian = (float) Math.atan2(item_rect.centerY() - item_rect.top, item_rect.centerX() - item_rect.right);
			startAngle = (float) Math.toDegrees(basicRadian);
			setAngle(0);
			setScale(1.0f);
		}
		
		setStartDistanceAndAngle();
		
		isViewSet = true;
		invalidate();
	}

	@Override
	public TouchStatus checkTouch(float x, float y) {
		
		// Works on a copy so that tablet scaling leaves item_rect unchanged.
		RectF touch_rect = new RectF(item_rect);
																				
		if(Common.isTablet){
			Matrix matrix = new Matrix();
			float currentConfigurationRatio = DecoParentLayout.getCurrentConfigurationRatio();
			matrix.setScale(currentConfigurationRatio, currentConfigurationRatio,
							item_rect.centerX(), item_rect.centerY());
			matrix.mapRect(touch_rect);
		}
		
		float dx = touch_rect.centerX() - x;
		float dy = touch_rect.centerY() - y;
		float scale = getScale();
		float angle = getAngle();
		
		// Inverse transform: the distance is divided by scale and the direction is rotated by
		// -angle, so the point lands in the unrotated, unscaled rect frame. Example: with angle
		// 90, scale 1 and a touch 50 px straight below the centre, atan2(-50, 0) = -π/2 gives
		// newRadian = -2π, which maps to 50 px right of the centre.
		float newDistance = (float) (Math.sqrt((dx * dx) + (dy * dy)) / scale);
		
		float newRadian = (float) -(Math.toRadians(angle) - Math.atan2(dy, dx) + Math.PI);
		
		int rectX = (int) (newDistance * Math.cos(newRadian) + touch_rect.centerX());
		int rectY = (int) (newDistance * Math.sin(newRadian) + touch_rect.centerY()); 
		
		// Each button is a square 2 * buttonW wide centred on a corner: edit at top-left, scale at
		// top-right, vertical at bottom-left.
		int left = (int) (touch_rect.left - buttonW);
		int top = (int) (touch_rect.top - buttonW);
		int right = (int) (touch_rect.right - buttonW);
		int bot = (int) (touch_rect.bottom - buttonW);
		
		Rect edit_rect = new Rect(left, top, left + (int)(buttonW * 2), top + (int)(buttonW * 2));
		Rect scale_rect = new Rect(right, top, right + (int)(buttonW * 2), top + (int)(buttonW * 2));
		Rect vertical_rect = new Rect(left, bot, left + (int)(buttonW * 2), bot + (int)(buttonW * 2));
		
		// The test order settles overlaps: scale first, then edit, then vertical, then the body.
		if(scale_rect.contains(rectX, rectY)) return TouchStatus.SCALE;
		else if(edit_rect.contains(rectX, rectY)) return TouchStatus.EDIT;
		else if(vertical_rect.contains(rectX, rectY)) return TouchStatus.VERTICAL;
		else if(touch_rect.contains(rectX, rectY)) {
			return TouchStatus.STAMP;
		} else return TouchStatus.NONE;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(isViewSet && drawFlag){

			float angle = getAngle();

			// Rotating about the centre makes the buttons follow the stamp's rotation; restore
			// keeps later drawing unrotated.
			canvas.save();
			canvas.rotate(angle, item_rect.centerX(), item_rect.centerY());			
			
			// Buttons are centred on the top-left and bottom-left corners of item_line_rect.
			int left = (int) (item_line_rect.left - buttonW);
			int top = (int) (item_line_rect.top - buttonW);
			int bot = (int) (item_line_rect.bottom - buttonW);
			int button_size = (int)(buttonW * 2);

			but_edit.setAlpha(remove_alpha);
			but_edit.setBounds(left, top, left + button_size, top + button_size);
			but_edit.draw(canvas);
			  
			Drawable temp_button;
			if(isVertical) temp_button = but_reset; else temp_button = but_vertical;
			temp_button.setAlpha(remove_alpha);
			temp_button.setBounds(left, bot, left + button_size, bot + button_size);
			temp_button.draw(canvas);
			
			canvas.restore();
		}
	}

}
