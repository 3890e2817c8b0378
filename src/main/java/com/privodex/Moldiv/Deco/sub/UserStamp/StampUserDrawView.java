/*
 * Lets the user cut a stamp out of a photo: in mode 0 by drawing a freehand outline that must be
 * brought back near its start to close, and in any other mode by placing an SVG shape that can be
 * dragged, rotated, resized and stretched with handles or two fingers. Touch events flow through
 * onTouch into the touch_down/touch_move/touch_up and multi-touch helpers, which update the shared
 * point list, linePath, figurePath, figureBorderRect and the button hit rects. onDraw reads the
 * same state to dim everything outside the outline and to draw the pin, scissors, border and
 * handles. scaleUserDrawStamp maps that outline into picture coordinates, masks the picture with
 * DST_IN and crops the result. onSizeChanged must run before touches or drawing, because it sets
 * the view size, the image origin and the line_clipPath buffer.
 */
package com.privodex.Moldiv.Deco.sub.UserStamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.privodex.Moldiv.Deco.PhotoStampActivity;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Path.SmartPath;
import com.larvalabs.svgandroid.SVGParser;

import java.util.ArrayList;

/**
 * Registers itself as its own touch listener in the constructor, so every gesture reaches onTouch
 * rather than onTouchEvent.
 */
public class StampUserDrawView extends View implements View.OnTouchListener {
	
	 // 라인 타입 (실선, 점선)
    public enum LINETYPE{
		/**
		 * LINE gives a solid stroke; DOT makes setPathProperties and the export add a
		 * DashPathEffect whose dash and gap both equal 2 × line_thickness.
		 */
		LINE, DOT
    }
    
    // MagnifyView visibility
    public enum VISIBILITY{
		/**
		 * Mirrors the magnify view's state in magnifyViewVisibility, so changeCurrentStamp knows
		 * whether to hide or restore that view when the mode switches.
		 */
		VISIBLE, INVISIBLE, GONE
    }
	
	 // LINE_MODE 판단 시각화
    private Canvas canvas_line_clipPath;
    /**
     * View-sized ARGB buffer, recreated in onSizeChanged, that holds the dimmed overlay for the
     * low-quality preview of a closable or closed outline.
     */
    private Bitmap line_clipPath;
    
	// Drawable
    private Drawable pin;
    /**
     * The pin marks the outline's start point and the scissors mark its end point; each has a
     * separate line drawable drawn on top of its tinted bitmap.
     */
    private Drawable pin_line;
    private Drawable scissors;
    private Drawable scissors_line;
    
    /**
     * Handles drawn at the figure's border: the size/rotate handle at the top-right corner, the
     * horizontal stretch handle at the middle of the left edge, the vertical one at the middle of
     * the bottom edge.
     */
    private Drawable sizeControlButton;
    private Drawable horizontalScaleControlButton;
    private Drawable verticalScaleControlButton;
    
    // 4가지 bitmap
    private Bitmap pin_area;
    /**
     * The *_area bitmaps hold the plain pin and scissors images; the *_color_area bitmaps hold the
     * current color kept only where those images have pixels, via DST_IN.
     */
    private Bitmap pin_color_area;
    private Bitmap scissors_area;
    private Bitmap scissors_color_area;
    
    private Canvas canvas_pin_area;
    private Canvas canvas_pin_color_area;
    private Canvas canvas_scissors_area;
    private Canvas canvas_scissors_color_area;
	
	// touch path
	private Path linePath = new Path();
	/**
	 * figurePath is the shape in view coordinates with scale and stretch baked in, while drag and
	 * rotation stay outside it; linePathSub is a copy of linePath, closed back to the start, used
	 * for clipping and masks.
	 */
	private Path figurePath = new Path();
	private Path linePathSub = new Path();
	
	// LINE_MODE Path Color
	private Paint pathPaint;
	
	// BgFigure주변의 테두리
	private Paint figureModeBorderPaint;
	
	/**
	 * Starts fully transparent; adjustBackgroundAlpha raises its alpha as the finger nears the
	 * start point, and figure mode fixes it at the maximum dim level.
	 */
	private Paint backgroundPaint;
	
	private Paint curColorIndicatePaint;
	
	/**
	 * Opaque white fill used only to paint masks, so a PorterDuff pass can keep or remove the
	 * pixels under the shape.
	 */
	private Paint pathInsideFillPaint;
	
	private Paint bitmapDrawPaint;
	
	/**
	 * DST_OUT erases the destination wherever the source is opaque, which cuts a hole in the dim
	 * layer; DST_IN keeps the destination only where the source is opaque, which trims the picture
	 * to the shape.
	 */
	private Paint xfermodeDSTOUTPaint;
	private Paint xfermodeDSTINPaint;
	
	/**
	 * Recorded outline points in view coordinates. linePath is rebuilt from this list in several
	 * places, and point_move and the orientation mapping change these PointF objects in place.
	 */
	private ArrayList<PointF> allLineModePathPathPoint = new ArrayList<PointF>();
	
	// 그림판 영역의 절대좌표체크시 쓰일 Rect
	private Rect viewRect = new Rect();
	
	// pathStart 및 pathLast position에서 쓰일 width && Height
	private int pin_width;
	/**
	 * Intrinsic drawable sizes, read once in getDrawableResource and used to size bitmaps and to
	 * place each marker around its anchor point.
	 */
	private int pin_height;
	
	private int scissors_width;
	private int scissors_height;
	
	private int pin_line_width;
	private int pin_line_height;
	
	private int scissors_line_width;
	private int scissors_line_height;
	
	/**
	 * pathStartPoint anchors the pin and pathLastPoint anchors the scissors; both must be set
	 * before the orientation mapping, which dereferences them.
	 */
	private PointF pathStartPoint;
	private PointF pathLastPoint;
	
	/**
	 * pathLength is the summed polyline length from getPathLength; pathStartToEndPointDistance is
	 * the distance from the first point to the current finger. Together they decide whether the
	 * outline can close.
	 */
	private float pathLength;
	private float pathStartToEndPointDistance;
	
	/**
	 * onDraw paints only while this is true; scaleUserDrawStamp clears it before recycling the
	 * bitmaps that onDraw uses.
	 */
	public boolean isViewSet;
	
	// 툴바의 팔레트 선택시 색 수정이 이루어 졌는지 판단
	public boolean isPaintColorChange;
	
	// 결과 stamp Bitmap
	private Bitmap result;
	
	// View 가로,세로 및 가로,세로 중점 좌표
	private int viewWidth, viewHeight;
	/**
	 * Figures are centered, scaled and rotated about this view center, and the image rectangle is
	 * centered on it.
	 */
	private int viewCenterX, viewCenterY;
	
	// 뷰 절대좌표
	private int viewAbsoluteCoorinateTop;
	/**
	 * Top and right of the global visible rect, used to place the magnify-view corner touch areas
	 * in this view's own coordinates.
	 */
	private int viewAbsoluteCoorinateRight;
	
	// PathPaint Color
	public int pathPaintColor = Color.parseColor("#ff9000");
	
	// Paint
	public float line_thickness = 4.5f;
	/**
	 * Width used instead of line_thickness when the chosen thickness is 0, so the editing outline
	 * stays visible.
	 */
	private float basic_line_thickness = 4.5f;
	
	// figure border thickness
	private float border_thickness = 3.0f;
	
	// 사용자 포인트 to 기존 포인트 허용 범위(거리)
	private float touchArea = 30;
	
	// 사용자 터치 허용 범위
	private final float touch_tolerance = 10;
	
	// 경로 변경 가능한 거리
	private float finishStandardDistance = 40;
	/**
	 * Base values in px, multiplied by valueByDPI in the constructor; at valueByDPI 2.0
	 * standardDistance becomes 400, finishStandardDistance 80 and touchArea 60. touch_tolerance is
	 * not scaled.
	 */
	private float standardDistance = 200;
	
	// alpha
	private final int alpha_max = 255;
	
	// picture bitmap left-top
	private PointF imageLeftTopPoint;
	/**
	 * Image origin remembered for each orientation, so that after rotation the points can be moved
	 * from one origin to the other.
	 */
	private PointF landscapeImageLeftTopPoint;
	private PointF portraitImageLeftTopPoint;
	
	// Thumbnail 가로,세로 길이
	private int thumbnailWidth, thumbnailHeight;
	private int landscapeThumbnailWidth, landscapeThumbnailHeight;
	private int portraitThumbnailWidth, portraitThumbnailHeight;
	
	// Display 가로,세로 길이
	private int displayWidth, displayHeight;
	
	// Orientation 판단 확인
	private boolean isPortrait;
	
	/**
	 * Gesture state flags: isRightFirst swaps pointer order, isFirstMultiTouch and
	 * isFirstScaleButton make the next move take its baseline, and the button flags pick what
	 * touch_move changes.
	 */
	private boolean isFirstDrawAfterFinishPath;
	private boolean isFirstMultiTouch;
	private boolean isFirstScaleButton;
	private boolean isMultiTouch;
	private boolean isRightFirst;
	private boolean isSizeControlButtonTouch;
	private boolean isHorizontalScaleButtonTouch;
	private boolean isVerticalScaleButtonTouch;
	private boolean isSingleTouch;
	
	// 0 Line thickness 판단
	private boolean isZeroFigurePathLineThickness;
	
	// 그림판을 draw 할때 빠른방식과 일반방식 판단
	public boolean isLowQualityProcess;
	
	// ACTION_DOWN, ACTION_POINTER_DOWN, touch up시, pathEnd circle, scissorsImage visible 유무판단
	private boolean isMagnifyViewAreaLeftTop;
	/**
	 * True while the finger is near enough to the start that lifting it would close the outline;
	 * touch_up and onDraw branch on it.
	 */
	private boolean isPossibleFinishLinePath;
	private boolean isPinVisible;
	private boolean isScissorsVisible;
	
	// line_Path Finish
	private boolean isFinishLinePath;
	/**
	 * Set by touch_up so that onDraw rebuilds the rotated scissors bitmap once, on the next frame,
	 * with the new scissorsDegree.
	 */
	private boolean isCreateScissorsBitmap;
	private boolean isTouchUp;

    /**
     * After an outline closes, onDraw keeps stroking it only if setPathProperties has run with a
     * non-zero thickness.
     */
    private boolean isSetPathProperties;
	
	// first figureSelectedDrawOnceVisible
	private boolean isOnceVisibleMagnifyView;
	
	// Magnify Touch Area [Left-Top Corner, Right-Top Corner]
	private RectF leftTopTouchAreaRect = new RectF();
	/**
	 * Magnify-view-sized areas at the top-left and top-right of the screen; when the finger enters
	 * one, touch_move tells the magnify view which corner was hit.
	 */
	private RectF rightTopTouchAreaRect = new RectF();
	
	// FigureMode Touch Area Rect
	private RectF sizeControlButtonAreaRect = new RectF();
	private RectF horizontalScaleControlButtonAreaRect = new RectF();
	/**
	 * Hit rects for the three handles, kept in the figure's unrotated and untranslated space;
	 * checkControlButtonTouch maps each touch back into that space before testing them.
	 */
	private RectF verticalScaleControlButtonAreaRect = new RectF();
	
	// 사용자가 선택한 FigureMode의 영역 체크
	private RectF figureBorderRect;
	
	// figureMode 관련 touch event
	private float figureCoordinateVariationX;
	/**
	 * The accumulated drag offset, applied as a canvas translation when drawing and exporting and
	 * never baked into figurePath.
	 */
	private float figureCoordinateVariationY;
	private float figureBeforeCoordinateX;
	private float figureBeforeCoordinateY;
	private float startDegree;
	private float curDegree;
	private float beforeDistance;
	private float startAngle;
	private float basicDegree;
	/**
	 * Distance from the figure center to the size handle center at the last refresh;
	 * size_control_button_move divides the finger distance by it to get the scale step.
	 */
	private float figureCenterToSizeControlButtonCenterDistance;
	
	/**
	 * Finger-line angle at the start of a two-finger gesture; 0 means the next multi_touch_move
	 * takes a new baseline.
	 */
	private float multiDegree;
	
	private PointF viewCenterBeforePoint;
	private PointF viewCenterAfterPoint;
	private PointF viewCenterPoint;
	
	private PointF mappingAfterCoordinatePoint = new PointF(); // Touch 입력 좌표를 mapping시킨 좌표
	/**
	 * figureControlMatrix and the two stretch matrices only ever hold the latest step. Each move
	 * first posts the inverse of the previous factor about the same pivot, which returns the
	 * matrix to identity, and then posts the new factor.
	 */
	private Matrix figureControlMatrix = new Matrix();
	private Matrix horizontalScaleMatrix = new Matrix();
	private Matrix verticalScaleMatrix = new Matrix();
	private Matrix figurePathMappingMatrix = new Matrix();
	
