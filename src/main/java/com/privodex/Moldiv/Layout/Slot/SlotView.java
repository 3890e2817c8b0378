/*
 * Draws and drives one photo slot. The superclass is given SHADOW_MARGIN as its image-area inset
 * and receives touch events shifted by it; this class converts positions, centres and hit tests
 * between the margin-grown view and the slot rect. dispatchDraw paints in order: a cached blurred
 * shadow; then, clipped to the mask, the background, image, filter and tints; then the selection
 * outline and the label. A touch goes first to the superclass for image gestures, then to a tap
 * detector, then to the SlotActionDelegate as begin, move, zoom and end calls. Save and restore
 * pairs keep copies of offset, rotation and filter state for Cancel.
 */
package com.privodex.Moldiv.Layout.Slot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Edit.sub.PhotoBGCropImageView;
import com.privodex.Moldiv.Layout.StitchDelegate;
import com.privodex.Util.Path.SmartPath;

/**
 * The photo slot of every layout. The pan, zoom, rotation, flip and boundary fit of the image are
 * PhotoBGCropImageView's; this class adds the slot: an ImageManager key, the mask path, shadow,
 * filter, status drawing and the touch protocol of SlotManager.
 *
 * The view is the slot rect plus SHADOW_MARGIN on every side. getOffset() and getZoomScale() are
 * in slot-rect coordinates, as LayoutSaveImageCreator reads them.
 */
public class SlotView extends PhotoBGCropImageView {

	/**
	 * Pixels added on each side for the shadow to spread into. Every conversion between view and
	 * slot coordinates adds or subtracts this value.
	 */
	public static final int SHADOW_MARGIN = 20;

	/**
	 * Normal draws plainly, Selected adds an outline, and Grabbed darkens the image and blocks
	 * panning.
	 */
	public enum Status { Normal, Selected, Grabbed }

	/**
	 * Implemented by the slot's owner. isOtherSlotTouched lets the owner refuse a second slot's
	 * touch while one is active, and the move points are in the parent's coordinates.
	 */
	public interface SlotActionDelegate {
		public void onBeginTouch(SlotView sv, MotionEvent event);
		public boolean isOtherSlotTouched(SlotView sv);
		public void onSingleTap(SlotView sv);
		public void onLongPress(SlotView sv);
		public void onMove(SlotView sv, MotionEvent event, PointF currentPoint, PointF previousPoint);
		public void onMoveEnd(SlotView sv, MotionEvent event, PointF currentPoint, PointF previousPoint);
		public void onZoom(SlotView sv);
		public void finishAutoScrolling();
		public void setWasGrabbed(boolean isGrabbed);
	}

	private SlotActionDelegate slotActionDelegate = null;
	private StitchDelegate slotStitchDelegate = null;

	/**
	 * Starts at 0, the value that setImageKey treats as an empty slot.
	 */
	private int imageKey = 0;
	/**
	 * Only stored here, for the owner to read back.
	 */
	private int originalPosition = 0;
	private Status status = Status.Normal;
	private boolean highlighted = false;
	private String showString = null;
	private boolean compare = false;
	private boolean shouldDrawImage = true;
	private boolean isCollage = false;
	private CollageControlView collageSlot = null;

	// Mask path in slot-rect coordinates, and the path the shadow is cast from (Shape's outer rect).
	private SmartPath path = null;
	/**
	 * Android copy of path, moved by SHADOW_MARGIN into view coordinates. It is used for the clip
	 * and the outline, and for the shadow when no fill path is given.
	 */
	private Path maskPath = null;
	private Path shadowPath = null;
	/**
	 * Pixel region of maskPath, used for hit tests; null means the plain slot rect is tested
	 * instead.
	 */
	private Region maskRegion = null;
	private PointF pathCenter = null;
	private PointF centerException = null;

	private int slotBackgroundColor = Color.TRANSPARENT;
	private boolean shadowOn = true;
	/**
	 * Offset applied to both x and y when the shadow bitmap is drawn, so the shadow falls
	 * diagonally.
	 */
	private float shadowPosition = 0f;
	/**
	 * Blur radius; 0 draws no shadow at all.
	 */
	private float shadowRadius = 0f;
	/**
	 * Blurred shadow rendered once at view size. It is dropped and rebuilt when the size, path or
	 * radius changes.
	 */
	private Bitmap shadowCache = null;

