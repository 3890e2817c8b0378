/*
 * Base controller that sizes and places a layout's view inside the edit area and forwards setting
 * changes to its Layout model, leaving the redrawing to subclasses through refreshView.
 * getViewRect picks a rect with the layout's ratio, and changeViewRect applies it to the view,
 * re-clips the shared DecoLayout layer to the same rect, then scales and moves wrapView so the
 * rect fits the edit area's current bounds. It also counts slot refreshes: the caller sets a slot
 * count and an executor before each SlotView is registered, and the executor runs once after that
 * many slots have completed a layout pass.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Edit.BottomMenuController;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.EditArea;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;

public abstract class LayoutViewController {
	
	public WrapView wrapView			= null;
	public BaseView view				= null;
	public Layout layout 				= null;
	protected LayoutViewControllerDelegate delegate = null;
	protected BaseViewControllerDelegate baseViewControllerDelegate = null;
	protected EditArea editArea			= null;
	protected boolean isPivotOn			= false;
	
	/**
	 * Counter and target for the slot refresh checker; slotRefreshFinished resets both to zero
	 * when it runs the executor.
	 */
	protected int slotRefreshFinishObserverCounter = 0;
	protected int numberOfSlotsToCount = 0;
	protected Executor executorForSlotRefreshFinish = null;
	
	public abstract void refreshView();
	public abstract void refreshView(Executor completion);
	public abstract void refreshViewSize();
	
	public LayoutViewController(Context context, Layout l) {
		layout = l;
	}
	
	public void setDelegate(LayoutViewControllerDelegate del) {
		delegate = del;
	}
	
	public void setEditArea(EditArea area) {
		editArea = area;
	}
	
	public void setIsPivotOn(boolean b) {
		isPivotOn = b;
	}
	
	public interface LayoutViewControllerDelegate {
		
		// Events
		public void onLayoutBaseTouchDown();
		public void onLayoutBaseTouchUp();
		public void requestShowPopupMenuAt(Point position, int slotNumber);
		
	};
	
	public void cleanUp() { }
	
	// field changer
	public void changeLayoutShadow(float shadow) {
		layout.setShadowStrength(shadow);
	}
	
	public void changeLayoutRatio(float ratio) {
		layout.setRatio(ratio);
	}
	
	public void changeLayoutBorderSpacing(float spacing) {
		layout.setBorderSpacing(spacing);
	}
	
	public void changeLayoutBorderMargin(float margin) {
		layout.setBorderMargin(margin);
	}
	
	public void changeLayoutRoundness(float round) {
		layout.setRoundness(round);
	}
	
	/**
	 * Writes the model only; the view shows the change after refreshBackground.
	 */
	public void changeLayoutBackground(Layout.LayoutBGType type,
									   Object info,
									   int bgPatternNumber,
									   String bgPatternString) {
		
		layout.setBackgroundType(type);
		layout.setBackgroundInfo(info);
		layout.setBackgroundNumber(bgPatternNumber);
		layout.setBackgroundDetail(bgPatternString);
	}
	
	public void refreshBackground() {
		// Only the type and info go to the view; the pattern number and string stay on the model.
		view.setBGType(layout.getBackgroundType());
		view.setBGInfo(layout.getBackgroundInfo());
		view.refreshBackground();
	}
	
	public void setSlotShadowVisible(boolean isVisible) {
		SlotManager.sharedInstance().setSlotShadowVisible(isVisible);
	}
	
	/**
	 * The base returns null; subclasses that scroll override it.
	 */
	public Point requestScrollBy(Point distance) {
		return null;
	}
	
	public void addNewSlotToView(int slotNum, Executor completion) { }
	
	public void onCollageDoubleTap(int selectedCollageNumber) { }
	
	public void setViewInteractionEnabled(boolean isEnabled) { }
	
	// Utility methods related to frame
	public Rect getViewRect() {
		// Ratio is height over width, so the rect fills the area's width unless that makes it too
		// tall. Example: a 1000x800 area with ratio 1.5 gives height 1500 > 800, so height becomes
		// 800 and width 533, centred with an x offset of 233.
		Rect viewArea = editArea.getArea(true, EditActivity.EditMode.Frame, EditActivity.DetailEditMode.None, BottomMenuController.BottomMenuMode.Main);
		float ratio = layout.getRatio();
		
		int viewW = viewArea.width();
		int viewH = (int)(viewW * ratio);
		
		if (viewH > viewArea.height()) {
			viewH =  viewArea.height();
			viewW = (int)(viewH / ratio);
		}
		
		int viewX = viewArea.left + (int)((viewArea.width() - viewW) / 2f);
		int viewY = viewArea.top + (int)((viewArea.height() - viewH) / 2f);
		
		return new Rect(viewX, viewY, viewX + viewW, viewY + viewH);
	}
	
	// The side that sizes borders and shadows: the long axis of the view for the layout's ratio
	// (height over width).
	protected int changeLongAxisToViewSideForDesignType(Rect viewRect, float ratio) {
		return (ratio > 1f) ? viewRect.height() : viewRect.width();
	}
	
	// The whole w x h area, in its own coordinates, as the rect a path is fitted into.
	protected RectF getViewPortion(int width, int height) {
		return new RectF(0, 0, width, height);
	}
	
	// View size for save
	public Size<Integer> getViewSizeForSave() {
		return new Size<Integer>(view.getWidth(), view.getHeight());
	}
	
	// DecoLayout size refresh
	public Path getDecoClipPath(Rect viewRect) {
		// Returns null when the layout has no outside clip; otherwise the layout's clipping path
		// is scaled into a rect at the origin sized like viewRect, or like the view's current size
		// when viewRect is null.
		android.graphics.Path outsideClipPath = null;
		
		if (layout.isOutsideClipped()) {
			com.privodex.Util.Path.SmartPath sPath = new SmartPath(layout.getOutsideClippingPath());
			
			RectF fillRect = null;
			
			if (viewRect != null) {
				fillRect = new RectF(0, 0, viewRect.width(), viewRect.height());
			} else {
				fillRect = new RectF(0, 0, view.getWidth(), view.getHeight());
			}
			
			sPath.fillInRect(fillRect);
			outsideClipPath = sPath.createAndroidPath();
		}
		
		return outsideClipPath;
	}
	
	public void refreshDecoLayoutClipArea() {
		// Built from the view's current position and size, so it reflects the last changeViewRect.
		Rect viewRect = new Rect((int)view.getX(), (int)view.getY(), (int)(view.getX() + view.getWidth()), (int)(view.getY() + view.getHeight()));
		
		if (DecoLayout.deco_item_layout != null) {
			android.graphics.Path outsideClipPath = getDecoClipPath(null);
			
			DecoLayout.deco_item_layout.setClipRect(viewRect);
			DecoLayout.deco_item_layout.setClipPath(outsideClipPath);
			DecoLayout.deco_item_layout.invalidate();
		}
	}
	
	/**
	 * The rect is in the parent's coordinates before wrapView scales it.
	 */
	protected void changeViewRect(Rect viewRect) {
		
		// Layout size changes
		RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(viewRect.width(), viewRect.height());
		view.setLayoutParams(viewParams);
		
		view.setX(viewRect.left);
		view.setY(viewRect.top);
		
		// Decorative layout area changes
		if (DecoLayout.deco_item_layout != null) {
			android.graphics.Path outsideClipPath = getDecoClipPath(viewRect);
			
			DecoLayout.deco_item_layout.setClipRect(viewRect);
			DecoLayout.deco_item_layout.setClipPath(outsideClipPath);
			DecoLayout.deco_item_layout.invalidate();
		}
		
		//  Fit
		Rect editAreaRect = editArea.getCurrentArea(true);
		
		float wRatio = (float)editAreaRect.width() / viewRect.width();
		float hRatio = (float)editAreaRect.height() / viewRect.height();
		
		// The smaller factor makes both sides fit. Example: a 500x400 edit area and a 1000x800
		// rect give 0.5 for both; centres (250,200) and (500,400) give a translation of
		// (-250,-200).
		float ratio = (wRatio < hRatio) ? wRatio : hRatio;
		
		float translateX = editAreaRect.centerX() - viewRect.centerX();
		float translateY = editAreaRect.centerY() - viewRect.centerY();
		
		wrapView.setScaleX(ratio);
		wrapView.setScaleY(ratio);
		wrapView.setTranslationX(translateX);
		wrapView.setTranslationY(translateY);
	}
	
	// Animator
	
	public void willAnimateAppear() { }
	public void animateAppear(Executor completion) { }
	
	// Slot refresh finish checker
	
	protected void setNumberOfSlotsToCount(int num) {
		numberOfSlotsToCount = num;
	}
	
	public void setExecutorForSlotRefreshFinish(Executor executor) {
		executorForSlotRefreshFinish = executor;
	}
	
	protected void setSlotRefreshFinishObserver(final SlotView sv) {
		
		// Registers nothing unless the executor is already set, so setExecutorForSlotRefreshFinish
		// must come first.
		if (executorForSlotRefreshFinish != null) {
			
			ViewTreeObserver vto = sv.getViewTreeObserver();
			
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// The listener removes itself, so each SlotView is counted only on its first
					// layout pass.
					OSVersionException.removeOnGlobalLayoutListener(sv, this);
					slotRefreshFinished(sv);
				}
			});
		}
	}
	
	protected void slotRefreshFinished(SlotView sv) {
		slotRefreshFinishObserverCounter++;
		
		// With a target of zero the first finished slot runs the executor. The executor is cleared
		// after it runs, so later callbacks only raise the counter.
		if (slotRefreshFinishObserverCounter >= numberOfSlotsToCount &&
				executorForSlotRefreshFinish != null) {
			
			slotRefreshFinishObserverCounter = 0;
			numberOfSlotsToCount = 0;
			executorForSlotRefreshFinish.execute();
			executorForSlotRefreshFinish = null;
		}
	}
	
}
