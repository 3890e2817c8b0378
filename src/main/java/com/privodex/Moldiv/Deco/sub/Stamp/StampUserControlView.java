/*
 * Lets the user mark a region of a picture, either by drawing a freehand outline (stamp 0) or by
 * moving, pinch-scaling and rotating one of eleven shape bitmaps. onTouch sends single-finger
 * events to touch_start, touch_move and touch_up, and two-finger moves to multi_touch_move; these
 * update paths or the shape's position, scale and angle. onDraw shows either a dashed outline or a
 * dimmed layer with the shape cut out. scaleUserDrawStamp replays the same geometry at picture
 * size, masks the picture with DST_IN and crops it to the opaque bounds with getFinalStamp,
 * falling back to getFullSizeStamp when nothing usable is left.
 */
package com.privodex.Moldiv.Deco.sub.Stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

import java.util.ArrayList;

public class StampUserControlView extends View implements View.OnTouchListener{
	
	// context
	private Context context;
    /**
     * onDraw draws only while this is true; scaleUserDrawStamp sets it false, and in this class
     * only the constructor sets it true.
     */
    public boolean isViewSet ;
	
	// path
	private Paint brushPaint;
	/**
	 * DST_OUT makes the shape erase the dimmed overlay in onDraw, leaving a clear window where the
	 * stamp will cut.
	 */
	private Paint bitmapPaint;
	
	private float mX, mY;
	/**
	 * touch_start clears this list, so a drawn outline is a single path; getFullSizeStamp appends
	 * a rectangle to it.
	 */
	private ArrayList<Path> paths = new ArrayList<Path>();
	private ArrayList<Integer> index = new ArrayList<Integer>();
	private Path mPath;
	private float start_X, start_Y;
	/**
	 * A move under 18 px on both axes is ignored, both for adding curve points and for dragging
	 * the shape.
	 */
	private static final float TOUCH_TOLERANCE = 18f;
	
	// figure
	private Bitmap figure;
	/**
	 * Indexed with current_stamp - 1, so stamps 1 to 11 map to these entries and 0 means freehand.
	 */
	private Integer[] big_stamp_idx = {
			R.drawable.us_1,	R.drawable.us_2,	R.drawable.us_3,    R.drawable.us_4,
			R.drawable.us_5,    R.drawable.us_6,	R.drawable.us_7,	R.drawable.us_8,
			R.drawable.us_9,	R.drawable.us_10,	R.drawable.us_11,
	};
	
	/**
	 * Full-view overlay bitmap, rebuilt and replaced on every draw in stamp mode.
	 */
	private Bitmap figure_live;
	private float figureStartX, figureStartY;
	
	/**
	 * Shape centre in view coordinates; changeCurrentStamp treats (0, 0) as not yet placed.
	 */
	private float figureX , figureY;
	/**
	 * Static, so every instance shares the selected stamp.
	 */
	public static int current_stamp = 0;
	private float curScale = 1.0f;
	private float MIN_SCALE = 0.3f;
	
	private int width, height, centerX, centerY;
	
	/**
	 * isRightFirst is set when pointer 0 starts to the right of pointer 1, so multi_touch_move
	 * swaps them and the measured angle stays continuous.
	 */
	private boolean isSingleTouch, isMultiTouch, isRightFirst;
	/**
	 * start values are captured at the second finger's down; multiDegree and multiScale hold the
	 * first move's angle and distance, with 0 meaning not yet recorded.
	 */
	private float startDegree, multiDegree, startScale, multiScale;
	private float curDegree;
	
	/* ========================================================================================== *
	 * 
	 * Constructor
	 * 
	 * ========================================================================================== */

