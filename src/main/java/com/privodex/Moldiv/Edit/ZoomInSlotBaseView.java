/*
 * Draws a region of another view's background underneath this layout's children, shifted by a
 * stored offset so that the region lines up with where this view sits over that background.
 * dispatchDraw paints that background first and then lets the children draw on top. When a
 * clipping path is set, the background is rendered into an offscreen bitmap and masked to the
 * path's shape with a DST_IN pass. Without a path it is drawn straight onto the canvas.
 * makeBGTransparent switches the background off. The original position and the previous x, y,
 * scale and degree are only stored here for callers to read back and play no part in drawing.
 */
package com.privodex.Moldiv.Edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Layout.BaseView;
import com.privodex.Util.Path.SmartPath;

public class ZoomInSlotBaseView extends RelativeLayout{
	
	private PointF originalPosition			= null;
	private BaseView bgView					= null;
	/**
	 * Offset of this view inside bgView's coordinates; dispatchDraw translates by its negative, so
	 * it must be non-null whenever bgView is set and shouldDrawBG is true.
	 */
	private Point bgPosition				= null;
	private SmartPath clippingPath			= null;
	/**
	 * Added to both x and y of the mask shape's origin; e.g. bgPosition (100, 50) with offset 4
	 * places the mask at (-96, -46).
	 */
	private float clippingPathOffset		= 0;

	private int collageZoomInPrevX = 0;
	private int collageZoomInPrevY = 0;
	private float collageZoomInPrevScale = 0.0f;
	private float collageZoomInPrevDegree = 0.0f;

	/**
	 * Anti-aliased, opaque black fill copied into the mask shape's paint, so the inside of the
	 * path gets full alpha in the mask buffer.
	 */
	private Paint normal_paint				= new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * DST_IN keeps destination pixels only where the drawn source has alpha, scaled by that alpha,
	 * which turns the mask bitmap into a cut-out of the background buffer.
	 */
	private Paint xfer_paint				= new Paint();
	
	/**
	 * Cleared by makeBGTransparent; nothing in this class sets it back to true.
	 */
	boolean shouldDrawBG					= true;
	
	public ZoomInSlotBaseView(Context context) {
		super(context);
		init(context);
	}
	
	public ZoomInSlotBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ZoomInSlotBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void setOriginalPosition(PointF position) {
		this.originalPosition = position;
	}
	
	public PointF getOriginalPosition() {
		return originalPosition;
	}
	
	public void setBGView(BaseView v) {
		bgView = v;
	}
	
	public BaseView getBGView() {
		return bgView;
	}
	
	public void setBGPosition(Point position) {
		bgPosition = position;
	}
	
	public Point getBGPosition() {
		return bgPosition;
	}

	public void setClippingPath(SmartPath path) {
		clippingPath = path;
	}
	
	public void setClippingPathOffset(float offset) {
		clippingPathOffset = offset;
	}
	
	public void setCollageZoomInPrevStatus(int x, int y, float scale, float degree) {
		collageZoomInPrevX = x;
		collageZoomInPrevY = y;
		collageZoomInPrevScale = scale;
		collageZoomInPrevDegree = degree;
	}

	public int getCollageZoomInPrevX() {
		return collageZoomInPrevX;
	}

	public int getCollageZoomInPrevY() {
		return collageZoomInPrevY;
	}

	public float getCollageZoomInPrevScale() {
		return collageZoomInPrevScale;
	}

	public float getCollageZoomInPrevDegree() {
		return collageZoomInPrevDegree;
	}
	
	private void init(Context context) {

		normal_paint.setAntiAlias(true);
		normal_paint.setStyle(Paint.Style.FILL);
		normal_paint.setColor(Color.BLACK);

		xfer_paint.setFilterBitmap(true);
		xfer_paint.setStyle(Paint.Style.FILL);
		xfer_paint.setColor(Color.BLACK);
		xfer_paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
	}
	
	/**
	 * Stops dispatchDraw from painting any background and makes the view's own background
	 * transparent, leaving only the children visible.
	 */
	public void makeBGTransparent() {
		shouldDrawBG = false;
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The background is painted before super.dispatchDraw so that the children end up on top
		// of it.
		if (shouldDrawBG) {
			if (bgView != null) {
				if (clippingPath != null) {
					int width = canvas.getWidth();
					int height = canvas.getHeight();

					// The offscreen buffer matches the canvas size, so it is composited back at
					// (0, 0) with no scaling.
					Bitmap imageBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas imageBuffer = new Canvas(imageBufferBitmap);

					imageBuffer.save();

					// Shifting by the negative offset brings the part of bgView's background under
					// this view to the buffer's origin.
					imageBuffer.translate(-bgPosition.x, -bgPosition.y);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						bgView.drawBackgroundForKitkat(imageBuffer);
					} else {
						bgView.drawBackground(imageBuffer);
					}
					// Restoring here means the later mask compositing runs in untranslated buffer
					// coordinates, because the mask bitmap already carries its own offset.
					imageBuffer.restore();

					// Mask the background buffer with the clipping path (DST_IN)
					Path maskPath = clippingPath.createAndroidPath();
					RectF maskPathRect = clippingPath.getBounds();

					Bitmap maskBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
					Canvas maskBuffer = new Canvas(maskBufferBitmap);

					// The PathShape's standard size is the path bounds, and setBounds below uses
					// the same width and height, so the path is drawn at scale 1.
					ShapeDrawable maskShape = new ShapeDrawable(new PathShape(maskPath, maskPathRect.width(), maskPathRect.height()));
					// The mask takes the same negative background shift as the image, plus
					// clippingPathOffset, so the shape stays aligned with the shifted background.
					int x = (int) (-bgPosition.x + clippingPathOffset);
					int y = (int) (-bgPosition.y + clippingPathOffset);
					maskShape.setBounds(x, y, (int) (x + maskPathRect.width()), (int) (y + maskPathRect.height()));
					maskShape.getPaint().set(normal_paint);
					maskShape.draw(maskBuffer);

					BitmapDrawable maskBufferDrawable = new BitmapDrawable(getResources(), maskBufferBitmap);
					maskBufferDrawable.setBounds(0, 0, width, height);
					maskBufferDrawable.getPaint().set(xfer_paint);
					// Compositing the mask onto the image buffer with DST_IN erases every
					// background pixel outside the path.
					maskBufferDrawable.draw(imageBuffer);

					BitmapDrawable imageBufferDrawable = new BitmapDrawable(getResources(), imageBufferBitmap);
					imageBufferDrawable.setBounds(0, 0, width, height);
					imageBufferDrawable.draw(canvas);

					// The image buffer is recycled only after it has been drawn onto the canvas.
					imageBufferBitmap.recycle();
				} else {
					// With no clipping path the background is drawn directly, translated by the
					// same offset inside a save/restore pair.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						canvas.save();
						canvas.translate(-bgPosition.x, -bgPosition.y);
						bgView.drawBackgroundForKitkat(canvas);
						canvas.restore();
					} else {
						canvas.save();
						canvas.translate(-bgPosition.x, -bgPosition.y);
						bgView.drawBackground(canvas);
						canvas.restore();
					}
				}
			} else {
				// Without a bgView it fills the view's own bounds (getWidth/getHeight, not the
				// canvas size) with a transparent paint.
				Paint paint = new Paint();
				paint.setColor(Color.TRANSPARENT);
				paint.setStyle(Paint.Style.FILL);
				paint.setAntiAlias(true);

				Rect rect = new Rect(0, 0, getWidth(), getHeight());
				canvas.drawRect(rect, paint);
			}
		}

		super.dispatchDraw(canvas);
	}

}
