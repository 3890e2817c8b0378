/*
 * Shows an inset view that re-centers a copy of the image on the user's current drawing point and
 * draws the path being traced over it. Callers feed touch_down, touch_move and touch_up with
 * offsets from the view center; the view records vertices in its own coordinates and decides from
 * path length and start-to-end distance whether lifting the finger will close the path. On
 * touch_up a closable path becomes a closed shape built through SmartPath, while an open one is
 * clamped to the image and kept as a polyline. The area outside a near-closed or closed path is
 * darkened through a clip or a DST_OUT composite. transmitImageLTPoint, copyBitmap and
 * transmitLayoutSize must run before viewSizeChange and drawing, since those read the image
 * origin, the image and the layout size.
 */
package com.privodex.Moldiv.Deco.sub.UserStamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Deco.PhotoStampActivity;
import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

/**
 * The view is its own touch listener, but onTouch only moves the inset itself; drawing input
 * arrives through the touch_* methods.
 */
public class MagnifyView extends ImageView implements View.OnTouchListener{

	/**
	 * Current touch point in view coordinates: the caller's offset plus the view center.
	 */
	private float curX, curY;
	/**
	 * Last point actually added to the vertex list; touch_move measures touch_tolerance against
	 * it.
	 */
	private float beforeX, beforeY;
	/**
	 * Canvas offset used in onDraw so the current point lands at the view center.
	 */
	private float viewPositionX, viewPositionY;
	private boolean isPortrait;
	
	/**
	 * Stroke drawn on screen: the open polyline while drawing, or the closed shape after touch_up
	 * finishes it.
	 */
	private Path linePath = new Path();;
	/**
	 * Copy of linePath used for the darkening clip and fill; while a close is possible it also
	 * holds the segment back to the first vertex.
	 */
	private Path linePathSub = new Path();;

	/**
	 * Recorded vertices in view coordinates, with index 0 as the path start; clamping and
	 * orientation remapping change them in place.
	 */
	private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<PointF>();
	public int pathPaintColor = Color.parseColor("#ff9000");
	
	public float line_thickness = 4.5f; 
	private float basic_line_thickness = 4.5f;
	private float black_paint_thickness = 5f;
	private float white_paint_thickness = 3f;
	/**
	 * Minimum move on either axis before a new vertex is recorded; unlike the distances below it
	 * is not scaled by density.
	 */
	private final float touch_tolerance = 10;
	/**
	 * Radius within which a new touch_down resumes the existing path from its nearest vertex
	 * instead of starting over.
	 */
	private float touchArea = 30f;
	private float finishStandardDistance = 40;
	/**
	 * Paths longer than this may close when the end is within finishStandardDistance of the start;
	 * shorter ones use 30% of their length instead.
	 */
	private float standardDistance = 200;
	private float pathLength;
	private float pathStartToEndPointDistance;
	private final int alpha_max = 255;
	
	private PointF pathLastPoint;
	private PointF pathStartPoint;
			
	/**
	 * True while the end is near enough to the start that lifting the finger would close the path.
	 */
	private boolean isPossibleFinishLinePath;  
	/**
	 * True during touch_move; onDraw then uses the clip-based darkening instead of the DST_OUT
	 * composite.
	 */
	public boolean isLowQualityProcess;
	private boolean isFinishLinePath;    
	/**
	 * Set on closing so the next low-quality draw rebuilds the cached clip bitmap before it can be
	 * reused.
	 */
	private boolean isFirstDrawAfterFinishPath;
	
	private Paint pathPaint;
	private Paint blackPaint;
	private Paint backgroundPaint;
	
	private Paint noticePaint;
	private float noticePaintThickness = 2f;
	private float noticePointRadius = 3f;
	
	private Paint viewBorderBlackPaint;
	private Paint viewBorderWhitePaint;
	
	private int viewWidth;
	private int viewHeight;
	private int viewCenterX;
	private int viewCenterY;
	private RectF viewRect;
	
	/**
	 * Layout-sized bitmap holding the darkened area outside the path, redrawn or reused during
	 * drags.
	 */
	private Bitmap line_clipPath;
	private Canvas canvas_line_clipPath;
	 
	private Paint pathInsideFillPaint;
	private Paint xfermodeDSTOUTPaint;
		 
	/**
	 * Set by setPathProperties; it lets the stroke of a finished path still be drawn.
	 */
	private boolean isSetPathProperties;
	
