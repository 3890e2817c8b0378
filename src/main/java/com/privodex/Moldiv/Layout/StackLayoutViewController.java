/*
 * Lays out the stack layout and refreshes it. The constructor puts every slot view from the shared
 * SlotManager into a default base view inside a wrap view. It then adds one PivotView per layout
 * pivot on top, and each pivot refreshes this controller through
 * StackLayoutViewControllerExecutor. refreshView works out the shadow values and then takes one of
 * two paths. When the layout has polygons, each polygon becomes a SmartPath that is placed, inset
 * and rounded the way the saved image is. Without polygons it builds arc paths, sizes the slots
 * from the slot count and grows or shrinks the view rect. Both paths end by running the optional
 * completion executor.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.privodex.Moldiv.Layout.Pivot.Pivot;
import com.privodex.Moldiv.Layout.Pivot.PivotView;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

import static com.privodex.Moldiv.Layout.LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

/**
 * Stack layout, moved here from LayoutViewControllerCreator.createStackLayoutView so that
 * StackLayoutViewControllerExecutor can refresh it. Its slots take the geometry of
 * LayoutSaveImageCreator and LayoutThumbnailCreator: slot 0 is the full bottom card and every later
 * slot lies on it, inset by half the spacing. Pivot views move the shared points.
 */
class StackLayoutViewController extends LayoutViewController {

	/**
	 * Stays null when the layout has no pivots. refreshView checks for that before it touches the
	 * pivot views.
	 */
	private ArrayList<PivotView> pivotViews = null;
	
	public StackLayoutViewController(Context context, Layout layout) {
		super(context, layout);
		
		wrapView = new WrapView(context);
		
		view = new BaseViewDefault(context);
		wrapView.addView(view);
		
		// Slots are fetched from the shared SlotManager by index, so slot i here is the same
		// object that refreshView positions later.
		for (int i=0; i<layout.getNumberOfSlots(); i++) {
			SlotView sv = SlotManager.sharedInstance().getSlot(i);
			view.addView(sv);
		}
		
		ArrayList<Pivot> pivots = layout.getPivots();
		if (pivots != null) {
			pivotViews = new ArrayList<PivotView>();
			for (Pivot pivot : pivots) {
				PivotView pv = new PivotView(context, pivot);
				// Every pivot view gets the layout's own point list. Moving a pivot therefore
				// changes the points that the polygons are built from.
				pv.setPoints(layout.getPoints());
				pv.setControllerRef(this);
				pv.setRefreshLayoutViewExecutor(new StackLayoutViewControllerExecutor(this));
				pivotViews.add(pv);
				wrapView.addView(pv);
			}
		}
		
		view.setIsOutsideClipped(false);
	}
	
	@Override
	public void refreshViewSize() {

		// Only resizes the view to the current rect and leaves the slot geometry untouched.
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
				
		// The border here is in units of LAYOUT_VIEW_MARGIN instead of being a share of
		// the view. For example, 0.5 × 20 gives 10.
		float margin = Math.round(layout.getBorderMargin() * LAYOUT_VIEW_MARGIN);
		
		// The stack layout always uses shadow strength 3 and ignores the layout setting.
		int shadowStrength = 3;
		// All three shadow values come from the fixed strength, and the radius also scales with
		// the view width.
		float shadowPositionLevel = layout.getShadowPosition(shadowStrength);
		float shadowStrengthLevel = layout.getShadowStrength(shadowStrength);
		int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, viewRect.width());
		
