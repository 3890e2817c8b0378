/*
 * Shows one ImageSet preview cropped to an image area and lets the user pan, pinch-zoom and fling
 * it, while keeping the area fully covered. Offset and uniform zoom live in imageMatrix. Rotation
 * and flips are kept in separate fields and are combined with the mapped image rect only when
 * drawing. refreshImage sets a centred cover-scale framing once the view has a size, or defers
 * that until onSizeChanged. Pinch zoom is handled directly in onTouchEvent; one-finger pans and
 * flings go through a GestureDetector and a Scroller that dispatchDraw steps each frame. After a
 * gesture, fitToBoundary scales and shifts the image back over any uncovered edge, either at once
 * or in Handler-driven steps.
 */
package com.privodex.Moldiv.Edit.sub;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.Scroller;

import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.StitchDelegate;
import com.privodex.Util.JBMath;
import com.privodex.Util.Size;

public class PhotoBGCropImageView extends RelativeLayout {

	private Paint normal_paint = new Paint();
	
	/**
	 * Actions
	 */
	private CropImageViewActionDelegate actionDelegate = null;
	
	/**
	 * Callbacks at the start and end of a touch sequence that this view has claimed. onTouchEnd
	 * gets the raw screen position of the up event and the last recorded raw position before it.
	 */
	public static interface CropImageViewActionDelegate {
		public void onBeginTouch(PhotoBGCropImageView view, MotionEvent event);
		public void onTouchEnd(PhotoBGCropImageView view, MotionEvent event, PointF touchPoint, PointF prevPoint);
	}
	
	public void setActionDelegate(CropImageViewActionDelegate del) {
		this.actionDelegate = del;
	}
	
	/**
	 * When set, ACTION_UP refits the image only after a multi-touch gesture; when null, it refits
	 * after every touch that did not start a fling.
	 */
	private StitchDelegate stitchDelegate = null;
	
	public void setStitchDelegate(StitchDelegate del) {
		this.stitchDelegate = del;
	}
	
	protected ImageSet imageSet = null;
	
	/**
	 * Set by refreshImage when it is called before layout, so that onSizeChanged runs it again
	 * once a real size exists.
	 */
	boolean shouldCallDelayedRefreshImage = false;
	
	//---------------------- Properties ---------------------
	
	public static final float MAXIMUM_ZOOM_SCALE = 3.0f;

	/**
	 * Starts at 1x1 and is clamped to at least 1x1 in onSizeChanged, so the ratios divided by its
	 * width and height never divide by zero.
	 */
	Size<Integer> imageAreaSize = new Size<Integer>();
	
	// Space left around the image area on every side (SlotView keeps 20 px for its shadow).
	protected int imageAreaMargin = 0;
	
	/**
	 * Holds only translation and equal x/y scale, so MSCALE_X is the zoom and MTRANS_X/Y are the
	 * image's top-left corner in area coordinates.
	 */
	private Matrix imageMatrix = new Matrix();
	/**
	 * Cover scale: the smallest zoom at which the unrotated preview fills the image area.
	 * maximumZoomScale is a multiple of it.
	 */
	private float defaultZoomScale = 1.0f;
	private float maximumZoomScale = MAXIMUM_ZOOM_SCALE;
	
	private float innerDegree = 0f;
	private float outerDegree = 0f;
	
	private boolean horizontalFlipped = false;
	private boolean verticalFlipped = false;
	
	Bitmap viewDrawingCache = null;
	
	//--------------------- Touch Related --------------------
	
	private GestureListener gestureListener = null;
	private GestureDetector gestureDetector = null;
	private Scroller scroller = null;
	
	/**
	 * Set on ACTION_POINTER_DOWN and cleared on ACTION_DOWN; ACTION_UP uses it to decide whether a
	 * stitch-delegate view refits.
	 */
	private boolean isMultiTouch = false;
	private boolean isLongTouch = false;
	private boolean isContainTouch = false;
	/**
	 * True while the Scroller drives the offset; stepFling consumes it frame by frame.
	 */
	private boolean isFling = false;
	
	private float prevTouchX = 0f;
	private float prevTouchY = 0f;
	
