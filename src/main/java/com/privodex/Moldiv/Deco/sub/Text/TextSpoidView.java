/*
 * Eyedropper colour picker drawn over a palette image. Setup centres the palette drawable and its
 * border. The picker sits at (moveX, moveY) and samples the palette bitmap at a point spoideY
 * pixels above itself. touch_move_picker clamps the picker to the palette, getPixelColor reads the
 * pixel and recolours the preview ring, and onDraw paints the palette, border, ring and picker in
 * that order. The palette drawables and bitmap are static members of TextLayout and viewW/viewH
 * are static, so every instance shares them.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.privodex.Moldiv.Deco.TextLayout;

public class TextSpoidView extends View {

	/**
	 * Top-left corner of the palette in view coordinates; every sample position is measured from
	 * this point.
	 */
	public float startX;
	public float startY;
	/**
	 * Top-left corner of the border drawable, moved up and left by half the size difference
	 * between the border and the palette.
	 */
	private float border_startX, border_startY;
	
	public Paint mPaintTouch = new Paint();	
	
	public Paint mPaintCurCircle = new Paint();
	public Paint mPaintPreCircle = new Paint();
	
	public int picker_w;
	public int picker_h;
	private int paletteW;
	private int paletteH;
	private int paletteBorderW;
	private int paletteBorderH;
	
	/**
	 * ARGB of the last sampled pixel; pixel_pre is the colour for the lower half of the ring, and
	 * 0 means none is recorded.
	 */
	public int pixel_cur;
	public int pixel_pre;
	
	/**
	 * spoideR is the ring radius; spoideY is the distance from the picker centre up to the
	 * sampling point and the ring centre.
	 */
	public float spoideR;
	public float spoideY;
	
	public float backY;
	public float moveX;
	public float moveY;
	
	public RectF palette_area;
	/**
	 * Offsets added to the touch coordinates in touch_move_picker, only while isPicker is true.
	 */
	public float gap_x;
	public float gap_y;
	
	public boolean isViewSet;
	/**
	 * Static, so these hold the size of whichever instance was resized last.
	 */
	public static int viewW;
	public static int viewH;
	
	public boolean isPicker;
	public boolean isSwipe = false;
	
	private boolean isConfigurationChange;
	
	public TextSpoidView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setBasicInfo();
	}

	public TextSpoidView(Context context) {
		super(context);
		
		setBasicInfo();
	}
		
	private void setBasicInfo(){

		mPaintTouch.setColor(Color.BLUE);
		mPaintTouch.setStrokeWidth(3);
		mPaintTouch.setStyle(Paint.Style.STROKE);
		mPaintTouch.setAntiAlias(true);

	   	mPaintCurCircle.setStyle(Paint.Style.STROKE);
	   	mPaintCurCircle.setAntiAlias(true);
	   	
	   	mPaintPreCircle.setStyle(Paint.Style.STROKE);
	   	mPaintPreCircle.setAntiAlias(true);
	   	   	
	   	isViewSet = true;
	   	
	}

	/**
	 * Places the sampling point, not the picker, at the view centre, because the picker sits
	 * spoideY below it. Colour 0 is fully transparent, so both ring halves are invisible until the
	 * next sample. This position is not clamped to the palette.
	 */
	public void resetSpoidPosition ( ) {
		moveX = viewW / 2;
	   	moveY = viewH / 2 - spoideY;

	   	mPaintCurCircle.setColor(0);
   		mPaintPreCircle.setColor(0);

        invalidate();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewW = w;
		viewH = h;

			// Parsed as (paletteW == 0 && paletteH == 0) || isConfigurationChange. Setup therefore
			// runs on the first nonzero size and afterwards only following setConfigurationChange,
			// since a completed setup leaves paletteW and paletteH nonzero.
			if (paletteW == 0 && paletteH == 0 || isConfigurationChange)
				if(viewW != 0 && viewH != 0) setBasicBitmapSettings();
	}
	
	public void setBasicBitmapSettings(){	// Skipped until all palette drawables are loaded

		if(TextLayout.paletteDrawable == null || TextLayout.paletteBorderDrawable == null || TextLayout.pickerDrawable == null) return;
        
	   	// Example: viewW 1080 and a palette 600 wide give 540 - 300 = 240. viewH 1000 and a
	   	// palette 400 high give 500 * 0.9 - 200 = 250, so the palette sits slightly above centre.
	   	// viewH / 2 is integer division, done before the 0.9f factor.
	   	startX = viewW / 2 - TextLayout.paletteDrawable.getIntrinsicWidth()/2;
	   	startY = viewH / 2 * 0.9f - TextLayout.paletteDrawable.getIntrinsicHeight()/2;

	   	palette_area = new RectF(0, 0, TextLayout.paletteDrawable.getIntrinsicWidth(), TextLayout.paletteDrawable.getIntrinsicHeight());
	   	palette_area.offset(startX, startY);
	   	
	   	// Border offset around the palette; local, the gap_x/gap_y fields are left untouched
	   	float gap_x = (TextLayout.paletteBorderDrawable.getIntrinsicWidth() - TextLayout.paletteDrawable.getIntrinsicWidth())/2;
	   	float gap_y = (TextLayout.paletteBorderDrawable.getIntrinsicHeight() - TextLayout.paletteDrawable.getIntrinsicHeight())/2;

	   	border_startX = startX - gap_x;
	   	border_startY = startY - gap_y;
	   	
	   	// After a configuration change the picker keeps its position and colours; otherwise it
	   	// starts at the view centre.
	   	if(!isConfigurationChange){
		   	moveX = viewW/2;
		   	moveY = viewH/2;	   		
	   	}
	   	
	   	picker_w = TextLayout.pickerDrawable.getIntrinsicWidth()/2;
	   	picker_h = TextLayout.pickerDrawable.getIntrinsicHeight()/2;
	   	
	   	// Ring geometry scales with the picker drawable: the sampling point is 16% of its height
	   	// above the centre, the radius is 80% of its half-width, and the stroke is 12% of its
	   	// width.
	   	spoideY = TextLayout.pickerDrawable.getIntrinsicHeight() * 0.16f;
	   	spoideR = picker_w * 0.8f;
	   	
	   	mPaintCurCircle.setStrokeWidth(TextLayout.pickerDrawable.getIntrinsicWidth() * 0.12f);
		mPaintPreCircle.setStrokeWidth(TextLayout.pickerDrawable.getIntrinsicWidth() * 0.12f);
		
		if(!isConfigurationChange)getPixelColor();
		
	    // Palette bounds in onDraw come from the bitmap size, not the drawable's intrinsic size.
	    paletteW = TextLayout.palette.getWidth(); 
	    paletteH = TextLayout.palette.getHeight();
	    paletteBorderW = TextLayout.paletteBorderDrawable.getIntrinsicWidth(); 
	    paletteBorderH = TextLayout.paletteBorderDrawable.getIntrinsicHeight();
	    
	    isConfigurationChange = false;
	}
	
	private void getPixelColor(){
		// The sample is taken at the picker position minus spoideY, relative to startX/startY. The
		// clamp to width - 1 is needed because touch_move_picker allows moveX up to startX +
		// width, one column past the last.
		int curX = (int)(moveX - startX);
		int curY = (int)(moveY - spoideY - startY);
		
		if(curX < 0) curX = 0;
		else if(curX >= TextLayout.palette.getWidth()) curX = TextLayout.palette.getWidth() - 1;
		
		if(curY < 0) curY = 0;
		else if(curY >= TextLayout.palette.getHeight()) curY = TextLayout.palette.getHeight() - 1;
		
		pixel_cur = TextLayout.palette.getPixel(curX, curY);
   		mPaintCurCircle.setColor(pixel_cur);
   		// With no previous colour recorded, both halves of the ring show the current colour.
   		if(pixel_pre == 0) mPaintPreCircle.setColor(pixel_cur);
   		else mPaintPreCircle.setColor(pixel_pre);
		
	}
	
	public void touch_move_picker(float x, float y){
		
		if(isPicker){
			moveX = gap_x + x;
			moveY = gap_y + y;			
		} else {
			moveX = x;
			moveY = y;			
		}
		
		// Keeps the sampling point moveY - spoideY inside the palette rows and moveX inside its
		// columns. Example: startY 250, spoideY 20 and a palette 400 high hold moveY to 270..670.
		if(moveX < startX) moveX = startX;
		else if(moveX > TextLayout.palette.getWidth() + startX) moveX = TextLayout.palette.getWidth() + startX;
		
		if(moveY < startY + spoideY) moveY = startY + spoideY;
		else if(moveY > TextLayout.palette.getHeight() + startY + spoideY) moveY = TextLayout.palette.getHeight() + startY + spoideY;
		
		getPixelColor();
	}
	
	private RectF previous_color = new RectF();
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if(isViewSet){

			// Draw Palette
			TextLayout.paletteDrawable.setBounds((int)startX, (int)startY, (int)(startX + paletteW), (int)(startY + paletteH));
			TextLayout.paletteDrawable.draw(canvas);
			TextLayout.paletteBorderDrawable.setBounds((int)border_startX, (int)border_startY, (int)(border_startX + paletteBorderW), (int)(border_startY + paletteBorderH));
			TextLayout.paletteBorderDrawable.draw(canvas);
			
			// Draw spoide
			float centerY = moveY - spoideY;
			// Full circle in the current colour, then the lower half (0 to 180 degrees clockwise
			// from three o'clock) is drawn over it in the previous colour.
			canvas.drawCircle(moveX,  centerY, spoideR, mPaintCurCircle);
			previous_color.set(moveX - spoideR, centerY - spoideR, moveX + spoideR, centerY + spoideR);
			canvas.drawArc(previous_color, 0, 180, false, mPaintPreCircle);
			
			// Draw picker
			TextLayout.pickerDrawable.setBounds((int)(moveX - picker_w), (int)(moveY - picker_h), (int)(moveX + picker_w), (int)(moveY + picker_h));
			TextLayout.pickerDrawable.draw(canvas);
			
		}
	}

	/**
	 * The flag makes the next onSizeChanged rerun setup while keeping moveX/moveY and the colours;
	 * requestLayout asks for a new layout pass.
	 */
	public void setConfigurationChange(){
		isConfigurationChange = true;
		this.requestLayout();
	}
}