	// ControlButton 크기
	private float size_control_buttton_width;
	private float size_control_buttton_height;
	private float horizontal_scale_button_width;
	private float horizontal_scale_button_height;
	private float vertical_scale_button_width;
	private float vertical_scale_button_height;
	
	// Figure 중심 to ScaleButton 중심 거리
	private float horizontalDistance;
	private float verticalDistance;
	private float movedHorizontalDistance;
	private float movedVerticalDistance;
	
	private float beforeX;
	private float beforeY;
	/**
	 * Last scale factor posted to figureControlMatrix; size_control_button_move and
	 * multi_touch_move undo it before posting a new one.
	 */
	private float curScale = 1.0f; // graphicControlDraw 변수
	private float horizontalScaleRatio = 1.0f;
	private float verticalScaleRatio = 1.0f;
	private float curVerticalDegree;
	private float beforeVerticalDegree;
	private float curHorizontalDegree;
	private float beforeHorizontalDegree;
	private float isVerticalPlusMinusSign = 1.0f; // -1이면 -각도 +1이면 +각도
	private float isHorizontalPlusMinusSign = 1.0f; // -1이면 -각도 +1이면 +각도
	/**
	 * The path is scaled less than its border rect, so a new figure has a margin inside its frame;
	 * the constructor raises both values with screen density.
	 */
	private float firstFigurePathScaleRatio = 1.5f;
	private float firstFigureRectScaleRatio = 2.0f;
	/**
	 * Rotation for the scissors marker, taken from the last outline segment in touch_up.
	 */
	private float scissorsDegree;
	
	// Thickness 조정을 위한 변수
	private float valueByDPI = 1.5f;
	
	// BasicFigure변수
	private final float maximum_apply_bitmap_size = 400;
	
	// maximum thickness
	private final int maximum_path_thickness = 100;
	
	// finish ratio
	private final float path_length_finish_ratio = 0.3f;
	/**
	 * 0.3 sets the closing radius as a fraction of a short path's length; 0.7 × 255 gives the
	 * strongest dim alpha, 178 after the int cast.
	 */
	private final float maximum_alpha_ratio = 0.7f;
	
	// Pin Resource위치 이동ratio
	private final float pin_resource_translate_ratio = 0.9f;
	
	public LINETYPE lineType = LINETYPE.LINE;
	
	public VISIBILITY magnifyViewVisibility = VISIBILITY.INVISIBLE;
	
	public boolean isOrientationChange;
	
	/**
	 * 0 is freehand drawing; any other n selects FigureSVGList.figure_svg_list[n - 1].
	 */
	private int current_stamp_idx;
	
	
	// StampUserDrawView 생성자
	public StampUserDrawView(Context c) {
		
		super(c);
		
		// While this is true, no outline stroke is drawn on figures or on the exported stamp;
		// setPathProperties clears it unless the thickness is 0.
		isZeroFigurePathLineThickness = true;
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		
		// Only one pattern of density values is applied, picked by PhotoStampActivity.densityDPI,
		// and it scales line widths, the first figure scale and the touch distances together.
		setOnTouchListener(this);
		
		// DPI값에 사용자 Ratio 설정
		if (PhotoStampActivity.densityDPI <= 160) {
			
			// Densities up to 160 use factor 1.0 and a 3 px line; each higher range raises the
			// factor, the line width and the first figure scales.
			valueByDPI = 1.0f;
			line_thickness = 3;
			basic_line_thickness = 3;
			firstFigurePathScaleRatio = 2.0f;
			firstFigureRectScaleRatio = 3.0f;
			
		} else if (PhotoStampActivity.densityDPI > 160 && PhotoStampActivity.densityDPI <= 240) {
			
			valueByDPI = 1.5f;
			line_thickness = 4.5f;
			basic_line_thickness = 4.5f;
			firstFigurePathScaleRatio = 1.5f;
			firstFigureRectScaleRatio = 2.0f;
			
		} else if (PhotoStampActivity.densityDPI > 240 && PhotoStampActivity.densityDPI <= 320){
			
			valueByDPI = 2.0f;
			line_thickness = 6;
			basic_line_thickness = 6;
			firstFigurePathScaleRatio = 2.5f;
			firstFigureRectScaleRatio = 3.5f;
			
		} else {
			
			valueByDPI = 3.0f;
			line_thickness = 9;
			basic_line_thickness = 9;
			firstFigurePathScaleRatio = 4.0f;
			firstFigureRectScaleRatio = 5.5f;
			
		}
		
		// Runs after the density switch so the distances use the chosen factor, e.g. factor 3.0
		// gives finishStandardDistance 120, standardDistance 600 and touchArea 90.
		finishStandardDistance = finishStandardDistance * valueByDPI;
		standardDistance = standardDistance * valueByDPI;
		touchArea = touchArea * valueByDPI;
		
		// Paints come first because getDrawableResource tints the pin with curColorIndicatePaint
		// and xfermodeDSTINPaint.
		setPaintValue();
		
		getDrawableResource();
		
		isViewSet = true;
		
	}

	/**
	 * Runs on every layout size change, including rotation: it stores the size and center,
	 * recomputes the image origin and orientation mapping, reallocates line_clipPath and sends the
	 * new layout to the magnify view.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {

		super.onSizeChanged(w, h, oldw, oldh);
		
			// The center uses integer division, e.g. a 1081 px width gives viewCenterX 540.
			viewWidth = w;
			viewHeight = h;
			viewCenterX = viewWidth / 2;
			viewCenterY = viewHeight / 2;
			
			// view init Size
			viewSizeChange();
			
			// A new buffer is created at the new size, because the low-quality draw path draws it
			// at 0,0 across the whole view.
			line_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
			canvas_line_clipPath = new Canvas(line_clipPath);
			
			// 그림판 영역의 절대좌표
			getGlobalVisibleRect(viewRect);
			// Taken after layout, so the top and right edges match where the view sits on screen
			// when the magnify corner areas are built.
			viewAbsoluteCoorinateTop = viewRect.top;
			viewAbsoluteCoorinateRight = viewRect.right;
			
			((PhotoStampActivity) getContext()).magnifyView.transmitLayoutSize(viewWidth, viewHeight);
			((PhotoStampActivity) getContext()).magnifyView.transmitImageLTPoint(imageLeftTopPoint);
			((PhotoStampActivity) getContext()).magnifyView.viewSizeChange();
		
	}
	
	/**
	 * Decides orientation from the display metrics, takes the shown thumbnail size from the
	 * activity and centers the image's left-top on the view center; checkOrientation then uses
	 * these values.
	 */
	private void viewSizeChange() {

		DisplayMetrics displayMetrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
		
		displayWidth = displayMetrics.widthPixels;
		displayHeight = displayMetrics.heightPixels;
		
		// A square display counts as landscape, since the test is width >= height.
		if (displayWidth >= displayHeight) isPortrait = false; // 현재 Orientation 지정			
		else isPortrait = true;
		
		thumbnailWidth = ((PhotoStampActivity) getContext()).tc.getShownWidth();
		thumbnailHeight = ((PhotoStampActivity) getContext()).tc.getShownHeight();
		// Example: view center (540, 750) with a 1000 × 750 thumbnail gives a left-top of (40,
		// 375); integer division drops half pixels.
		imageLeftTopPoint = new PointF(viewCenterX - thumbnailWidth/2, viewCenterY - thumbnailHeight/2);
		
		checkOrientation(isPortrait);
		
	}
	
	/**
	 * Saves this orientation's origin and thumbnail size and computes the ratio of its size to the
	 * other orientation's; when isOrientationChange is set, it moves the drawn outline and the
	 * figure into the new layout.
	 */
	private void checkOrientation(Boolean portrait) {
		
		if (portrait) {
			
			portraitImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
			portraitThumbnailWidth = thumbnailWidth;
			portraitThumbnailHeight = thumbnailHeight;
			
			// Example: portrait width 1000 against landscape 800 gives 1.25. Before the other
			// orientation has been recorded its size is 0, and float division then gives infinity
			// or NaN; the ratios are used only by the mapping below.
			widthScaleRatio = (float)portraitThumbnailWidth/(float)landscapeThumbnailWidth;
			heightScaleRatio = (float)portraitThumbnailHeight/(float)landscapeThumbnailHeight;
			
			if (isOrientationChange) {
				
				isOrientationChange = false;
				
				// Mapping runs only when there is something to move: points for the outline, a
				// selected figure for mode n.
				if (!allLineModePathPathPoint.isEmpty()) linePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
				if (current_stamp_idx != 0) figurePathCoordinateMapping(landscapeImageLeftTopPoint, portraitImageLeftTopPoint);
			}
			
		} else {
						
			landscapeImageLeftTopPoint = new PointF(imageLeftTopPoint.x, imageLeftTopPoint.y);
			landscapeThumbnailWidth = thumbnailWidth;
			landscapeThumbnailHeight = thumbnailHeight;
			
			widthScaleRatio = (float)landscapeThumbnailWidth/(float)portraitThumbnailWidth;
			heightScaleRatio = (float)landscapeThumbnailHeight/(float)portraitThumbnailHeight;
			
			if (isOrientationChange) {
				
				isOrientationChange = false;
				
				if (!allLineModePathPathPoint.isEmpty()) linePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
				if (current_stamp_idx != 0) figurePathCoordinateMapping(portraitImageLeftTopPoint, landscapeImageLeftTopPoint);
			}
		}
		
	}
	
	////////////////////////
	
	private float widthScaleRatio, heightScaleRatio;
	
	/**
	 * Moves every outline point, and the start and last points, with p' = (p − oldOrigin) × ratio
	 * + newOrigin, then rebuilds linePath and linePathSub from them. Example: x 500, old origin
	 * 40, ratio 0.8, new origin 140 gives 508.
	 */
	private void linePathCoordinateMapping(PointF oldOrigin, PointF newOrigin) {
		
		int i;
		
		// allLinePoint Mapping
		for (i = 0; i <= allLineModePathPathPoint.size() - 1; i++) {
			
			// Writes into the shared PointF objects, so any other holder of these points sees the
			// new values.
			allLineModePathPathPoint.get(i).x = (allLineModePathPathPoint.get(i).x - oldOrigin.x) * widthScaleRatio + newOrigin.x;
			allLineModePathPathPoint.get(i).y = (allLineModePathPathPoint.get(i).y - oldOrigin.y) * heightScaleRatio + newOrigin.y;
		}
		
		// linePath mapping & startPoint, lastPoint mapping
		linePath.reset();
		// Needs a non-empty list; checkOrientation calls this only when the list has points.
		linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
		
		pathStartPoint.x = (pathStartPoint.x - oldOrigin.x) * widthScaleRatio + newOrigin.x;
		pathStartPoint.y = (pathStartPoint.y - oldOrigin.y) * heightScaleRatio + newOrigin.y;
		
		pathLastPoint.x = (pathLastPoint.x - oldOrigin.x) * widthScaleRatio + newOrigin.x;
		pathLastPoint.y = (pathLastPoint.y - oldOrigin.y) * heightScaleRatio + newOrigin.y;
		
		// Paths of two points or fewer keep only the moveTo. Longer ones run to the second-to-last
		// stored point and end at pathLastPoint.
		if (allLineModePathPathPoint.size() > 2) {
			for (i = 0; i < allLineModePathPathPoint.size() - 1; i++) { linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y); }
			
			linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
		}
		// A finished outline is closed again, so its fill and clip still cover the enclosed area.
		if (isFinishLinePath) linePath.close();
		