	public StampUserControlView(Context c) {
		super(c);
		context = c;
		
		setFocusable(true);

		setFocusableInTouchMode(true);
		setOnTouchListener(this);
		
		// Dash pattern of 15 px drawn, 15 px gap.
		DashPathEffect dashPath = new DashPathEffect(new float[]{15,15}, 0);
		
		brushPaint = new Paint();
	    brushPaint.setAntiAlias(true);
	    brushPaint.setColor(Color.parseColor("#ff9000"));
	    brushPaint.setStyle(Paint.Style.STROKE);
	    brushPaint.setStrokeWidth(7);
	    brushPaint.setPathEffect(dashPath);
	    
	    bitmapPaint = new Paint();
	    bitmapPaint.setAntiAlias(true);
	    
	    bitmapPaint.setColor(Color.BLACK);
	    bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	    
	    index.add(0);
	    
	    isViewSet = true;
	    
	    // Before layout these return 0; onSizeChanged supplies the real size.
	    width = getWidth();
		height = getHeight();

	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}
	
	/**
	 * Reloads the bitmap only when the index changes, but always redraws; changeCurrentStamp runs
	 * before current_stamp is updated.
	 */
	public void setCurrentStamp(int stamp_idx) {
		if (current_stamp != stamp_idx) {
			changeCurrentStamp(stamp_idx);
			current_stamp = stamp_idx;
		}
		invalidate();
	}
	
	/**
	 * Frees the previous shape and, for any index but 0, decodes a quarter-size copy (inSampleSize
	 * 4). It centres the shape in the view the first time, and stores half its size so that
	 * drawing can be offset from the centre.
	 */
	public void changeCurrentStamp(int stamp_idx) {
		if (figure != null) {
			figure.recycle();
			figure = null;
		}
		if (stamp_idx != 0) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			options.inSampleSize = 4;
			figure = BitmapFactory.decodeResource(getResources(), big_stamp_idx[stamp_idx - 1], options);
			if (figureX == 0 && figureY == 0) {
				figureX = width / 2f;
				figureY = height/ 2f;
			}
			centerX = figure.getWidth() / 2;
			centerY = figure.getHeight() / 2;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

        // not drawn while exporting
        if (isViewSet) {
            // handdrawn
            if (current_stamp == 0) {
                for (Path p : paths) {
                    canvas.drawPath(p, brushPaint);
                }
            }
            // stamp
            else {
                // The previous frame's overlay is freed before a new one is allocated, so only one
                // exists at a time.
                if (figure_live != null) {
                    figure_live.recycle();
                }

                // figure is null after removeBitmap or an export, so it is decoded again here.
                if (figure == null) { changeCurrentStamp(current_stamp); }
                figure_live = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(figure_live);

                // Alpha 150 black dims everything except where the shape later erases it.
                c.drawARGB(150, 0, 0, 0);
                // Scale and rotation both pivot on the shape centre, so the bitmap drawn centred
                // at (figureX, figureY) grows and turns in place.
                if (curScale != 0) { c.scale(curScale, curScale, figureX, figureY); }
                if (curDegree != 0) { c.rotate(curDegree, figureX, figureY); }
                c.drawBitmap(figure, figureX - centerX, figureY - centerY, bitmapPaint);
                canvas.drawBitmap(figure_live, 0, 0, null);

            }
        }
	}
	
	/* ========================================================================================== *
	 * 
	 * Stamp Scaler
	 * 
	 * ========================================================================================== */
	
