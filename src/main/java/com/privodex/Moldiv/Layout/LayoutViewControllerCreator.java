/*
 * Builds the on-screen controller for a Layout: createLayoutView first resets the slot state that
 * SlotManager shares across layouts, then dispatches on the layout type to a factory that returns
 * a LayoutViewController subclass. The Shape, Collage, Stitch, Curve and Circle controllers are
 * local classes here. Each of them wraps a base view in a WrapView and attaches SlotView objects
 * taken from the SlotManager singleton. On refreshView, each turns the view rect and the layout's
 * margin, spacing, roundness and shadow settings into a position rect and a clip path per slot.
 * Each refresh sets the slot count with setNumberOfSlotsToCount before attaching refresh-finish
 * observers, calls slotRefreshFinished itself in the branches that can end with no slot placed,
 * and runs the optional completion last. The static LAYOUT_VIEW_MARGIN, set by
 * setLayoutViewMargin, feeds the collage spacing, the stitch margins and the curve arc size.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Util;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LayoutViewControllerCreator {
	
	/**
	 * Pixel gap around the layout's content, 30 until setLayoutViewMargin replaces it. Being
	 * static, it is shared by every controller; the collage spacing, the stitch view area and the
	 * curve arc diameter read it at each refresh, so a change shows on the next refreshView.
	 */
	public static int LAYOUT_VIEW_MARGIN = 30;
	
	/**
	 * Tablets get 40 dip and other devices 20 dip, converted to pixels by Util.changeDipToPixels
	 * and truncated to int. Refreshes made before this call use the default 30.
	 */
	public static void setLayoutViewMargin(Context context) {
		
		if (Common.isTablet)
			LAYOUT_VIEW_MARGIN = (int) Util.changeDipToPixels(context, 40);
		else
			LAYOUT_VIEW_MARGIN = (int) Util.changeDipToPixels(context, 20);
		
	}

	/**
	 * Returns null when the type matches none of the eight cases, since the switch has no default.
	 * getAngles and getType are called on layout, so it must not be null.
	 */
	public static LayoutViewController createLayoutView(Context context, Layout layout) {

		LayoutViewController layoutViewController = null;
		
		// These flags live on the shared SlotManager and some controllers change them: the collage
		// constructor turns collage mode on, and the stitch constructor installs its stitch
		// delegate. They are set back to defaults before every new controller is built.
		SlotManager.sharedInstance().setSlotSingleTapEnabled(true);
		SlotManager.sharedInstance().setSlotImageScrollingEnabled(true);
		SlotManager.sharedInstance().setSlotStitchDelegate(null);
		SlotManager.sharedInstance().setSlotIsCollage(false);
		SlotManager.sharedInstance().setCenterExceptionNull();
		
		if(layout == null) {
			Log.i("createLayoutView", "what the..?");
		}

		// 회전 정보 값 복구 및 필요한 세팅 값 설정
		
		// Slot 의 회전 정보 값을 복구
		ArrayList<Float> angles = layout.getAngles();
		
		// Walks every slot SlotManager holds, not just layout.getNumberOfSlots(), so slots the new
		// layout does not use are reset too.
		for (int i=0; i<SlotManager.sharedInstance().getSlotCount(); i++) {
			SlotView sv = SlotManager.sharedInstance().getSlot(i);
			
			if (sv != null) {
				// A slot keeps a stored angle only when the list has an entry at its index and
				// that entry is non-zero; otherwise its rotation goes to 0. Example: angles [15,
				// 0] with three slots give 15, 0 and 0, the last because the list is too short.
				if (angles != null
						&& angles.size() > i
						&& angles.get(i) != 0) {
					
					sv.setRotation(angles.get(i));
				} else {
					sv.setRotation(0);
				}
				
				// Shadow, background and visibility go to neutral values here; each refreshView
				// below then sets its own shadow per slot.
				sv.setShadowPosition(0);
				sv.setShadowRadius(0);
				sv.setSlotBackgroundColor(Color.TRANSPARENT);
				sv.setVisibility(View.VISIBLE);
				
				// An Android view can have only one parent, so each slot is detached from the
				// previous controller's base view before the new constructor calls addView on it.
				// The cast assumes that parent is a RelativeLayout.
				if (sv.getParent() != null)
					((RelativeLayout) sv.getParent()).removeView(sv);
			}
		}
		
		// 레이아웃 타입에 따른 LayoutView 제작
		switch (layout.getType()) {
		
			// Stack
			case Stack:	
				// Stack, Polygon and Magazine return instances of package-level controller
				// classes; Circle, Curve, Stitch, Collage and Shape return local classes declared
				// in their factory methods.
				layoutViewController = createStackLayoutView(context, layout);
				break;

			// Circle
			case Circle:
				layoutViewController = createCircleLayoutView(context, layout);
				break;

			// Curve
			case Curve:
				layoutViewController = createCurveLayoutView(context, layout);
				break;

			// Stitch
			case Stitch:			
				layoutViewController = createStitchLayoutView(context, layout);
				break;
	
			// Collage
			case Collage:
				layoutViewController = createCollageLayoutView(context, layout);
				break;
	
			// Shape
			case Shape:
				layoutViewController = createShapeLayoutView(context, layout);
				break;

			// Polygon
			case Polygon:
				layoutViewController = createPolygonLayoutView(context, layout);
				break;
				
			// Magazine
			case Magazine:
				layoutViewController = createMagazineLayoutView(context, layout);				
				break;
		}

		// Still null if no case matched.
		return layoutViewController;
	}
	
	private static LayoutViewController createPolygonLayoutView(Context context, Layout layout) {
		
		class PolygonLayoutViewController extends LayoutViewController {
			
			public PolygonLayoutViewController(Context context, Layout layout) {
				super(context, layout);
			}
			
			@Override
			public void refreshViewSize() {

				Rect viewRect = getViewRect();
				
				changeViewRect(viewRect);
			}
			
			@Override
			public void refreshView() {
				
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor completion) {

				Rect viewRect = getViewRect();
				
				int basicIntervalPerSlot = viewRect.width() * 50 / 1080; 
				int marginOuter = 20; 
				int interval = basicIntervalPerSlot * (50 / (11 - layout.getSlotVariationLevel())); 
				float radian = (float) (Math.PI * 2 / layout.getNumberOfSlots());
				int diameter = viewRect.width() - marginOuter * 2;
				
			    // points: for one element arc path
			    ArrayList <PointF> points = new ArrayList<PointF>();
			    points.add(new PointF(0, 0));
			    points.add(new PointF(diameter/2, diameter/2));
			    points.add(new PointF(diameter/2, 0));
			    points.add(new PointF(diameter/6, (diameter/2 * diameter/2 + diameter/6 * diameter/6) / (2 * diameter/2)));
			    points.add(new PointF(diameter/6, 0));
			    points.add(new PointF(0, 0));
			    
			    // (1) cut element arc path using points
			    ArrayList <SmartPath> paths = new ArrayList <SmartPath>();
			    
			    int tryNum = 0;
			    
			    while(paths.size() == 0) {

				    for(int i = 0; i < points.size()-1; i++) {
				    	
				    	// (1-1) repeat => making arc path
				    	SmartPath path = new SmartPath(new PointF(points.get(i).x, points.get(i).y));
				    	path.addQuadCurve(new PointF(points.get(i+1).x, points.get(i+1).y), 
				    						new PointF(points.get((i+5)%6).x, points.get((i+5)%6).y), radian, SmartPath.PathCornerType.PathCornerTypeRound);
				    	path.offsetInRect(new RectF(0 , 0, diameter, diameter), 1, 8, true);
				    	
				    	if(path.getMaxX() - path.getMinX() > diameter)
				    		path.flippedVerically();
				    	
				    	if(i <= 2)
				    		path.flippedHorizontally();
				    	path.offset(-path.getMinX(), -path.getMinY());
					    paths.add(path);
				    }
				    
				    // (1-2) repeat => reducing range of center points for next 
				    points.get(3).x += 5;
				    points.get(4).x = points.get(3).x/2;
				    points.get(3).y = (points.get(2).x * points.get(2).x + points.get(4).x * points.get(4).x) / (2 * points.get(2).x);
				    
				    if(tryNum++ > 10)					    
				    	break;
			    }
			    
			    refresh(paths, interval, completion);
			}
			
			//Path 를 큰 것이 뒤로 오도록 리오더를 해주고 Slot 을 생성, 위치 자리에 적용시켜서 refresh
			private void refresh(ArrayList<SmartPath> paths, int interval, Executor completion) {
				
				RectF itemRect;
				
				//the max path is first
				Collections.sort(paths, new Comparator<SmartPath>() {
				    @Override
				    public int compare(SmartPath path1, SmartPath path2)
				    {
				    	return path2.getArea().toInteger() - (path1.getArea().toInteger());
				    }
				});
				
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				for (int i=0; i<paths.size(); i++) {
					
				    SmartPath path = paths.get(i);
				    SlotView slot = SlotManager.sharedInstance().getSlot(i);
				    
				    setSlotRefreshFinishObserver(slot);
				    
				    itemRect = new RectF(path.getBounds());
				    
				    if(layout.isCircular()) {
					    
					    if(interval > path.getBounds().width())
					    	itemRect.inset(path.getBounds().width()/2 - 1, path.getBounds().height()/2 - 1);
					    else
					    	itemRect.inset(interval/2, interval/2);
				    	path.move(-path.getBounds().left, -path.getBounds().top);						
					    path.move(itemRect.left, itemRect.top);								    
				    }
				    
				    int radius = (int) (layout.getRoundness() * 20);
				    
				    if (radius > 0) {
				    
					    SmartPath roundedPath = path.createRoundedPathWithRadius(radius);
					    roundedPath.flatten();
				    
					    slot.setPath(roundedPath);
				    } else {
				    	
					    slot.setPath(path);
				    }
					
					slot.setPosition(itemRect);
					
					slot.invalidate();
				}
				
				if (completion != null) completion.execute();
			}
		}
		
		// The local class above only shadows the top-level one, which builds the view, the slots and the pivots.
		return new com.privodex.Moldiv.Layout.PolygonLayoutViewController(context, layout);
	}

	private static LayoutViewController createShapeLayoutView(Context context, Layout layout) {
		
		// Two-slot design: slot 0 holds the shape path and, unless the layout is single-slot, slot
		// 1 holds the surrounding rectangle with that shape cut out of it.
		class ShapeLayoutViewController extends LayoutViewController {
			
			/**
			 * Attaches the first getNumberOfSlots() slots to a BaseViewDefault inside a new
			 * WrapView and copies the layout's outside clipping onto the base view; geometry waits
			 * for refreshView. Slot 0 is brought to the front, which in Android moves it to the
			 * end of the child list so it is drawn over slot 1.
			 */
			public ShapeLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				//////////////////////////////////////////////////////////////////////
				// Init Views
				//////////////////////////////////////////////////////////////////////
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					view.addView(sv);					
				}
				
				// 0번째 Shape 슬롯이 맨 위에 있어야 함.
				SlotManager.sharedInstance().getSlot(0).bringToFront();
				
				view.setIsOutsideClipped(layout.isOutsideClipped());
				view.setOutsideClipPath(layout.getOutsideClippingPath());				
			}
			
			/**
			 * Only resizes the view to getViewRect(); slot paths stay as the last refreshView left
			 * them, so a caller that needs new geometry must call refreshView.
			 */
			@Override
			public void refreshViewSize() {
				
				Rect viewRect = getViewRect();
				
				changeViewRect(viewRect);
			}
			
			@Override
			public void refreshView() {
				
				refreshView(null);
			}
			
			/**
			 * Builds both slot paths inside an inner rect, which is the view minus a border on
			 * each side; the shape is scaled into a square whose side is the inner rect's shorter
			 * side.
			 */
			@Override
			public void refreshView(Executor completion) {

				Rect viewRect;
				
				viewRect = getViewRect();
				
				// viewSize is the shorter view side; the border margin and the shadow radius scale
				// with it.
				int viewSize = 0;
				
				if (viewRect.width() > viewRect.height())
					viewSize = viewRect.height();
				else
					viewSize = viewRect.width();

				// The margin is truncated before doubling, so borderMargin is always even and
				// borderMarginInSlot is exactly half of it. Example: margin 0.5 and viewSize 1000
				// give 75, doubled to 150, so the inner rect is inset 75 px on each side.
				int borderMargin = (int) (layout.getBorderMargin() * 0.15F * viewSize);
				borderMargin *= 2;
				int borderMarginInSlot = borderMargin/2;
				
				// One shadow strength setting yields both the offset level and the blur radius;
				// the radius also scales with viewSize.
				float shadowValue = layout.getShadowStrength();
				float shadowPositionLevel = layout.getShadowPosition(shadowValue);
				float shadowStrengthLevel = layout.getShadowStrength(shadowValue);
				int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, viewSize);
						
				int rectangularSideLength_X = viewRect.width() - borderMargin;
				int rectangularSideLength_Y = viewRect.height() - borderMargin; 
				// The shorter side of the inner rectangle. The shape is scaled into a square of this
				// size.
				int rectangularShortestAxis = Math.min(rectangularSideLength_X, rectangularSideLength_Y);
				
				SmartPath outsideClipPath = null;
				RectF outsideClipRect;
				
				// The stored clipping path is copied and stretched into the inner rect, so the
				// later intersection with the frame rectangle happens in view coordinates.
				if (layout.isOutsideClipped()) {
					outsideClipPath = new SmartPath(layout.getOutsideClippingPath());

					outsideClipRect = new RectF(
							borderMarginInSlot, 
							borderMarginInSlot, 
							borderMarginInSlot + rectangularSideLength_X, 
							borderMarginInSlot + rectangularSideLength_Y);
					
					// fillInRect 를 먼저 한 후 교차(Intersection) 시키므로 문제가 되지 않는다.
					outsideClipPath.fillInRect(outsideClipRect);
				}
						
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				// Indexed 0 for the shape slot and 1 for the frame, so a non-null list needs two
				// entries, or one for a single-slot layout.
				ArrayList<PointF> centerException = layout.getCenterException();
				
				// shapeRect is in fractions of the square: each edge is multiplied by
				// rectangularShortestAxis below.
				RectF shapeRect = layout.getShapeRect();
				
				float offset = 0;
				float imageOffsetX = 0, imageOffsetY = 0;
				
				// SlotShape 의 위치를 설정
				
				// 정렬이 Center 일 경우
				if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.Center) {

					// Layout 의 이미지 오프셋을 계산
					imageOffsetX = (rectangularSideLength_X - rectangularShortestAxis) / 2.0F;
					imageOffsetY = (rectangularSideLength_Y - rectangularShortestAxis) / 2.0F;
					
					offset = 0;
				} 
				
				// 정렬이 TopLeft 일 경우
				else if (layout.getShapeArrangeType() == Layout.ShapeArrangeType.TopLeft) {
					
					// 추가적인 수식 없음 > TopLeft.
					offset = 0;
				
				// 정렬이 TopRight 일 경우
				} else {
					
					// TopRight moves only x, by the part of the inner width that the square does
					// not use. Example: an inner rect of 1000 by 800 gives a square of 800 and a
					// TopRight offset of 200, while Center sets imageOffsetX 100 and imageOffsetY
					// 0. TopLeft adds nothing.
					offset = rectangularSideLength_X - rectangularShortestAxis;
				}

				// SlotShape 설정
				
				RectF convertedShapeRect = new RectF(shapeRect.left * rectangularShortestAxis + imageOffsetX + offset + borderMarginInSlot, 
						shapeRect.top * rectangularShortestAxis + imageOffsetY + borderMarginInSlot, 
						shapeRect.right * rectangularShortestAxis + imageOffsetX + offset + borderMarginInSlot, 
						shapeRect.bottom * rectangularShortestAxis + imageOffsetY + borderMarginInSlot);

				// Worked through: shapeRect 0.25 to 0.75 with square 800, Center offsets 100 and
				// 0, and inset 75 yields a rect from (375, 275) to (775, 675); fillInRect then
				// resizes the shape path into it.
				SmartPath shapePath = layout.getShapePath();
				
				// 경로를 실제 View 사이즈에 따라 변환해준다. =================
				
				shapePath.fillInRect(convertedShapeRect);
				
				// 이쪽 부분은 큰 사각형의 것인 2번째 Outer Rectangle. =================
				
				if (!layout.getIsSingleSlot()) {
					
					SmartPath rectangle = new SmartPath(new RectF(
							borderMarginInSlot, 
							borderMarginInSlot, 
							borderMarginInSlot + rectangularSideLength_X, 
							borderMarginInSlot + rectangularSideLength_Y));
					
					// 외곽 클리핑이 있을 경우 부분 클리핑을 해준다.
					if (layout.isOutsideClipped()) {
						// With outside clipping, the frame is first limited to the clip shape.
						rectangle = rectangle.createClippedPath(
								outsideClipPath, 
								SmartPath.PathClipType.Intersection, 
								SmartPath.PathFillRule.EvenOdd, 
								SmartPath.PathFillRule.EvenOdd);
					}
					
					// 테두리용임.. 
					// 그림자용이기도 함.
					SmartPath rectangleFill = new SmartPath(rectangle);
					
					// Difference leaves the frame with a hole exactly where slot 0 sits, so the
					// two slots together cover the inner rect.
					rectangle = rectangle.createClippedPath(
							shapePath, 
							SmartPath.PathClipType.Difference, 
							SmartPath.PathFillRule.EvenOdd, 
							SmartPath.PathFillRule.EvenOdd);
					
					// Grows the holed frame outward by 1 px with mitred joins.
					rectangle = rectangle.createOffsetPath(1, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9F);
					
					// The frame path is shifted to start at (0, 0) and its view-space bounds
					// become the slot position. rectangleFill gets the same shift so the two paths
					// stay aligned.
					RectF rectBounds = rectangle.getBounds();
					rectangle.move(-rectBounds.left, -rectBounds.top);
					rectangleFill.move(-rectBounds.left, -rectBounds.top);
					
					// 두번째 Outer Rectangle 사각형 Slot 을 설정 =================
					
					SlotView rectangleSlot = SlotManager.sharedInstance().getSlot(1);				
					
					rectangleSlot.setPosition(rectBounds);
					rectangleSlot.setShadowPosition(shadowPositionLevel);
					rectangleSlot.setShadowRadius(shadowRadius);
					rectangleSlot.setPath(rectangle);
					rectangleSlot.setPath(rectangle, rectangleFill, null);
					rectangleSlot.invalidate();
					

					setSlotRefreshFinishObserver(rectangleSlot);
					
					if (centerException != null) {
						rectangleSlot.setCenterException(centerException.get(1));
					}
				}

				// =================
					
				RectF shapePathBounds = shapePath.getBounds();
				// Same normalisation for the shape: its view-space bounds become slot 0's
				// position, and the path is made relative to them.
				shapePath.move(-shapePathBounds.left, -shapePathBounds.top);
				
				// 첫번째 Inner Shape Slot 을 설정 =================
				
				SlotView shapeSlot = SlotManager.sharedInstance().getSlot(0);
				shapeSlot.setPosition(shapePathBounds);
				shapeSlot.setShadowPosition(shadowPositionLevel);
				shapeSlot.setShadowRadius(shadowRadius);
				shapeSlot.setPath(shapePath);
				shapeSlot.invalidate();
				
				setSlotRefreshFinishObserver(shapeSlot);
				
				if (centerException != null) {
					shapeSlot.setCenterException(centerException.get(0));
				}
				
				if (completion != null) completion.execute();
			}
		}
		
		return new ShapeLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createCollageLayoutView(Context context, Layout layout) {
		
		// Collage photos are CollageControlView deco items (type 300), as the saver draws them; each
		// photo's slot holds the photo at the standard collage size.
		class CollageLayoutViewController extends LayoutViewController implements BaseViewCollage.BaseViewCollageDelegate {
			
			/**
			 * Kept for createCollageBitmap, which needs the resources to build each
			 * BitmapDrawable.
			 */
			Context context = null;
			
			/**
			 * Slots that SlotManager returns as null are skipped, and collage mode is turned on in
			 * the shared SlotManager.
			 */
			public CollageLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				this.context = context;
				
				wrapView = new WrapView(context);
				
				BaseViewCollage collageView = new BaseViewCollage(context);
				collageView.setDelegate(this);
				view = collageView;
				wrapView.addView(view);
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					if (sv != null) view.addView(sv);
				}
				
				// In collage mode the slots cast no shadow; each photo shows as its CollageControlView.
				SlotManager.sharedInstance().setSlotIsCollage(true);
				view.setIsOutsideClipped(false);
			}
			
			@Override
			public void refreshViewSize() {
				
				Rect viewRect = getViewRect();
				
				changeViewRect(viewRect);
			}
			
			@Override
			public void refreshView() {
				
				refreshView(null);
			}
			
			/**
			 * Each slot holding an image gets a rect path sized from its photo and a
			 * CollageControlView deco item showing the photo; empty slots are skipped.
			 */
			@Override
			public void refreshView(Executor completion) {

				Rect viewRect;
				
				viewRect = getViewRect();
				
				int viewSize = 0; // View 가 회전 되면 그 값의 한 변을 저장할 수치
				
				viewSize = changeLongAxisToViewSideForDesignType(viewRect, layout.getRatio());
					
				// Margin and spacing are truncated and then doubled, so each is even and its half
				// is exact. Example: spacing 0.5 with LAYOUT_VIEW_MARGIN 30 gives 1.5, truncated
				// to 1, doubled to 2.
				int borderMargin = (int) (layout.getBorderMargin() * 0.15F * viewSize);
				borderMargin *= 2;
				int borderMarginInSlotUnit = borderMargin / 2;

				int borderSpacing = (int) (layout.getBorderSpacing() * LAYOUT_VIEW_MARGIN * 0.1f);
				borderSpacing *= 2;
				int borderSpacingInSlotUnit = borderSpacing / 2;
				
				float shadowValue = layout.getShadowStrength();
				float shadowPositionLevel = layout.getShadowPosition(shadowValue);
				float shadowStrengthLevel = layout.getShadowStrength(shadowValue);
				int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, viewSize);
							
				int rectangularSideLength_X = viewRect.width() - borderMargin - borderSpacing;
				int rectangularSideLength_Y = viewRect.height() - borderMargin - borderSpacing;
				
				int rectangularShortestAxis = Math.min(rectangularSideLength_X, rectangularSideLength_Y);
				
				int slotOffsetX = 0;
				int slotOffsetY = 0;
				int slotGap = 0;	
				
				int slotAreaX = borderMarginInSlotUnit + borderSpacingInSlotUnit;
				int slotAreaY = borderMarginInSlotUnit + borderSpacingInSlotUnit;
				
				float slotRadius = rectangularShortestAxis / 4.0f * layout.getRoundness();
				
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				// 가운데 원 =================
				
				// 0.6 비율로 원 크기
				slotOffsetX = (int) (rectangularShortestAxis * 0.6f); 
				slotOffsetY = (int) (rectangularShortestAxis * 0.6f);
				slotGap = (rectangularSideLength_X - slotOffsetX) / 2;				
				SmartPath circle = new SmartPath(new RectF(slotAreaX + slotGap, slotAreaY + slotGap, 
						slotAreaX + slotOffsetX + slotGap, slotAreaY + slotOffsetY + slotGap));			
				circle = circle.createRoundedPathWithRadius(slotOffsetX/2);
				circle.flatten();
				
				// 왼쪽 오른쪽 부분 =================
				
				slotOffsetX = rectangularSideLength_X / 2; 
				slotOffsetY = rectangularSideLength_Y;				
				// 왼쪽 사각형				
				SmartPath rectangleLeft = new SmartPath(new RectF(slotAreaX, slotAreaY, 
						slotAreaX + slotOffsetX, slotAreaY + slotOffsetY));	
				if (slotRadius > 0) {
					// 오른쪽 좌표를 둥글게
					rectangleLeft = rectangleLeft.createRoundedPathWithRadius(slotRadius, new int[]{2, 3});
					rectangleLeft.flatten();
				}
				// 원으로 자르기
				rectangleLeft = rectangleLeft.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);				
				// 오른쪽 사각형
				SmartPath rectangleRight = new SmartPath(new RectF(slotAreaX + slotOffsetX, slotAreaY, 
						slotAreaX + slotOffsetX + slotOffsetX, slotAreaY + slotOffsetY));
				if (slotRadius > 0) {
					// 왼쪽 좌표를 둥글게
					rectangleRight = rectangleRight.createRoundedPathWithRadius(slotRadius, new int[]{0, 1});
					rectangleRight.flatten();
				}
				// 원으로 자르기
				rectangleRight = rectangleRight.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);				
				SmartPath[] polys = {circle, rectangleLeft, rectangleRight};
				
				ArrayList<PointF> centerException = layout.getCenterException();
				
				// The saver draws each photo as a deco item the size of the photo with its long side at the
				// standard collage size, so that rect, not the circle and halves above, is the slot of a photo.
				float standardSize = Common.getCollageItemStandardSize();
				// Width of the white frame around each photo, in the same units as standardSize.
				// Example: border margin 0.2 and standard size 500 give floor(15.0) = 15 px.
				int pad = (int) Math.floor(layout.getBorderMargin() * standardSize * 0.15f);
				// Overrides the count set earlier with the number of image slots, since only those
				// get a refresh observer in the loop.
				setNumberOfSlotsToCount(SlotManager.sharedInstance().countImageFilledSlot());
				
				for (int i = 0; i<SlotManager.sharedInstance().getSlotCount(); i++) {
					
					SlotView polySlot = SlotManager.sharedInstance().getSlot(i);
					// Missing slots and empty slots (image key 0) get no path and no deco item.
					if (polySlot == null || polySlot.getImageKey() == 0) continue;
					
					ImageSet imgSet = ImageManager.sharedInstance().getImage(polySlot.getImageKey());
					Bitmap preview = imgSet.getPreview();
					// r scales the longer photo side to standardSize. Example: a 2000 by 1500
					// preview with size 500 gives r 0.25 and a 500 by 375 slot rect at (0, 0).
					float r = standardSize / Math.max(preview.getWidth(), preview.getHeight());
					SmartPath poly = new SmartPath(new RectF(0, 0, (int) (preview.getWidth() * r), (int) (preview.getHeight() * r)));
					
					RectF bounds = poly.getBounds();
					poly.move(-bounds.left, -bounds.top);
					
					if (centerException != null && i < centerException.size()) {
						// Slots beyond the points in centerException get no center exception.
						polySlot.setCenterException(centerException.get(i));
					}
					setSlotRefreshFinishObserver(polySlot);
					
					polySlot.setPosition(bounds);
					polySlot.setShadowPosition(shadowPositionLevel);
					polySlot.setShadowRadius(shadowRadius);
					polySlot.setPath(poly);
					polySlot.invalidate();
					
					// The drawable is rebuilt on every refresh, so changes in the slot's zoom,
					// offset, rotation, flips or filter reach the deco item.
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), createCollageBitmap(polySlot, imgSet, bounds, pad));
					CollageControlView item = polySlot.getCollageSlot();
					
					// The first refresh for a slot creates its deco item, stores the slot index in
					// it, adds it to the shared DecoLayout.deco_list and links it to the slot.
					// Later refreshes reuse the item, through changeDrawable with the new pad once
					// its view is set, and through changeDrawableForSave otherwise.
					if (item == null) {
						item = new CollageControlView(context, DecoControlView.COLLAGE_ITEM, drawable, pad);
						item.setSlotKey(i);
						item.isCollageMode = true;
						DecoLayout.deco_list.add(item);
						polySlot.setCollageSlot(item);
					} else if (item.isViewSet) {
						item.changeDrawable(drawable, pad);
					} else {
						item.changeDrawableForSave(drawable);
					}
				}
				
				// With no image slots, no observer was attached, so the finish callback is called
				// directly.
				if (SlotManager.sharedInstance().countImageFilledSlot() == 0) slotRefreshFinished(null);
				
				if (completion != null) completion.execute();
			}
			
			// The photo as the slot shows it (offset, zoom, rotation, flips, filter), inside a white
			// border of pad px and a 20 px margin for the shadow, as the saver's collage image.
			private Bitmap createCollageBitmap(SlotView slot, ImageSet imgSet, RectF bounds, int pad) {
				
				// The bitmap is laid out from the outside in: a 20 px transparent band, then pad
				// px of white, then the photo area of bounds size. Example: 500 by 375 with pad 15
				// gives a 570 by 445 bitmap.
				int shadowMargin = 20;
				Bitmap bitmap = Bitmap.createBitmap((int) bounds.width() + (pad + shadowMargin) * 2, (int) bounds.height() + (pad + shadowMargin) * 2, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
				
				paint.setColor(Color.WHITE);
				// The white frame is inset by the shadow band. With no pad, a white fill behind
				// the photo is drawn after clipping instead.
				if (pad > 0) canvas.drawRect(shadowMargin, shadowMargin, bitmap.getWidth() - shadowMargin, bitmap.getHeight() - shadowMargin, paint);
				// From here on, the origin is the photo area's top left and anything drawn outside
				// bounds is clipped, so a zoomed or rotated image stays inside the frame.
				canvas.translate(shadowMargin + pad, shadowMargin + pad);
				canvas.clipRect(0, 0, bounds.width(), bounds.height());
				if (pad == 0) canvas.drawRect(0, 0, bounds.width(), bounds.height(), paint);
				
				Bitmap preview = imgSet.getPreview();
				float scale = slot.getZoomScale();
				PointF offset = slot.getOffset();
				// Until the slot has laid its image out, the photo is shown cover-fit and centred.
				if (scale <= 0 || offset == null) {
					// Example: bounds 500 by 375 and a 1000 by 600 preview give scale max(0.5,
					// 0.625) = 0.625, a 625 by 375 image and offset (-62.5, 0), so both sides are
					// cropped evenly.
					scale = Math.max(bounds.width() / preview.getWidth(), bounds.height() / preview.getHeight());
					offset = new PointF((bounds.width() - preview.getWidth() * scale) / 2f, (bounds.height() - preview.getHeight() * scale) / 2f);
				}
				// The slot's offset and zoom are taken as the image rect in slot coordinates.
				RectF imgRect = new RectF(offset.x, offset.y, offset.x + preview.getWidth() * scale, offset.y + preview.getHeight() * scale);
				
				Matrix matrix = new Matrix();
				// Rotation and flips both pivot on the image centre. Because postScale follows
				// postRotate, the flip is applied to the already rotated image.
				matrix.postRotate(slot.getInnerDegree() + slot.getOuterDegree(), imgRect.centerX(), imgRect.centerY());
				matrix.postScale(slot.getHorizontalFlipped() ? -1 : 1, slot.getVerticalFlipped() ? -1 : 1, imgRect.centerX(), imgRect.centerY());
				canvas.concat(matrix);
				canvas.drawBitmap(preview, null, imgRect, paint);
				// The filtered copy is drawn over the original with an alpha taken from the filter
				// opacity, blending the two. Example: opacity 0.4 gives alpha 102.
				if (imgSet.getFilteredPreview() != null) {
					paint.setAlpha((int) (imgSet.getFilterOpacity() * 255));
					canvas.drawBitmap(imgSet.getFilteredPreview(), null, imgRect, paint);
				}
				
				return bitmap;
			}
			
			/**
			 * Moves the slot under the collage base view, marks it as a collage slot and refreshes
			 * the whole collage, so the deco item of every image slot is rebuilt, not just the new
			 * one.
			 */
			@Override
			public void addNewSlotToView(int slotNum, Executor completion) {
				
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
				
				if (slot.getParent() != null) ((ViewGroup) slot.getParent()).removeView(slot);
				view.addView(slot);
				slot.setIsCollage(true);
				
				refreshView(completion);
			}
			
			/**
			 * Only the collage base view's touch handling is toggled.
			 */
			@Override
			public void setViewInteractionEnabled(boolean isEnabled) {
				((BaseViewCollage) view).setInteractionEnabled(isEnabled);
			}
			
			/**
			 * Base touches are forwarded to the layout delegate, if there is one.
			 */
			@Override
			public void onTouchDownOnBase() {
				if (delegate != null) delegate.onLayoutBaseTouchDown();
			}
			
			@Override
			public void onTouchUpOnBase() {
				if (delegate != null) delegate.onLayoutBaseTouchUp();
			}
			
			@Override
			public void showPopupMenuAt(Point screenPoint) {
				// -1: the popup is for the whole collage, not for one slot.
				if (delegate != null) delegate.requestShowPopupMenuAt(screenPoint, -1);
			}
			
			// A double tap on a collage photo opens that photo's popup (filter, rotate, push, remove) at its centre.
			@Override
			public void onCollageDoubleTap(int selectedCollageNumber) {
				// selectedCollageNumber indexes DecoLayout.deco_list, not the slots; the loop
				// below maps the item back to the slot that owns it.
				View item = DecoLayout.deco_list.get(selectedCollageNumber);
				int[] at = new int[2];
				((View) item.getParent()).getLocationOnScreen(at);
				for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {
					if (SlotManager.sharedInstance().getSlot(i).getCollageSlot() == item && delegate != null)
						delegate.requestShowPopupMenuAt(new Point(at[0] + (int) DecoLayout.deco_list.get(selectedCollageNumber).getCenterX(), at[1] + (int) DecoLayout.deco_list.get(selectedCollageNumber).getCenterY()), i);
				}
			}
		}
		
		return new CollageLayoutViewController(context, layout);
	}

	private static LayoutViewController createStitchLayoutView(Context context, Layout layout) {
		
		// Stacks every image slot vertically at full content width, each as tall as its photo's
		// aspect ratio needs. The slots sit inside a scrolling BaseViewStitch, which reports
		// scroll and popup events back through the delegate methods.
		class StitchLayoutViewController extends LayoutViewController implements BaseViewStitch.BaseViewStitchDelegate {

			/**
			 * Typed reference to the same object stored in view, so stitch-only calls need no
			 * cast.
			 */
			BaseViewStitch stitchView = null;
			
			public StitchLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				stitchView = new BaseViewStitch(context);
				stitchView.setDelegate(this);
				view = stitchView;
				wrapView.addView(view);
				
				RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				view.setLayoutParams(viewParams);

				// Every SlotManager slot is attached here, empty ones included, and registered
				// with the stitch view. The stitch view becomes the shared stitch delegate that
				// createLayoutView clears.
				for (int i=0; i<SlotManager.sharedInstance().getSlotCount(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					view.addView(sv);
					stitchView.addSlot(sv);
				}
				
				SlotManager.sharedInstance().setSlotStitchDelegate(stitchView);
			}
			
			/**
			 * The layout size is worked out from the edit area inside refreshView, so nothing is
			 * done here.
			 */
			@Override
			public void refreshViewSize() {
				
			}
			
			@Override
			public void refreshView() {
				
				refreshView(false, null);
			}
			
			
			@Override
			public void refreshView(Executor completion) {
				
				refreshView(false, completion);
			}
			
			/**
			 * The content width comes from the view area; the content height is the running y
			 * total, which grows with each image slot.
			 */
			public void refreshView(boolean refreshBackBuffer, Executor completion) {

				int layoutViewMarginH;
				int layoutViewMarginV;
				
				Rect viewArea;
				// On tablets, the width is the shorter edit-area side less twice the doubled
				// margin, centred, and the height is the full height less the margin on each end.
				// Example: a 1600 by 1000 area with margin 40 gives an 840 by 920 area at (380,
				// 40).
				if (Common.isTablet) {
					layoutViewMarginH = LAYOUT_VIEW_MARGIN * 2;
					layoutViewMarginV = LAYOUT_VIEW_MARGIN;
					
					Rect editAreaRect = editArea.getBaseArea();
					Rect wrapViewRect = new Rect(0, 0, editAreaRect.width(), editAreaRect.height());
					
					int viewAreaW = (Math.min(wrapViewRect.width(), wrapViewRect.height()) - layoutViewMarginH * 2);
					int viewAreaH = (wrapViewRect.height() - layoutViewMarginV * 2);
					int viewAreaX = (int) ((wrapViewRect.width() - viewAreaW) / 2.0f);
					int viewAreaY = (int) ((wrapViewRect.height() - viewAreaH) / 2.0f);
					viewArea = new Rect(
							viewAreaX, 
							viewAreaY, 
							viewAreaX + viewAreaW, 
							viewAreaY + viewAreaH);
				} else {	
					// On phones, the area is the wrap view's own bounds inset by the margin on
					// every side.
					layoutViewMarginH = LAYOUT_VIEW_MARGIN;
					layoutViewMarginV = LAYOUT_VIEW_MARGIN;
					viewArea = new Rect(
							wrapView.getLeft() + layoutViewMarginH,
							wrapView.getTop() + layoutViewMarginV,
							wrapView.getRight() - layoutViewMarginH, 
							wrapView.getBottom() - layoutViewMarginV);
				}
				
				float vW = viewArea.width();
				
				// Both values scale with the content width and are rounded, not truncated.
				float margin = Math.round(layout.getBorderMargin() * vW * 0.15f);
				float outerBorderW = Math.round(layout.getBorderSpacing() * vW * 0.1f);
				
				float shadowValue = layout.getShadowStrength();
				float shadowPositionLevel = layout.getShadowPosition(shadowValue);
				float shadowStrengthLevel = layout.getShadowStrength(shadowValue);
				int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, vW);
				
				ArrayList<RectF> slotRects = new ArrayList<RectF>();				
				
				// y is measured from the top of the view area and starts below the outer margin.
				int x = 0, y = (int)margin;
				int w, h;
				int ss;
				
				int longestShortSideAmongSlots = 0;
				
				for (int i=0; i<SlotManager.sharedInstance().getSlotCount(); i++) {
					
					int imgKey = SlotManager.sharedInstance().getSlot(i).getImageKey();
					
					// Only slots holding an image get a rect. Each rect is the full inner width,
					// and its height is set by the photo's aspect ratio. Example: width 1000,
					// border 20 and margin 50 give w 860; a 2000 by 1500 photo then gets h 645,
					// starting at y 70.
					if (imgKey != 0) {
						Bitmap img = ImageManager.sharedInstance().getImage(imgKey).getPreview();
						w = (int)(vW - outerBorderW*2 - margin*2);
						float ratio = (float) w / img.getWidth();
						h = Math.round(img.getHeight() * ratio);
						
						x = (int) (outerBorderW + margin) + viewArea.left;
						// Added before every slot, so the first gap is the top border and each
						// later one is the spacing between neighbours.
						y += outerBorderW; // 첫번째 상단 테두리
						
						RectF slotRect = new RectF(x, y + viewArea.top, x + w, y + viewArea.top + h);
						slotRects.add(slotRect);
						
						// The largest shorter side across all slots sets one corner radius for
						// every slot, so the corners of all slots match.
						ss = (int) (slotRect.width() > slotRect.height() ? slotRect.height() : slotRect.width());
						
						// 스티치 슬롯중 가장 높이가 큰 칸에 대한 longestShortSideAmongSlots. 둥근 직사각형의 반지름길이.
						if (ss > longestShortSideAmongSlots) {
							longestShortSideAmongSlots = ss;
						}
						
						y += h; 
					}
				}
				
				// After the bottom margin and border are added, y is the full content height
				// passed to setContentRect.
				y += (int) margin + outerBorderW; // 마지막 하단 테두리
				
				// Example: a largest short side of 645 and roundness 0.2 give a radius of 64.5.
				float roundRadius = longestShortSideAmongSlots * layout.getRoundness() / 2.0f;
				
				setNumberOfSlotsToCount(slotRects.size());

				// Rect i is applied to slot i, so the image slots are expected to sit first in
				// SlotManager, ahead of any empty ones.
				for (int i = 0; i < slotRects.size(); i++) {
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);

					setSlotRefreshFinishObserver(slot);
					
					RectF slotRect = slotRects.get(i);
					slot.setPosition(slotRect);

					slot.setShadowPosition(shadowPositionLevel);
					slot.setShadowRadius(shadowRadius);
					
					// 최초에는 아무런 오프셋을 주지 않고 사각 패스를 그대로 제작 
					SmartPath path = new SmartPath(new RectF(0, 0, slotRect.width(), slotRect.height()));
					// Without an outer border, the path is grown by 1 px; with a border, the plain
					// rect is used.
					if (outerBorderW <= 0) {
						path = path.createOffsetPath(1, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9F);
					}
					if (roundRadius > 0) {
						path = path.createRoundedPathWithRadius(roundRadius);
						path.flatten();
					}
					slot.setPath(path);
					slot.invalidate();
				}

				// No image slot means no observer was attached, so the finish callback is called
				// here.
				if (slotRects.size() == 0) 
					slotRefreshFinished(null);
				
				stitchView.setContentRect(new Rect(viewArea.left, viewArea.top, viewArea.left + (int)vW, viewArea.top + y));
				
				if (completion != null) completion.execute();
			}

			/**
			 * Slots without an image are not attached; an image slot is moved under the stitch
			 * view and wired to it as its stitch delegate.
			 */
			@Override
			public void addNewSlotToView(int slotNum, Executor completion) {
				
				SlotView slot = SlotManager.sharedInstance().getSlot(slotNum);
				
				int imgKey = slot.getImageKey();
			    
			    if(imgKey != 0) {
			
					ViewGroup parent = (ViewGroup) slot.getParent();
					if (slot.getParent() != null) {
						parent.removeView(slot);
					}
					view.addView(slot);
					
					stitchView.addSlot(slot);
					
					slot.setStitchDelegate(stitchView);
			    }

			    // The stitch caller passes no completion and refreshes the view itself.
			    if (completion != null) refreshView(completion);
			}
			
			/**
			 * The save size is the full scrollable content size, not the visible view size.
			 */
			@Override
			public Size<Integer> getViewSizeForSave() {
				
				Size<Integer> contentSize = stitchView.getContentSize();
				
				return new Size<Integer>(contentSize.width, contentSize.height);
			}
			
		
			/**
			 * The popup point is the slot centre plus the slot's position in the content plus the
			 * stitch view's scroll offset. The slot number is looked up in SlotManager.
			 */
			@Override
			public void requestShowPopupMenuAt(SlotView sv) {
				
				if (delegate != null) {
					PointF slotCenter = sv.getCenterPoint();
					Point offset = stitchView.getOffset();

					Point position = new Point(
							(int) sv.getX() + (int) slotCenter.x + offset.x, 
							(int) sv.getY() + (int) slotCenter.y + offset.y);
					
					delegate.requestShowPopupMenuAt(
							position, SlotManager.sharedInstance().findSlotNumber(sv));
				}
			}

			/**
			 * -1 marks a popup that is not tied to any slot, used here for the add-photo button.
			 */
			@Override
			public void addPhotoButtonOn(Point position) {
				
				if (delegate != null) {
					delegate.requestShowPopupMenuAt(position, -1);
				}
			}

			@Override
			public void onTouchDownOnBase() {
				
				if (delegate != null)
					delegate.onLayoutBaseTouchDown();
			}
			
			@Override
			public void onTouchUpOnBase() {
				
				if (delegate != null)
					delegate.onLayoutBaseTouchUp();					
			}
			
			@Override
			public void setViewInteractionEnabled(boolean isEnabled) {
				
				// stitchView 에만 적용되는 핸들
				stitchView.setInteractionEnabled(isEnabled);
			}
			
			@Override
			public Point requestScrollBy(Point distance) {
				
				return stitchView.requestScrollBy(distance);
			}
			
			/**
			 * The scroll offset is stored on the shared DecoLayout, and each deco item only moves
			 * its clip area to the new clippingRect.
			 */
			@Override
			public void onScrolling(Point offset, Rect clippingRect) {
				
				if (DecoLayout.deco_list != null) {
					
					DecoLayout.stitchOffset = offset;
					
					// 넘어온 clippingRect 에 맞게 clipArea 만 조정하도록 한다.
					for (int i=0; i<DecoLayout.deco_list.size(); i++) {
						
		            	DecoLayout.deco_list.get(i).scrollByForStitch(clippingRect);
					}
				}
			}
			
			/**
			 * Clips the deco layer to the stitch content rect and to the path from
			 * getDecoClipPath, then redraws it. Nothing happens until the deco layout exists.
			 */
			@Override
			public void refreshDecoLayoutClipArea() {

				// 여기서 데코 레이아웃의 클리핑 조정.
				Rect viewRect = stitchView.getContentRect(); 
				
				if (DecoLayout.deco_item_layout != null) {
					
					Path outsideClipPath = getDecoClipPath(null);
					DecoLayout.deco_item_layout.setClipRect(viewRect);
					DecoLayout.deco_item_layout.setClipPath(outsideClipPath);
					DecoLayout.deco_item_layout.invalidate();
				}
			}
		}
		
		return new StitchLayoutViewController(context, layout);
	}

	private static LayoutViewController createCurveLayoutView(Context context, Layout layout) {
		
		// Curve layouts come in two forms. A layout with polygons is built from its points and
		// polygon list, one slot per polygon. A layout without polygons is built from five arc
		// segments, placed in patterns that depend on the ratio and the slot count.
		class CurveLayoutViewController extends LayoutViewController {
			
			/**
			 * Attaches the layout's slots to a plain base view, with outside clipping off.
			 */
			public CurveLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					view.addView(sv);
				}
				
				view.setIsOutsideClipped(false);
			}
			
			@Override
			public void refreshViewSize() {

				Rect viewRect = getViewRect();
				
				changeViewRect(viewRect);
			}
			
			@Override
			public void refreshView() {
				
				refreshView(null);
			}
			
			@Override
			public void refreshView(Executor completion) {

				Rect viewRect = getViewRect();
				
				int margin = LAYOUT_VIEW_MARGIN; 

				// radian splits a full turn by the slot count and is passed to every arc segment
				// below.
				float radian = (float) (Math.PI * 2 / layout.getNumberOfSlots());
				// The arc diameter is the view width less the margin on both sides; the slots are
				// laid out on a step of diameter/2.
				int diameter = viewRect.width() - margin * 2;
				
				// Truncated square root: 9 slots give 3 per row, and 10 also give 3.
				int slotsCountPerRow = (int)Math.sqrt(layout.getNumberOfSlots());
				
				// 레이아웃의 Slot 할당 갯수를 Refresh 할 때는 반드시 Refresh시작 전에 해주어야 한다.
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				// The saver and the thumbnail build a curve from the layout's points and polygons, their
				// roundingPoint corners curved, then margin and spacing; the slots take that geometry. The
				// arc layout below is for a curve without polygons.
				if (layout.getPolygons() != null) {
					// This form scales everything with the longer view side. Example: side 1000,
					// margin 0.2 and spacing 0.5 give bMargin 60 (30 per side) and bSpacing 47
					// from (1000 - 60) * 0.05, so hbSpacing is 23.
					float longSide = Math.max(viewRect.width(), viewRect.height());
					int bMargin = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
					int hbMargin = bMargin / 2;
					int bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
					int hbSpacing = bSpacing / 2;
				
					float shadowValue = layout.getShadowStrength();
					float shadowPositionLevel = Layout.getShadowPosition(shadowValue);
					int shadowRadius = Layout.getShadowRadius(Layout.getShadowStrength(shadowValue), longSide);
				
					ArrayList<PointF> points = layout.getPoints();
					ArrayList<Polygon> polygons = layout.getPolygons();
					ArrayList<ArrayList<Integer>> roundingPoint = layout.getRoundingPoint();
				
					// The polygon count overrides the slot count set above.
					setNumberOfSlotsToCount(polygons.size());
				
					for (int i = 0; i < polygons.size(); i++) {
					
						// Each polygon is scaled to the area left after margin and spacing.
						// roundingPoint needs one entry per polygon, listing which corners to
						// curve.
						SmartPath path = polygons.get(i).getSmartPath(points, viewRect.width() - bMargin - bSpacing, viewRect.height() - bMargin - bSpacing);
						path = path.createRoundedPathForCurve(layout.getRoundness(), roundingPoint.get(i));
						path.flatten();
						// Moves the polygon clear of the border margin and half the spacing.
						path.move(hbMargin + hbSpacing, hbMargin + hbSpacing);
					
						// Each polygon shrinks by half the spacing, so two neighbours that share
						// an edge end up a full spacing apart. With no spacing, it grows by 1 px
						// instead.
						if (hbSpacing > 0)
							path = path.createOffsetPath(-hbSpacing);
						else
							path = path.createOffsetPath(1, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
					
						// The bounds become the slot position, and the path is made relative to
						// them.
						RectF slotRect = path.getBounds();
						path.move(-slotRect.left, -slotRect.top);
					
						SlotView slot = SlotManager.sharedInstance().getSlot(i);
						setSlotRefreshFinishObserver(slot);
					
						slot.setPosition(slotRect);
						slot.setShadowPosition(shadowPositionLevel);
						slot.setShadowRadius(shadowRadius);
						slot.setPath(path);
						slot.invalidate();
					}
				
					if (polygons.size() == 0) slotRefreshFinished(null);
					
					if (completion != null) completion.execute();
					// Skips the arc form below.
					return;
				}
				
				///////////////////////////////////////////////////////////
				// First Curve Layout
				///////////////////////////////////////////////////////////

			    // points: for one element arc path
			    ArrayList <PointF> points = new ArrayList<PointF>();
			    // Six control points in a diameter-sized box. Point 3's y uses left-to-right int
			    // math on diameter. Example: diameter 600 gives ((300*600)/2 + (100*600)/6) / 600
			    // = 100000 / 600 = 166.
			    points.add(new PointF(0, 0));
			    points.add(new PointF(diameter/2, diameter/2));
			    points.add(new PointF(diameter/2, 0));
			    points.add(new PointF(diameter/6, (diameter/2 * diameter/2 + diameter/6 * diameter/6) / (2 * diameter/2)));
			    points.add(new PointF(diameter/6, 0));
			    points.add(new PointF(0, 0));
			    
			    // (1) cut element arc path using points
			    ArrayList <SmartPath> paths = new ArrayList <SmartPath>();
			    
			    int tryNum = 0;
			    
			    while(paths.size() == 0) {
			    	
				    // One pass builds five segments, one per consecutive point pair. Each segment
				    // is curved through the point before its start, with index (i+5)%6 wrapping 0
				    // to 5.
				    for(int i = 0; i < points.size()-1; i++) {
				    	
				    	// (1-1) repeat => making arc path
				    	SmartPath path = new SmartPath(new PointF(points.get(i).x, points.get(i).y));
				    	path.addQuadCurve(new PointF(points.get(i+1).x, points.get(i+1).y), 
				    						new PointF(points.get((i+5)%6).x, points.get((i+5)%6).y), radian, SmartPath.PathCornerType.PathCornerTypeRound);
				    	path.offsetInRect(new RectF(0 , 0, diameter, diameter), 1, 8, true);
				    	
				    	if(path.getMaxX() - path.getMinX() > diameter)
				    		path.flippedVerically();
				    	
				    	// Segments 1 and 2 are mirrored, then every segment is shifted so its
				    	// bounds start at (0, 0).
				    	if(i == 1 || i == 2)
				    		path.flippedHorizontally();

				    	path.offset(-path.getMinX(), -path.getMinY());
					    paths.add(path);
				    }
				    
				    //reducing range of center points for next 
				    points.get(3).x += 5;
				    points.get(4).x = points.get(3).x/2;
				    points.get(3).y = (points.get(2).x * points.get(2).x + points.get(4).x * points.get(4).x) / (2 * points.get(2).x);
				    
				    if(tryNum++ > 10)					    
				    	break;
			    }
			    
			    // 위치 시킨다.
			    int slotsCountPerColumn = viewRect.height()/(diameter/2);
			    int edgeSlot = layout.getNumberOfSlots() - slotsCountPerColumn;

			    SmartPath path;
			    int x = viewRect.left;
			    int y = 0;
			    // The 11x14 ratio with exactly 9 slots gets a 3 by 3 grid, centred vertically.
			    // Example: height 1000, 3 per row and diameter 600 give a start y of 500 - 450 =
			    // 50.
			    if(layout.getRatio() == RecipeRatioType.Rectangle11x14) {

				    if(layout.getNumberOfSlots() == 9) {
				    	
				    	y = viewRect.height()/2 - slotsCountPerRow * (diameter/2)/2;
						    	
				    	for(int i = 0; i < 9; i++) {
				    		
				    		// idx is row plus column, so each diagonal reuses one segment:
				    		// (idx*2)%6 picks segment 0, 2 or 4, and the offset widens with
				    		// sqrt(idx). Example: slot 5 is row 1, column 2, so idx is 3 and it
				    		// uses segment 0.
				    		int idx = (i/3)+(i%3);
				    		path = paths.get((idx * 2)%6).createOffsetPath((float)Math.sqrt(idx), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
				    		path.flippedVerically();
							path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
					    	
							setNumberOfSlotsToCount(layout.getNumberOfSlots());
							
						    SlotView slot = SlotManager.sharedInstance().getSlot(i);
						    setSlotRefreshFinishObserver(slot);
						    
						    slot.setPosition(new RectF(x + path.getBounds().left, y + path.getBounds().top, x+ path.getBounds().right, y+path.getBounds().bottom));
						    
						    // Fixed shadow values here, not the layout's shadow strength.
						    slot.setShadowPosition(1);
						    slot.setShadowRadius(1);
						    slot.setPath(path);
							slot.invalidate();
						    
						    // x steps right by diameter/2 and wraps to a new row after every third
						    // slot.
						    if(i%3 == 2) {
						    	x = viewRect.left;
						    	y += diameter/2;
						    }
						    else	    	
						    	x += diameter/2;
				    	}
				    }
				    else {

						// Other 11x14 counts: slots run in groups of slotsCountPerColumn, with x
						// restarting at the left for each group and stepping by diameter/2.
						for(int i = 0; i < layout.getNumberOfSlots(); i++) {
							
							if(i == edgeSlot)
								x = diameter/2;
							// Adding the group number to i shifts each group by one segment. With
							// 3 per group, slots 0 to 5 use segments 0, 2, 4, 2, 4 and 0.
							path = paths.get(((i+(i/slotsCountPerColumn)) * 2)%6).createOffsetPath((float)Math.sqrt(i+(i/slotsCountPerColumn)), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
							if(i%slotsCountPerColumn == 0)
								x= viewRect.left;
							
							path.flippedVerically();
							path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
						    
						    SlotView slot = SlotManager.sharedInstance().getSlot(i);
						    setSlotRefreshFinishObserver(slot);
						    
						    slot.setPosition(new RectF(x + path.getBounds().left, y + path.getBounds().top, x+ path.getBounds().right, y + path.getBounds().bottom));
						    
						    slot.setShadowPosition(1);
						    slot.setShadowRadius(1);
						    slot.setPath(path);
							slot.invalidate();
						    
						    x = viewRect.left + (i%slotsCountPerColumn+1) * (diameter/2);
							// Within the first group, y grows by two thirds of the diameter per
							// slot. Later slots add diameter*(perColumn-3)/(perColumn-1), less 1
							// px on odd slots.
							if(i/slotsCountPerColumn == 0)
								y += diameter*2/3;
							else
								y += diameter * (slotsCountPerColumn-3) / (slotsCountPerColumn-1) - (i%2==1 ? 1 : 0);
						}
				    }
			    }
			    else {				    
				    // Every ratio other than 11x14 comes here, and Square only with at most 16
				    // slots. Placement is the same group walk, with a different vertical step.
				    if(layout.getRatio() != RecipeRatioType.Square || layout.getNumberOfSlots() <= 16) {
						for(int i = 0; i < layout.getNumberOfSlots(); i++) {
							if(i == edgeSlot)
								y = diameter/2;
							path = paths.get(((i+(i/slotsCountPerColumn)) * 2)%6).createOffsetPath((float)Math.sqrt(i+(i/slotsCountPerColumn)), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
							if(i%slotsCountPerColumn == 0)
								x= viewRect.left;
							
							path.flippedVerically();
							path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
						    
						    SlotView slot = SlotManager.sharedInstance().getSlot(i);
						    setSlotRefreshFinishObserver(slot);
						    
						    slot.setPosition(new RectF(x + path.getBounds().left, y + path.getBounds().top, x+ path.getBounds().right, y + path.getBounds().bottom));
						    
						    slot.setShadowPosition(1);
						    slot.setShadowRadius(1);
						    slot.setPath(path);
						    slot.invalidate();
						    
						    x = viewRect.left + (i%slotsCountPerColumn+1) * (diameter/2);
						    // After any first-group slot, y is reset to diameter/3 above the view
						    // top. Later slots add diameter*2*(perColumn-2)/(perColumn-1), less 1
						    // px on odd slots. Example: 3 per group and diameter 600 give a step
						    // of 600 px.
						    if(i/slotsCountPerColumn == 0)
						    	y = viewRect.top + -diameter/3;
						    else	    	
						    	y += diameter * (((slotsCountPerColumn-2)*2)) / (slotsCountPerColumn-1) - (i%2==1 ? 1 : 0);
						}
				    }
				    else if(layout.getNumberOfSlots() < 21) {
				    	
				    	// Square layouts with 17 to 20 slots. Slots per row: 17 and 20 satisfy
				    	// (n-5)%3 == 0 and get 5; 18 fails every test and gets 5; 19 passes
				    	// (n-4)%3 == 0 and gets 4.
				    	int widthSlotsCount = (layout.getNumberOfSlots()-5)%3 == 0 ? 5:
				    							(layout.getNumberOfSlots()-4)%4 == 0 ? 4:
				    							(layout.getNumberOfSlots()-4)%3 == 0 ? 4:
				    							5;
				    	
				    	int heightSlotsCount1 = 3;
				    	int scw = diameter/2;
				    	int sch = diameter/2;
				    	
				    	// 큰 사이클을 돌린다.
				    	int k=0;
				    	// Main pass, one slot per k. It runs while y stays inside the view and k
				    	// is below n/width, plus one when width%3 is non-zero. Example: 17 slots
				    	// with width 5 allow k from 0 to 3.
				    	while(y < viewRect.height() && k<(layout.getNumberOfSlots()/widthSlotsCount)+(widthSlotsCount%3 > 0 ? 1 : 0)) {
								
								// 경로를 Deformation 한다.
								int startP = 1;
								// startP is 1 here, so idx reduces to (2k + 2*(k/3)) % 6: k 0, 1,
								// 2 and 3 pick segments 0, 2, 4 and 2.
								int idx = (2*(k)+((startP/3 + k/3)*2))%6;
								startP += 2;
							    path = paths.get(idx).createOffsetPath((float)Math.sqrt(k), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
								path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
								
								if(k%(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43 ? 2 : widthSlotsCount) == 0)
									x = viewRect.left;
								
								// With startP now 3, flip is 2k + 5. For width 5, it matches 3
								// when k is 2, 5, 8 and so on, and those segments are mirrored.
								int flip = 2*(k)+startP+(startP/3)*2;
								
								if(flip % 6 == (widthSlotsCount != 4 && layout.getRatio() != RecipeRatioType.Rectangle43 ? 3 : 2)) {	
									path.flippedHorizontally();
									path.offset(-path.getMinX(), -path.getMinY());
									// 만일 양쪽에 4개 들어가는 패턴이라면...
									if(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43) {
										path.offset(scw, 0);
									}
								}
								startP += 1;
							    
							    setNumberOfSlotsToCount(layout.getNumberOfSlots());
							    SlotView slot = SlotManager.sharedInstance().getSlot(k);
							    setSlotRefreshFinishObserver(slot);
							    
				    			slot.setPosition(new RectF(x + path.getBounds().left, y + path.getBounds().top, x+ path.getBounds().right, y + path.getBounds().bottom));
				    			slot.setShadowPosition(1);
				    			slot.setShadowRadius(0.25f);
				    			slot.setPath(path);
								slot.invalidate();
				    			
				    			if(layout.getRatio() == RecipeRatioType.Rectangle43
				    					&& widthSlotsCount == 4
				    					&& k*3+1 < layout.getNumberOfSlots()
				    					&& (k*3)%(widthSlotsCount*3) == 0) {
				    				
				    				idx = (2*(k+1)+startP+((startP/3 + (k+1)/3)*2)*2)%6;
				    				startP += 2;
						    		if(k == 0)
						    			path.flippedVerically();
						    		else
						    			path.flippedHorizontally();
						    	    path = paths.get(idx).createOffsetPath((float)Math.sqrt(k+1), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
						    	    path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
					    		    if(k==0)
					    		    	path.flippedHorizontally();
					    		    path.offset(-path.getMinX()+widthSlotsCount*diameter/4, -path.getMinY());
						    	    
						    	    SlotView slot1 = SlotManager.sharedInstance().getSlot(k+1);
						    	    setSlotRefreshFinishObserver(slot1);
						    	    
								    slot1.setPosition(new RectF(x + widthSlotsCount/2*diameter/2 + path.getBounds().left, y + path.getBounds().top, x+ widthSlotsCount/2*diameter/2+ path.getBounds().right, y +path.getBounds().bottom));
					    			slot1.setShadowPosition(1);
					    			slot1.setShadowRadius(0.25f);
					    			slot1.setPath(path);
									slot1.invalidate();
				    			}

								// x moves to column (k+1)%width, each column being scw wide.
								x = viewRect.left + ((k+1)%(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43 ? 2 : widthSlotsCount)) * scw;
							    
								// From the second row on, y is top - sch + 1.5*sch when
								// heightSlotsCount1 is 3, less 1 on odd k; sch 300 gives top +
								// 150. The first row sits at top - sch.
								if(k/widthSlotsCount != 0) {
									// ((sch*2)에서 (sch/2) 짜리의 두개는 없어지는 구간을 밑에서 커버)
									y = viewRect.top - sch + sch * (((heightSlotsCount1-2)*3)) / 2 - (k%2==1 ? 1 : 0);
								}
								else
									y = viewRect.top - sch;
								
								k++;
					    	}
					    	
					    	// 부족한 주기 하나를 만들어 준다.
				    		if((k/widthSlotsCount)+(k%widthSlotsCount > 0 ? 1 : 0) < (layout.getNumberOfSlots()/widthSlotsCount)+(widthSlotsCount%3 > 0 ? 1 : 0)) {

				    			// 보정해서 길이를 구한다.
				    			heightSlotsCount1 = widthSlotsCount == 5 ? layout.getNumberOfSlots()%(3*widthSlotsCount) - (((layout.getNumberOfSlots()-heightSlotsCount1-(widthSlotsCount%3))%3)*widthSlotsCount) :
				    				layout.getNumberOfSlots()%(3*widthSlotsCount) - (((layout.getNumberOfSlots()-heightSlotsCount1-(widthSlotsCount%3))%3)*widthSlotsCount) -
				    					(layout.getNumberOfSlots()%(3*widthSlotsCount)-widthSlotsCount*heightSlotsCount1)/((widthSlotsCount%4)*2);
				    			// When the main pass stopped short, heightSlotsCount1 becomes the
				    			// number of slots left to place, and sch becomes a small step.
				    			// Example: 17 slots, width 5 and k 4 give heightSlotsCount1 =
				    			// 17%15 - ((17-3-2)%3)*5 = 2; diameter 600 gives sch =
				    			// 2*(300-272)/2 = 28.
				    			scw = diameter/2;
						    	sch = widthSlotsCount == 4
						    			? heightSlotsCount1 * (diameter-diameter*10/11)/2
						    			: heightSlotsCount1 * (diameter/2-diameter/2*10/11)/2;
				    			
				    			// Places up to heightSlotsCount1 more slots with the same segment,
				    			// mirroring and x rules as the main pass, stopping if y leaves the
				    			// view.
				    			for(int j = 0; j < heightSlotsCount1 && y < viewRect.height(); j++) {
						    		
								int startP = 1;
								// 경로를 Deformation 한다.
								int idx = (2*(k)+((startP/3 + k/3)*2))%6;
								startP += 2;
							    path = paths.get(idx).createOffsetPath((float)Math.sqrt(k), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
								path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
								
								if(k%(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43 ? 2 : widthSlotsCount) == 0)
									x = viewRect.left;
								
								int flip = 2*(k)+startP+(startP/3)*2;
								
								if(flip % 6 == (widthSlotsCount != 4 && layout.getRatio() != RecipeRatioType.Rectangle43 ? 3 : 2)) {	
									path.flippedHorizontally();
									path.offset(-path.getMinX(), -path.getMinY());
									// 만일 양쪽에 4개 들어가는 패턴이라면...
									if(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43) {
										path.offset(scw, 0);
									}
								}
								startP += 1;
							    
								// k can run past the slot count here, so a slot is set only while
								// k is in range.
								if(k < layout.getNumberOfSlots()) {
										    
								    setNumberOfSlotsToCount(layout.getNumberOfSlots());
								    SlotView slot = SlotManager.sharedInstance().getSlot(k);
								    setSlotRefreshFinishObserver(slot);
								    
					    			slot.setPosition(new RectF(x + path.getBounds().left, y + path.getBounds().top, x+ path.getBounds().right, y + path.getBounds().bottom));
					    			slot.setShadowPosition(1);
					    			slot.setShadowRadius(0.25f);
					    			slot.setPath(path);
									slot.invalidate();
								}
				    			if(layout.getRatio() == RecipeRatioType.Rectangle43
				    					&& widthSlotsCount == 4
				    					&& k*3+1 < layout.getNumberOfSlots()
				    					&& (k*3)%(widthSlotsCount*3) == 0) {

					    		    if(k==0)
					    		    	path.flippedVerically();
					    		    else
					    		    	path.flippedHorizontally();
				    				idx = (2*(k+1)+startP+((startP/3 + (k+1)/3)*2)*2)%6;
				    				startP += 2;
						    	    path = paths.get(idx).createOffsetPath((float)Math.sqrt(k+1), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Square, -0.1f);
						    	    path.offsetInRect(new RectF(0, 0, diameter, diameter), 1, 8);
					    		    if(k==0)
					    		    	path.flippedHorizontally();
					    		    path.offset(-path.getMinX()+widthSlotsCount*diameter/4, -path.getMinY());					    	    
					    	    
								    if(k+1 < layout.getNumberOfSlots()) {
								    
								    	SlotView slot1 = SlotManager.sharedInstance().getSlot(k+1);
										    
									    setSlotRefreshFinishObserver(slot1);
										    
									    slot1.setPosition(new RectF(x + widthSlotsCount/2*diameter/2 + path.getBounds().left, y + path.getBounds().top, x+ widthSlotsCount/2*diameter/2+ path.getBounds().right, y +path.getBounds().bottom));
						    			slot1.setShadowPosition(1);
						    			slot1.setShadowRadius(0.25f);
						    			slot1.setPath(path);
										slot1.invalidate();
								    }
				    			}
				    			
								k++;
								// k is advanced before x here, so x is the column of the next
								// slot, just as in the main pass.
								x = viewRect.left + ((k)%(widthSlotsCount == 4 && layout.getRatio() == RecipeRatioType.Rectangle43 ? 2 : widthSlotsCount)) * scw;
								
								if(k/widthSlotsCount != 0) // ((sch*2)에서 (sch/2) 짜리의 두개는 없어지는 구간을 밑에서 커버)
									y = viewRect.top - sch + sch * (((heightSlotsCount1-2)*3)) / 2 - (k%2==1 ? 1 : 0);
								else
									y = viewRect.top - sch;
				    			}
				    		}
				    }
			    }
			    
			    if (completion != null) completion.execute();
			}
		}
		
		return new CurveLayoutViewController(context, layout);
	}

	private static LayoutViewController createCircleLayoutView(Context context, Layout layout) {
		
		// Three slots: slot 0 is a centred circle, and slots 1 and 2 are the left and right halves
		// of the inner rect with the circle cut out.
		class CircleLayoutViewController extends LayoutViewController {
			
			public CircleLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				//////////////////////////////////////////////////////////////////////
				// Init Views
				//////////////////////////////////////////////////////////////////////
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				wrapView.addView(view);
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					view.addView(sv);					
				}
				
				view.setIsOutsideClipped(false);
			}
			
			@Override
			public void refreshViewSize() {
				
				Rect viewRect = getViewRect();
				
				changeViewRect(viewRect);
			}
			
			@Override
			public void refreshView() {
				
				refreshView(null);
			}
				
			@Override
			public void refreshView(Executor completion) {
				
				Rect viewRect;

				viewRect = getViewRect();
					
				int margin;
				
				// margin here is the longer view side; the border sizes and the shadow radius
				// scale with it.
				if (viewRect.width() < viewRect.height())
					margin = viewRect.height();
				else
					margin = viewRect.width();

				// Example: longer side 1000, margin 0.2 and spacing 0.5 give borderMargin 30 (15
				// per side) and borderSpacing (int)(0.05 * 970) = 48 (24 per side).
				int borderMargin = (int)(layout.getBorderMargin() * 0.15F * margin);
				int borderMarginInSlotUnit = borderMargin/2;
				int borderSpacing = (int) (layout.getBorderSpacing() * 0.1F * (margin - borderMargin));
				int borderSpacingInSlotUnit = borderSpacing/2;
				float shadowValue = layout.getShadowStrength();
				float shadowPositionLevel = layout.getShadowPosition(shadowValue);
				float shadowStrengthLevel = layout.getShadowStrength(shadowValue);
				int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, margin);
	
				// The inner rect left after margin and spacing. All three paths are built at its
				// origin and shifted later.
				int rectangularSideLength_X = viewRect.width() - borderMargin - borderSpacing;
				int rectangularSideLength_Y = viewRect.height() - borderMargin - borderSpacing; 
				int slotAreaX, slotAreaY;
				
				// 가장 기본적인 한 변의 길이를 잡는다.
				int rectangularShortestAxis;
				if (rectangularSideLength_X > rectangularSideLength_Y)
					rectangularShortestAxis = rectangularSideLength_Y;
				else
					rectangularShortestAxis = rectangularSideLength_X;

				int slotOffsetX = 0;
				int slotOffsetY = 0;
				
				// The corner radius grows with roundness, up to a quarter of the shorter inner
				// side.
				float roundness = rectangularShortestAxis / 4.0f * layout.getRoundness();
								
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				// 가운데 원 =================

				slotOffsetX = (int)(rectangularShortestAxis * 0.6f); 
				slotOffsetY = slotOffsetX;

				slotAreaX = (rectangularSideLength_X - slotOffsetX)/2;
				slotAreaY = (rectangularSideLength_Y - slotOffsetY)/2;
				
				SmartPath circle = new SmartPath(
						new RectF(
								slotAreaX, 
								slotAreaY, 
								slotAreaX + slotOffsetX,
								slotAreaY + slotOffsetY));
				// Rounding a square with half its side as the radius gives the circle.
				circle = circle.createRoundedPathWithRadius(slotOffsetX/2);
				circle.flatten();
				
				SmartPath rectangleLeft, rectangleRight;
				
				// 왼쪽 오른쪽 부분 =================

				// 왼쪽 사각형
				rectangleLeft = new SmartPath(
						new RectF(
								0, 
								0, 
								rectangularSideLength_X / 2.0f, 
								rectangularSideLength_Y));	
				
				// The corner indices passed select which corners are rounded: 2 and 3 here, and 0
				// and 1 for the right half.
				if (roundness > 0) {
					// 오른쪽 좌표를 둥글게
					rectangleLeft = rectangleLeft.createRoundedPathWithRadius(roundness, new int[]{2, 3});
					rectangleLeft.flatten();
				}
				
				// 원으로 자르기
				rectangleLeft = rectangleLeft.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);				
				// 오른쪽 사각형
				rectangleRight = new SmartPath(new RectF(rectangularSideLength_X / 2.0f, 0, rectangularSideLength_X, rectangularSideLength_Y));
				if (roundness > 0) {
					// 왼쪽 좌표를 둥글게
					rectangleRight = rectangleRight.createRoundedPathWithRadius(roundness, new int[]{0, 1});
					rectangleRight.flatten();
				}
				// 원으로 자르기
				rectangleRight = rectangleRight.createClippedPath(circle, SmartPath.PathClipType.Difference, SmartPath.PathFillRule.EvenOdd, SmartPath.PathFillRule.EvenOdd);				
				// Array order is slot order, so centerException, when present, needs three entries
				// in the same order.
				SmartPath[] polys = {circle, rectangleLeft, rectangleRight};
				
				ArrayList<PointF> centerException = layout.getCenterException();
				
				for (int i=0; i<polys.length; i++) {
					
					SmartPath poly = polys[i];
					// Each path moves clear of the margin and half the spacing, then shrinks by
					// half the spacing so neighbours end up a full spacing apart. Without spacing,
					// it grows by 1 px instead.
					poly.move(borderMarginInSlotUnit + borderSpacingInSlotUnit, borderMarginInSlotUnit + borderSpacingInSlotUnit);
					if (borderSpacing > 0) {
						poly = poly.createOffsetPath(-borderSpacingInSlotUnit);
					} else {
						poly = poly.createOffsetPath(1, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9F);
					}
					// The bounds after the offset become the slot position, and the path is made
					// relative to them.
					RectF bounds = poly.getBounds();
					poly.move(-bounds.left, -bounds.top);
					
					SlotView polySlot = SlotManager.sharedInstance().getSlot(i);
					
					if (centerException != null) {
						polySlot.setCenterException(centerException.get(i));
					}
	
					setSlotRefreshFinishObserver(polySlot);
					
					polySlot.setPosition(bounds);
					polySlot.setShadowPosition(shadowPositionLevel);
					polySlot.setShadowRadius(shadowRadius);
					polySlot.setPath(poly);
					polySlot.invalidate();
				}
				
				if (completion != null) completion.execute();
			}
		}
		
		return new CircleLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createStackLayoutView(Context context, Layout layout) {
		
		// The controller is the top-level StackLayoutViewController (the class that stood here, moved),
		// which its pivot executor refreshes.
		return new StackLayoutViewController(context, layout);
	}
	
	private static LayoutViewController createMagazineLayoutView(Context context, Layout layout) {
		
		// The top-level MagazineLayoutViewController lays out the Slot, Shape and Image elements; the
		// local duplicate that stood here is kept in MagazineLayoutViewControllerLocal.java.
		return new MagazineLayoutViewController(context, layout);
	}
}
