/*
 * Builds a magazine layout controller from a class declared inside the factory method. The
 * constructor wraps the shared slots in a base view and installs a delegate that clears selection.
 * refreshView gives each slot its area, shrinks it to a square path sized by the layout's
 * variation level, mirrors every even-indexed slot, and applies shadow settings taken from the
 * layout. refreshViewSize only resizes the view. Slot views come from the SlotManager singleton by
 * index, so it must already hold one slot per layout slot.
 */
package com.privodex.Moldiv.Layout;

import static com.privodex.Moldiv.Layout.LayoutViewControllerCreator.LAYOUT_VIEW_MARGIN;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;

import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;

/**
 * The local magazine controller that stood in LayoutViewControllerCreator.createMagazineLayoutView,
 * kept as it was. It shadowed the top-level MagazineLayoutViewController, which createLayoutView now
 * uses. It calls SlotView members no caller of the app has (clearSelected,
 * calculateMagazineSlotAreaForRectangle, applyMagazineSquareSlotAreaForRectangle) and
 * LayoutViewControllerDelegate.clearSelectResource, so it stays out of the build.
 */
class MagazineLayoutViewControllerLocal {

	static LayoutViewController createMagazineLayoutView(Context context, Layout layout) {
		
		// Declared inside the method, so it is visible only here, and each call returns a new
		// instance.
		class MagazineLayoutViewController extends LayoutViewController {
			
			public MagazineLayoutViewController(Context context, Layout layout) {
				super(context, layout);
				
				// This clears selection on every slot before passing the call on to the outer
				// delegate.
				this.baseViewControllerDelegate = new BaseViewControllerDelegate() {
					
					@Override
					public void clearSelectResource() {
						
						// Loops over SlotManager's count, not the layout's, so every slot the
						// manager holds is cleared.
						for (int i=0; i<SlotManager.sharedInstance().getSlotCount(); i++) {
							SlotView sv = SlotManager.sharedInstance().getSlot(i);
							sv.clearSelected();
						}
						
						// stickerItemView, view, share 해제
						
						if (delegate != null)
							delegate.clearSelectResource();
					}
				};
				
				//////////////////////////////////////////////////////////////////////
				// Init Views
				//////////////////////////////////////////////////////////////////////
				
				wrapView = new WrapView(context);
				
				view = new BaseViewDefault(context);
				// Slots become children of view, and view is the only child added to wrapView
				// here.
				wrapView.addView(view);
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					SlotView sv = SlotManager.sharedInstance().getSlot(i);
					// Android's addView throws if the slot still has another parent, so slots must
					// be detached from any earlier layout first.
					view.addView(sv);					
				}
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
				
				// Border settings are scaled by LAYOUT_VIEW_MARGIN and rounded to whole pixels.
				float margin = Math.round(layout.getBorderMargin() * LAYOUT_VIEW_MARGIN);
				float spacing = Math.round(layout.getBorderSpacing() * LAYOUT_VIEW_MARGIN);
				float shadowValue = layout.getShadowStrength();
				// One shadow strength value yields both a position level and a strength level, and
				// the radius also depends on the view width.
				float shadowPositionLevel = layout.getShadowPosition(shadowValue);
				float shadowStrengthLevel = layout.getShadowStrength(shadowValue);
				int shadowRadius = layout.getShadowRadius(shadowStrengthLevel, viewRect.width());
				int offsetX = 0;
				int offsetY = 0;
				int slotWidth = 0;
				int slotHeight = 0;
				
				// The slot count is set first; each slot is then registered as an observer inside
				// the loop before its area changes.
				setNumberOfSlotsToCount(layout.getNumberOfSlots());
				
				for (int i=0; i<layout.getNumberOfSlots(); i++) {
					
					SlotView slot = SlotManager.sharedInstance().getSlot(i);
					setSlotRefreshFinishObserver(slot);
					
					slot.calculateMagazineSlotAreaForRectangle(viewRect, layout.getNumberOfSlots(), i, spacing, margin);
					// The offset is 2% of the slot area on each side.
					offsetX = (int) (slot.getLayoutParams().width/100f * 2);
					offsetY = (int) (slot.getLayoutParams().height/100f * 2);
					// Variation level 0..12 maps to a size between 40% and 100% of the slot area.
					// For example, level 6 gives 40 + 30 = 70%.
					slotWidth = (int) ((slot.getLayoutParams().width-offsetX*2)/100f * (40 + Math.round(layout.getSlotVariationLevel()/12f*60)));
					// Worked through: a 500 x 400 slot at level 12 gives offsets 10 and 8, then
					// 480 and 384 pixels at 100%, and the min below makes both 384.
					slotHeight = (int) ((slot.getLayoutParams().height-offsetY*2)/100f * (40 + Math.round(layout.getSlotVariationLevel()/12f*60)));
					// Both sides are reduced to the smaller of the two, so the path is always a
					// square.
					slotHeight = Math.min(slotWidth, slotHeight);
					slotWidth = Math.min(slotWidth, slotHeight);
					
					SmartPath path = new SmartPath(new RectF(0, 0, slotWidth, slotHeight));
					path.offsetInRect(getViewPortion(slot.getLayoutParams().width, slot.getLayoutParams().height), 1, 5, true);
					
					// Even-indexed slots are mirrored so that their placement alternates from side
					// to side.
					if(i%2==0)
						path.flippedHorizontally();
					
					// Height is passed before width here; because the path is square, the two
					// values are equal.
					slot.applyMagazineSquareSlotAreaForRectangle(
							path,
							shadowPositionLevel, 
							shadowRadius, 
							slotHeight,
							slotWidth,
							-1,
							-2);
					
					// Each slot is redrawn as soon as it is updated.
					slot.invalidate();
				}
				
				// completion runs synchronously once every slot is laid out; nothing here waits
				// for drawing.
				if (completion != null) completion.execute();
			}
		}
		
		MagazineLayoutViewController layoutViewController = new MagazineLayoutViewController(context, layout);

		return layoutViewController;
	}
}