	private int layoutWidth;
	private int layoutHeight;
	
	private Bitmap image;
	/**
	 * Density multiplier applied to the distance thresholds and to user-chosen line thickness.
	 */
	private float valueByDPI = 1.5f;
	
	/**
	 * Image top-left as an offset from the view center; the image is drawn at the center plus this
	 * point.
	 */
	private PointF imageLeftTopPoint;	
	private int imageWidth;
	private int imageHeight;
	/**
	 * Image origin and size remembered per orientation, so checkOrientation can rescale vertices
	 * when the orientation flips.
	 */
	private int portraitThumbnailWidth;
	private int portraitThumbnailHeight;
	private PointF portraitImageLeftTopPoint;
	private PointF landscapeImageLeftTopPoint;
	private int landscapeThumbnailWidth;
	private int landscapeThumbnailHeight;
	
	private int displayShortLength;
	private int displayWidth;
	private int displayHeight;
	/**
	 * The inset's side is this fraction of the display's shorter side, e.g. 0.35 × 1080 = 378 px.
	 */
	final private float magnifyViewSizeRatio = 0.35f;
	
	/**
	 * Flipped on every placement; when true at placement time the inset goes to the right edge.
	 */
	private boolean isMagnifyViewAreaLeftTop = true;
	
	/**
	 * Set by callers before viewSizeChange to make checkOrientation remap existing vertices;
	 * cleared once used.
	 */
	public boolean isOrientationChange;
	/**
	 * onDraw draws nothing until this is true.
	 */
	public boolean isViewSet;
	
	private float heightScaleRatio;
	private float widthScaleRatio;
	
	public StampUserDrawView.LINETYPE lineType = StampUserDrawView.LINETYPE.LINE;

	public MagnifyView (Context context) {
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
	    setClickable(true);
	    setOnTouchListener(this);
	    
	   
	    
	    // Density buckets pick line and marker sizes. E.g. at 320 dpi valueByDPI is 2, so after
	    // scaling finishStandardDistance is 80, standardDistance 400 and touchArea 60.
	    if (PhotoStampActivity.densityDPI <= 160) { //mdpi and below
	    	valueByDPI = 1;
	    	line_thickness = 3f;
	    	basic_line_thickness = 3f;
	    	noticePaintThickness = 2f;
	    	noticePointRadius = 2f;
	    }else if(PhotoStampActivity.densityDPI > 160 && PhotoStampActivity.densityDPI <= 240){ //hdpi
	    	valueByDPI = 1.5f;
	    	line_thickness = 4.5f;
	    	basic_line_thickness = 4.5f;	
	    	noticePaintThickness = 2f;
	    	noticePointRadius = 3f;
	    } else if (PhotoStampActivity.densityDPI > 240 && PhotoStampActivity.densityDPI <= 320) { //xhdpi
	    	valueByDPI = 2f;
	    	line_thickness = 6f;
	    	basic_line_thickness = 6f;
	    	noticePaintThickness = 3f;
	    	noticePointRadius = 4f;
	    } else { //xxhdpi and above
	    	valueByDPI = 3f;
	    	line_thickness = 9f;
	    	basic_line_thickness = 9f;
	    	noticePaintThickness = 3f;
	    	noticePointRadius = 5f;
	    }
	    
	    finishStandardDistance *= valueByDPI;
	    standardDistance *= valueByDPI;
	    touchArea *= valueByDPI;
	    
		// Paints are built only after the density-based thicknesses are chosen, since
		// setPaintValue reads them.
		setPaintValue();
		this.isViewSet = true;
		
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    viewWidth = w;
	    viewHeight = h;
	    // This center is added to every caller offset in touch handling, clamping and drawing.
	    viewCenterX = viewWidth / 2;
	    viewCenterY = viewHeight / 2;
	    viewRect = new RectF(0,0,viewWidth,viewHeight);
	}