	public Bitmap scaleUserDrawStamp(Bitmap picture, float r, int w, int h) {
		// Builds the cut-out at picture size w by h. The freehand path is mapped by w/width and
		// h/height, while stamp coordinates are divided by r. It recycles picture on success or
		// through getFullSizeStamp.
		Bitmap finalStamp;
        // Export hides the on-screen overlay and releases the preview bitmaps; onDraw decodes the
        // stamp again when it is next drawn.
        isViewSet = false;
        removeBitmap();

		// handdrawn
		if (current_stamp == 0) {
			// With no outline drawn, the whole picture is used as the stamp.
			if (paths.isEmpty()) { finalStamp = getFullSizeStamp(picture, w, h); }
			else {
				
				// draw line
				brushPaint.setColor(Color.WHITE);
				// Fill style makes the outline's enclosed area part of the mask; these paint
				// changes stay in effect afterwards.
				brushPaint.setStyle(Paint.Style.FILL);
				brushPaint.setPathEffect(null);
					
				// Example: a 1080 px wide view and w = 540 give rW = 0.5, halving every path
				// coordinate.
				float rW = w / (float)width;
				float rH = h / (float)height;
					
				Matrix matrix = new Matrix();
				matrix.setScale(rW, rH);
					
				Bitmap line = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas_line = new Canvas(line);
				canvas_line.setMatrix(matrix);

				for (Path p : paths) {
					canvas_line.drawPath(p, brushPaint);
				}
					
				// result
				Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				Canvas canvas_result = new Canvas(result);

				canvas_result.drawBitmap(picture, 0, 0, null);

				Paint paint = new Paint();
				paint.setFilterBitmap(false);
				// DST_IN keeps picture pixels only where the mask bitmap is opaque, making
				// everything outside the outline transparent.
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
				canvas_result.drawBitmap(line, 0, 0, paint);
				paint.setXfermode(null);
					
				line.recycle();
				finalStamp = getFinalStamp(result);
                // null means the cut region was under the minimum size, so the full picture is
                // used instead.
                if (finalStamp == null) {
                    return getFullSizeStamp(picture, w, h);
                } else {
                    picture.recycle();
                    return finalStamp;
                }
			}
		}
		// stamp
		else  {
			
			// stamp position
			float stampX = figureX / r;
			float stampY = figureY / r;
			
			// Half the on-screen shape size in picture space; centerX comes from the quarter-size
			// preview. Example: centerX 100, r 2, curScale 1.5 gives 75, so stampSize is 150.
			float stamp_center = ((centerX / r) * curScale);
			int stampSize = (int)(stampX + stamp_center - (stampX - stamp_center));
			
			// get stamp
			Bitmap stamp = BitmapFactory.decodeResource(getResources(), big_stamp_idx[current_stamp - 1]);
			stamp = Bitmap.createScaledBitmap(stamp, stampSize, stampSize, true);
			
			// draw stamp
			Bitmap line = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas_line = new Canvas(line);
			
			if (curDegree != 0) { canvas_line.rotate(curDegree, stampX, stampY); }
			canvas_line.drawBitmap(stamp, (stampX - stamp_center), (stampY - stamp_center), null);
			
			stamp.recycle();
				
			// result
			Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas_result = new Canvas(result);

			canvas_result.drawBitmap(picture, 0, 0, null);

			Paint paint = new Paint();
			paint.setFilterBitmap(false);
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas_result.drawBitmap(line, 0, 0, paint);
			paint.setXfermode(null);
			
			line.recycle();

			finalStamp = getFinalStamp(result);
			if (finalStamp == null) {
				return getFullSizeStamp(picture, w, h);
			}
			picture.recycle();
		}
		
		return finalStamp;
	}
	