		// line subPath mapping
		linePathSub.reset();
		linePathSub.set(linePath);
		
	}
	
	/**
	 * Resets every scale and matrix, because their effect is already baked into figurePath. It
	 * then moves the path by the shift of its recorded center and scales it about the view center,
	 * remaps the border rect by its center and size, and rebuilds the handle rects.
	 */
	private void figurePathCoordinateMapping(PointF oldOrigin, PointF newOrigin) {

			
			 // bgFigureScaleRatio reset
			horizontalScaleRatio = 1.0f;
			// With these at 1, the next undo-then-apply step in a move handler starts from
			// identity.
			verticalScaleRatio = 1.0f;
			curScale = 1.0f;
						
			// figure ControlMatrix Reset
			figureControlMatrix.reset();
			horizontalScaleMatrix.reset();
			verticalScaleMatrix.reset();
			
			// figure walk path Mapping
			figureCoordinateVariationX *= widthScaleRatio;
			// The drag offset is scaled by the width and height ratios, without the origin shift
			// that is applied to points.
			figureCoordinateVariationY *= heightScaleRatio;
			
			figureBeforeCoordinateX *= widthScaleRatio;
			figureBeforeCoordinateY *= heightScaleRatio;
			
			// The old center is kept so the translation below is the distance viewCenterPoint
			// moved in the new layout.
			viewCenterBeforePoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);
			
			viewCenterPoint.x = (viewCenterPoint.x - oldOrigin.x) * widthScaleRatio + newOrigin.x;
			viewCenterPoint.y = (viewCenterPoint.y - oldOrigin.y) * heightScaleRatio + newOrigin.y;
			
			viewCenterAfterPoint = new PointF(viewCenterPoint.x, viewCenterPoint.y);
			
			figurePathMappingMatrix = new Matrix();
			
			// viewCenterPoint의 이동 matrix
			figurePathMappingMatrix.postTranslate(viewCenterAfterPoint.x - viewCenterBeforePoint.x, viewCenterAfterPoint.y - viewCenterBeforePoint.y);
			// Translate first, then scale about the view center, matching the order in which the
			// figure was first centered and scaled.
			figurePathMappingMatrix.postScale(widthScaleRatio, heightScaleRatio, viewCenterX, viewCenterY);
			figurePath.transform(figurePathMappingMatrix);
			
			// figure Mapping
			PointF figureRectCenter = new PointF(figureBorderRect.centerX(), figureBorderRect.centerY());
			// The rect is rebuilt from its mapped center and scaled size, not passed through the
			// matrix, so its center follows the same origin formula as the outline points.
			float figureRectWidth = figureBorderRect.width(); float figureRectHeight = figureBorderRect.height();
			
			figureRectCenter.x = (figureRectCenter.x - oldOrigin.x) * widthScaleRatio + newOrigin.x;
			figureRectCenter.y = (figureRectCenter.y - oldOrigin.y) * heightScaleRatio + newOrigin.y;
			
			figureRectWidth *= widthScaleRatio; figureRectHeight *= heightScaleRatio;
			
			figureBorderRect.set(figureRectCenter.x - figureRectWidth / 2 , figureRectCenter.y - figureRectHeight / 2, 
					figureRectCenter.x + figureRectWidth / 2, figureRectCenter.y + figureRectHeight / 2);
			
			// figure Mapping으로 인한 ControllButtonRect mapping
			sizeControlButtonAreaRect = new RectF(figureBorderRect.right - size_control_buttton_width / 2, figureBorderRect.top - size_control_buttton_width / 2,
					figureBorderRect.right + size_control_buttton_width / 2, figureBorderRect.top + size_control_buttton_width / 2);
			
			// Same handle layout as changeCurrentStamp: horizontal at the left edge's middle,
			// vertical at the bottom edge's middle.
			horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontal_scale_button_width / 2, figureBorderRect.top + figureBorderRect.height() / 2 - horizontal_scale_button_height / 2,
					figureBorderRect.left + horizontal_scale_button_width / 2, figureBorderRect.top + figureBorderRect.height() / 2 + horizontal_scale_button_height / 2);
			
			verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2 - vertical_scale_button_width / 2, figureBorderRect.bottom - vertical_scale_button_height / 2,
					figureBorderRect.left + figureBorderRect.width() / 2 + vertical_scale_button_width / 2, figureBorderRect.bottom + vertical_scale_button_height / 2);

			
			// initial Value
			updateInitialValue();
	}
	
	//////////////////////////
	
	private void setPaintValue() {
		
		// Editing stroke at alpha 150 (about 59% opacity) with round joins and caps;
		// setPathProperties resets this paint and rebuilds it without that alpha.
		pathPaint = new Paint();
		pathPaint.setAntiAlias(true);
		pathPaint.setColor(pathPaintColor);
		pathPaint.setStyle(Paint.Style.STROKE);
		pathPaint.setStrokeWidth(line_thickness);
		pathPaint.setAlpha(150);
		pathPaint.setStrokeJoin(Paint.Join.ROUND);
		pathPaint.setStrokeCap(Paint.Cap.ROUND);
		
		// Black dim layer drawn outside the outline; its alpha is left at 0 until the finger nears
		// closing or figure mode sets it.
		backgroundPaint = new Paint();
		backgroundPaint.setColor(Color.BLACK);
		backgroundPaint.setAntiAlias(true);
		backgroundPaint.setAlpha(0);
		
		figureModeBorderPaint = new Paint();
		figureModeBorderPaint.setAntiAlias(true);
		figureModeBorderPaint.setColor(Color.WHITE);
		figureModeBorderPaint.setStyle(Paint.Style.STROKE);
		figureModeBorderPaint.setStrokeWidth(border_thickness);
		
		// Solid current color used as the source that is then clipped to the pin and scissors
		// shapes.
		curColorIndicatePaint = new Paint();
		curColorIndicatePaint.setColor(pathPaintColor);
		
		pathInsideFillPaint = new Paint();
		pathInsideFillPaint.setAntiAlias(true);
		pathInsideFillPaint.setStyle(Paint.Style.FILL);
		pathInsideFillPaint.setColor(Color.WHITE);
		pathInsideFillPaint.setPathEffect(null);
		
		bitmapDrawPaint = new Paint();
		bitmapDrawPaint.setAntiAlias(true);
		bitmapDrawPaint.setFilterBitmap(true);		
		
		// FilterBitmap smooths the mask when it is drawn scaled.
		xfermodeDSTINPaint = new Paint();
		xfermodeDSTINPaint.setFilterBitmap(true);
		xfermodeDSTINPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		
		xfermodeDSTOUTPaint = new Paint();
		xfermodeDSTOUTPaint.setFilterBitmap(true);
		xfermodeDSTOUTPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}
	
	
	 /**
	  * Loads the marker and handle drawables, records their intrinsic sizes and pre-renders the
	  * pin and its tinted copy. Scissors bitmaps are built later in onDraw, because they depend on
	  * the rotation taken at touch_up.
	  */
	 private void getDrawableResource() {
		 
		 // pin_resource, scissos_resource
			pin = getResources().getDrawable(R.drawable.user_stamp_pin);
			scissors = getResources().getDrawable(R.drawable.user_stamp_sc);
		 
			pin_line = getResources().getDrawable(R.drawable.user_stamp_pin_line);
			scissors_line = getResources().getDrawable(R.drawable.user_stamp_sc_line);
		 
			// Pin_Resource width & Height
			pin_width = pin.getIntrinsicWidth();
			pin_height = pin.getIntrinsicHeight();
			
			scissors_width = scissors.getIntrinsicWidth();
			scissors_height = scissors.getIntrinsicHeight();
			
			pin_line_width = pin_line.getIntrinsicWidth();
			pin_line_height = pin_line.getIntrinsicHeight();
			
			scissors_line_width = scissors_line.getIntrinsicWidth();
			scissors_line_height = scissors_line.getIntrinsicHeight();
		

			// ControlButton init
			sizeControlButton = getResources().getDrawable(R.drawable.stamp_substamp_size);
			// The "_off" images are replaced by "_on" ones while a stretch handle is held and
			// restored by updateControlButton.
			horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
			verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);
			
			// ControlButton Width & Height
			size_control_buttton_width = sizeControlButton.getIntrinsicWidth();
			size_control_buttton_height = sizeControlButton.getIntrinsicHeight();		
			horizontal_scale_button_width = horizontalScaleControlButton.getIntrinsicWidth();
			horizontal_scale_button_height = horizontalScaleControlButton.getIntrinsicHeight();
			vertical_scale_button_width = verticalScaleControlButton.getIntrinsicWidth();
			vertical_scale_button_height = verticalScaleControlButton.getIntrinsicHeight();
			
			// CanvasDraw
			pin_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
			canvas_pin_area = new Canvas(pin_area);
			
			pin.setBounds(0, 0, pin_width, pin_height);
			pin.draw(canvas_pin_area);
			
			pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
			canvas_pin_color_area = new Canvas(pin_color_area);
			// Fill with the color, then DST_IN with the pin image, keeping the color only where
			// the pin has alpha.
			canvas_pin_color_area.drawPaint(curColorIndicatePaint);
			canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
			
	 }

	// Thickness 수정시
	public void setCurrentLineThickness(float thickness) {
		
			// Stored in device pixels, e.g. 3 at valueByDPI 2.0 becomes 6; pathPaint picks it up
			// only when setPathProperties runs.
			line_thickness = (valueByDPI * thickness);
					
	}
	
	// 점선 <-> 실선 모드 변경시
	public void setCurrenLinetType(LINETYPE type) {
		
			// Only records the type; setPathProperties applies it.
			lineType = type;
	}
	
	/**
	 * Recolors the stroke and the color indicator at once; the pin bitmap is re-tinted in onDraw
	 * only when isPaintColorChange is true, while the scissors are re-tinted on every frame.
	 */
	public void setLineColor(int color) {
		
		pathPaintColor = color;
		pathPaint.setColor(color);

			 // The scissors tint is taken from this paint on each frame.
			 curColorIndicatePaint.setColor(color);
		
		invalidate();	
	}
	
	/**
	 * Rebuilds pathPaint from lineType, line_thickness and pathPaintColor, and marks the outline
	 * as one that will be stroked on screen and in the export.
	 */
	public void setPathProperties() {
		
		isZeroFigurePathLineThickness = false;
		isSetPathProperties = true;
				
		// reset() also drops the earlier alpha of 150, so the user's stroke is drawn fully opaque.
		pathPaint.reset();
			
			if (lineType == LINETYPE.LINE) {
				
				pathPaint.setAntiAlias(true);
				pathPaint.setColor(pathPaintColor);
				pathPaint.setStyle(Paint.Style.STROKE);
				pathPaint.setStrokeWidth(line_thickness);
				pathPaint.setStrokeJoin(Paint.Join.ROUND);
				pathPaint.setStrokeCap(Paint.Cap.ROUND);
				
			} else if (lineType == LINETYPE.DOT) {
				
				pathPaint.setAntiAlias(true);
				pathPaint.setColor(pathPaintColor);
				pathPaint.setStyle(Paint.Style.STROKE);
				pathPaint.setStrokeWidth(line_thickness);
				
				// Example: a thickness of 6 gives 12 px dashes with 12 px gaps.
				DashPathEffect dashPathEffect = new DashPathEffect(new float[] { 2 * line_thickness, 2 * line_thickness }, 0);
				pathPaint.setPathEffect(dashPathEffect);
				pathPaint.setStrokeJoin(Paint.Join.ROUND);
				pathPaint.setStrokeCap(Paint.Cap.ROUND);
				
			}
			
			// A thickness of 0 means no border. The paint falls back to the default editing look
			// so the outline stays visible, and the flags stop the stroke being exported or kept
			// after the outline closes.
			if (line_thickness == 0) {
					
				isZeroFigurePathLineThickness = true;
				isSetPathProperties = false;
				pathPaint.setColor(Color.parseColor("#ff9000"));
				pathPaint.setStrokeWidth(basic_line_thickness);
				pathPaint.setAlpha(150);
				
			}

		invalidate();
	}
	
	/**
	 * Rebuilds the figure only when the index changes; choosing the current index again only
	 * redraws.
	 */
	public void setCurrentStamp(int stamp_idx) {
		
		// changeCurrentStamp runs before the index is stored, and it reads only its argument.
		if (current_stamp_idx != stamp_idx) {
			
			changeCurrentStamp(stamp_idx);
			
			current_stamp_idx = stamp_idx;
			
		}
		
		invalidate();
	}
	
	/**
	 * Index 0 shows the magnify view again if it has been shown before. Any other index hides it,
	 * clears drag and rotation, loads the SVG shape, centers and scales it at the view center and
	 * places the handles around its enlarged frame.
	 */
	public void changeCurrentStamp(int stamp_idx) {
		
		if (stamp_idx == 0) {
			
			// 그림판모드 Magnify mode 판단
			if (isOnceVisibleMagnifyView) {
				
				((PhotoStampActivity) getContext()).magnifyView.setVisibility(VISIBLE);
				magnifyViewVisibility = VISIBILITY.VISIBLE;
			}
			
		} else {
			
			if (magnifyViewVisibility == VISIBILITY.VISIBLE) {
				((PhotoStampActivity) getContext()).magnifyView.setVisibility(INVISIBLE);
				magnifyViewVisibility = VISIBILITY.INVISIBLE;
			}
			
			// 값 초기화
			figurePath.reset();
			// Drag and rotation reset here, but the scale and stretch ratios and matrices do not.
			figureCoordinateVariationX = 0;
			figureCoordinateVariationY = 0;
			curDegree = 0;
			isVerticalPlusMinusSign = 1.0f;
			isHorizontalPlusMinusSign = 1.0f;
			
			// 선택된 figure의 SVG path 생성
			figurePath = SVGParser.parsePath(FigureSVGList.figure_svg_list[stamp_idx - 1]);
			// Records the figure center for later orientation remapping.
			viewCenterPoint = new PointF(viewCenterX, viewCenterY);
			
			figureBorderRect = new RectF();
			// The exact flag is false, so the bounds may include Bezier control points and be
			// larger than the drawn curve.
			figurePath.computeBounds(figureBorderRect, false);
			
			// figure를 화면 중앙으로 이동
			Matrix figureTranslateMatrix = new Matrix();
			// Moves the shape's bounds center onto the view center, so the scale below keeps it
			// centered.
			figureTranslateMatrix.postTranslate(viewCenterX - figureBorderRect.centerX(), viewCenterY - figureBorderRect.centerY());
			figurePath.transform(figureTranslateMatrix);
			figureTranslateMatrix.mapRect(figureBorderRect);
			
			// 초기 scale 적용
			Matrix figurePathScaleMatrix = new Matrix();
			// Example at factors 1.5 and 2.0: bounds 100 px wide give a 150 px shape inside a 200
			// px frame, with a 25 px margin on each side.
			figurePathScaleMatrix.postScale(firstFigurePathScaleRatio, firstFigurePathScaleRatio, viewCenterX, viewCenterY);
			figurePath.transform(figurePathScaleMatrix);
			
			Matrix figureRectScaleMatrix = new Matrix();
			figureRectScaleMatrix.postScale(firstFigureRectScaleRatio, firstFigureRectScaleRatio, viewCenterX, viewCenterY);
			figureRectScaleMatrix.mapRect(figureBorderRect);
			
			// ControlButton 영역
			sizeControlButtonAreaRect = new RectF(figureBorderRect.right - size_control_buttton_width / 2, figureBorderRect.top - size_control_buttton_height / 2,
					figureBorderRect.right + size_control_buttton_width / 2, figureBorderRect.top + size_control_buttton_height / 2);
			
			// Each handle rect is centered on its anchor point on the frame, with the drawable's
			// intrinsic size.
			horizontalScaleControlButtonAreaRect = new RectF(figureBorderRect.left - horizontal_scale_button_width / 2, figureBorderRect.top + figureBorderRect.height() / 2 - horizontal_scale_button_height / 2,
					figureBorderRect.left + horizontal_scale_button_width / 2, figureBorderRect.top + figureBorderRect.height() / 2 + horizontal_scale_button_height / 2);
			
			verticalScaleControlButtonAreaRect = new RectF(figureBorderRect.left + figureBorderRect.width() / 2 - vertical_scale_button_width / 2, figureBorderRect.bottom - vertical_scale_button_height / 2,
					figureBorderRect.left + figureBorderRect.width() / 2 + vertical_scale_button_width / 2, figureBorderRect.bottom + vertical_scale_button_height / 2);
			
			// initial Value
			updateInitialValue();
		}
	}
	
	
	/**
	 *  return Bitmap 코드 start
	 */
	
	
	public Bitmap scaleUserDrawStamp(float viewRatio, int thumbnailWidth, int thumbnailHeight, Bitmap pictureOriginal) {
		
		// Stops onDraw first, because removeBitmap recycles pin and scissors bitmaps that onDraw
		// would otherwise draw.
		isViewSet = false;
		
		removeBitmap();

		// userDraw
		if (current_stamp_idx == 0) {
			
			// paint ratio 변경
			if (!isZeroFigurePathLineThickness) {

				// Sizes are converted from view pixels to picture pixels by dividing by viewRatio.
				// Example: thickness 6 with viewRatio 0.25 gives 24 px; with viewRatio 0.05 it
				// gives 120, which the cap lowers to 100.
				if (lineType == LINETYPE.DOT) {
					
					DashPathEffect dashPathEffect;					
					dashPathEffect = new DashPathEffect(new float[] { 2 * line_thickness / viewRatio, 2 * line_thickness / viewRatio }, 0);
					pathPaint.setPathEffect(dashPathEffect);
					
				}

				if (line_thickness / viewRatio > maximum_path_thickness) pathPaint.setStrokeWidth(maximum_path_thickness);
				else 	pathPaint.setStrokeWidth(line_thickness / viewRatio);
				
			}
			
			// Read after the change above; with a zero thickness it is still the fallback width,
			// which pads the bitmap even though no stroke is drawn.
			float paintWidth = pathPaint.getStrokeWidth();
			
			// Nothing drawn: the stamp is the whole picture, framed by a rectangle stroke, and it
			// is returned without cropping.
			if (allLineModePathPathPoint.isEmpty()) {
				
				// The longer side is shrunk to 400. Example: 1600 × 1200 gives rX 0.25 and rY
				// 0.333, so ratio 0.25 and 400 × 300.
				if (thumbnailWidth > maximum_apply_bitmap_size || thumbnailHeight > maximum_apply_bitmap_size) {
					
					float rX = maximum_apply_bitmap_size / (float)thumbnailWidth;
					float rY = maximum_apply_bitmap_size / (float)thumbnailHeight;
					float ratio = Math.min(rX, rY);
									
					pictureOriginal = Bitmap.createScaledBitmap(pictureOriginal, Math.round(thumbnailWidth * ratio), Math.round(thumbnailHeight * ratio), true);
					
				}
				
				int pictureScaledWidth = pictureOriginal.getWidth();
				int pictureScaledHeight = pictureOriginal.getHeight();
				
				// After reset the path starts at the implicit 0,0, so these four lines trace the
				// picture's border.
				linePath.reset();
				linePath.lineTo(pictureScaledWidth, 0);
				linePath.lineTo(pictureScaledWidth, pictureScaledHeight);
				linePath.lineTo(0, pictureScaledHeight);
				linePath.lineTo(0, 0);
								
				// path translate 및 result Bitmap Create
				Matrix linePathTranslateMatrix = new Matrix();
				
				// Shifting by half the stroke and growing the bitmap by the full stroke keeps the
				// border stroke inside. Example: 400 × 300 with width 6 gives 406 × 306, with the
				// picture at (3, 3).
				linePathTranslateMatrix.postTranslate(paintWidth/2, paintWidth/2);
				linePath.transform(linePathTranslateMatrix);
				result = Bitmap.createBitmap((int)Math.ceil(pictureScaledWidth + paintWidth), (int)Math.ceil(pictureScaledHeight + paintWidth), Bitmap.Config.ARGB_8888);
							
				Canvas canvas = new Canvas(result);
				canvas.drawBitmap(pictureOriginal, paintWidth/2, paintWidth/2, bitmapDrawPaint);
				if (!isZeroFigurePathLineThickness) canvas.drawPath(linePath, pathPaint);
				
				// The caller's picture is recycled here and in the other two branches, so it must
				// not be used after this call.
				pictureOriginal.recycle();
				
				return result;
								
			} else {
				
				// viewRatioInverseScaleValue
				float rW = (float)thumbnailWidth / (float)this.thumbnailWidth;
				float rH = (float)thumbnailHeight / (float)this.thumbnailHeight;
				
				// An outline lifted without closing is clamped to the image and closed here, so it
				// can be filled as a mask.
				if (!isFinishLinePath) removeOverlapPath();
				
				// 1st // path size 변환
				Matrix linePathTranslateMatrix = new Matrix();
				// Scale first, then translate, so the image's screen origin becomes the bitmap
				// origin plus half the stroke.
				linePathTranslateMatrix.setScale(rW, rH);
				linePathTranslateMatrix.postTranslate(-imageLeftTopPoint.x / viewRatio + paintWidth/2, -imageLeftTopPoint.y / viewRatio + paintWidth/2);
				
				linePath.transform(linePathTranslateMatrix);
				
				// 2nd // path draw
				Bitmap line_apply = Bitmap.createBitmap((int)Math.ceil(thumbnailWidth + paintWidth), (int)Math.ceil(thumbnailHeight + paintWidth), Bitmap.Config.ARGB_8888);
				Canvas canvas_line_apply = new Canvas(line_apply);
				canvas_line_apply.drawPath(linePath, pathInsideFillPaint);
				
				result = Bitmap.createBitmap((int)Math.ceil(thumbnailWidth + paintWidth), (int)Math.ceil(thumbnailHeight + paintWidth), Bitmap.Config.ARGB_8888);
				Canvas canvas_result = new Canvas(result);					
				
					canvas_result.drawBitmap(pictureOriginal, paintWidth/2, paintWidth/2, bitmapDrawPaint);
					// DST_IN keeps only the picture pixels inside the filled outline; then the
					// stroke, if any, is drawn on top.
					canvas_result.drawBitmap(line_apply, 0, 0, xfermodeDSTINPaint);
					if (!isZeroFigurePathLineThickness) canvas_result.drawPath(linePath, pathPaint);
				
				line_apply.recycle();
				pictureOriginal.recycle();
				
				// Cropped to the non-transparent area; may return null when that area is too
				// small.
				return getFinalStamp(result);
			}
			
		} // basic_figure
		else {
			
			// Only scale and origin are applied to the path here; drag and rotation are applied to
			// the picture below, so the mask stays axis-aligned.
			Matrix figurePathApplymatrix = new Matrix();
			figurePathApplymatrix.postScale(1/viewRatio, 1/viewRatio);
			figurePathApplymatrix.postTranslate(-imageLeftTopPoint.x/viewRatio, -imageLeftTopPoint.y/viewRatio);
			figurePath.transform(figurePathApplymatrix);
			
			// The border rect gets the same mapping, so the fit ratio below is measured in picture
			// pixels.
			figurePathApplymatrix.mapRect(figureBorderRect);
			
			// Fits the frame into the 400 px square. Example: a 250 × 100 frame gives rX 1.6 and
			// rY 4, so ratio 1.6.
			float rX = maximum_apply_bitmap_size/figureBorderRect.width();
			float rY = maximum_apply_bitmap_size/figureBorderRect.height();
			float ratio = Math.min(rX, rY);
			
			Matrix figurePathTranslateMatrix = new Matrix();
			
			// copy했을때 화면가운데 위치에 정렬될수있도록 이동
			figurePathTranslateMatrix.postScale(ratio, ratio, thumbnailWidth/2, thumbnailHeight/2);
			// The rounded terms cancel, so this moves the thumbnail center to (200, 200); e.g. a
			// thumbnail 1000 wide gives a shift of −300 in x.
			figurePathTranslateMatrix.postTranslate(-thumbnailWidth/2 + Math.round(figureBorderRect.width()*ratio)/2 + maximum_apply_bitmap_size/2 - Math.round(figureBorderRect.width()*ratio)/2,
				-thumbnailHeight/2 + Math.round(figureBorderRect.height()*ratio)/2 + maximum_apply_bitmap_size/2 - Math.round(figureBorderRect.height()*ratio)/2);
			figurePath.transform(figurePathTranslateMatrix);
			
			// 2nd // path draw
			Bitmap figure_apply = Bitmap.createBitmap((int)maximum_apply_bitmap_size, (int)maximum_apply_bitmap_size, Bitmap.Config.ARGB_8888);
			Canvas canvas_figure_apply = new Canvas(figure_apply);
			
			canvas_figure_apply.drawPath(figurePath, pathInsideFillPaint);
			
			result = Bitmap.createBitmap((int)maximum_apply_bitmap_size, (int)maximum_apply_bitmap_size, Bitmap.Config.ARGB_8888);
			Canvas canvas_result = new Canvas(result);
			
			// save/restore limits the transforms to the picture draw; the mask and the stroke use
			// the untransformed canvas.
			canvas_result.save();
			canvas_result.translate(-thumbnailWidth/2 + maximum_apply_bitmap_size/2, -thumbnailHeight/2 + maximum_apply_bitmap_size/2);
			// The picture is shifted opposite to the drag and rotated opposite to the figure about
			// the dragged center, so the region under the on-screen shape lands under the fixed
			// mask.
			canvas_result.translate(-figureCoordinateVariationX / viewRatio, -figureCoordinateVariationY / viewRatio);
			canvas_result.scale(ratio, ratio, thumbnailWidth/2 + figureCoordinateVariationX / viewRatio, thumbnailHeight/2 + figureCoordinateVariationY / viewRatio);
			
			if (curDegree != 0) { canvas_result.rotate(-curDegree, thumbnailWidth/2 + figureCoordinateVariationX / viewRatio, thumbnailHeight/2 + figureCoordinateVariationY / viewRatio); }
							
				canvas_result.drawBitmap(pictureOriginal, 0, 0, bitmapDrawPaint);
				canvas_result.restore();
				// DST_IN removes every picture pixel outside the shape.
				canvas_result.drawBitmap(figure_apply, 0, 0, xfermodeDSTINPaint);
							
				if (!isZeroFigurePathLineThickness) {
					
					if (lineType == LINETYPE.DOT) {
						
						DashPathEffect dashPathEffect;					
						dashPathEffect = new DashPathEffect(new float[] { 2 * line_thickness / viewRatio * ratio, 2 * line_thickness / viewRatio * ratio }, 0);
						pathPaint.setPathEffect(dashPathEffect);
						
					}
					
					// The stroke is scaled by the fit ratio too, then capped at 100 px; the dash
					// pattern scales with it.
					if (line_thickness / viewRatio * ratio > maximum_path_thickness) pathPaint.setStrokeWidth(maximum_path_thickness);
					else 	pathPaint.setStrokeWidth(line_thickness / viewRatio * ratio);
					
					canvas_result.drawPath(figurePath, pathPaint);
					
				}
			
			// Only the temporary mask and the caller's picture are recycled; result is kept in a
			// field for removeBitmap.
			figure_apply.recycle();
			pictureOriginal.recycle();
					
			return getFinalStamp(result);
		}	
	}
	
	private Bitmap getFinalStamp(Bitmap result) {
	
		// Bounding box of the non-transparent pixels, found by testing every pixel with getPixel,
		// e.g. up to 160000 calls for 400 × 400.
		int[] size = new int[4]; // 0 = minX, 1 = maxX, 2 = minY, 3 = maxY
		
		// figure size 정보 추출
		for (int y = 0; y < result.getHeight(); y++) {
			
			for (int x = 0; x < result.getWidth(); x++) {
				
				// Any non-zero ARGB value counts as content, including nearly transparent edge
				// pixels.
				if (result.getPixel(x, y) != 0) {
				
					// An all-zero box means nothing has been found yet, so the first hit sets all
					// four bounds to that pixel.
					if (size[0] == 0 && size[1] == 0 && size[2] == 0 && size[3] == 0) {
						size[1] = x;
						size[0] = x;
						size[3] = y;
						size[2] = y;
					}
					
					// minY needs no further update, because rows are scanned from the top and the
					// first hit already gives it.
					if (size[0] > x) size[0] = x;
					else if (size[1] < x) size[1] = x;
					
					if (size[3] < y) size[3] = y;
				}
			}
		}
		
		// finalFigureBitmap 생성
		Bitmap finalFigure = null;
		
		// Width and height are max − min, e.g. x from 10 to 209 gives 199.
		int finalFigureWidth = size[1] - size[0];
		int finalFigureHeight = size[3] - size[2];
		
		// Returns null when the smaller side is under 8 dp in pixels, which includes an empty
		// result, where the box stays at 0.
		if (Math.min(finalFigureWidth, finalFigureHeight) < Util.changeDipToPixels(getContext(), 8)) return null;
		else {
			
			finalFigure = Bitmap.createBitmap(finalFigureWidth, finalFigureHeight, Bitmap.Config.ARGB_8888);
			
			for (int y = 0; y < finalFigureHeight; y++) {
				
				for (int x = 0; x < finalFigureWidth; x++) {
					
					int indexX = (size[0] + x);
					int indexY = (size[2] + y);
					
					// Copies pixels one at a time from the offset region into the new bitmap.
					finalFigure.setPixel(x, y, result.getPixel(indexX, indexY));		
				}
			}	
			
			return finalFigure;
		}
		
	}
	
	/**
	 *  결과 return시 사용되는 Bitmap 코드 end
	 */

	
	/**
	 *  touch event
	 */
	
	public boolean onTouch(View view, MotionEvent event ) {
		
		// For multi-touch events these are the coordinates of pointer index 0.
		float x = event.getX();
		float y = event.getY();
		
		// Masking removes the pointer index bits, so POINTER_DOWN and POINTER_UP match for any
		// finger.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		
			case MotionEvent.ACTION_DOWN:
				
				isTouchUp = false;
				
				touch_down(x, y);
				invalidate();
				break;
				
			case MotionEvent.ACTION_MOVE:
				
				// Moves switch onDraw to the cheaper clip-based drawing; UP and POINTER_UP switch
				// back to full quality.
				isLowQualityProcess = true;
				isTouchUp = false;
				
				// The pinch runs before touch_move. Because POINTER_DOWN cleared isSingleTouch and
				// the size flag, touch_move then changes nothing unless a stretch handle is held,
				// and that case skips this branch.
				if (isMultiTouch && current_stamp_idx != 0 && !isHorizontalScaleButtonTouch && !isVerticalScaleButtonTouch) {
					
					multi_touch_move(event); 					// multiTouch는 touch보다 먼저
				}			
				
				touch_move(x, y);
				invalidate();
				break;
				
			case MotionEvent.ACTION_UP:
				
				isLowQualityProcess = false;
				
				isTouchUp = true;
				
				touch_up(x, y);
				invalidate();
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN:
								
				// Second fingers are used only in figure mode; freehand drawing ignores them.
				if (current_stamp_idx != 0) {
				
					isSingleTouch = false;
					isSizeControlButtonTouch = false;
					isTouchUp = false;
					
					isMultiTouch = true; 
					startDegree = curDegree; // 시작각도
					
					// Puts the left finger first, so the finger-line angle in multi_touch_move
					// does not jump by 180° with pointer order.
					if (event.getX(0) > event.getX(1)) isRightFirst = true;
					
				}
				
				invalidate();
				break;
				
			case MotionEvent.ACTION_POINTER_UP:
				
				// Lifting one of two fingers ends the pinch but does not call touch_up; the
				// remaining finger sends ordinary MOVE events.
				isLowQualityProcess = false;
				
				isTouchUp = true;
				
				multi_touch_up(x, y);
				invalidate();
				break;
				
			default:
				break;
		}
		
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
	
	// touch Down , FigureMode 터치영역 판별
	private void touch_down(float x, float y) {
		
		((PhotoStampActivity)getContext()).setSubMenuPosition(isTouchUp);
		
		
			// Freehand mode: show the pin, hide the scissors, show the magnify view if it is
			// hidden, rebuild the corner areas, then resume or start the outline.
			if (current_stamp_idx == 0) { 
	
				isPinVisible = true;
				isScissorsVisible = false;
				
				// magnifyView visibility check && First visible
				checkMagnifyViewVisibility();
				((PhotoStampActivity)getContext()).magnifyView.touch_down(x, y); 								// touchDown
				
				// const touch Area
				leftTopTouchAreaRect = 				new RectF(0, -viewAbsoluteCoorinateTop, ((PhotoStampActivity)getContext()).magnifyView.getWidth(), ((PhotoStampActivity)getContext()).magnifyView.getHeight() - viewAbsoluteCoorinateTop );
				// Both areas are magnify-view sized; their top is moved up by the view's screen
				// top, so they cover the screen's top corners in view coordinates.
				rightTopTouchAreaRect = 				new RectF(viewAbsoluteCoorinateRight - ((PhotoStampActivity)getContext()).magnifyView.getWidth(), -viewAbsoluteCoorinateTop, viewAbsoluteCoorinateRight, ((PhotoStampActivity)getContext()).magnifyView.getHeight() - viewAbsoluteCoorinateTop);
				
				// 완성된 path가 있으면 새로 시작
				if ( isFinishLinePath ) {
					// A finished outline is dropped, so a new touch starts a new one.
					allLineModePathPathPoint.clear();
					linePath.reset();
					isFinishLinePath = false;
					isPossibleFinishLinePath = false;
				};
				
				// Must run before the new point is added, because it may trim the list back to the
				// point nearest this touch and continue from there.
				continue_draw(x, y);
				
				PointF point = new PointF(x, y);
				// The touch point becomes the newest point, and beforeX/Y is the reference for the
				// touch_tolerance check.
				allLineModePathPathPoint.add(point);
				linePath.moveTo(x, y);
				beforeX = x;
				beforeY = y;
				
			} else {
				
				// Figure mode: decide whether this touch grabs a handle or drags the figure, and
				// record where the drag starts.
				checkControlButtonTouch(x, y);
				figureBeforeCoordinateX = x;
				figureBeforeCoordinateY = y;
			}
	}
	
	private void touch_move(float x, float y) {
		
		if (current_stamp_idx == 0) {
			
			((PhotoStampActivity)getContext()).magnifyView.touch_move(x, y); // touchMove
			
			// A point is recorded only if it moved at least 10 px on either axis: from (100,100),
			// a move to (105,108) is skipped, but a move to (112,104) is added.
			float dx = Math.abs(x - beforeX);
	        float dy = Math.abs(y - beforeY);
	        if (dx >= touch_tolerance || dy >= touch_tolerance) {
	            
	            PointF point = new PointF(x, y);
	            allLineModePathPathPoint.add(point);
	            
	            linePath.lineTo(x, y);
	            beforeX = x;
	            beforeY = y;
	        }
			
	     // magnifyView touchArea check
			if (leftTopTouchAreaRect.contains(x, y)) {
				
				// The magnify view is told which top corner the finger is in, and the flag is sent
				// with it.
				isMagnifyViewAreaLeftTop = true;
				((PhotoStampActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
				
			} else if (rightTopTouchAreaRect.contains(x, y)) {
				
				isMagnifyViewAreaLeftTop = false;
				((PhotoStampActivity)getContext()).magnifyView.setViewPosition(isMagnifyViewAreaLeftTop);
			}
			
			// Re-summed over all points on every move, so the cost grows with the outline's
			// length.
			getPathLength();
			
			if (!allLineModePathPathPoint.isEmpty()) pathStartToEndPointDistance = (float)(Math.sqrt(Math.pow(x - allLineModePathPathPoint.get(0).x, 2) + Math.pow(y - allLineModePathPathPoint.get(0).y, 2)));
					
			// Long paths must come within finishStandardDistance of the start; shorter ones within
			// 30% of their length. Example at factor 1.5: standard 300 and finish 60, so a 200 px
			// path with the finger 50 px away can close, and a 500 px path with the finger 70 px
			// away cannot.
			if (pathLength > standardDistance) {
				
				if (pathStartToEndPointDistance < finishStandardDistance) isPossibleFinishLinePath = true;
				else isPossibleFinishLinePath = false;
				
			} else {
				
				if (pathStartToEndPointDistance < (pathLength * path_length_finish_ratio)) isPossibleFinishLinePath = true;
				else isPossibleFinishLinePath = false;
			}
			
			// The preview copy is closed back to the first point, so onDraw can show the area that
			// would be enclosed.
			if (isPossibleFinishLinePath) {
				linePathSub.reset(); linePathSub.set(linePath); linePathSub.lineTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
			}
			
			// The scissors follow the live finger, even between recorded points.
			pathLastPoint = new PointF(x, y);
		
			
		} else {
			
			// Dragging only adds to the offset; figurePath and the hit rects stay in the figure's
			// own space.
			if (isSingleTouch) { // 그림판 moving 구현
								
				figureCoordinateVariationX += (x - figureBeforeCoordinateX); 			
				figureCoordinateVariationY += (y - figureBeforeCoordinateY);
				
				figureBeforeCoordinateX = x;
				figureBeforeCoordinateY = y;
				
			} else if (isSizeControlButtonTouch) { // size sizeControlButton touch
				
				// Only the drag is removed here; the rotation is left in, because
				// size_control_button_move turns the touch angle into the new rotation.
				Matrix coordinateMappingMatrix2 = new Matrix();
				
				coordinateMappingMatrix2.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
				
				float[] mappingBeforeCoordinatePoint = new float[] {x, y};
				
				coordinateMappingMatrix2.mapPoints(mappingBeforeCoordinatePoint);
				mappingAfterCoordinatePoint = new PointF(mappingBeforeCoordinatePoint[0] , mappingBeforeCoordinatePoint[1]);
				
				size_control_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
				
			} else { // horizontalScale, verticalScale Matrix 좌표조정을 위함
				
				// Drag and rotation are both removed, so the stretch is measured along the
				// figure's own axes.
				Matrix coordinateMappingMatrix3 = new Matrix();
				
				coordinateMappingMatrix3.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
				coordinateMappingMatrix3.postRotate(-curDegree, viewCenterX, viewCenterY);
				
				float[] mappingBeforeCoordinatePoint = new float[] {x, y};
				
				coordinateMappingMatrix3.mapPoints(mappingBeforeCoordinatePoint);
				mappingAfterCoordinatePoint = new PointF(mappingBeforeCoordinatePoint[0] , mappingBeforeCoordinatePoint[1]);
				
				if (isHorizontalScaleButtonTouch) {
					
					horizontal_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
					
				} else if (isVerticalScaleButtonTouch) {
					
					vertical_scale_button_move(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y);
				}
			}
		}
	}
	
	private void touch_up(float x, float y) {

		((PhotoStampActivity)getContext()).setSubMenuPosition(isTouchUp);
		
		// On lift, an open outline is kept and marked with the scissors, and a closable one is
		// closed, clamped and finished.
		if (current_stamp_idx == 0) {
			
			((PhotoStampActivity)getContext()).magnifyView.touch_up(x, y);
			
			// Open outline: every point is clamped into the image rect and the path is rebuilt.
			if (!isPossibleFinishLinePath) {
				
				isScissorsVisible = true;
				isCreateScissorsBitmap = true;
				
				int i;
				
				for (i = 0; i < allLineModePathPathPoint.size(); i++) point_move(allLineModePathPathPoint.get(i));
				
				// The scissors sit at the last recorded point, not where the finger lifted.
				pathLastPoint = new PointF(beforeX, beforeY);
				
				// Needs pathStartPoint to be set, which continue_draw does on the first touch of
				// an outline.
				point_move(pathStartPoint);
				point_move(pathLastPoint);
				linePath.reset();
				
				if (!allLineModePathPathPoint.isEmpty()) linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
				
				// Two points or fewer are discarded, so a tap or a tiny stroke leaves no outline.
				if (allLineModePathPathPoint.size() > 2) {
					
					for (i = 0; i < allLineModePathPathPoint.size() - 1; i++) { 
						
						linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y); 
					}
					
					// scissorsImage rotate를 위한 각도 추출			
					float dx = allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 1).x - allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 2).x;
					float dy = allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 1).y - allLineModePathPathPoint.get(allLineModePathPathPoint.size() - 2).y;
					
					double rad = Math.atan2(dx, dy);
					scissorsDegree = (float) ((180 * rad) / Math.PI - 90);
					
					linePath.lineTo(pathLastPoint.x, pathLastPoint.y);
					
				} else allLineModePathPathPoint.clear();
				
			} else {
				
				// Closed: the pin is hidden, the outline is clamped and closed by
				// removeOverlapPath, and linePathSub is copied again because that call replaces
				// linePath with a new object.
				isFinishLinePath = true;
				isFirstDrawAfterFinishPath = true;
				isPinVisible = false;
				
				removeOverlapPath();
				
				linePathSub.reset();
				linePathSub.set(linePath);
			}
			
		} else { // figureMode
			
			// Zeroed so that the next stretch drag starts without a sign flip, since 0 × anything
			// is not negative.
			beforeHorizontalDegree = 0;
			beforeVerticalDegree = 0;
			
			// Hit rects are set back to handle size only after a handle was used; a plain drag
			// never resizes them.
			if (isHorizontalScaleButtonTouch || isVerticalScaleButtonTouch || isSizeControlButtonTouch) updateControlButton();
			
			isSingleTouch = false;
			isSizeControlButtonTouch = false;
			isHorizontalScaleButtonTouch = false;
			isVerticalScaleButtonTouch = false;
		}
	}
	
	private void multi_touch_up(float x, float y) {
		
		// Ends a two-finger gesture: hit rects are resized to handle size, the angle baseline is
		// cleared and the size handle's reference angle is restored.
		if (current_stamp_idx != 0) {
			
			if (isMultiTouch && current_stamp_idx != 0) updateControlButton();
			
			// multiDegree 0 and isFirstMultiTouch false make the next pinch take fresh angle and
			// distance baselines.
			multiDegree = 0;
			startAngle = basicDegree;
			isMultiTouch = false;
			isRightFirst = false;
			isFirstMultiTouch= false;
		}	
	}
	
	/**
	 * Figure 조정
	 */
	
	private void size_control_button_move(float x, float y) {
		
		// rotate
		float radian = (float)Math.atan2(figureBorderRect.centerY() - y, figureBorderRect.centerX() - x);
		// Rotation is the touch angle around the frame center minus the handle's resting angle.
		// Example: a handle at the top-right corner rests near 135°; a finger straight right of
		// the center gives 180°, so curDegree becomes 45°.
		float degree = (float)Math.toDegrees(radian);
		curDegree = degree - startAngle;
		
		// scale
		figureControlMatrix.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY);   // previousScaleRatio를 상쇄
		// The undo step leaves the matrix at identity, so these transforms change nothing; they
		// reset the matrix so the next post applies only the new factor.
		figurePath.transform(figureControlMatrix); figureControlMatrix.mapRect(figureBorderRect); // 연동되는 buttton Mapping
		figureControlMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		// Measured from the frame center, which the drag offset does not move, so the touch was
		// translated back first.
		float dx = Math.abs(figureBorderRect.centerX() - x);
		float dy = Math.abs(figureBorderRect.centerY() - y);		
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		// Example: baseline 150 and finger 180 give 1.2. updateInitialValue then measures the new
		// baseline, so each move applies only its own step.
		curScale = distance/figureCenterToSizeControlButtonCenterDistance;
		figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
		figurePath.transform(figureControlMatrix); figureControlMatrix.mapRect(figureBorderRect); // 연동되는 buttton Mapping
		figureControlMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}
	
	private void horizontal_scale_button_move(float x, float y) {
		
		// Undoes the last horizontal ratio about the view center before the new one is measured.
		horizontalScaleMatrix.postScale(1/horizontalScaleRatio, 1, viewCenterX, viewCenterY);      //Scale mapping 
		figurePath.transform(horizontalScaleMatrix); horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		
		// Full distance from the frame center to the finger; only its horizontal part is used.
		movedHorizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - x, 2) + Math.pow(figureBorderRect.centerY() - y, 2)); // 이동된 거리
		float radian = (float)Math.atan2(figureBorderRect.centerY() - y, figureBorderRect.centerX() - x);
		// The horizontal part is |distance × cos|, i.e. |dx|.
		float distance = (float) Math.abs(movedHorizontalDistance * Math.cos(radian));
		
		// On the first move after grabbing, the baseline is the current distance, so the ratio is
		// exactly 1 and the figure does not jump.
		if (isFirstScaleButton) {
			
			horizontalDistance = distance;
			isFirstScaleButton = false;
		}
		
		// Example: baseline 100 and finger 130 px sideways give 1.3, widening the path and the
		// frame by 30% about the view center.
		horizontalScaleRatio = distance/horizontalDistance;
		
		// boundaries를 넘어섰을 경우의 초기 수치 업데이트 및 -1곱
		curHorizontalDegree = (float)Math.cos(radian);
		
		// A sign change of the cosine means the finger crossed the vertical line through the
		// center, so the ratio is negated and the figure mirrors.
		if ((beforeHorizontalDegree * curHorizontalDegree) < 0) {
			
			horizontalScaleRatio = horizontalScaleRatio * -1;
			isHorizontalPlusMinusSign = isHorizontalPlusMinusSign * -1;
		}
		
		beforeHorizontalDegree = curHorizontalDegree;
		
		// The vertical handle rect is not remapped here, so it keeps its position while the width
		// changes.
		horizontalScaleMatrix.postScale(horizontalScaleRatio, 1, viewCenterX, viewCenterY);      //Scale mapping 
		figurePath.transform(horizontalScaleMatrix); horizontalScaleMatrix.mapRect(figureBorderRect);
		horizontalScaleMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		horizontalScaleMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}
	
	private void vertical_scale_button_move(float x, float y) {
		
		// Same steps as the horizontal handle, using the vertical component |distance × sin| and
		// stretching only y.
		verticalScaleMatrix.postScale(1, 1/verticalScaleRatio, viewCenterX, viewCenterY);      //Scale mapping 
		figurePath.transform(verticalScaleMatrix); verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		movedVerticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - x, 2) + Math.pow(figureBorderRect.centerY() - y, 2)); // 이동된 거리
		float radian = (float)Math.atan2(figureBorderRect.centerY() - y, figureBorderRect.centerX() - x);
		// The sine changes sign when the finger crosses the horizontal line through the center,
		// which triggers the mirror flip below.
		float distance = (float) Math.abs(movedVerticalDistance * Math.sin(radian));
		
		if (isFirstScaleButton) {
			
			verticalDistance = distance;
			isFirstScaleButton = false;
		}
		
		verticalScaleRatio = distance/verticalDistance;
		
		// boundaries를 넘어섰을 경우의 초기 수치 업데이트 및 -1곱
		curVerticalDegree = (float)Math.sin(radian);
		
		// Negating the ratio flips the figure vertically; beforeVerticalDegree then records the
		// new side.
		if ((beforeVerticalDegree * curVerticalDegree) < 0) {
			
			verticalScaleRatio = verticalScaleRatio * -1;
			isVerticalPlusMinusSign = isVerticalPlusMinusSign * -1;
		}
		
		beforeVerticalDegree = curVerticalDegree;
		
		verticalScaleMatrix.postScale(1, verticalScaleRatio, viewCenterX, viewCenterY);      //Scale mapping 
		figurePath.transform(verticalScaleMatrix); verticalScaleMatrix.mapRect(figureBorderRect);
		verticalScaleMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		verticalScaleMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}
	
	private void multi_touch_move(MotionEvent event) {
		
		// Two pointers are read directly; this runs only after POINTER_DOWN has set isMultiTouch.
		float x0 = event.getX(0);
		float x1 = event.getX(1);
		float y0 = event.getY(0);
		float y1 = event.getY(1);
		
		// 멀티터치시 좌에서 우의 손가락 순서가 아닌 경우를 위해 true이면 순서 변경
		if (isRightFirst) {
			// Swaps pointers so x0,y0 is always the finger that started on the left.
			x0 = event.getX(1);
			x1 = event.getX(0);
			y0 = event.getY(1);
			y1 = event.getY(0);
		}
		
		// rotate
		float radian = (float)Math.atan2(y0-y1, x0-x1);
		// Angle of the line between the two fingers, in degrees.
		float degree = (float)Math.toDegrees(radian);
		
		// The first move of a gesture records the starting finger angle.
		if (multiDegree == 0) multiDegree = degree;
		
		// Example: starting rotation 30° and a finger line turned from 10° to 25° give 45°.
		curDegree = startDegree + (degree - multiDegree);
		// Keeps the size handle's reference angle in step, so a later handle drag continues from
		// the pinch rotation.
		startAngle = curDegree;
		
		// scale
		figureControlMatrix.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY); // previousScaleRatio를 상쇄
		// Identity after the undo step, as in size_control_button_move.
		figurePath.transform(figureControlMatrix); figureControlMatrix.mapRect(figureBorderRect); // 연동되는 touch 버튼 mapping
		figureControlMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		// Half the finger spacing is used (one finger to the midpoint); the ratio is the same as
		// with the full spacing.
		float centerX = (x0 + x1) / 2;
		float centerY = (y0 + y1) / 2;	
		
		float dx = Math.abs(x0 - centerX);
		float dy = Math.abs(y0 - centerY);
		float distance = (float) Math.sqrt(dx * dx + dy * dy);
		
		// The first move sets the baseline, so the first ratio is 1.
		if (!isFirstMultiTouch) {
			
			isFirstMultiTouch = true;
			beforeDistance = distance;
		}
		
		// Incremental factor, e.g. spacing 100 then 110 gives 1.1, and the next move compares with
		// 110.
		curScale = distance/beforeDistance;
		
		beforeDistance = distance;
		
		figureControlMatrix.postScale(curScale, curScale, viewCenterX, viewCenterY);
		figurePath.transform(figureControlMatrix); figureControlMatrix.mapRect(figureBorderRect); // 연동되는 touch 버튼 mapping
		figureControlMatrix.mapRect(sizeControlButtonAreaRect); // touchArea Mapping
		figureControlMatrix.mapRect(horizontalScaleControlButtonAreaRect);
		figureControlMatrix.mapRect(verticalScaleControlButtonAreaRect);
		
		updateInitialValue();
	}

	/**
	 * Touch Event체크
	 */
	private void checkMagnifyViewVisibility() {
		
		// Acts only on INVISIBLE, not GONE; the once-visible flag lets changeCurrentStamp bring
		// the view back when the mode returns to 0.
		if (((PhotoStampActivity)getContext()).magnifyView.getVisibility() == View.INVISIBLE) {
			
			magnifyViewVisibility = VISIBILITY.VISIBLE;
			((PhotoStampActivity)getContext()).magnifyView.setVisibility(View.VISIBLE);
			isOnceVisibleMagnifyView = true;
		}
	}
	
	private void continue_draw(float x, float y) {
		
		// Resumes an unfinished outline if the touch lands within touchArea of a recorded point;
		// otherwise it starts again at the touch.
		if (!allLineModePathPathPoint.isEmpty() || !linePath.isEmpty()) {
		
			Point minXY = new Point();
			// Index of the nearest point so far, kept as a float.
			float minIndex = 0;
			float distanceOld = Float.MAX_VALUE;  // init min value         
		        
			// Linear search over every recorded point for the one nearest the touch.
			for (int i = 0; i < allLineModePathPathPoint.size(); i++) {
			  
			        // find similar point
			        PointF pathPoint = allLineModePathPathPoint.get(i); 
			        float distanceNew = (float) Math.sqrt(Math.pow((double)x-pathPoint.x, 2) + Math.pow((double)y-pathPoint.y, 2));
			        
			        //Check
			        if (distanceNew < distanceOld ) { 
			        	
			        	// update value  
			        	distanceOld = distanceNew;
			        	
			        	minXY.x = (int) pathPoint.x;
			        	minXY.y = (int) pathPoint.y;
			        	
			        	minIndex = i;
			        }
			}
			
			// find similar point으로 부터 터치시킨 곳지점
			if (distanceOld < touchArea) {
				
				// Number of points after the nearest one. Example: 10 points with the nearest at
				// index 6 gives 3, leaving indices 0 to 6.
				float arrayListRemoveCount = allLineModePathPathPoint.size() - (1 + minIndex); // 기존에 입력됐던 ArrayList Index값
				
				// remove
				for (float i = arrayListRemoveCount; i > 0; i--) allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
				
				// linePath Reset
				linePath.reset();
				// Needs at least one point left, which holds because the nearest point itself is
				// kept.
				linePath.moveTo(allLineModePathPathPoint.get(0).x, allLineModePathPathPoint.get(0).y);
				
				// linePath draw
				if (allLineModePathPathPoint.size() > 2) {
					
					// The nearest point is dropped and the path runs to the touch instead;
					// touch_down then adds the touch point to the list.
					for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) { linePath.lineTo(allLineModePathPathPoint.get(i).x, allLineModePathPathPoint.get(i).y); }
					allLineModePathPathPoint.remove(allLineModePathPathPoint.size() - 1);
					
					// 최종 draw
					linePath.lineTo(x, y);
					
				} else { // point가 2개 이하이면 새로 시작
					
					// With two or fewer points the list starts again from this touch, while
					// linePath keeps the moveTo just added.
					allLineModePathPathPoint.clear();
					
					pathStartPoint = new PointF(x, y) ;
					
				}
				
			} else {
				
				// A touch far from every point discards the old outline and starts a new one.
				allLineModePathPathPoint.clear();
				linePath.reset();
				
				pathStartPoint = new PointF(x, y) ;
				pathLastPoint = new PointF(x, y);
			}			
			
		} else {
			
			// No outline yet: start and last points both begin at the touch.
			pathStartPoint = new PointF(x, y) ;
			pathLastPoint = new PointF(x, y);
		}	
	}
	
	private void checkControlButtonTouch(float x, float y) {
		
		// original graphicControlMatrix에 적용된 mapping Matrix가 아니기 때문에 본래 Matrix 좌표로 이동시키는 작업
		Matrix coordinateMappingMatrix1 = new Matrix(); 
		
		// Undoes drag, then rotation about the view center, then scale, to bring the touch into
		// the space of the hit rects. The size handle is tested first, then the horizontal and
		// vertical handles; any other touch drags.
		coordinateMappingMatrix1.postTranslate(-figureCoordinateVariationX, -figureCoordinateVariationY);
		coordinateMappingMatrix1.postRotate(-curDegree, viewCenterX, viewCenterY);
		coordinateMappingMatrix1.postScale(1/curScale, 1/curScale, viewCenterX, viewCenterY);
		
		float[] mappingBeforeCoordinatePoint = new float[] {x, y};
		
		coordinateMappingMatrix1.mapPoints(mappingBeforeCoordinatePoint);
		mappingAfterCoordinatePoint = new PointF(mappingBeforeCoordinatePoint[0] , mappingBeforeCoordinatePoint[1]);
		
		// touch Start 버튼 영역이 touch됐는지를 체크하는 flag, distanceControlButton 버튼
		if (sizeControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) { // size sizeControlButton touch
			
			isSizeControlButtonTouch = true;
			
		} else if (horizontalScaleControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) { // scale sizeControlButton touch
			
			isHorizontalScaleButtonTouch = true;
			// Makes the first stretch move take the current distance as its baseline.
			isFirstScaleButton = true;
			
			horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_on);
			
		} else if (verticalScaleControlButtonAreaRect.contains(mappingAfterCoordinatePoint.x, mappingAfterCoordinatePoint.y)) { // scale sizeControlButton touch
			
			isVerticalScaleButtonTouch = true;
			isFirstScaleButton = true;
			
			verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_on);
		}
		else {
			
			// Set for any touch outside the three handles, including touches outside the figure.
			isSingleTouch = true;
		}
	}
	
	private void getPathLength() {
		
		// Sum of straight segment lengths; 0 when there are fewer than two points.
		pathLength = 0;
    	
    	for (int i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
    		
    		double pow = Math.pow(allLineModePathPathPoint.get(i + 1).y - allLineModePathPathPoint.get(i).y, 2);
    		float ptmPathLength = (float)Math.sqrt(Math.pow(allLineModePathPathPoint.get(i + 1).x - allLineModePathPathPoint.get(i).x, 2) + pow);
    		pathLength += ptmPathLength;
    	}
	}
	
	private void removeOverlapPath() {
		
		// No points means no change; otherwise the outline is clamped to the image and closed.
		if (!allLineModePathPathPoint.isEmpty()) {
			
			int i;
			
			// The MOVE_TO gets the first PointF object before the clamping loop, which then
			// changes that same object.
			SmartPath sp = new SmartPath();
			sp.addElement(SmartPath.pathElementType.MOVE_TO, allLineModePathPathPoint.get(0));
					
					for (i = 0; i < allLineModePathPathPoint.size(); i++) {
						
						point_move(allLineModePathPathPoint.get(i));
					}
					
					// Lines go through all but the last point, and CLOSE returns to the first.
					for (i = 0; i < allLineModePathPathPoint.size() - 1; i++) {
					
						sp.addElement(SmartPath.pathElementType.LINE_TO, allLineModePathPathPoint.get(i));
					}
					
					sp.addElement(SmartPath.pathElementType.CLOSE, allLineModePathPathPoint.get(0));
					
					linePath.reset();
					// linePath becomes a new object, so copies such as linePathSub must be set
					// again afterwards.
					linePath = sp.flatten().createHoleRemovedPath().createAndroidPath();
		}	
	}
	
	private void point_move(PointF point) {
		
		// Clamps in place to the image rect. Example: left 40 and width 1000 send x −5 to 40 and x
		// 1100 to 1040.
		if (point.x < imageLeftTopPoint.x) point.x = imageLeftTopPoint.x;
		if (point.y < imageLeftTopPoint.y) point.y = imageLeftTopPoint.y;
		if (point.x > imageLeftTopPoint.x + thumbnailWidth) point.x = imageLeftTopPoint.x + thumbnailWidth;
		if (point.y > imageLeftTopPoint.y + thumbnailHeight) point.y = imageLeftTopPoint.y + thumbnailHeight;
	}
	
	// multiTouch, controlButton touch_up시 ControlButton Rect좌표 업데이트
	private void updateControlButton() {

		// mapRect during a resize also scaled the hit rects; each is reset to its handle's
		// intrinsic size around its current center, e.g. a 60 px handle stretched to 90 goes back
		// to 60.
		float controlButtonCenterX = sizeControlButtonAreaRect.centerX();
		float controlButtonCenterY = sizeControlButtonAreaRect.centerY();
		sizeControlButtonAreaRect.set(controlButtonCenterX - size_control_buttton_width/2, controlButtonCenterY - size_control_buttton_height/2, size_control_buttton_width/2 + controlButtonCenterX, size_control_buttton_height/2 + controlButtonCenterY);
		
		float horizontalScaleButtonCenterX = horizontalScaleControlButtonAreaRect.centerX();
		float horizontalScaleButtonCenterY = horizontalScaleControlButtonAreaRect.centerY();
		horizontalScaleControlButtonAreaRect.set(horizontalScaleButtonCenterX - horizontal_scale_button_width/2, horizontalScaleButtonCenterY - horizontal_scale_button_height/2, horizontal_scale_button_width/2 + horizontalScaleButtonCenterX, horizontal_scale_button_height/2 + horizontalScaleButtonCenterY);

		float verticalScaleButtonCenterX = verticalScaleControlButtonAreaRect.centerX();
		float verticalScaleButtonCenterY = verticalScaleControlButtonAreaRect.centerY();
		verticalScaleControlButtonAreaRect.set(verticalScaleButtonCenterX - vertical_scale_button_width/2, verticalScaleButtonCenterY - vertical_scale_button_height/2, vertical_scale_button_width/2 + verticalScaleButtonCenterX, vertical_scale_button_height/2 + verticalScaleButtonCenterY);
		
		// New drawables are loaded without bounds; setButtonDrawableArea sets them before each
		// draw.
		horizontalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_1_off);
		verticalScaleControlButton = getResources().getDrawable(R.drawable.camera_view_cropbt_2_off);
	}
	
	// touch시 값 초기화
	private void updateInitialValue() {
		
		// basicRect Center To SizeControlButton Center Distance
		float basicDX = Math.abs(figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX());
		float basicDY = Math.abs(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY());		
		figureCenterToSizeControlButtonCenterDistance = (float)Math.sqrt(basicDX * basicDX + basicDY * basicDY);
				
		// startAngle
		float basicRadian = (float)Math.atan2(figureBorderRect.centerY() - sizeControlButtonAreaRect.centerY(), figureBorderRect.centerX() - sizeControlButtonAreaRect.centerX());
		// basicDegree is kept separately so multi_touch_up can restore startAngle.
		basicDegree = (float)Math.toDegrees(basicRadian);
		startAngle = basicDegree;
		
		// horizontalScaleButtonCenter to RectCenter distance	
		horizontalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - horizontalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - horizontalScaleControlButtonAreaRect.centerY(), 2));
		
		// verticalScaleButtonCenter to RectCenter distance
		verticalDistance = (float) Math.sqrt(Math.pow(figureBorderRect.centerX() - verticalScaleControlButtonAreaRect.centerX(), 2) + Math.pow(figureBorderRect.centerY() - verticalScaleControlButtonAreaRect.centerY(), 2));
	}
	
	private void adjustBackgroundAlpha() {
		
		// Alpha rises linearly as the finger nears the start, up to 178. Outside the closing
		// radius the previous alpha stays, and touch up always sets 178.
		if (pathLength > standardDistance) {
			
			if (pathStartToEndPointDistance < finishStandardDistance) {
				
				// Example: finish distance 60 with the finger 30 px away gives 178.5 × 0.5, so
				// alpha 89.
				int finialPathAlpha = (int)((maximum_alpha_ratio * alpha_max) * (1 - pathStartToEndPointDistance/finishStandardDistance));
				backgroundPaint.setAlpha(finialPathAlpha);
			}
			
		} else {
			
			if (pathStartToEndPointDistance < (pathLength * path_length_finish_ratio)) {
				
				// Same ramp with the radius set to 30% of the path length.
				int finialPathAlpha = (int)((maximum_alpha_ratio * alpha_max) * (1 - pathStartToEndPointDistance/(pathLength * path_length_finish_ratio)));
				backgroundPaint.setAlpha(finialPathAlpha);
			}
		}
		
		// touch End시 alpha시각화
		if (isTouchUp) backgroundPaint.setAlpha((int) (maximum_alpha_ratio * alpha_max));
	}
	
	/**
	 * Places each handle drawable at its intrinsic size, centered on its hit rect; this works
	 * whether or not the rect is currently stretched.
	 */
	private void setButtonDrawableArea() {
		
		// ControlButton구역 지정 - 영역지정
		
		sizeControlButton.setBounds((int)(sizeControlButtonAreaRect.left + sizeControlButtonAreaRect.width()/2 - size_control_buttton_width/2), (int)(sizeControlButtonAreaRect.top + sizeControlButtonAreaRect.height()/2 - size_control_buttton_height/2),
				(int)(sizeControlButtonAreaRect.left + size_control_buttton_width + sizeControlButtonAreaRect.width()/2 - size_control_buttton_width/2), (int)(sizeControlButtonAreaRect.top + size_control_buttton_height + sizeControlButtonAreaRect.height()/2 - size_control_buttton_height/2));
		
		// Each bound reduces to rect center ± half the drawable size.
		horizontalScaleControlButton.setBounds((int)(horizontalScaleControlButtonAreaRect.left + horizontalScaleControlButtonAreaRect.width()/2 - horizontal_scale_button_width/2), (int)(horizontalScaleControlButtonAreaRect.top + horizontalScaleControlButtonAreaRect.height()/2 - horizontal_scale_button_height/2),
				(int)(horizontalScaleControlButtonAreaRect.left + horizontal_scale_button_width + horizontalScaleControlButtonAreaRect.width()/2 - horizontal_scale_button_width/2), (int)(horizontalScaleControlButtonAreaRect.top + horizontal_scale_button_height + horizontalScaleControlButtonAreaRect.height()/2 - horizontal_scale_button_height/2));
		
		verticalScaleControlButton.setBounds((int)(verticalScaleControlButtonAreaRect.left + verticalScaleControlButtonAreaRect.width()/2 - vertical_scale_button_width/2),(int)(verticalScaleControlButtonAreaRect.top + verticalScaleControlButtonAreaRect.height()/2 - vertical_scale_button_height/2),
				(int)(verticalScaleControlButtonAreaRect.left + vertical_scale_button_width + verticalScaleControlButtonAreaRect.width()/2 - vertical_scale_button_width/2), (int)(verticalScaleControlButtonAreaRect.top + vertical_scale_button_height + verticalScaleControlButtonAreaRect.height()/2 - vertical_scale_button_height/2));
	}
	
	public void removeBitmap() {
		
		// Recycles and nulls the result and the marker bitmaps; the null checks make repeated
		// calls harmless.
		if (result != null) {
			result.recycle();
			result = null;
		}
		
		if (pin_area != null) {
			pin_area.recycle();
			pin_area = null;
		}
		
		if (pin_color_area != null) {
			pin_color_area.recycle();
			pin_color_area = null;
		}
		
		if (scissors_area != null) {
			scissors_area.recycle();
			scissors_area = null;
		}
			
		if (scissors_color_area != null) {
			scissors_color_area.recycle();
			scissors_color_area = null;
		}
	}
	
	/**
	 * OnDraw Canvas
	 */
	
	protected void onDraw(Canvas canvas) {
		
		// Draws only the overlay and controls; the photo itself is not drawn by this view.
		super.onDraw(canvas);
		
		 // Stays blank after an export has cleared isViewSet.
		 if (isViewSet) {
		
		// Freehand mode draws nothing until there is at least one recorded point.
		if (current_stamp_idx == 0) {
			
			// new Draw
			if (!allLineModePathPathPoint.isEmpty()) {

				// Alpha is updated before either branch uses backgroundPaint.
				adjustBackgroundAlpha();
				
				// lowQuality_process
				if (isLowQualityProcess) {
					
					// While moving, a closed outline reuses the last cached overlay without
					// redrawing. The first frame after closing falls through, because
					// isPossibleFinishLinePath is still true, and rebuilds the cache.
					if (isFinishLinePath && !isFirstDrawAfterFinishPath) {
						
						if (isFinishLinePath) { canvas.drawBitmap(line_clipPath, 0, 0, null); }
						
					} else if(isPossibleFinishLinePath) {
						
						if (isFirstDrawAfterFinishPath) isFirstDrawAfterFinishPath = false;
						
						// The view-sized bitmap from onSizeChanged is cleared and reused on each
						// such frame.
						line_clipPath.eraseColor(Color.TRANSPARENT);
									
						// DIFFERENCE clipping dims everything outside the closed preview path;
						// clip edges are not antialiased, so this path is kept for moves.
						canvas_line_clipPath.save();
						canvas_line_clipPath.clipPath(linePathSub, Region.Op.DIFFERENCE);
						canvas_line_clipPath.drawPaint(backgroundPaint);
						canvas_line_clipPath.restore();
									
						canvas.drawBitmap(line_clipPath, 0, 0, null);
					}
					
				} else {	// general_process				
					
					// Full quality: fill the outline into a mask, then DST_OUT it from a dim
					// layer, which gives a smooth edge. Two view-sized bitmaps are allocated and
					// recycled on each such frame.
					if (isFinishLinePath) {
						// figure xfermode without antiAlias, But The clipPath line has an antiAlias problem. (Translate Coordinate System Context)
						Bitmap line_xfermode = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
						// Mask canvas; it receives only the white fill of the closed path.
						Canvas canvas_line_xfermode = new Canvas(line_xfermode);
						
						canvas_line_xfermode.drawPath(linePathSub, pathInsideFillPaint);
						
						Bitmap tempBitmap_xfermode = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
						Canvas subCanvas_xfermode = new Canvas(tempBitmap_xfermode);
						
						subCanvas_xfermode.save();
						subCanvas_xfermode.drawPaint(backgroundPaint);
						subCanvas_xfermode.drawBitmap(line_xfermode, 0F, 0F, xfermodeDSTOUTPaint);
						subCanvas_xfermode.restore();
						
						canvas.drawBitmap(tempBitmap_xfermode, 0f, 0f, null);
						
						line_xfermode.recycle();
						tempBitmap_xfermode.recycle();
					}
				}
				
				// The stroke is drawn while the outline is open, and after closing only when
				// properties have been set.
				if (!isFinishLinePath || isSetPathProperties) canvas.drawPath(linePath, pathPaint);
				
				// Pin Region
				if (pathStartPoint != null && isPinVisible) {
					
					// The pin is re-tinted only on request; the existing pin_area is the mask.
					if (isPaintColorChange) {
						isPaintColorChange = false;
						pin_color_area = Bitmap.createBitmap(pin_width, pin_height, Bitmap.Config.ARGB_8888);
						canvas_pin_color_area = new Canvas(pin_color_area);
						canvas_pin_color_area.drawPaint(curColorIndicatePaint);
						canvas_pin_color_area.drawBitmap(pin_area, 0, 0, xfermodeDSTINPaint);
					}
					
					// Centered horizontally, with 90% of its height above the start point.
					canvas.drawBitmap(pin_color_area, pathStartPoint.x - pin_width/2, pathStartPoint.y - pin_height * pin_resource_translate_ratio, null);
				    
					// pin_line control
					pin_line.setBounds((int)(pathStartPoint.x - pin_line_width/2), (int)(pathStartPoint.y - pin_line_height * pin_resource_translate_ratio), (int)(pathStartPoint.x + pin_line_width/2), (int)(pathStartPoint.y + pin_line_height * (1 - pin_resource_translate_ratio)));
					// The line overlay uses the same 90/10 vertical split as the pin bitmap.
					pin_line.draw(canvas);
					
				}
				
				// Scissor Region
				if (pathLastPoint != null && isScissorsVisible) {
					
					// The rotated base image is rebuilt once after each touch_up, not on every
					// frame.
					if(isCreateScissorsBitmap) {
						isCreateScissorsBitmap = false;
						scissors_area = Bitmap.createBitmap(scissors_width, scissors_height, Bitmap.Config.ARGB_8888);
						canvas_scissors_area = new Canvas(scissors_area);
						canvas_scissors_area.save();
						canvas_scissors_area.rotate(-scissorsDegree, scissors_width/2, scissors_height/2);
						scissors.setBounds(0, 0, scissors_width, scissors_height);
						scissors.draw(canvas_scissors_area);
						canvas_scissors_area.restore();
					}
					
					// The tinted scissors are rebuilt on every frame and recycled after drawing,
					// so color changes show at once.
					scissors_color_area = Bitmap.createBitmap(scissors_width, scissors_height, Bitmap.Config.ARGB_8888);
					canvas_scissors_color_area = new Canvas(scissors_color_area);
					canvas_scissors_color_area.drawPaint(curColorIndicatePaint);
					canvas_scissors_color_area.drawBitmap(scissors_area, 0, 0, xfermodeDSTINPaint);
					
					// The tinted bitmap is centered on the last point; the rotation is already
					// inside it.
					canvas.drawBitmap(scissors_color_area, pathLastPoint.x - scissors_width/2, pathLastPoint.y - scissors_height/2, null);
					
					canvas.save();
					
					// The line overlay is rotated by the canvas instead, about the same point.
					canvas.rotate(-scissorsDegree, pathLastPoint.x, pathLastPoint.y);
					scissors_line.setBounds((int)(pathLastPoint.x - scissors_line_width/2), (int)(pathLastPoint.y - scissors_line_height/2), (int)(pathLastPoint.x + scissors_line_width/2), (int)(pathLastPoint.y + scissors_line_height/2));
					scissors_line.draw(canvas);
					
					canvas.restore();
					
					scissors_color_area.recycle();
					scissors_color_area = null;
				}
			}				
			
		} else { // figure_mode
			
			// Figure mode always dims outside the shape at the maximum level.
			backgroundPaint.setAlpha((int) (maximum_alpha_ratio * alpha_max));
			
			if (isLowQualityProcess) {
				
				// A bitmap is allocated for each moving frame and recycled after drawing.
				Bitmap figure_clipPath = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				Canvas canvas_figure_clipPath = new Canvas(figure_clipPath);
				
				// Drag and rotation are applied here, not stored in figurePath; rotation is about
				// the frame center.
				canvas_figure_clipPath.save();
				canvas_figure_clipPath.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				canvas_figure_clipPath.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());	
				canvas_figure_clipPath.clipPath(figurePath, Region.Op.DIFFERENCE);
				canvas_figure_clipPath.drawPaint(backgroundPaint);
				canvas_figure_clipPath.restore();
				
				// The stroke, frame and handles get the same transform, so the handles move and
				// turn with the figure.
				canvas_figure_clipPath.save();
				canvas_figure_clipPath.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				canvas_figure_clipPath.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());	
				
				if (!isZeroFigurePathLineThickness) {
					
					canvas_figure_clipPath.drawPath(figurePath, pathPaint);
				}
				
				// The frame is drawn as a rectangle in the rotated space, so it turns with the
				// shape.
				canvas_figure_clipPath.drawRect(figureBorderRect, figureModeBorderPaint);
				
				// Handle bounds are refreshed from the hit rects before each draw.
				setButtonDrawableArea();
				
				horizontalScaleControlButton.draw(canvas_figure_clipPath);
				verticalScaleControlButton.draw(canvas_figure_clipPath);
				sizeControlButton.draw(canvas_figure_clipPath);
				
				canvas_figure_clipPath.restore();

				canvas.drawBitmap(figure_clipPath, 0, 0, null);
				
				figure_clipPath.recycle();
					
			} else {
				
				// xfermode without antiAlias, But The clipPath line has an antiAlias problem. (Translate Coordinate System Context)
				Bitmap figure_xfermode = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				// Full quality: the shape is filled into a temporary bitmap under the drag and
				// rotation transform, then DST_OUT cuts it from the dim layer to give an
				// antialiased edge.
				Canvas canvas_figure_xfermode = new Canvas(figure_xfermode);
				
				Bitmap tempBitmap_xfermode = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
				Canvas subCanvas_xfermode = new Canvas(tempBitmap_xfermode);
								
				subCanvas_xfermode.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				subCanvas_xfermode.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());	
				
				// This fill is only a mask; it is never drawn on screen directly.
				subCanvas_xfermode.drawPath(figurePath, pathInsideFillPaint);
				
				// The dim layer is drawn without a transform so it covers the whole view before
				// the hole is cut.
				canvas_figure_xfermode.save();
				canvas_figure_xfermode.drawPaint(backgroundPaint);
				canvas_figure_xfermode.drawBitmap(tempBitmap_xfermode, 0F, 0F, xfermodeDSTOUTPaint);
				canvas_figure_xfermode.restore();
				
				// The stroke, frame and handles are drawn over the cut overlay with the figure's
				// transform.
				canvas_figure_xfermode.save();				
				canvas_figure_xfermode.translate(figureCoordinateVariationX, figureCoordinateVariationY);
				canvas_figure_xfermode.rotate(curDegree, figureBorderRect.centerX(), figureBorderRect.centerY());	
				
				if (!isZeroFigurePathLineThickness) {
					
					canvas_figure_xfermode.drawPath(figurePath, pathPaint);
				}
							
				canvas_figure_xfermode.drawRect(figureBorderRect, figureModeBorderPaint);
				
				setButtonDrawableArea();
				
				horizontalScaleControlButton.draw(canvas_figure_xfermode);
				verticalScaleControlButton.draw(canvas_figure_xfermode);
				sizeControlButton.draw(canvas_figure_xfermode);
				
				canvas_figure_xfermode.restore();
				
				// Both view-sized bitmaps are drawn and then recycled on every full-quality frame.
				canvas.drawBitmap(figure_xfermode, 0, 0, null);
				
				figure_xfermode.recycle();
				tempBitmap_xfermode.recycle();
			}
			
			
		
		}
	 }
	}
}