		// The saver and the thumbnail build a stack from the layout's points and polygons (slot 0 the full
		// card, later slots inset by half the spacing); the slots take that geometry and the view keeps
		// the saver's size. The arc layout below is for a stack without polygons.
		if (layout.getPolygons() != null) {
			// Margin and spacing scale with the longer side. For a 1000×800 view with border
			// margin 0.2, (int)(0.2×0.15×1000) = 30, doubled to a bMargin of 60 and an hbMargin of
			// 30. Spacing 0.5 then gives (int)(0.5×0.1×940) = 47, so hbSpacing is 23.
			float longSide = Math.max(viewRect.width(), viewRect.height());
			int bMargin = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
			int hbMargin = bMargin / 2;
			int bSpacing = (int) (layout.getBorderSpacing() * 0.1f * (longSide - bMargin));
			int hbSpacing = bSpacing / 2;
		
			// Polygons are built in the area left after the margin on both sides. They are moved
			// by hbMargin afterwards.
			int width = viewRect.width() - bMargin;
			int height = viewRect.height() - bMargin;
		
			ArrayList<PointF> points = layout.getPoints();
			ArrayList<Polygon> polygons = layout.getPolygons();
		
			// The corner radius follows the shortest side among the rectangular slots (-1 if none).
			ArrayList<SmartPath> paths = new ArrayList<SmartPath>();
			int shortestSideAmongSlots = -1;
			for (int i = 0; i < polygons.size(); i++) {
				SmartPath path = polygons.get(i).getSmartPath(points, width, height);
				paths.add(path);
			
				if (path.isRect(null)) {
					RectF bounds = path.getBounds();
					int shortSide = (int) Math.min(bounds.width(), bounds.height());
					if (shortSide < shortestSideAmongSlots || shortestSideAmongSlots == -1)
						shortestSideAmongSlots = shortSide;
				}
			}
			// With no rectangular slot the factor is -1 and roundness goes negative. The
			// rounded-radius branch is only taken for rect paths, and a rect path always sets the
			// factor, so a negative value never reaches a slot.
			float roundness = shortestSideAmongSlots * layout.getRoundness() / 2.0f;
		
			// Matches the slot count to the polygon count before the slots are configured by
			// index.
			setNumberOfSlotsToCount(polygons.size());
		
			for (int i = 0; i < paths.size(); i++) {
			
				SmartPath path = paths.get(i);
				// Moves the path out of the margin strip into view coordinates.
				path.move(hbMargin, hbMargin);
			
				// Slot 0 keeps its full size under the stacked ones.
				if (i > 0 && bSpacing > 0)
					path = path.createOffsetPath(-hbSpacing);
			
				if (layout.getRoundness() > 0) {
					if (path.isRect(null))
						path = path.createRoundedPathWithRadius(roundness);
					else
						path = path.createRoundedPath(layout.getRoundness());
				}
			
				// When hbMargin is 0 or less, each path is grown outward by 1 with mitred joins.
				if (hbMargin <= 0)
					path = path.createOffsetPath(1, SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);
			
				RectF slotRect = path.getBounds();
				// The path is kept relative to its own bounds, while the slot takes those bounds
				// as its position.
				path.move(-slotRect.left, -slotRect.top);
			
			    SlotView slot = SlotManager.sharedInstance().getSlot(i);
			    setSlotRefreshFinishObserver(slot);
		    
			    slot.setPosition(slotRect);
			    slot.setShadowPosition(shadowPositionLevel);
			    slot.setShadowRadius(shadowRadius);
			    slot.setPath(path);
				slot.invalidate();
			}
		
			// With no polygons, no slot reports back, so the finish notification is sent directly.
			if (polygons.size() == 0) slotRefreshFinished(null);
		
			if (pivotViews != null) {
				// Pivots work in the same margin-inset area that the polygons were built in,
				// shifted into view coordinates.
				RectF pivotArea = new RectF(viewRect.left + hbMargin, viewRect.top + hbMargin, viewRect.left + hbMargin + width, viewRect.top + hbMargin + height);
				for (PivotView pv : pivotViews) {
					pv.setVisibility(isPivotOn ? View.VISIBLE : View.INVISIBLE);
					if (isPivotOn) {
						pv.bringToFront();
						pv.refreshView(pivotArea);
					}
				}
			}
		
			if (completion != null) completion.execute();
			// Returns early so the arc layout below does not run.
			return;
		}
		
		ArrayList<SmartPath> paths = new ArrayList<SmartPath>();
		float firstSide = 0;
		int tryNum = 0;