	private boolean interactionEnabled = true;
	private boolean singleTapEnabled = true;
	private boolean longTouchEnabled = true;
	private boolean imageScrollingEnabled = true;
	/**
	 * Kept separate from imageScrollingEnabled, so a grab can lock panning without losing the
	 * menu's setting.
	 */
	private boolean imageScrollingLocked = false;
	/**
	 * Whether this slot accepted the current gesture at ACTION_DOWN; while it is false, the rest
	 * of the gesture is refused.
	 */
	private boolean isTouching = false;
	/**
	 * Last touch point in parent coordinates. It is handed to the delegate together with the
	 * current point, so the owner can move the slot by the difference.
	 */
	private PointF prevTouchPoint = null;
	private final GestureDetector tapDetector;

	private boolean shouldRefreshIfShown = false;

	// Saved for Cancel in the filter and rotate menus.
	private PointF savedOffset = null;
	private float savedZoom = 1f;
	private float savedInnerDegree = 0f;
	private float savedOuterDegree = 0f;
	private boolean savedHorizontalFlipped = false;
	private boolean savedVerticalFlipped = false;
	private int savedFilterNumber = -1;
	private String savedFilterName = "None";
	private float savedFilterOpacity = 0.7f;
	/**
	 * A copy owned by this view. Ownership passes to the ImageSet on restore; a newer save
	 * recycles the copy it replaces.
	 */
	private Bitmap savedFilteredPreview = null;

	/**
	 * Reused for the outline and the label; each use sets style and colour first.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlotView(Context context) {
		super(context);
		// Gives the superclass the same inset that the view adds around the slot rect.
		imageAreaMargin = SHADOW_MARGIN;
		tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				if (singleTapEnabled)
					onTap();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				// Runs from the detector's timer on the UI thread, while the finger is still down
				// and has not moved far.
				if (longTouchEnabled && isTouching && slotActionDelegate != null)
					slotActionDelegate.onLongPress(SlotView.this);
			}
		});
	}

	//--------------------------------------------------------
	//	Image and geometry
	//--------------------------------------------------------

	public int getImageKey() {
		return imageKey;
	}

	/** 0 empties the slot. Callers run refreshImage() once the slot has its new place. */
	public void setImageKey(int key) {
		imageKey = key;
		// Drawing, refreshImage, resetZoomScale and panning all check imageSet for null, so a key
		// with no image behaves like an empty slot.
		imageSet = ImageManager.sharedInstance().getImage(key);
		invalidate();
	}

	@Override
	public void refreshImage() {
		// An empty slot has nothing to fit, so only a redraw is needed.
		if (imageSet == null)
			invalidate();
		else
			super.refreshImage();
	}

	@Override
	public void resetZoomScale() {
		if (imageSet != null)
			super.resetZoomScale();
	}