	/**
	 * Finger spacing and midpoint from the previous two-pointer event. The next ACTION_MOVE
	 * divides and subtracts against them.
	 */
	private float prevMultiTouchDistance = 0f;
	private PointF prevMultiTouchCenter = null;
	
	//--------------------------------------------------------
	//	Constructor
	//--------------------------------------------------------
	
	public PhotoBGCropImageView(Context context) {
		super(context);
		init(context);
	}

	public PhotoBGCropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public PhotoBGCropImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
	    
		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Style.FILL);
		normal_paint.setColor(Color.BLACK);
		
		gestureListener = new GestureListener();
		// The GestureDetector only receives events that onTouchEvent has claimed; its listener
		// handles one-finger scroll and fling.
		gestureDetector = new GestureDetector(context, gestureListener, null, true);
		scroller = new Scroller(context, new DecelerateInterpolator());
	    
		imageAreaSize.set(1, 1);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
	}
	
	//--------------------------------------------------------
	//	General
	//--------------------------------------------------------
	
	public int getIndex() {
		// Position of this view among its parent's children. The parent must be a ViewGroup, or
		// the cast throws.
		return ((ViewGroup) this.getParent()).indexOfChild(this);
	}
	
	/**
	 * It will change size, position, image matrix
	 */
	public void setPosition(RectF position) {
		
		// The layout params take the rect's width and height; the view is placed through setX/setY
		// rather than through margins.
		float imageLeft = position.width();
		float imageTop = position.height();
		
		float slotX = position.left;
		float slotY = position.top;
		
		android.widget.RelativeLayout.LayoutParams slotParams = new LayoutParams((int)imageLeft, (int)imageTop);
		
		this.setLayoutParams(slotParams);
		
		this.setX(slotX);
		this.setY(slotY);
		
		// imageAreaSize still holds the old size until onSizeChanged runs, so the fit is done
		// against the new rect size passed in directly.
		fitToBoundary((int)position.width(), (int)position.height());
	}
	
	public void setImageSet(ImageSet imgSet) {
		this.imageSet = imgSet;
		refreshImage();
	}
	
	/**
	 * Needs imageSet to be non-null once the view has a size, because it reads the preview without
	 * checking.
	 */
	public void refreshImage() {
		
		if (this.getWidth() >= 1 && this.getHeight() >= 1) {
			
			this.shouldCallDelayedRefreshImage = false;
			
			resetMatrix();
			
			// Matrix transforms image.
			// Matrix default has no transformation, just set to top-left.
			Bitmap preview = imageSet.getPreview();
			
			float prevW = preview.getWidth();
			float prevH = preview.getHeight();
			
			float viewW = imageAreaSize.width;
			float viewH = imageAreaSize.height;
			
			float wRatio = viewW / prevW;
			float hRatio = viewH / prevH;
			
			// Taking the larger ratio covers the area and crops the other axis. For a 400x300 area
			// and a 200x100 preview, wRatio is 2 and hRatio is 3, so ratio is 3 and the image
			// becomes 600x300.
			float ratio = Math.max(wRatio, hRatio);
			
			defaultZoomScale = ratio;
			
			// Important!!! Order matters
			moveTo((viewW - prevW) / 2.0f, (viewH - prevH) / 2.0f);
			// Centring first means that scaling about the area centre keeps the image centred. In
			// the example, the offset is (100,100); a 3x zoom about (200,150) gives left -100, top
			// 0, right 500 and bottom 300.
			zoomBy(ratio);
			// A rotated image needs more than the plain cover scale to cover the area.
			fitToBoundary(false);
			
			invalidate();
		}
		
		else {
			// The view has no size yet, so the cover scale cannot be computed; onSizeChanged picks
			// this flag up.
			this.shouldCallDelayedRefreshImage = true;
		}
	}
	
	/**
	 * Centres the image at its current zoom without changing the scale or refitting.
	 */
	public void toCenter() {
		
		RectF r = getCurrentImageRect();
		
		float viewW = imageAreaSize.width;
		float viewH = imageAreaSize.height;
		
		moveTo((viewW - r.width()) / 2.0f, (viewH - r.height()) / 2.0f);
		
		invalidate();
	}
	
	/**
	 * Same framing as refreshImage, but does nothing when the view is not laid out instead of
	 * deferring.
	 */
	public void resetZoomScale() {
		
		if (this.getWidth() >= 1 && this.getHeight() >= 1) {
			
			resetMatrix();
			
			// Matrix transforms image.
			// Matrix default has no transformation, just set to top-left.
			Bitmap preview = imageSet.getPreview();
			
			float prevW = preview.getWidth();
			float prevH = preview.getHeight();
			
			float viewW = imageAreaSize.width;
			float viewH = imageAreaSize.height;
			
			float wRatio = viewW / prevW;
			float hRatio = viewH / prevH;
			
			float ratio = Math.max(wRatio, hRatio);
			
			defaultZoomScale = ratio;
			
			// Important!!! Order matters
			moveTo((viewW - prevW) / 2.0f, (viewH - prevH) / 2.0f);
			zoomBy(ratio);
			// A rotated image needs more than the plain cover scale to cover the area.
			fitToBoundary(false);
			
			invalidate();
		}
	}
	
	//--------------------------------------------------------
	//	Image Transform
	//--------------------------------------------------------
	
	public void resetMatrix() {
		imageMatrix = new Matrix();
	}
	
	public PointF getOffset() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		return new PointF(values[Matrix.MTRANS_X], values[Matrix.MTRANS_Y]);
	}
	
	/**
	 * Turns an absolute top-left position into a relative translation from the current offset.
	 */
	public void moveTo(float x, float y) {
		PointF cur = getOffset();
		moveBy(x - cur.x, y - cur.y);
	}
	
	public void moveBy(float dx, float dy) {
		imageMatrix.postTranslate(dx, dy);
	}
	
	public float getZoomScale() {
		float[] values = new float[9];
		imageMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}
	
	/**
	 * Converts a target zoom into a relative factor, so the cap in zoomBy(float, Point) still
	 * applies.
	 */
	public void zoomTo(float scale, Point pivot) {
		float curZoom = getZoomScale();
		zoomBy(scale / curZoom, pivot);
	}
	
	/**
	 * Zooms about the centre of the image area. It is skipped before layout, when imageAreaSize is
	 * still its 1x1 placeholder.
	 */
	public void zoomBy(float scale) {
		if (getWidth() >= 1 && getHeight() >= 1)
			zoomBy(scale, new Point((int)(imageAreaSize.width / 2.0f), (int)(imageAreaSize.height / 2.0f)));
	}
	
	/**
	 * Only an upper bound is enforced here; a zoom below the cover scale is corrected later by
	 * fitToBoundary.
	 */
	public void zoomBy(float scale, Point pivot) {
		
		float curZoom = getZoomScale();
		float finalScale = scale;
		
		// Cap to max zoom scale
		if (curZoom * scale > defaultZoomScale * maximumZoomScale) {
			// Shrinks the factor so the result lands exactly on the cap. With cover scale 3 and
			// maximum 3 the cap is 9; a current zoom of 8 times 1.5 would be 12, so the factor
			// becomes 9/8 = 1.125.
			finalScale = (defaultZoomScale * maximumZoomScale) / curZoom;
		}
		
		imageMatrix.postScale(finalScale, finalScale, pivot.x, pivot.y);
	}
	
	/**
	 * Scaling about the origin first, then moveTo, gives exactly the requested top-left offset at
	 * the requested zoom.
	 */
	protected void setOffsetAndZoom(PointF offset, float zoom) {
		resetMatrix();
		imageMatrix.postScale(zoom, zoom);
		moveTo(offset.x, offset.y);
	}
	
	// Offset as fractions of the image area size and zoom as a multiple of the cover scale.
	private float[] relativeOffsetAndZoom = null;
	
	/**
	 * Keeps the offset and zoom relative to the current size, so that restoreRelativeOffsetAndZoom
	 * can put the same framing back after the view has been laid out at another size (a tablet
	 * rotation).
	 */
	public void saveRelativeOffsetAndZoom() {
		PointF offset = getOffset();
		// For a 400x300 area with offset (-100,0), zoom 6 and cover scale 3, this stores {-0.25,
		// 0, 2}. After a relayout to 800x600 with cover scale 6, restore gives offset (-200,0) and
		// zoom 12.
		relativeOffsetAndZoom = new float[] { offset.x / imageAreaSize.width, offset.y / imageAreaSize.height, getZoomScale() / defaultZoomScale };
	}
	
	/**
	 * Call after the new layout: the cover scale is by then recomputed for the new size.
	 */
	public void restoreRelativeOffsetAndZoom() {
		if (relativeOffsetAndZoom == null || imageSet == null)
			return;
		
		setOffsetAndZoom(new PointF(relativeOffsetAndZoom[0] * imageAreaSize.width, relativeOffsetAndZoom[1] * imageAreaSize.height), relativeOffsetAndZoom[2] * defaultZoomScale);
		// Clearing the saved values makes each save apply to one restore only.
		relativeOffsetAndZoom = null;
		
		if (!fitToBoundary(false))
			invalidate();
	}
	
	//--------------------------------------------------------
	//	Getter & Setter
	//--------------------------------------------------------
	
	/**
	 * Gets default scaled factor
	 * (From small to original 100%)
	 */
	public float getDefaultZoomScale() {
		return defaultZoomScale;
	}
	
	public float getInnerDegree() {
		return innerDegree;
	}
	
	public float getOuterDegree() {
		return outerDegree;
	}
	
	public boolean getHorizontalFlipped() {
		return horizontalFlipped;
	}
	
	public boolean getVerticalFlipped() {
		return verticalFlipped;
	}
	
	public void setInnerDegree(float deg) {
		this.innerDegree = deg;
	}
	
	public void resetOuterDegree() {
		this.outerDegree = 0f;
	}
	
	public void addOuterDegree(float deg) {
		this.outerDegree += deg;
	}
	
	public void resetFlip() {
		this.horizontalFlipped = false;
		this.verticalFlipped = false;
	}
	
	public void toggleHorizontalFlipped() {
		this.horizontalFlipped = !horizontalFlipped;
	}
	
	public void toggleVerticalFlipped() {
		this.verticalFlipped = !verticalFlipped;
	}

	//--------------------------------------------------------
	//	Touch & Drawing
	//--------------------------------------------------------
	
	/** Whether touches may pan, pinch or fling the image; SlotView switches this off. */
	protected boolean isImageScrollable() {
		return true;
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	
		if (getWidth() >= 1 && getHeight() >= 1) {
			
			// White fills any part of the view the rotated image does not cover.
			canvas.drawColor(Color.WHITE);
			
			if (imageSet != null) {
				
				RectF r = getCurrentImageRect();
				
				Matrix imageBufferMatrix = createImageBufferMatrix(r);
				
				canvas.save();
				// setMatrix replaces the canvas transform with the rotation-and-flip matrix. The
				// drawable bounds below already carry the pan and zoom, since they are the preview
				// rect mapped through imageMatrix.
				canvas.setMatrix(imageBufferMatrix);
				
				BitmapDrawable imageDrawable = imageSet.getPreviewDrawable(getResources());
				if (imageDrawable != null) {
					imageDrawable.setBounds((int)r.left, (int)r.top, (int)r.right, (int)r.bottom);
					imageDrawable.draw(canvas);
				}
				
				canvas.restore();
			}
			
			// Fling frames advance from drawing: each invalidate in stepFling causes another
			// dispatchDraw, which steps the fling again.
			stepFling();
		}
	}
	
	/**
	 * Flip and rotation are applied at draw time about the image rect centre. They are never
	 * stored in imageMatrix, so offsets and zoom stay axis-aligned. The rotation comes first and
	 * the flip second, the order LayoutSaveImageCreator uses, so a save shows what the view shows.
	 */
	protected Matrix createImageBufferMatrix(RectF r) {
		Matrix imageBufferMatrix = new Matrix();
		imageBufferMatrix.postRotate(this.outerDegree + this.innerDegree, r.centerX(), r.centerY());
		imageBufferMatrix.postScale(this.horizontalFlipped ? -1 : 1, this.verticalFlipped ? -1 : 1, r.centerX(), r.centerY());
		return imageBufferMatrix;
	}
	
	/** Advances a running fling by one frame; called while drawing. */
	protected void stepFling() {
			// Stops the fling as soon as any edge of the unrotated image rect moves inside the
			// image area, then animates the image back to cover.
			if (isFling) {
	    		
				// If computeScrollOffset() returns true, change translate position as start-to-break length of scroller.
				if (scroller.computeScrollOffset()) {
					
					moveTo(scroller.getCurrX(), scroller.getCurrY());
	    			
	    			RectF imageRect = getCurrentImageRect();
	    			
	    			if (
	    				(imageRect.left > 0 || imageRect.top > 0) ||
	    				(imageRect.right < imageAreaSize.width || imageRect.bottom < imageAreaSize.height)
	    			   ) {
	    				isFling = false;
	    				scroller.forceFinished(true);
	    				fitToBoundary(true);
	    			}
	    			else {
	    				// Requests the next frame so the fling keeps running until the Scroller
	    				// finishes.
	    				invalidate();
	    			}
				}
				else {
					isFling = false;
					invalidate();
				}
	    	}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getAction();
		
		if (action == MotionEvent.ACTION_DOWN) {
			isContainTouch = true;
			if (actionDelegate != null)
				actionDelegate.onBeginTouch(this, event);
		}
		
		// Events are handled only after an ACTION_DOWN has claimed the sequence; returning true
		// keeps the rest of the sequence coming to this view.
		if (isContainTouch) {
			
			// Touch Info.
	    	int pointerCount = 0;
	    	
	    	// At most two pointers are read. pointerCount counts the valid ones, and the loop
	    	// stops as soon as two are found.
	    	int[] curTouchIndex = new int[2]; // length of array is 2 cause it handles 2 touches till now.
	    	PointF[] curTouchPoint = {new PointF(), new PointF()}; // length of array is 2 cause it handles 2 touches till now.
	    	
	    	PointF multiTouchCenter = null;
	    	float multiTouchDistance = 0f;
	    	
	    	// get multi touch information.
	        for (int i = 0; i < event.getPointerCount(); i++) {
	        	
	            int curPointerIndex = event.findPointerIndex(event.getPointerId(i));
	            
	        	if (curPointerIndex != -1) {
	        		
	        		curTouchIndex[pointerCount] = curPointerIndex;
	        		curTouchPoint[pointerCount].set(event.getX(curPointerIndex), event.getY(curPointerIndex));
	        		
	        		pointerCount++;
	        	}
	        	
	        	// Distance and midpoint of the two fingers in view coordinates; they drive both
	        	// the pinch scale and the two-finger pan.
	        	if (pointerCount == 2) {
	        		
	        		multiTouchDistance = (float) JBMath.getDistanceBetween(curTouchPoint[0], curTouchPoint[1]);
	        		multiTouchCenter = JBMath.getPointOnLine(curTouchPoint[0], curTouchPoint[1], 0.5f);
	        		
	        		break;
	        	}
	        }
	        
	        switch (event.getActionMasked()) {
	        	case MotionEvent.ACTION_DOWN:
	        		
	        		isFling = false;
					
	    			// reset state variables.
	        		isMultiTouch = false;
	    			isLongTouch = false;
	    			
	    			// A touch during the fit animation makes its next message jump straight to the
	    			// final, non-animated fit.
	    			if (fitToBoundaryAnimation.hasMessages(0))
						forceFinishFitToBoundaryAnimation = true;
	    			
	    			prevTouchX = event.getRawX();
	    			prevTouchY = event.getRawY();
					
	                break;

	            case MotionEvent.ACTION_POINTER_DOWN:

					isMultiTouch = true;
					
	                break;
	                
	            case MotionEvent.ACTION_MOVE:
	            	
					float curTouchX = event.getRawX();
					float curTouchY = event.getRawY();
					
					// Zoom
					if (pointerCount == 2 && isImageScrollable()) {
						
						// The previous distance is stored at the end of every two-pointer event,
						// including ACTION_POINTER_DOWN, so this is the change since the last
						// event. Fingers going from 100 px to 120 px apart give 1.2.
						float scale = multiTouchDistance / prevMultiTouchDistance;
						
						zoomBy(scale, new Point((int)multiTouchCenter.x, (int)multiTouchCenter.y));
		            	
						// Shifting by the midpoint's movement lets two fingers pan while they
						// pinch.
						moveBy(multiTouchCenter.x - prevMultiTouchCenter.x, multiTouchCenter.y - prevMultiTouchCenter.y);
		        		
						invalidate();
					}
					
					prevTouchX = event.getRawX();
					prevTouchY = event.getRawY();
					
	                break;
	                
	        	case MotionEvent.ACTION_UP:

	            	// Releases the sequence, so events after this up are not handled until the
	            	// next ACTION_DOWN.
	            	isContainTouch = false;
	            	
	            	float curTouchX2 = event.getRawX();
					float curTouchY2 = event.getRawY();
	            	
	            	if (stitchDelegate != null) {
	            		
	            		if (isMultiTouch) {
	            			
							if (!fitToBoundary(true))
								invalidate();
						}
	            		
	            		else {
	            			invalidate();
	            		}
	            	}
	            	else {
	            		// A running fling refits on its own in stepFling once an edge comes inside
	            		// the area, so only a non-fling release refits here.
	            		if (!isFling) {
							fitToBoundary(true);
						}
	            	}
	            	
					if (actionDelegate != null)
						actionDelegate.onTouchEnd(this, event, new PointF(curTouchX2, curTouchY2), new PointF(prevTouchX, prevTouchY));
					
	            	prevTouchX = 0f;
					prevTouchY = 0f;
	                
	                prevMultiTouchDistance = 0f;
					prevMultiTouchCenter = null;
	                
	                break;
	        }
	        
	        // Saved after the switch so ACTION_MOVE compares against the previous event, not the
	        // current one.
	        if (pointerCount == 2) {
				prevMultiTouchDistance = multiTouchDistance;
				prevMultiTouchCenter = multiTouchCenter;
			}

	        if (!this.isLongTouch) {
	        	gestureDetector.onTouchEvent(event);
	        }
			
			return true;
		}
		
    	return false;
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		
		// The image area is the view inset by imageAreaMargin on each side. A 440x340 view with a
		// margin of 20 gives a 400x300 area.
		int width = this.getWidth() - 2 * imageAreaMargin;
		if (width < 1)
			width = 1;
		
		int height = this.getHeight() - 2 * imageAreaMargin;
		if (height < 1)
			height = 1;
		
		int imgAreaW = width;
		int imgAreaH = height;
		
		if (imgAreaW < 1)
			imgAreaW = 1;
		
		if (imgAreaH < 1)
			imgAreaH = 1;
		
		imageAreaSize.set(imgAreaW, imgAreaH);
		
		// A deferred refresh builds the full default framing now that a size exists.
		if (shouldCallDelayedRefreshImage) {
			refreshImage();
		}
		else if (imageSet != null) {
			
			// Otherwise only the cover scale is updated and the matrix is left as it is, so
			// restoreRelativeOffsetAndZoom can rescale the saved framing after this.
			Bitmap preview = imageSet.getPreview();
			
			float wRatio = (float)imageAreaSize.width / preview.getWidth();
			float hRatio = (float)imageAreaSize.height / preview.getHeight();
			
			float ratio = Math.max(wRatio, hRatio);
			
			defaultZoomScale = ratio;
		}
		
		super.onSizeChanged(w, h, oldw, oldh);
	}
	
	/**
	 * Returns the preview bounds mapped through imageMatrix, without rotation or flip, or an empty
	 * rect when no image is set.
	 */
	protected RectF getCurrentImageRect() {
		
		RectF currentImageRect = null;
	
		if (imageSet != null) {
			
			Size<Integer> previewSize = imageSet.getPreviewSize();
			
		    currentImageRect = new RectF(0, 0, previewSize.width, previewSize.height);
		    imageMatrix.mapRect(currentImageRect);
		}
		else {
			currentImageRect = new RectF();
		}
		
	    return currentImageRect;
	}
	
	/**
	 * Returns true when a correction was applied or started; returns false when the view has no
	 * size or the image already covers the area.
	 */
	public boolean fitToBoundary(boolean animate) {
		
		if (this.getWidth() >= 1 && this.getHeight() >= 1)
			return fitToBoundary(imageAreaSize.width, imageAreaSize.height, animate);
		else
			return false;
	}
	
	protected boolean fitToBoundary(int width, int height) {
		return fitToBoundary(width, height, false);
	}
	
	/**
	 * Works out the extra zoom factor and shift that make the rotated, flipped image cover a width
	 * x height area. It applies them at once or hands them to the animation Handler.
	 */
	private boolean fitToBoundary(int width, int height, boolean animate) {
		
		boolean shouldReset = false;
		
		if (imageSet != null) {
			
			float widthRatio = 1f;
			float heightRatio = 1f;
			
			float translateX = 0f;
			float translateY = 0f;
			
			Bitmap preview = imageSet.getPreview();
			
			RectF imageSize = new RectF(0, 0, preview.getWidth(), preview.getHeight());
			
			Matrix tempMatrix = new Matrix(imageMatrix);
			
			// Pre-applying flip and rotation about the preview centre gives the same bounding box
			// as drawing does, because imageMatrix only scales uniformly and translates. After
			// mapRect, imageSize is the axis-aligned box of the rotated image.
			tempMatrix.preScale(this.horizontalFlipped ? -1 : 1, this.verticalFlipped ? -1 : 1, imageSize.centerX(), imageSize.centerY());
			tempMatrix.preRotate(this.outerDegree + this.innerDegree, imageSize.centerX(), imageSize.centerY());
			
			tempMatrix.mapRect(imageSize);
			
			// fitTo Width
			if (imageSize.width() < width) {
				// For a box 300 wide in a 400-wide area, widthRatio is 400/300 ≈ 1.33.
				widthRatio = width / imageSize.width();
				tempMatrix.postScale(widthRatio, widthRatio, imageSize.centerX(), imageSize.centerY());
			}
			
			// fitTo Height
			RectF widthRect = new RectF(0, 0, preview.getWidth(), preview.getHeight());
			// The box is mapped again after the width scale, so the height factor only adds what
			// is still missing.
			tempMatrix.mapRect(widthRect);
			if (widthRect.height() < height) {
				heightRatio = height / widthRect.height();
				tempMatrix.postScale(heightRatio, heightRatio, widthRect.centerX(), widthRect.centerY());
			}
			
			// check boundary condition
			RectF bound = new RectF(0, 0, preview.getWidth(), preview.getHeight());
			tempMatrix.mapRect(bound);
			
			// After the scaling, the box is at least as large as the area, so these shifts only
			// close gaps. A box with left at 20 gives translateX -20.
			if (bound.left > 0) {
				translateX += -bound.left;
			}
			
			if (bound.top > 0) {
				translateY += -bound.top;
			}
			
			if (bound.right < width) {
				translateX += width - bound.right;
			}
			
			if (bound.bottom < height) {
				translateY += height - bound.bottom;
			}
			
			// Both factors are applied about the same centre, so their product is one combined
			// scale.
			float ratio = widthRatio * heightRatio;
			
			if (ratio != 1.0f || translateX != 0 || translateY != 0) {
				
				shouldReset = true;
				
				if (animate) {
					
					// The animation interpolates toward the absolute target zoom, so this records
					// the start zoom and the end zoom rather than the factor.
					fitToBoundaryAnimateStartRatio = getZoomScale();
					fitToBoundaryAnimateEndRatio = fitToBoundaryAnimateStartRatio * ratio;

					fitToBoundaryAnimatePosition.set(translateX, translateY);
					
					// A message that is already pending keeps the running animation going with the
					// updated targets instead of starting a second one.
					if (!fitToBoundaryAnimation.hasMessages(0))
						fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 1);
				}
				else {
					
					// Scales about the image centre, the pivot the translation above was worked out for.
					imageMatrix.postScale(ratio, ratio, imageSize.centerX(), imageSize.centerY());
					moveBy(translateX, translateY);
				}
			}
		}
		
		return shouldReset;
	}
	
	/*
	 * 	Fit to boundary animation
	 */
	
	float fitToBoundaryAnimateStartRatio = 1f;
	float fitToBoundaryAnimateEndRatio = 1f;
	PointF fitToBoundaryAnimatePosition = new PointF(0, 0);
	/**
	 * Animation progress. It starts at 0.2 and grows by 0.2 per message, so five steps run at 0.2,
	 * 0.4, 0.6, 0.8 and about 1.0 before the next message reaches 1.1 and finishes.
	 */
	float fitToBoundaryAnimateCount = 0.2f;
	boolean forceFinishFitToBoundaryAnimation = false;
	
	private final Handler fitToBoundaryAnimation = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// Finishes either after the five steps or when a new touch forced it. The count is
			// reset so the next animation starts from the first step.
			if (forceFinishFitToBoundaryAnimation || fitToBoundaryAnimateCount >= 1.1f) {
				
				fitToBoundaryAnimateCount = 0.2f;
				
				forceFinishFitToBoundaryAnimation = false;
				
				// The final non-animated fit closes whatever gap the stepwise path leaves, since
				// the stepped zoom pivots on the moving image centre.
				fitToBoundary(false);
				invalidate();
			}
			else {
				
				// Each step moves a fifth of the total shift, so the five steps move all of it.
				moveBy(fitToBoundaryAnimatePosition.x * 0.2f, fitToBoundaryAnimatePosition.y * 0.2f);
				
				RectF imgRect = getCurrentImageRect();
				// Linear zoom from start to end. With a start of 2 and an end of 3, the step at
				// count 0.4 zooms to 2.4 about the current image centre.
				float zoomRatio = fitToBoundaryAnimateStartRatio + (fitToBoundaryAnimateEndRatio - fitToBoundaryAnimateStartRatio) * fitToBoundaryAnimateCount;
				zoomTo(zoomRatio, new Point((int)imgRect.centerX(), (int)imgRect.centerY()));
				
				fitToBoundaryAnimateCount += 0.2f;
				fitToBoundaryAnimation.sendEmptyMessageDelayed(0, 3);
				
				invalidate();
			}
		}
	};
	
	/*
	 * 	Touch Gesture Listener
	 */
	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
	    /**
	     * Stops any running fling as soon as a new touch lands. Returning true makes the detector
	     * go on to report scroll and fling for this sequence.
	     */
	    @Override
	    public boolean onDown(MotionEvent event) {
	    	
	    	// if previous touch is scrolling, force finish all scrollers and make it to reset.
	    	if (!scroller.isFinished()) {
	    		isFling = false;
	    		scroller.forceFinished(true);
			}
	    	
	    	return true;
	    }
	    
		@Override
	    public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}	
		
		@Override
		public void onLongPress(MotionEvent e) {
		}
		
	    /**
	     * The fling runs on the image offset. Its bounds let the top-left travel from minus the
	     * image size up to the area size, and stepFling stops it earlier, once an edge comes
	     * inside the area.
	     */
	    @Override
	    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
	    	
			//	It means two-finger touches.
	    	if (event1.getPointerCount() > 1 || event2.getPointerCount() > 1 || !isImageScrollable()) {
	    		return false;
	    	}
	    	
	    	if (!scroller.isFinished()) {
	    		scroller.forceFinished(true);
			}
	    	
    		PointF currentOffset = getOffset();
    		
    		RectF imageRect = getCurrentImageRect();
    		
    		scroller.fling((int)currentOffset.x, (int)currentOffset.y,
    					   (int)velocityX, (int)velocityY,
    					   (int)-imageRect.width(), imageAreaSize.width, 
    					   (int)-imageRect.height(), imageAreaSize.height);
    		
    		isFling = true;
	    	
			invalidate();
	    	
			return true;
	    }

	    /**
	     * One-finger drag: the distances are previous minus current, so their negation moves the
	     * image with the finger.
	     */
	    @Override
	    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
	    	
	    	//	It means two-finger touches.
	    	if (!(event1 != null && event2 != null && event1.getPointerCount() <= 1 && event2.getPointerCount() <= 1) || !isImageScrollable()) {
	    		return false;
	    	}
	    	
    		PointF offset = getOffset();
    		scroller.startScroll((int)offset.x, (int)offset.y, (int)-distanceX, (int)-distanceY, 0); // 0 milliseconds
    		
    		// translate positions.
    		moveBy(-distanceX, -distanceY);
    		
    		invalidate();
    		
    		return true;
	    }
	}
}