	/**
	 * Caps the longer side at 400 px while keeping the aspect ratio. Example: 1200x800 gives rX
	 * 0.333 and rY 0.5, so ratio 0.333 and 400x267.
	 */
	private Bitmap getFullSizeStamp(Bitmap picture, int w, int h) {

		if (w > 400 || h > 400) {
			float rX = 400f / (float)w;
			float rY = 400f / (float)h;
			
			float ratio = Math.min(rX, rY);
			picture = Bitmap.createScaledBitmap(picture, Math.round(w * ratio), Math.round(h * ratio), true);
		}
		
		int newW = picture.getWidth();
		int newH = picture.getHeight();
		
		// Each quadTo uses the current corner as its control point, which traces the four straight
		// edges of the picture.
		mPath = new Path();
		mPath.quadTo(0, 0, newW, 0);
		mPath.quadTo(newW, 0, newW, newH);
		mPath.quadTo(newW, newH, 0, newH);
		mPath.quadTo(0, newH, 0, 0);
		paths.add(mPath);
		
		Bitmap result = Bitmap.createBitmap(newW, newH, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		
		brushPaint.setStrokeWidth(1);
		// A transparent stroke under the default blend mode leaves the copied pixels unchanged.
		brushPaint.setColor(Color.TRANSPARENT);
		brushPaint.setStyle(Paint.Style.STROKE);
		brushPaint.setPathEffect(null);
		
		canvas.drawBitmap(picture, 0, 0, null);
		for (Path p : paths) { canvas.drawPath(p, brushPaint); }
		
		picture.recycle();
		return result;
	}
	
	/**
	 * Scans every pixel for the bounds of non-transparent content and copies that box into a new
	 * bitmap. Returns null when the box is narrower or shorter than
	 * Util.changeDipToPixels(context, 8).
	 */
	private Bitmap getFinalStamp(Bitmap result) {
		int[] size = new int[4]; // 0:left, 1:right, 2:top, 3:bottom
		int stampW, stampH;
		
		for (int y = 0; y < result.getHeight(); y++) {
			for (int x = 0; x < result.getWidth(); x++) {

				if (result.getPixel(x, y) != Color.TRANSPARENT) {
					
					// first non-transparent pixel
					if (size[0] == 0 && size[1] == 0 && size[2] == 0 && size[3] == 0) {
						size[0] = size[1] = x;
						size[2] = size[3] = y;
					}
					
					if (size[0] > x) { size[0] = x; } 
					else if (size[1] < x) { size[1] = x; }
					
					if (size[3] < y) { size[3] = y; }
				}
			}
		}
		
		// The box is measured as right minus left, and bottom minus top.
		stampW = size[1] - size[0];
		stampH = size[3] - size[2];
		
		// A fully transparent result leaves all bounds at 0, so it also returns null here.
		if (Math.min(stampW, stampH) < Util.changeDipToPixels(context, 8)) { return null; }
		
		Bitmap stamp = Bitmap.createBitmap(stampW, stampH, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < stampH; y++) {
			for (int x = 0; x < stampW; x++) {
				int indexX = size[0] + x;
				int indexY = size[2] + y;
				stamp.setPixel(x, y, result.getPixel(indexX, indexY));
			}
		}
		return stamp;
	}
	
	/* ========================================================================================== *
	 * 
	 * TouchEvent
	 * 
	 * ========================================================================================== */

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		float x = event.getX();
		float y = event.getY();
		
		// Touches within 10 px of an edge are pulled to 5 px from it, keeping outlines and drags
		// inside the view.
		if (x < 10) { x = 5; }
		else if (x > width - 10) { x = width - 5; }
		
		if (y < 10) { y = 5; }
		else if (y > height - 10) { y = height - 5; }
		
		// Masking removes the pointer index bits so that pointer down and up events match their
		// cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
		// Single_Touch Down
		case MotionEvent.ACTION_DOWN:
			touch_start(x, y);

			isSingleTouch = true;
			invalidate();
			break;
		// Single_Touch Up
		case MotionEvent.ACTION_UP:
			if (isSingleTouch) {
				if (current_stamp == 0) {
					touch_up();
					invalidate();
				}
			}
			isSingleTouch = false;
			break;
			
		// Single_Touch Move
		case MotionEvent.ACTION_MOVE:
			// Pinch and rotate apply only in stamp mode; freehand ignores the second finger.
			if (isMultiTouch && current_stamp != 0) {
				multi_touch_move(event);
			}
			// isSingleTouch is cleared once a second finger lands, so dragging stops until a new
			// first-finger down.
			if (isSingleTouch) {
				touch_move(x, y);
			}
			invalidate();
			break;
			
		// Multi_Touch Down
		case MotionEvent.ACTION_POINTER_DOWN:
			isSingleTouch = false;
			isMultiTouch = true;
			startDegree = curDegree;
			startScale = curScale;
			// ACTION_POINTER_DOWN guarantees at least two pointers, so index 1 exists.
			if (event.getX(0) > event.getX(1)) { isRightFirst = true; }
			break;
			
		// Multi_Touch Up
		case MotionEvent.ACTION_POINTER_UP:
			isMultiTouch = false;
			isRightFirst = false;
			multiDegree = 0;
			multiScale = 0;
			break;
		}
		return true;
	}
	
	/* ========================================================================================== *
	 * 
	 * Single_Touch Method
	 * 
	 * ========================================================================================== */
	
	private void touch_start(float x, float y) {
		if (current_stamp == 0) {
			// Each new stroke replaces the previous outline.
			paths.clear();
			
			mPath = new Path();
			paths.add(mPath);
			
			mPath.moveTo(x, y);
			start_X = x;
			mX = x;
			
			start_Y = y;
			mY = y;
		}
		else {
			figureStartX = x;
			figureStartY = y;
		}
	}

	private void touch_move(float x, float y) {
		
		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			if (current_stamp == 0) {
				// Curves to the midpoint with the last accepted point as control, which smooths
				// the stroke.
				mPath.quadTo(mX, mY, (mX + x)/2, (mY + y)/2);
				mX = x;
				mY = y;
			} else {
				// The shape moves by the delta since the last accepted point, not since the finger
				// went down.
				figureX += x - figureStartX;
				figureY += y - figureStartY;
				figureStartX = x;
				figureStartY = y;
			}
		}
	}

	private void touch_up() {
		// Closes the stroke back near its start so that the fill in scaleUserDrawStamp covers the
		// enclosed area.
		mPath.lineTo(start_X + 1f, start_Y + 1f);
	}
	
	/* ========================================================================================== *
	 * 
	 * Multi_Touch Method
	 * 
	 * ========================================================================================== */
	
	private void multi_touch_move(MotionEvent event) {
		
		float x0 = event.getX(0);
		float x1 = event.getX(1);
		float y0 = event.getY(0);
		float y1 = event.getY(1);
		
		if (isRightFirst) {
			x0 = event.getX(1);
			x1 = event.getX(0);
			y0 = event.getY(1);
			y1 = event.getY(0);
		}
		
		// Angle of the line between the two pointers, in degrees, in the range -180 to 180.
		float radian =  (float)Math.atan2(y0 - y1 , x0 - x1);
		float degree = (float)Math.toDegrees(radian);
		
		if (multiDegree == 0) { multiDegree = degree; }
		// Rotation is relative to the first move. Example: baseline 30°, now 50° and startDegree
		// 10 give curDegree 30.
		curDegree = startDegree + (degree - multiDegree);
		
		float dx = Math.abs(x0 - x1);
		float dy = Math.abs(y0 - y1);
		float distance = (float) Math.sqrt( dx * dx + dy * dy );
		
		if (multiScale == 0) { multiScale = distance; }
		
		// Scale changes additively. Example: distance going from 200 to 400 with startScale 1
		// gives 1 + (2 - 1) = 2.
		curScale = startScale + ((distance / multiScale) - 1f);
		
		if (curScale < MIN_SCALE) { curScale = MIN_SCALE; }
	}
	
	public void removeBitmap() {
		if (figure_live != null) { figure_live.recycle(); figure_live = null; }
		if (figure != null) { figure.recycle(); figure = null; }
	}


    /**
     * Resets rotation and scale, re-centres the shape and discards any freehand outline.
     */
    public void setConfigurationChange(float newCenterX, float newCenterY) {
        curDegree = 0;
        curScale = 1;
        figureX = newCenterX;
        figureY = newCenterY;
        if (!paths.isEmpty()) { paths.clear(); }
    }
}