		int columns;
		// Square layouts with more than 16 slots skip the arc paths and use 4 columns. paths stays
		// empty there, so no slot gets a path.
		if(layout.getRatio() != RecipeRatioType.Square || layout.getNumberOfSlots() <= 16) {
			float w = (float)Math.sqrt(layout.getNumberOfSlots());
			float h = (float) layout.getNumberOfSlots();
		    // sum sets the scale of the paths. It shrinks by 0.87 after each path and
		    // stops once it is below 1.05.
		    double sum = 5f * (Math.pow((float)2, w) + 1);
			
		    // The outer loop repeats only while the inner loop adds nothing. With at least one
		    // slot, w is at least 1 and the first pass adds a path. Otherwise tryNum stops the
		    // loop after 12 passes.
		    while(paths.size() == 0) {
			    // Builds ceil(w) paths, for example 3 for 5 slots, or fewer if sum drops below
			    // 1.05 first.
			    for(int i = 0; i < w; i++) {
		    	
			    	// (1-1) repeat > make arc paths to cut and sum the total length
			    	SmartPath path = new SmartPath(new PointF((float) (sum/(Math.pow((float)2, w)+1f) * sum/(Math.pow((float)2, w)+1f)), 0));
			    	path.addLineTo(new PointF(viewRect.width()*5f/6f, 0), true);
			    	path.addQuadCurve(new PointF(viewRect.width()*5f/6f, (float) (sum/(Math.pow((float)2, h-1f-(float)i)+1f))), 
			    			new PointF(viewRect.width()*5f/6f, firstSide), 0, SmartPath.PathCornerType.PathCornerTypeRound);
			    	path.addLineTo(new PointF((float) (sum/(Math.pow((float)2, h-1f-(float)i)+1f)+firstSide), firstSide), true);
			    	
			    	path.addQuadCurve(new PointF((float) (sum/(Math.pow((float)2, h-1f-(float)i)+1f)*0.5f+firstSide*0.5f), firstSide*0.5f), 
			    			new PointF((float) (sum/(Math.pow((float)2, w)+1f)+firstSide), firstSide), 0, SmartPath.PathCornerType.PathCornerTypeRound);
			    	path.addLineTo(new PointF((float) (sum/(Math.pow((float)2, w)+1f)+firstSide), (float) (firstSide-sum/(Math.pow((float)2, w)+1f)-sum/(Math.pow((float)2, w+1f)+1f)*i)), true);
			    	path.addQuadCurve(new PointF((float) (sum/(Math.pow((float)2, h-(float)i)+1f)*0.5f+firstSide*0.5f), (float) (sum/(Math.pow((float)2, w)+1f)*0.5f+sum/(Math.pow((float)2, h-(float)i)+1f)*(float)i)), 
			    			new PointF((float) (sum/(Math.pow((float)2, h-(float)i)+1f)+firstSide), (float) (firstSide-sum/(Math.pow((float)2, w)+1f)-sum/(Math.pow((float)2, w+1f)+1f)*i)), 0, SmartPath.PathCornerType.PathCornerTypeRound);
			    	paths.add(path);
			    	
			    	// w and h are reset to their starting values on each pass. The loop
			    	// bound w only depends on the slot count.
			    	w = (float)Math.sqrt(layout.getNumberOfSlots());
			    	h = (float) layout.getNumberOfSlots();
			    	// Shifts each later path by sum over the truncated square root. For 4 slots
			    	// and a sum of 25, that adds 12.5.
			    	firstSide += sum / (int)Math.sqrt(layout.getNumberOfSlots());
			    	
			    	if (sum < 1.05) {
	                    break;
			    	} else {
	                    sum *= 0.87;
			    	}
			    }
			    
			    if(tryNum++ > 10)					    
			    	break;
		    }
		    
		    if (layout.getRatio() == RecipeRatioType.Vertical)
		    	columns = 2;
		    else
		    	columns = 3;
		    	
			// The columns value is really a divisor for rows. For example, 9 slots at
			// ratio 3 gives 9/3 − 1 = 2, and 10 slots gives 3.
			if(layout.getNumberOfSlots() % columns == 0) {
				columns = layout.getNumberOfSlots()/columns-1;
			}
			else columns = layout.getNumberOfSlots()/columns;
			if (columns < 1) columns = 1;
		}
		else columns = 4;
		
		// The slot side is the shorter view side, minus the borders, divided by 0.8 ×
		// (slots/columns), using integer division. Columns is at least 1, so the quotient is
		// never zero.
		int slotSize = viewRect.width() > viewRect.height() ? (int) ((viewRect.height()-margin*2)/(layout.getNumberOfSlots()/columns*0.8f))
				: (int) ((viewRect.width()-margin*2)/(layout.getNumberOfSlots()/columns*0.8f));
	    	
		// The slot count follows the layout's slot count, not the number of paths built.
		setNumberOfSlotsToCount(layout.getNumberOfSlots());
	    // With only one slot, no path is applied.
	    for (int i=0; i<paths.size() && layout.getNumberOfSlots() > 1; i++) {

	    	SmartPath path = paths.get(i);
	    	
		    SlotView slot = SlotManager.sharedInstance().getSlot(i);
		    setSlotRefreshFinishObserver(slot);
		    
		    // Slots are twice as tall when the square root of the slot count is above 2,
		    // that is, at 9 slots or more.
		    slot.setSize(slotSize, (int)Math.sqrt(layout.getNumberOfSlots()) > 2 ? slotSize*2 : slotSize);
			// Every slot sits at the same margin origin, so the slots lie over one another.
			slot.setPosition(margin, margin);
		    // Fits the path into the slot's own size, taken from the layout params that setSize
		    // just set.
		    path.offsetInRect(new RectF(0, 0, slot.getLayoutParams().width, slot.getLayoutParams().height), 1, 8, true);
			
		    slot.setShadowPosition(shadowPositionLevel);
		    slot.setShadowRadius(shadowRadius);
		    slot.setPath(path);
			slot.invalidate();
		}
	    
		//////////////////////////////////////////
		// 40f 는 Log 를 해서 나온 값의 배수
		//////////////////////////////////////////
		
		if (layout.getNumberOfSlots() / columns < 6)
			viewRect.inset(0, (viewRect.height()/10) * (2%(layout.getNumberOfSlots()/columns)));
		else
			viewRect.inset(0, -(int) (10 * Math.log(layout.getNumberOfSlots()/columns)/Math.log(2) * (viewRect.width()/40+ ((layout.getNumberOfSlots()/columns)%2 == 1 ? 15 : 12))));
		
		changeViewRect(viewRect);
		
		if (completion != null) completion.execute();
	}
}