	/** Places the view at the slot rect grown by SHADOW_MARGIN on every side. */
	@Override
	public void setPosition(RectF position) {
		// For example, a 300 x 200 slot at (50, 40) becomes a 340 x 240 view at (30, 20).
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) position.width() + 2 * SHADOW_MARGIN, (int) position.height() + 2 * SHADOW_MARGIN);
		setLayoutParams(params);

		setX(position.left - SHADOW_MARGIN);
		setY(position.top - SHADOW_MARGIN);

		// The image is fitted to the slot size, not the view size, because the margins hold only
		// the shadow.
		fitToBoundary((int) position.width(), (int) position.height());
	}

	/** Keeps the size setPosition gives: the shadow margins reach past the parent, which would otherwise clip it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		android.view.ViewGroup.LayoutParams params = getLayoutParams();
		// Non-positive values such as MATCH_PARENT or WRAP_CONTENT fall through to the parent's
		// own specs.
		if (params != null && params.width > 0 && params.height > 0) {
			widthMeasureSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** The slot's size without the shadow margins; setPosition(x, y) then places its top-left. */
	public void setSize(int width, int height) {
		// Position is left untouched here; setPosition(x, y) uses the same margin, so the two line
		// up.
		setLayoutParams(new RelativeLayout.LayoutParams(width + 2 * SHADOW_MARGIN, height + 2 * SHADOW_MARGIN));
		fitToBoundary(width, height);
	}

	public void setPosition(float x, float y) {
		setX(x - SHADOW_MARGIN);
		setY(y - SHADOW_MARGIN);
	}

	public void setPath(SmartPath path) {
		setPath(path, null, null);
	}

	/**
	 * fillPath, when given, casts the shadow (Shape's outer rect before the cut). rotatePath is not
	 * needed: the view itself is rotated, so the plain path is drawn and hit-tested rotated.
	 */
	public void setPath(SmartPath path, SmartPath fillPath, SmartPath rotatePath) {
		this.path = path;
		// Every derived shape is cleared first, so a null path returns the slot to the plain
		// rectangle for clip, hit test and outline.
		maskPath = null;
		shadowPath = null;
		maskRegion = null;
		pathCenter = null;

		if (path != null) {
			maskPath = path.createAndroidPath();
			// SmartPath coordinates are in slot-rect space; moving by the margin puts them in view
			// coordinates.
			maskPath.offset(SHADOW_MARGIN, SHADOW_MARGIN);
			RectF bounds = new RectF();
			maskPath.computeBounds(bounds, true);
			maskRegion = new Region();
			// The clip region is the path's bounds rounded outward, so no pixel the path touches
			// is cut from the hit area.
			maskRegion.setPath(maskPath, new Region((int) Math.floor(bounds.left), (int) Math.floor(bounds.top),
					(int) Math.ceil(bounds.right), (int) Math.ceil(bounds.bottom)));

			// Without a fill path, the shadow copies the mask, which is already offset; a given
			// fillPath is offset separately, and only then.
			shadowPath = (fillPath != null) ? fillPath.createAndroidPath() : new Path(maskPath);
			if (fillPath != null)
				shadowPath.offset(SHADOW_MARGIN, SHADOW_MARGIN);
		}

		// The cached shadow was drawn from the old path.
		dropShadowCache();
		invalidate();
	}

	/** A point relative (0..1) to the slot rect used as the slot's centre; null goes back to the path's. */
	public void setCenterException(PointF center) {
		centerException = (center == null) ? null : new PointF(center.x, center.y);
	}

	/** A new point in view coordinates. */
	public PointF getCenterPoint() {
		float w = getSlotWidth();
		float h = getSlotHeight();
		PointF center;

		// For example, centerException (0.5, 0.25) on a 200 x 100 slot gives (100, 25), then (120,
		// 45) after the margin offset.
		if (centerException != null) {
			center = new PointF(centerException.x * w, centerException.y * h);
		} else if (path != null) {
			// Computed on first use and reused until setPath clears it.
			if (pathCenter == null)
				pathCenter = path.getCenter();
			center = new PointF(pathCenter.x, pathCenter.y);
		} else {
			center = new PointF(w / 2f, h / 2f);
		}

		center.offset(SHADOW_MARGIN, SHADOW_MARGIN);
		return center;
	}

	/** Whether a screen point (stitch content already unscrolled by the caller) lies in the slot. */
	public boolean containsPoint(Point screenPoint) {
		// This view's coordinates to the root's, through every scale, rotation and translation.
		Matrix toRoot = new Matrix();
		View v = this;
		while (true) {
			// Each ancestor's own transform and layout position are applied in turn, and the
			// parent's scroll is subtracted, building a child-to-root matrix.
			toRoot.postConcat(v.getMatrix());
			toRoot.postTranslate(v.getLeft(), v.getTop());
			ViewParent parent = v.getParent();
			if (!(parent instanceof View))
				break;
			v = (View) parent;
			toRoot.postTranslate(-v.getScrollX(), -v.getScrollY());
		}

		// The root's own place on the screen.
		int[] location = new int[2];
		// getLocationOnScreen gives this view's origin on screen, and mapping (0, 0) through
		// toRoot gives the same origin in root coordinates. Their difference is the root's screen
		// offset.
		getLocationOnScreen(location);
		float[] origin = { 0, 0 };
		toRoot.mapPoints(origin);

		Matrix toLocal = new Matrix();
		// A transform that cannot be inverted, such as a scale of zero, means no point can be
		// inside.
		if (!toRoot.invert(toLocal))
			return false;

		// Converts from screen to root coordinates, then toLocal maps the point back into this
		// view's own coordinates.
		float[] pt = { screenPoint.x - (location[0] - origin[0]), screenPoint.y - (location[1] - origin[1]) };
		toLocal.mapPoints(pt);
		return containsLocalPoint(pt[0], pt[1]);
	}

	private boolean containsLocalPoint(float x, float y) {
		// Region works on whole pixels, so the point is truncated.
		if (maskRegion != null)
			return maskRegion.contains((int) x, (int) y);

		// Without a mask, the point must lie in the slot rect inside the margins; the right and
		// bottom edges are excluded.
		return x >= SHADOW_MARGIN && y >= SHADOW_MARGIN
				&& x < getWidth() - SHADOW_MARGIN && y < getHeight() - SHADOW_MARGIN;
	}

	private float getSlotWidth() {
		// Never negative, even before layout, when the width is still 0.
		return Math.max(0, getWidth() - 2 * SHADOW_MARGIN);
	}

	private float getSlotHeight() {
		return Math.max(0, getHeight() - 2 * SHADOW_MARGIN);
	}

	public int getOriginalPosition() {
		return originalPosition;
	}

	public void setOriginalPosition(int position) {
		originalPosition = position;
	}

	//--------------------------------------------------------
	//	Saved states
	//--------------------------------------------------------

	public void saveOffsetAndZoom() {
		// Only the last save is kept; a restore before any save only redraws.
		savedOffset = getOffset();
		savedZoom = getZoomScale();
	}

	public void restoreOffsetAndZoom() {
		if (savedOffset != null)
			setOffsetAndZoom(savedOffset, savedZoom);
		invalidate();
	}

	public void saveRotateState() {
		savedInnerDegree = getInnerDegree();
		savedOuterDegree = getOuterDegree();
		savedHorizontalFlipped = getHorizontalFlipped();
		savedVerticalFlipped = getVerticalFlipped();
	}

	public void restoreRotateState() {
		// Outer degree can only be reset and added to, so it is rebuilt by adding the saved value
		// to zero. Flips are likewise toggled from the reset state.
		setInnerDegree(savedInnerDegree);
		resetOuterDegree();
		addOuterDegree(savedOuterDegree);
		resetFlip();
		if (savedHorizontalFlipped)
			toggleHorizontalFlipped();
		if (savedVerticalFlipped)
			toggleVerticalFlipped();
		invalidate();
	}

	/** The filter of the slot's ImageSet; the filtered preview is copied, since a new filter recycles it. */
	public void saveFilterState() {
		if (imageSet == null)
			return;

		savedFilterNumber = imageSet.getFilterNumber();
		savedFilterName = imageSet.getFilterName();
		savedFilterOpacity = imageSet.getFilterOpacity();

		// The earlier copy belongs only to this view and is recycled before it is replaced.
		if (savedFilteredPreview != null)
			savedFilteredPreview.recycle();
		Bitmap filtered = imageSet.getFilteredPreview();
		// A missing or recycled preview is saved as null, and restoring then sets a null preview.
		savedFilteredPreview = (filtered == null || filtered.isRecycled()) ? null : filtered.copy(Bitmap.Config.ARGB_8888, false);
	}

	public void restoreFilterState() {
		if (imageSet == null)
			return;

		imageSet.setFilterNumber(savedFilterNumber);
		imageSet.setFilterName(savedFilterName);
		imageSet.setFilterOpacity(savedFilterOpacity);
		// The copy goes to the ImageSet and the field is cleared. A second restore therefore
		// passes null, and the next save does not recycle what the ImageSet now holds.
		imageSet.setFilteredPreview(savedFilteredPreview);
		savedFilteredPreview = null;
		invalidate();
	}

	//--------------------------------------------------------
	//	Look
	//--------------------------------------------------------

	public void setStatus(Status status) {
		this.status = status;
		redraw();
	}

	public Status getStatus() {
		return status;
	}

	/**
	 * Unlike setStatus, this requests no redraw; the change shows at the next draw.
	 */
	public void setHighlited(boolean highlighted) {
		this.highlighted = highlighted;
	}

	public boolean isHighlighted() {
		return highlighted;
	}

	/** A label such as the slot number in switch mode, drawn at the centre; null clears it. */
	public void setShowString(String string) {
		// Like setHighlited, this requests no redraw.
		showString = string;
	}

	/** Shows the unfiltered preview while true. */
	public void setCompare(boolean compare) {
		this.compare = compare;
	}

	public void setShouldDrawImage(boolean shouldDrawImage) {
		this.shouldDrawImage = shouldDrawImage;
		invalidate();
	}

	public void setSlotBackgroundColor(int color) {
		slotBackgroundColor = color;
		invalidate();
	}

	public void setShadowOn(boolean on) {
		shadowOn = on;
		invalidate();
	}

	public void setShadowPosition(float position) {
		shadowPosition = position;
		invalidate();
	}

	public void setShadowRadius(float radius) {
		// Only a real change discards the cached blur, so repeated calls with the same radius keep
		// it.
		if (radius != shadowRadius)
			dropShadowCache();
		shadowRadius = radius;
		invalidate();
	}

	/** false drops the cached shadow so the next draw rebuilds it for the current size and path. */
	public void setDrawingCache(boolean keep) {
		// true keeps the cache and only redraws.
		if (!keep)
			dropShadowCache();
		invalidate();
	}

	/** Stitch: redraw once the slot is next scrolled into view. */
	public void setShouldRefreeshIfShow(boolean shouldRefresh) {
		shouldRefreshIfShown = shouldRefresh;
	}

	/** Stitch: the part of the content on screen, in content coordinates. */
	public void setCurrentShowRect(Rect showRect) {
		// showRect and the view's x and y must be in the same content coordinates. The refresh
		// happens once, and then the flag is cleared.
		if (shouldRefreshIfShown && Rect.intersects(showRect, new Rect((int) getX(), (int) getY(), (int) getX() + getWidth(), (int) getY() + getHeight()))) {
			shouldRefreshIfShown = false;
			setDrawingCache(false);
		}
	}

	/** Collage photos are shown by their deco item, which casts its own shadow. */
	public void setIsCollage(boolean isCollage) {
		this.isCollage = isCollage;
	}

	public CollageControlView getCollageSlot() {
		return collageSlot;
	}

	public void setCollageSlot(CollageControlView collageSlot) {
		this.collageSlot = collageSlot;
	}

	/**
	 * Magnification of the zoom container. Magnified, the view draws straight onto the scaled
	 * canvas so the photo stays sharp; otherwise through the software layer that the shadow blur needs.
	 */
	public void setScaleOfOuterView(float scale) {
		setLayerType(scale > 1f ? View.LAYER_TYPE_NONE : View.LAYER_TYPE_SOFTWARE, null);
	}

	public void redraw() {
		invalidate();
	}

	private void dropShadowCache() {
		// Recycled so its memory is freed at once; the cache is drawn only by this view.
		if (shadowCache != null)
			shadowCache.recycle();
		shadowCache = null;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The shadow bitmap matches the view size, so any size change makes it stale.
		dropShadowCache();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// With no room inside the margins, nothing is drawn; this also keeps createBitmap from
		// getting a size it would reject.
		if (getWidth() <= 2 * SHADOW_MARGIN || getHeight() <= 2 * SHADOW_MARGIN)
			return;

		// Collage slots skip the shadow, as do slots with no radius or no path, because a plain
		// rectangle has no shadowPath.
		if (shadowOn && !isCollage && shadowRadius > 0 && shadowPath != null) {
			if (shadowCache == null) {
				// Drawn once at full view size and reused on every frame until dropped; the blur
				// spreads into the margins around the path.
				shadowCache = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				shadowPaint.setColor(Color.argb(128, 0, 0, 0));
				shadowPaint.setMaskFilter(new BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL));
				new Canvas(shadowCache).drawPath(shadowPath, shadowPaint);
			}
			// Both coordinates get shadowPosition, so a value of 6 moves the shadow 6 px right and
			// 6 px down.
			canvas.drawBitmap(shadowCache, shadowPosition, shadowPosition, null);
		}

		canvas.save();
		// Everything up to restore is clipped to the mask, or to the slot rect when there is no
		// mask.
		if (maskPath != null)
			canvas.clipPath(maskPath);
		else
			canvas.clipRect(SHADOW_MARGIN, SHADOW_MARGIN, getWidth() - SHADOW_MARGIN, getHeight() - SHADOW_MARGIN);

		// An empty slot shows a light placeholder unless the layout gives it a colour.
		int background = (imageSet == null && Color.alpha(slotBackgroundColor) == 0) ? 0xFFDDDDDD : slotBackgroundColor;
		canvas.drawColor(background);

		if (imageSet != null && shouldDrawImage)
			drawImage(canvas);

		// These tints draw over the image inside the clip: grabbed adds black at a quarter alpha,
		// and highlighted adds white at 40%.
		if (status == Status.Grabbed)
			canvas.drawColor(0x40000000);
		if (highlighted)
			canvas.drawColor(0x66FFFFFF);
		canvas.restore();

		// The outline is drawn after restore, so it is not clipped. A stroke is centred on the
		// path, so half of its 4 dp width falls outside the mask.
		if (status == Status.Selected) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
			paint.setColor(0xFF2FB8E8);
			if (maskPath != null)
				canvas.drawPath(maskPath, paint);
			else
				canvas.drawRect(SHADOW_MARGIN, SHADOW_MARGIN, getWidth() - SHADOW_MARGIN, getHeight() - SHADOW_MARGIN, paint);
		}

		if (showString != null) {
			PointF center = getCenterPoint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setFakeBoldText(true);
			paint.setTextSize(36 * getResources().getDisplayMetrics().density);
			paint.setShadowLayer(4, 0, 0, Color.BLACK);
			// Subtracting half of ascent plus descent centres the text vertically on the point;
			// ascent is negative, so the baseline moves down.
			canvas.drawText(showString, center.x, center.y - (paint.ascent() + paint.descent()) / 2f, paint);
			// The shared paint must lose the shadow, or the next selection outline would draw it
			// too.
			paint.clearShadowLayer();
		}

		// Last step of every draw, so it runs once for each frame the view is drawn.
		stepFling();
	}

	/** The preview, then the filter over it at its opacity, through the same transform the saver applies. */
	private void drawImage(Canvas canvas) {
		// The image rect and matrix are in slot-rect coordinates, so the canvas is moved by the
		// margin first.
		RectF r = getCurrentImageRect();

		canvas.save();
		canvas.translate(SHADOW_MARGIN, SHADOW_MARGIN);
		canvas.concat(createImageBufferMatrix(r));

		// Both drawables share these integer bounds, truncated from r, so the filter layer lines
		// up exactly with the preview.
		Rect bounds = new Rect((int) r.left, (int) r.top, (int) r.right, (int) r.bottom);
		BitmapDrawable preview = imageSet.getPreviewDrawable(getResources());
		if (preview != null) {
			preview.setBounds(bounds);
			preview.draw(canvas);
		}

		if (!imageSet.getFilterName().equalsIgnoreCase("None")) {
			// Fetched even while comparing: a thumbnail save reads the cached drawable.
			BitmapDrawable filtered = imageSet.getFilteredDrawable(getResources());
			if (filtered != null && !compare) {
				// Maps opacity from 0..1 to alpha 0..255; for example, 0.7 gives 178.
				filtered.setAlpha((int) (imageSet.getFilterOpacity() * 0xFF));
				filtered.setBounds(bounds);
				filtered.draw(canvas);
			}
		}

		canvas.restore();
	}

	//--------------------------------------------------------
	//	Touch
	//--------------------------------------------------------

	public void setSlotActionDelegate(SlotActionDelegate delegate) {
		slotActionDelegate = delegate;
	}

	@Override
	public void setStitchDelegate(StitchDelegate del) {
		slotStitchDelegate = del;
		super.setStitchDelegate(del);
	}

	public void setInteractionEnabled(boolean enabled) {
		interactionEnabled = enabled;
	}

	public void setSingleTapEnabled(boolean enabled) {
		singleTapEnabled = enabled;
	}

	public void setLongTouchEnabled(boolean enabled) {
		longTouchEnabled = enabled;
	}

	public void setImageScrollingEnabled(boolean enabled) {
		imageScrollingEnabled = enabled;
	}

	/** Blocks panning while the slot is grabbed, apart from the enabled switch. */
	public void imageScrollingLock() {
		imageScrollingLocked = true;
	}

	public void imageScrollingUnlock() {
		imageScrollingLocked = false;
	}

	@Override
	protected boolean isImageScrollable() {
		// Also gates the onZoom report in onTouchEvent, and an empty slot never scrolls.
		return interactionEnabled && imageScrollingEnabled && !imageScrollingLocked && status != Status.Grabbed && imageSet != null;
	}

	/**
	 * In stitch the popup is placed by the stitch view, which knows the scroll. A slot that is
	 * labelled or highlighted is in switch mode, and that tap belongs to SlotManager.
	 */
	private void onTap() {
		if (slotStitchDelegate != null && showString == null && !highlighted)
			slotStitchDelegate.requestShowPopupMenuAt(this);
		else if (slotActionDelegate != null)
			slotActionDelegate.onSingleTap(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();

		if (action == MotionEvent.ACTION_DOWN) {
			// A down outside the mask, or while another slot is busy, is refused. Returning false
			// at down also means Android sends this view no more events of that gesture.
			isTouching = interactionEnabled && containsLocalPoint(event.getX(), event.getY())
					&& (slotActionDelegate == null || !slotActionDelegate.isOtherSlotTouched(this));
			if (!isTouching)
				return false;

			prevTouchPoint = getParentPoint(event);
			if (slotActionDelegate != null)
				slotActionDelegate.onBeginTouch(this, event);
		}

		if (!isTouching)
			return false;

		// Pan, pinch, fling and the fit on release run in image-area coordinates.
		MotionEvent areaEvent = MotionEvent.obtain(event);
		areaEvent.offsetLocation(-SHADOW_MARGIN, -SHADOW_MARGIN);
		// The superclass sees a cancel as an up, so it settles the image with its usual release
		// handling instead of stopping mid-gesture.
		if (action == MotionEvent.ACTION_CANCEL)
			areaEvent.setAction(MotionEvent.ACTION_UP);
		super.onTouchEvent(areaEvent);
		// Only the copy is recycled; the original, unshifted event still goes to the tap detector
		// and the delegate.
		areaEvent.recycle();

		tapDetector.onTouchEvent(event);

		PointF currentPoint = getParentPoint(event);
		if (action == MotionEvent.ACTION_MOVE && slotActionDelegate != null) {
			// A two-finger move that may actually pinch is also reported as a zoom, and onMove is
			// still sent afterwards.
			if (event.getPointerCount() >= 2 && isImageScrollable())
				slotActionDelegate.onZoom(this);
			slotActionDelegate.onMove(this, event, currentPoint, prevTouchPoint);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// Cleared on up or cancel, so the next gesture starts fresh at its own down.
			isTouching = false;
			if (slotActionDelegate != null)
				slotActionDelegate.onMoveEnd(this, event, currentPoint, prevTouchPoint);
		}
		// Saved after the delegate calls, so each call receives the previous event's point.
		prevTouchPoint = currentPoint;

		return true;
	}

	/** The touch in the parent's coordinates, so that SlotManager can drag the view by the difference. */
	private PointF getParentPoint(MotionEvent event) {
		float[] pt = { event.getX(), event.getY() };
		// getMatrix covers this view's own scale, rotation and translation, and getLeft and getTop
		// give its layout place, so the point stays correct while the slot is moved or rotated.
		getMatrix().mapPoints(pt);
		return new PointF(getLeft() + pt[0], getTop() + pt[1]);
	}
}