	/**
	 * Reads the display size to find orientation and the shorter side used to size the inset,
	 * records the current image geometry, then allocates the clip bitmap at layout size.
	 * createBitmap rejects a zero size, so transmitLayoutSize must run first.
	 */
	public void viewSizeChange () {
		
		final DisplayMetrics displayMetrics = new DisplayMetrics();
		final WindowManager MagnifyViewWindowMgr  = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		MagnifyViewWindowMgr.getDefaultDisplay().getMetrics(displayMetrics);
			
		
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		
		// A square display counts as landscape.
		if(displayWidth >= displayHeight){
			isPortrait = false;
			displayShortLength = displayHeight;
		} else {
			isPortrait = true;
			displayShortLength = displayWidth;
		}

		checkOrientation(isPortrait);
		line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888); //8888
	}
	
	/**
	 * Stores the image origin and size for the current orientation, then sets each scale ratio as
	 * current size over the other orientation's size. E.g. portrait width 600 after landscape
	 * width 900 gives widthScaleRatio 0.667. Vertices are remapped only when isOrientationChange
	 * was set and some exist.
	 */
	private void checkOrientation (Boolean portrait) {
		
		if(portrait){
			this.portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
			this.portraitThumbnailWidth = imageWidth;
			this.portraitThumbnailHeight = imageHeight;

			widthScaleRatio = (float)portraitThumbnailWidth / (float)landscapeThumbnailWidth;
		    heightScaleRatio = (float)portraitThumbnailHeight / (float)landscapeThumbnailHeight;
		    
		    if (this.isOrientationChange) {
		    	this.isOrientationChange = false;
		    	if (!this.allLineModePathPathPoint.isEmpty()) {
		    		linePathCoordinateMapping(landscapeImageLeftTopPoint,portraitImageLeftTopPoint);
		    	}
		    }
		} else {
			this.landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
			this.landscapeThumbnailWidth = imageWidth;
			this.landscapeThumbnailHeight = imageHeight;

			widthScaleRatio = (float)landscapeThumbnailWidth / (float)portraitThumbnailWidth;
		    heightScaleRatio = (float)landscapeThumbnailHeight / (float)portraitThumbnailHeight;
		    
			if(this.isOrientationChange){
				this.isOrientationChange = false;
				if (!this.allLineModePathPathPoint.isEmpty()) {
		    		linePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
		    	}
			}

		}

	}
	
	/**
	 * Moves each vertex from the old image rectangle to the new one: subtract the old image edge,
	 * scale, add the new edge. E.g. center x 300, old origin x -200, ratio 0.5, new origin x -100:
	 * a vertex at 250 sits 150 past the old edge at 100, so it becomes 200 + 75 = 275.
	 */
	private void linePathCoordinateMapping (PointF Point1, PointF Point2) {

		for (int i = 0; i <= allLineModePathPathPoint.size()-1; i++) {
			allLineModePathPathPoint.get(i).x = (allLineModePathPathPoint.get(i).x - (viewCenterX + Point1.x)) * widthScaleRatio  + (viewCenterX + Point2.x);
			allLineModePathPathPoint.get(i).y = (allLineModePathPathPoint.get(i).y - (viewCenterY + Point1.y)) * heightScaleRatio  + (viewCenterY + Point2.y);

		}

		// The path is rebuilt as in the open branch of touch_up; get(0) needs the non-empty list
		// that checkOrientation checks for.
		this.linePath.reset();
		this.linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);

		// Start and last markers get the same mapping so they stay on the remapped path.
		this.pathStartPoint.x  = (this.pathStartPoint.x - (viewCenterX + Point1.x)) * widthScaleRatio  + (viewCenterX + Point2.x);
		this.pathStartPoint.y  = (this.pathStartPoint.y - (viewCenterY + Point1.y)) * heightScaleRatio  + (viewCenterY + Point2.y);

		this.pathLastPoint.x  = (this.pathLastPoint.x - (viewCenterX + Point1.x)) * widthScaleRatio   + (viewCenterX + Point2.x);
		this.pathLastPoint.y  = (this.pathLastPoint.y - (viewCenterY + Point1.y)) * heightScaleRatio  + (viewCenterY + Point2.y);

		// With two or fewer vertices only the moveTo remains.
		if (allLineModePathPathPoint.size() > 2) {		
			for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
				this.linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);    
			}
			this.linePath.lineTo(this.pathLastPoint.x, this.pathLastPoint.y);
		}

	 	if (this.isFinishLinePath) {
			this.linePath.close(); 
		}

		
		this.linePathSub.reset();
		this.linePathSub.set(linePath);
		// Re-centers the inset on the remapped last point.
		this.viewPositionX = pathLastPoint.x - viewCenterX;
		this.viewPositionY = pathLastPoint.y - viewCenterY;
	}
	
	/**
	 * Replaces the held image with a mutable ARGB_8888 copy, recycling the previous one first; its
	 * size becomes the clamping bounds in point_move.
	 */
	public void copyBitmap (Bitmap bitmap) { 
		if (this.image != null) {
			this.image.recycle();
			this.image = null;
		}
		
		this.image = bitmap.copy(Bitmap.Config.ARGB_8888, true);		
		imageWidth = image.getWidth();
	    imageHeight = image.getHeight();
	}

	
	private void setPaintValue () {
		
		this.pathPaint = new Paint();
		this.pathPaint.setAntiAlias(true);
		this.pathPaint.setColor(pathPaintColor);
		this.pathPaint.setStyle(Paint.Style.STROKE);
		this.pathPaint.setStrokeWidth(line_thickness);
		// The default stroke is semi-transparent; setPathProperties resets the paint, after which
		// alpha comes only from pathPaintColor unless thickness is zero.
		this.pathPaint.setAlpha(150);
		this.pathPaint.setStrokeJoin(Paint.Join.ROUND);
		this.pathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		this.blackPaint = new Paint();
		this.blackPaint.setColor(android.graphics.Color.BLACK);
		this.blackPaint.setStyle(Paint.Style.FILL);
		
		
		this.backgroundPaint = new Paint();
		this.backgroundPaint.setColor(android.graphics.Color.BLACK);
		this.backgroundPaint.setAntiAlias(true);
		
		// The darkening paint starts fully transparent; adjustBackgroundAlpha raises it as the
		// path nears closing.
		this.backgroundPaint.setAlpha(0);		
				
		this.noticePaint = new Paint();
		this.noticePaint.setAntiAlias(true);
		this.noticePaint.setColor(android.graphics.Color.WHITE);
		this.noticePaint.setStyle(Paint.Style.STROKE);
		this.noticePaint.setStrokeWidth(noticePaintThickness);
		
		this.viewBorderBlackPaint = new Paint();
		this.viewBorderBlackPaint.setAntiAlias(true);
		this.viewBorderBlackPaint.setColor(Color.BLACK);
		this.viewBorderBlackPaint.setStyle(Paint.Style.STROKE);
		this.viewBorderBlackPaint.setStrokeWidth(black_paint_thickness);
		
		this.viewBorderWhitePaint = new Paint();
		this.viewBorderWhitePaint.setAntiAlias(true);
		this.viewBorderWhitePaint.setColor(Color.WHITE);
		this.viewBorderWhitePaint.setStyle(Paint.Style.STROKE);
		this.viewBorderWhitePaint.setStrokeWidth(white_paint_thickness);
		
		pathInsideFillPaint = new Paint();
		pathInsideFillPaint.setAntiAlias(true);
		pathInsideFillPaint.setStyle(Paint.Style.FILL);
		pathInsideFillPaint.setColor(Color.WHITE);
		pathInsideFillPaint.setPathEffect(null);		
				
		// DST_OUT erases destination pixels wherever the source is opaque, so a filled path drawn
		// with it punches that shape out of the darkened layer.
		xfermodeDSTOUTPaint = new Paint();
		xfermodeDSTOUTPaint.setFilterBitmap(true);
		xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));		
		
		
	}
	
	/**
	 * Stores the density-scaled thickness only; the stroke changes on the next setPathProperties.
	 * E.g. value 3 at valueByDPI 2 gives 6.
	 */
	public void setCurrentLineThickness(float value) {
		this.line_thickness = this.valueByDPI * value;
	}
	
	public void setCurrenLinetType(StampUserDrawView.LINETYPE type) {
		this.lineType = type;
	}
	
	/**
	 * Unlike thickness and line type, color takes effect at once.
	 */
	public void setLineColor(int color) {
		this.pathPaintColor = color;
		pathPaint.setColor(pathPaintColor);
		invalidate();
	}
	
	/**
	 * Rebuilds the stroke paint from scratch for the current line type.
	 */
	public void setPathProperties() {
		this.isSetPathProperties = true;
		pathPaint.reset();
		if (this.lineType ==StampUserDrawView.LINETYPE.LINE) {
			pathPaint.setAntiAlias(true); 
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);	
			pathPaint.setStrokeWidth(line_thickness);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		} else if (this.lineType == StampUserDrawView.LINETYPE.DOT) {
			pathPaint.setAntiAlias(true); 
			pathPaint.setColor(pathPaintColor);
			pathPaint.setStyle(Paint.Style.STROKE);	
			pathPaint.setStrokeWidth(line_thickness);
			// Dash and gap each equal twice the thickness, e.g. a 6 px line gives 12 on, 12 off.
			DashPathEffect dashPathEffect = new DashPathEffect(new float[] { line_thickness * 2 , line_thickness * 2 }, 0);
			pathPaint.setPathEffect(dashPathEffect);
			pathPaint.setStrokeJoin(Paint.Join.ROUND);
			pathPaint.setStrokeCap(Paint.Cap.ROUND);
		}
		
		// Zero thickness falls back to the default orange, base width and alpha 150, and clears
		// isSetPathProperties so onDraw hides a finished path's stroke.
		if (line_thickness == 0) {
			isSetPathProperties = false;
			pathPaint.setColor(Color.parseColor("#ff9000"));
			pathPaint.setStrokeWidth(basic_line_thickness);
			pathPaint.setAlpha(150);
		}
		
		invalidate();
	}
	
	public void transmitImageLTPoint (PointF Point) {
		this.imageLeftTopPoint = new PointF (Point.x, Point.y);
	}

	/**
	 * Each press on the inset moves it to the other side of its RelativeLayout parent as a square
	 * sized from displayShortLength, so viewSizeChange must have run. Returning true consumes the
	 * whole gesture.
	 */
	public boolean onTouch(View arg0, MotionEvent event) {

		switch (event.getAction()) {

	        case MotionEvent.ACTION_DOWN:
	        	RelativeLayout.LayoutParams paramMagnifyView = new RelativeLayout.LayoutParams ((int)(displayShortLength * magnifyViewSizeRatio) , (int)(displayShortLength * magnifyViewSizeRatio));
	        	      	
	        	if (this.isMagnifyViewAreaLeftTop) {
	        		this.isMagnifyViewAreaLeftTop = false;
	        		paramMagnifyView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
	        	} else {
	        		this.isMagnifyViewAreaLeftTop = true;
	        		paramMagnifyView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
	        	}

	        	setLayoutParams(paramMagnifyView);
	      
	        	break;
	        case MotionEvent.ACTION_MOVE:
	        	
	        	break;
	        case MotionEvent.ACTION_UP:
	            break;
		}
		return true;	
	}
	
	/**
	 * Starts or resumes a stroke: a finished path is discarded first, continue_draw decides
	 * whether to resume from a nearby vertex or start over, then the touch point is added as a
	 * vertex and begins a new contour.
	 */
	public void touch_down(float x, float y) {
		
		viewPositionX = x;
		viewPositionY = y;
		
		curX = viewCenterX + x;
		curY = viewCenterY + y;
		// Set before continue_draw, which may replace it.
		pathLastPoint = new PointF (curX, curY); 
		
		if (isFinishLinePath) {
			allLineModePathPathPoint.clear();
			linePath.reset();
			isFinishLinePath = false;
			isPossibleFinishLinePath = false;
		}

		continue_draw(curX, curY);

		PointF point = new PointF(curX, curY);
		allLineModePathPathPoint.add(point);
			
		linePath.moveTo(curX, curY);
		beforeX = curX;
		beforeY = curY;
		
		invalidate();
	}

	public void touch_move(float x, float y) {
		isLowQualityProcess = true;
		viewPositionX = x;
		viewPositionY = y;
		
		curX = viewCenterX + x;
		curY = viewCenterY + y;
		pathLastPoint = new PointF (curX, curY);		
		
		float dx = Math.abs(curX - beforeX);
		float dy = Math.abs(curY - beforeY);
		
		// E.g. from the last vertex at (100,100), a move to (105,108) records nothing, while
		// (111,100) adds a vertex.
		if (dx >= touch_tolerance || dy >= touch_tolerance) {
			
			PointF point = new PointF(curX, curY);
			allLineModePathPathPoint.add(point);   
		
			linePath.lineTo(curX, curY);
			beforeX = curX;
			beforeY = curY;
		}
		
		
		
		// The length covers recorded vertices only, not the unrecorded tail up to the finger.
		getPathLength(); 
		
		if (!allLineModePathPathPoint.isEmpty()) {
			pathStartToEndPointDistance =  (float)Math.sqrt((Math.pow((double)(curX-allLineModePathPathPoint.get(0).x), 2) + Math.pow((double)(curY-allLineModePathPathPoint.get(0).y), 2)));
		}
		
		// E.g. at hdpi (thresholds 300 and 60) a 400 px path may close within 60 px of its start,
		// a 150 px path only within 45 px.
		if (pathLength > standardDistance) {		
			if ( pathStartToEndPointDistance < finishStandardDistance){
				isPossibleFinishLinePath = true;
			} else {
				isPossibleFinishLinePath = false;
			}
		} else {
			if ( pathStartToEndPointDistance < (pathLength * 0.3f)) {
				isPossibleFinishLinePath = true;
			} else {
				isPossibleFinishLinePath = false;
			}
		}
		
		// The preview copy gets the closing segment so onDraw can clip the darkening to the
		// would-be shape.
		if (isPossibleFinishLinePath) {
			linePathSub.reset();
			linePathSub.set(linePath);
			linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);				
		}

		invalidate();
	}

	public void touch_up(float x, float y) {
		
		isLowQualityProcess = false;

		if (isPossibleFinishLinePath) {
			isFinishLinePath = true;
			isFirstDrawAfterFinishPath = true;
			
			
			// Vertices are clamped to the image before the SmartPath elements are added: MOVE_TO
			// at vertex 0, LINE_TO up to the next-to-last vertex, then CLOSE back to vertex 0.
			SmartPath sp = new SmartPath();
			
			sp.addElement(SmartPath.pathElementType.MOVE_TO, allLineModePathPathPoint.get(0));
			for (int i=0; i < allLineModePathPathPoint.size(); i++) {
				point_move(allLineModePathPathPoint.get(i));
			}
			
			for (int i=0; i < allLineModePathPathPoint.size()-1; i++) {
				sp.addElement(SmartPath.pathElementType.LINE_TO,  allLineModePathPathPoint.get(i));
			}
			sp.addElement(SmartPath.pathElementType.CLOSE, allLineModePathPathPoint.get(0));
			linePath.reset();
			// linePath becomes a new object built by flatten, createHoleRemovedPath and
			// createAndroidPath.
			linePath = sp.flatten().createHoleRemovedPath().createAndroidPath();
			
			linePathSub.reset();
			linePathSub.set(linePath);		
		
		} else {
			for (int i=0; i < allLineModePathPathPoint.size(); i++) {
				point_move(allLineModePathPathPoint.get(i));
			}
			
			// The last marker snaps to the last recorded vertex rather than the final touch
			// position.
			this.pathLastPoint = new PointF (beforeX, beforeY);    
			point_move(this.pathStartPoint);  
			point_move(this.pathLastPoint);	   
			
			this.linePath.reset();
			if (!allLineModePathPathPoint.isEmpty()) {
				this.linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
			}
			
			// Open paths of two or fewer vertices are dropped from the list.
			if (allLineModePathPathPoint.size() > 2) {
				for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
					this.linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);	    
				}
				this.linePath.lineTo(this.pathLastPoint.x, this.pathLastPoint.y);
			} else {
				allLineModePathPathPoint.clear();
				}		
		}   
		invalidate();
	}

	/**
	 * Finds the recorded vertex nearest the new touch. Within touchArea, later vertices are
	 * dropped and the path is redrawn up to the one before it, ending with a segment to the touch
	 * point; otherwise everything is cleared and the touch becomes the new start.
	 */
	private void continue_draw(float x, float y) {
		
		if (!allLineModePathPathPoint.isEmpty() || !linePath.isEmpty()) {
			float minIndex = 0;		
			Point minXY = new Point();		
			float distanceOld = Float.MAX_VALUE;
			float distanoeNew;
			float arrayListRemoveCount; 
			
			for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
				PointF pathPoint = allLineModePathPathPoint.get(i);
				distanoeNew = (float)Math.sqrt((Math.pow((double)x-pathPoint.x,2)+Math.pow((double)y-pathPoint.y,2)));
				if (distanoeNew < distanceOld) {
					minXY.x = (int) pathPoint.x;
					minXY.y = (int) pathPoint.y;
					minIndex = i;
					distanceOld = distanoeNew;
				}		
			}	
			if (distanceOld  < touchArea) {

				// E.g. 10 vertices with the nearest at index 6 removes 3, leaving indices 0 to 6.
				arrayListRemoveCount = allLineModePathPathPoint.size() - (1 + minIndex);
				if (arrayListRemoveCount > 0) {		
					for (float i = arrayListRemoveCount; i > 0; i--) {
						allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
					}
				}

					
				linePath.reset();
				linePath.moveTo(allLineModePathPathPoint.get(0).x,allLineModePathPathPoint.get(0).y);
						
				if (allLineModePathPathPoint.size() > 2) {

					for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
						linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y);	    
					}
					// The nearest vertex itself is removed; touch_down adds the touch point in its
					// place.
					allLineModePathPathPoint.remove(allLineModePathPathPoint.size()-1);
					linePath.lineTo(x, y);
				} else {	
					// With two or fewer vertices left the list is cleared and the touch becomes
					// the new start.
					allLineModePathPathPoint.clear();  
					this.pathStartPoint = new PointF(x,y);
				}
			} else {
				allLineModePathPathPoint.clear();
				linePath.reset();
				this.pathStartPoint = new PointF(x,y);
				this.pathLastPoint = new PointF (x, y);
			}	
		} else {
			// Empty state: the touch becomes both start and last marker.
			this.pathStartPoint = new PointF(x,y);
			this.pathLastPoint = new PointF (x, y);
		}
	}
	
	/**
	 * Sums the straight segment lengths between consecutive vertices; zero for fewer than two.
	 */
	private void getPathLength () {
		pathLength = 0;
		float distance;
		for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {

			double squareY = Math.pow(allLineModePathPathPoint.get(i+1).y - allLineModePathPathPoint.get(i).y,2);		
			distance = (float) Math.sqrt(Math.pow(allLineModePathPathPoint.get(i+1).x - allLineModePathPathPoint.get(i).x, 2) + squareY);
			pathLength = pathLength + distance;
		}
	}
	
	/**
	 * Clamps a point in place to the image rectangle in view coordinates. E.g. center x 200, image
	 * left -150, width 300 allows x from 50 to 350, so x 20 becomes 50.
	 */
	private void point_move(PointF point) { 


		if( point.x < (viewCenterX + imageLeftTopPoint.x)) {
			point.x = viewCenterX + imageLeftTopPoint.x;
		}
		
		if( point.y < (viewCenterY + imageLeftTopPoint.y)) {
			point.y = viewCenterY + imageLeftTopPoint.y;
		}
		
		if ( point.x > (viewCenterX + imageLeftTopPoint.x + imageWidth)) {
			point.x = viewCenterX + imageLeftTopPoint.x + imageWidth;
		}		
		
		if ( point.y > (viewCenterY + imageLeftTopPoint.y + imageHeight)) {
			point.y = viewCenterY + imageLeftTopPoint.y + imageHeight;
		}			
	}

	/**
	 * Stores the given flag, then flips as onTouch does: true places the inset at the right edge
	 * and leaves the flag false; false places it at the left and leaves it true.
	 */
	public void setViewPosition (Boolean isLeftTopPostion) {

		this.isMagnifyViewAreaLeftTop = isLeftTopPostion;
		RelativeLayout.LayoutParams paramMagnifyView  = new RelativeLayout.LayoutParams ((int)(displayShortLength * magnifyViewSizeRatio) , (int)(displayShortLength * magnifyViewSizeRatio));

		if (this.isMagnifyViewAreaLeftTop) {
			paramMagnifyView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  
			this.isMagnifyViewAreaLeftTop = false;	    		
		} else {
			paramMagnifyView.addRule(RelativeLayout.ALIGN_PARENT_LEFT);	
			this.isMagnifyViewAreaLeftTop = true;			
		}
		
		setLayoutParams(paramMagnifyView);		
	}
	
	/**
	 * This size sets every darkening bitmap, so it must be set before viewSizeChange.
	 */
	public void transmitLayoutSize (int width, int height) {
		layoutWidth = width;
		layoutHeight = height;
	}
	
	/**
	 * Darkening grows as the end nears the start, up to 70% of full alpha (178). E.g. threshold 60
	 * and distance 30 gives 178.5 × 0.5, stored as 89. Outside the threshold the previous alpha
	 * stays; a finished path gets 178.
	 */
	private void adjustBackgroundAlpha () {
		
		if (pathLength > standardDistance) {
			if (pathStartToEndPointDistance < finishStandardDistance) {
				backgroundPaint.setAlpha((int)(alpha_max*0.7 *  (1f-(pathStartToEndPointDistance / finishStandardDistance))));
			}
		} else {
			if (pathStartToEndPointDistance < pathLength*0.3) {
				backgroundPaint.setAlpha((int)(alpha_max*0.7 * (1.0-(pathStartToEndPointDistance / ((double)pathLength * 0.3)))));
			}	
		}
		
		if ( isFinishLinePath ) {
			backgroundPaint.setAlpha((int)(alpha_max*0.7));
		}	
	}
	
	public void removeBitmap () { 
		if (this.image != null) {
			this.image.recycle();
			this.image = null;
		}
	}

	/**
	 * Translating by the negative view position puts the current point at the center while the
	 * image and vertices are drawn at their view coordinates.
	 */
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.isViewSet) {
			canvas.translate(-viewPositionX, -viewPositionY);
			canvas.drawPaint(blackPaint);

			canvas.drawBitmap(image, viewCenterX + imageLeftTopPoint.x, viewCenterY + imageLeftTopPoint.y, null);  

			if (!allLineModePathPathPoint.isEmpty()) {	
					
				adjustBackgroundAlpha();
										
			    // While dragging, a closed path reuses the cached bitmap unless it is the first
			    // such draw after closing; a near-closed path rebuilds it by filling everything
			    // outside linePathSub through a DIFFERENCE clip.
			    if (isLowQualityProcess) {
			    	if (isFinishLinePath && !isFirstDrawAfterFinishPath) {  
			    		if (isFinishLinePath) {
			    			canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
			    		}
			    	} else if (isPossibleFinishLinePath) {
			    		if (isFirstDrawAfterFinishPath) {
			    			isFirstDrawAfterFinishPath = false;
			    		}
			    		line_clipPath = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888); //8888	
			    		canvas_line_clipPath = new Canvas(line_clipPath);
			    		canvas_line_clipPath.save();
			    		// Bitmap pixel (0,0) corresponds to the view center, so the bitmap canvas
			    		// is shifted back by the center and the bitmap is drawn at the center.
			    		canvas_line_clipPath.translate(-viewCenterX, -viewCenterY);
			    		canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
			    		canvas_line_clipPath.drawPaint(backgroundPaint);
			    		canvas_line_clipPath.restore();	    					
			    		canvas.drawBitmap(line_clipPath, viewCenterX, viewCenterY, null);
			    	}
			    } else {	    		
			    	// After the finger lifts, a closed path gets a full darkened layer with its
			    	// interior punched out by the DST_OUT paint; both temporary bitmaps are
			    	// recycled after drawing.
			    	if (isFinishLinePath) {
			    		Bitmap line_xfermode = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888); //8888
			    		Canvas canvas_line_xfermode = new Canvas(line_xfermode);
			    		canvas_line_xfermode.translate(-viewCenterX, -viewCenterY);
			    		canvas_line_xfermode.drawPath(linePathSub, pathInsideFillPaint);
			    		Bitmap tempBitmap_xfermode = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888); //8888
			    		Canvas subCanvas_xfermode = new Canvas(tempBitmap_xfermode);
			    		subCanvas_xfermode.save();
			    		subCanvas_xfermode.drawPaint(backgroundPaint);
			    		subCanvas_xfermode.drawBitmap(line_xfermode, 0f, 0f, xfermodeDSTOUTPaint);
			    		subCanvas_xfermode.restore();
			    		
			    		canvas.drawBitmap(tempBitmap_xfermode, viewCenterX, viewCenterY, null);
			    		line_xfermode.recycle();
			    		tempBitmap_xfermode.recycle();		    		
			    	}
			    }
			}

			// A finished path's stroke shows only after setPathProperties with nonzero thickness.
			if (!isFinishLinePath || isSetPathProperties) {				
				canvas.drawPath(linePath, pathPaint);
			}
								
			canvas.save();
			// Start and end markers appear only while the path is open.
			if (pathStartPoint != null && pathLastPoint != null && !isFinishLinePath && !allLineModePathPathPoint.isEmpty()) {
				canvas.drawCircle(pathStartPoint.x, pathStartPoint.y, noticePointRadius, noticePaint);
				canvas.drawCircle(pathLastPoint.x, pathLastPoint.y, noticePointRadius, noticePaint);
			}
			// Undoing the translation keeps the border on the view edges; the wider black stroke
			// under the narrower white one leaves a white line with a black outline.
			canvas.translate(viewPositionX, viewPositionY);
			canvas.drawRect(viewRect, viewBorderBlackPaint);
			canvas.drawRect(viewRect, viewBorderWhitePaint);
			canvas.restore();				
		}		
	}
}
