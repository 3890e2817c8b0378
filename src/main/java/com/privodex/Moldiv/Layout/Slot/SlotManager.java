/*
 * Keeps one shared, ordered list of SlotView cells and coordinates them. It creates cells on
 * demand, tracks which cell is selected, zoomed or grabbed, applies bulk settings, and reorders
 * the list when slots are swapped, shuffled or restored. List order is the slot numbering that
 * callers pass around, so reordering is paired with view restacking and a layout refresh through
 * the delegate. One action delegate is given to every created slot and turns its touch callbacks
 * into selection, popups, long-press grabbing, drag highlighting with stitch auto-scroll, and
 * drop-to-swap. Context must be set before getSlot creates a slot, and the touch handlers read the
 * delegate, edit area and stitch delegate.
 */
package com.privodex.Moldiv.Layout.Slot;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.test.suitebuilder.annotation.Suppress;
import android.text.format.Time;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Edit.EditArea;
import com.privodex.Moldiv.Edit.ZoomInSlotBaseView;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.Layout.LayoutType;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.StitchDelegate;
import com.privodex.Moldiv.Save.ProgressChangeExecutor;
import com.privodex.Util.Animation.ViewPositionSwitchAnimation;
import com.privodex.Util.Executor;
import com.privodex.Util.OSVersionException;
import com.privodex.Util.ViewAssist;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class SlotManager {
	
	private static SlotManager sharedInstance = null;
	@Suppress
	public static SlotManager sharedInstance()
	{
		if(sharedInstance == null)
			sharedInstance = new SlotManager();

		return sharedInstance;
	}
	
	
	/**
	 * Private so that instances come only from sharedInstance(); starts with an empty slot list.
	 */
	private SlotManager()
	{
		slots = new ArrayList<SlotView>();
	}
	
	/**
	 * Callbacks made to the owner: show the slot popup after a tap, bracket each touch, and ask
	 * for the layout to be rebuilt or redrawn after the slot order changes.
	 */
	public interface SlotManagerDelegate
	{
		void showPopupMenuAtSlot(int slotNum);
		void slotTouchBegin();
		void slotTouchEnded();
		
		void requestLayoutRefresh();
		void requestLayoutRefresh(Executor completion);
		void requestLayoutBaseViewInvalidate();
	}
	
	/**
	 * A slot's number is its index in this list; swaps, shuffles and restores reorder it, and
	 * getSlot grows it on demand.
	 */
	private ArrayList<SlotView> slots = null;
	private Context context = null;
	private SlotManagerDelegate delegate = null;
	
	private EditArea editArea = null;
	private StitchDelegate stitchDelegate = null;
	
	/**
	 * -1 means no selection; selectSlot and cancelSelection keep this in step with the slot's
	 * Selected status.
	 */
	private int currentSelectedSlotNumber = -1;
	
	/**
	 * These views are held through weak references so this long-lived singleton does not keep them
	 * reachable; the getters return null once the views are collected or cleared.
	 */
	private WeakReference<SlotView> zoomedSlotView = null;
	private WeakReference<ZoomInSlotBaseView> zoomedSlotBaseView = null;
	private int zoomedSlotIndex = 0;
	
	public void setContext(Context ctx)
	{
		context = ctx;
	}
	
	public void setDelegate(SlotManagerDelegate del)
	{
		delegate = del;
	}
	
	public void setEditArea(EditArea area)
	{
		editArea = area;
	}
	
	/**
	 * Stores the delegate for the drag, auto-scroll and switch animations and also pushes it to
	 * every existing slot; slots that getSlot creates later do not get it from here.
	 */
	public void setSlotStitchDelegate(StitchDelegate del)
	{
		stitchDelegate = del;
		
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				sv.setStitchDelegate(del);
			}
		}
	}
	
	/**
	 * Logs the list size and whether each position holds null; for indexes already in the list,
	 * getSlot only reads.
	 */
	public void checkSlotsStatus()
	{
		final int slotsSize = slots.size();
		Log.i("checkSlotsStatus", "slotsSize: " + slotsSize);
		
		for(int i = 0; i < slotsSize; i++)
		{
			Log.i("checkSlotsStatus", "slot(" + i + ") is null? "  + (sharedInstance().getSlot(i) == null));
		}

	}
	
	public void setZoomedSlotView(SlotView sv)
	{
		if (sv == null) {
			zoomedSlotView = null;
		} else {
			zoomedSlotView = new WeakReference<SlotView>(sv);
		}
	}
	
	public SlotView getZoomedSlotView()
	{
		return (zoomedSlotView == null) ? null : zoomedSlotView.get();
	}
	
	public void setZoomedSlotBaseView(ZoomInSlotBaseView baseView)
	{
		if (baseView == null) {
			zoomedSlotBaseView = null;
		} else {
			zoomedSlotBaseView = new WeakReference<ZoomInSlotBaseView>(baseView);
		}
	}
	
	public ZoomInSlotBaseView getZoomedSlotBaseView()
	{
		return (zoomedSlotBaseView == null) ? null : zoomedSlotBaseView.get();
	}
	
	public void setZoomedSlotIndex(int index)
	{
		this.zoomedSlotIndex = index;
	}
	
	public int getZoomedSlotIndex()
	{
		return zoomedSlotIndex;
	}
	
	/**
	 * Returns the existing slot when slotNum is inside the list; otherwise builds a SlotView with
	 * the stored context and the shared action delegate and inserts it at slotNum.
	 * ArrayList.add(index, ...) accepts an index only up to the current size, so with 3 slots
	 * getSlot(3) appends a fourth while getSlot(5) throws.
	 */
	public SlotView getSlot(int slotNum)
	{
		SlotView slot = null;
		
		if(slots.size() > slotNum)
		{
			slot = slots.get(slotNum);
		}
		else
		{
			slot = new SlotView(context);
			slot.setSlotActionDelegate(actionDelegate);
			slots.add(slotNum, slot);
		}
		
		return slot;
	}
	
	/**
	 * Marks the slot Selected and records its number; an earlier selection keeps its status, so
	 * call cancelSelection first to return it to Normal.
	 */
	public void selectSlot(int slotNum)
	{
		getSlot(slotNum).setStatus(SlotView.Status.Selected);
		currentSelectedSlotNumber = slotNum;
	}
	
	public SlotView getCurrentSelectedSlot()
	{
		return (currentSelectedSlotNumber == -1) ? null : getSlot(currentSelectedSlotNumber);
	}
	
	public int getCurrentSelectedSlotNumber()
	{
		return currentSelectedSlotNumber;
	}
	
	public void cancelSelection()
	{
		if(currentSelectedSlotNumber != -1)
		{
			getSlot(currentSelectedSlotNumber).setStatus(SlotView.Status.Normal);
			currentSelectedSlotNumber = -1;
		}
	}
	
	public int getSlotCount()
	{
		return slots.size();
	}
	
	/**
	 * Throughout this class an image key of 0 marks an empty slot; null entries are skipped.
	 */
	public int countImageFilledSlot()
	{
		int count = 0;
		
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				if(sv.getImageKey() != 0)
					count++;
			}
		}
		
		return count;
	}
	
	/**
	 * Indexes count only non-null entries, so they can differ from list positions; e.g. [A(key 5),
	 * null, B(key 0), C(key 7)] yields [0, 2].
	 */
	public ArrayList<Integer> getImageFilledSlotList()
	{
		ArrayList<Integer> index = new ArrayList<Integer>();
		
		int count = 0;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			if(sv.getImageKey() != 0)
				index.add(count);
			
			count++;
		}
		
		return index;
	}
	
	/**
	 * Returns the non-null index of the first filled slot, or the number of non-null slots when
	 * none is filled; e.g. two empty slots give 2.
	 */
	public int getfirstImageFilledSlotNumber()
	{
		int count = 0;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			if(sv.getImageKey() != 0)
				return count;
			
			count++;
		}
		
		return count;
	}
	/**
	 * Counts the filled slots whose ImageSet is still marked new; these are the slots hidden by
	 * hideSlotsWithNewImage and revealed by the appear animation.
	 */
	public int countNewSlots()
	{
		int count = 0;
		
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				int imgKey = sv.getImageKey();
				
				if(imgKey != 0)
				{
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
					
					if(imgSet.isNew())
						count++;
				}
			}
		}

		return count;
	}
	
	public void allSlotZoomReset()
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				sv.resetZoomScale();
			}
		}		
	}
	
	public void allSlotZoomRefresh()
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				// When fitToBoundary(false) reports false, the slot is invalidated here so it
				// still redraws.
				final boolean fitResult = sv.fitToBoundary(false);
				
				if(!fitResult)
					sv.invalidate();
			}
		}		
	}
	
	/**
	 * A filter number of -1 means unfiltered, and the first image with any other number makes this
	 * true; slots whose key yields no ImageSet are passed over.
	 */
	public boolean isSetSlotFilter()
	{
		if(slots == null)
			return false;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			int imgKey = sv.getImageKey();
			ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
			if(imgSet != null)
			{
				if(imgSet.getFilterNumber() != -1) 
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns each slot's image to the unfiltered state that isSetSlotFilter tests for: name
	 * "None", number -1 and no filtered preview.
	 */
	public void allSlotFilterReset()
	{
		if(slots == null)
			return;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			final int imgKey = sv.getImageKey();
			final ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
			if(imgSet != null)
			{
				imgSet.setFilterName("None");
				imgSet.setFilterNumber(-1);
				imgSet.setFilteredPreview(null);
			}
		}
	}
	
	/* 
	 * SlotView 에 적용된 회전값이 있나 확인하는 함수
	 * true -> 적용된 회전값이 있음
	 * false -> 회전값이 없음
	 * */
	
	public boolean isSetSlotRotate()
	{
		if(slots == null)
			return false;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			// Flips count as well as inner or outer rotation; allSlotRotateReset clears exactly
			// these four.
			if(sv.getHorizontalFlipped() || sv.getVerticalFlipped() || sv.getInnerDegree() != 0 || sv.getOuterDegree() != 0)
				return true;
		}
		
		return false;
	}
	
	public void allSlotRotateReset()
	{
		if(slots == null)
			return;
		
		for(SlotView sv: slots)
		{
			if(sv == null)
				continue;
			
			sv.resetFlip();
			sv.setInnerDegree(0);
			sv.resetOuterDegree();
		}
	}
	
	/**
	 * Records each non-null slot's current position so that allSlotReturnToOriginalPosition can
	 * restore this order after swaps or shuffles.
	 */
	public void allSlotSetOriginalPosition()
	{
		int count = 0;
		
		for(SlotView sv :slots)
		{
			if(sv != null)
			{
				sv.setOriginalPosition(count);
				count++;
				
			}
		}		
	}
	
	/**
	 * Rebuilds the list keyed by each slot's recorded original position, then restacks the views
	 * with slotReorder; e.g. [C(2), A(0), B(1)] becomes [A, B, C]. The second loop reads keys 0 to
	 * size-1, so positions must be contiguous from 0, as allSlotSetOriginalPosition assigns them,
	 * and null entries are dropped.
	 */
	public void allSlotReturnToOriginalPosition()
	{
		SparseArray<SlotView> newSlots = new SparseArray<SlotView>();
		
		for(int i = 0; i < slots.size(); i++)
		{
			SlotView sv = slots.get(i);
			
			if(sv != null)
				newSlots.put(sv.getOriginalPosition(), sv);
		}
		
		slots.clear();
		
		for(int i = 0; i < newSlots.size(); i++)
		{
			if(newSlots.get(i) != null)
				slots.add(newSlots.get(i));
		}
		
		slotReorder();
	}
	
	public void allSlotInvalidate()
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
				sv.invalidate();
		}
	}

	
	/**
	 * Detaches each slot without an image from its parent, removes its collage control from the
	 * view tree and DecoLayout, disposes it, and then drops the slot from the list. Removal from
	 * the list is collected and done after the loop, because removing during for-each iteration
	 * would throw ConcurrentModificationException.
	 */
	public void removeEmptySlots()
	{
		ArrayList<SlotView> deleteList = new ArrayList<SlotView>();
		
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				if(slot.getImageKey() == 0)
				{
					ViewGroup parent = (ViewGroup)slot.getParent();
					if(parent != null)
						parent.removeView(slot);
					deleteList.add(slot);
					
					CollageControlView dci = slot.getCollageSlot();
					if(dci != null)
					{
						ViewGroup collageParent = (ViewGroup)dci.getParent();
						if(collageParent != null)
							collageParent.removeView(dci);
						
						DecoLayout.removeDecoItem(dci);
						dci.dispose();
						slot.setCollageSlot(null);
					}
				}
			}
		}
		
		slots.removeAll(deleteList);
	}
	
	/**
	 * Clears the key on every slot holding imgKey and tears down its collage control; the slot
	 * stays in the list, and this method makes no ImageManager call.
	 */
	public void removeSlotWithImageKey(int imgKey)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{	
				if(slot.getImageKey() == imgKey)
				{	
					slot.setImageKey(0);
					
					CollageControlView dci = slot.getCollageSlot();
					if(dci != null)
					{
						ViewGroup parent = (ViewGroup)dci.getParent();
						if(parent != null)
							parent.removeView(dci);
						
						DecoLayout.removeDecoItem(dci);
						dci.dispose();
						slot.setCollageSlot(null);
					}
				}
			}
		}
	}
	
	/**
	 * This and each setter below apply one flag to every non-null slot now in the list; slots
	 * created later keep their own defaults.
	 */
	public void setSlotInteractionEnabled(boolean isEnabled)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setInteractionEnabled(isEnabled);
			}
		}
	}
	
	public void setSlotSingleTapEnabled(boolean isEnabled)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setSingleTapEnabled(isEnabled);
			}
		}
	}
	
	public void setSlotLongTouchEnabled(boolean isEnabled)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setLongTouchEnabled(isEnabled);
			}
		}
	}
	
	public void setSlotImageScrollingEnabled(boolean isEnabled)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setImageScrollingEnabled(isEnabled);
			}
		}		
	}
	
	public void setSlotShadowVisible(boolean isVisible)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setShadowOn(isVisible);
			}
		}
	}
	
	public void setSlotDrawingCache(boolean isSet)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setDrawingCache(isSet);
			}
		}
	}
	
	public void setShouldRefreshIfShown(boolean shouldRefresh)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setShouldRefreeshIfShow(shouldRefresh);
			}
		}
	}
	
	public void setSlotIsCollage(boolean isCollage)
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setIsCollage(isCollage);
			}
		}
	}
	
	public void setCenterExceptionNull()
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				slot.setCenterException(null);
			}
		}
	}
	
	// 애니메이션 시작하기 전에 새롭게 들어온 이미지가 있는 슬롯은 이미지를 드로잉하지 않도록.
	public void hideSlotsWithNewImage()
	{
		// Works with animateAppearSlotsWithNewImage, which for layouts other than Collage and
		// Stitch turns drawing back on one slot at a time.
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				final int imgKey = slot.getImageKey();
				
				if(imgKey != 0)
				{
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
					if(imgSet.isNew())
					{
						slot.setShouldDrawImage(false);
					}
				}
			}
		}
	}
	
	/**
	 * The ending of the new-image phase depends on the layout type. Collage marks new images old
	 * and completes at once. Stitch marks them old, shows the view and, after 500 ms, scrolls to
	 * the last new slot found, or to the end when the scroll flag is set. Other layouts reveal the
	 * new images one by one through PhotoLoadAsyncTask. completion is null-checked before each
	 * direct call.
	 */
	public void animateAppearSlotsWithNewImage(Layout layout, final LayoutViewController controller,
					final ProgressChangeExecutor progressChange, final Executor completion)
	{
		if(layout.getType() == LayoutType.Collage)
		{
			for(SlotView slot: slots)
			{
				if(slot != null)
				{
					final int imgKey = slot.getImageKey();
					if(imgKey != 0)
					{
						ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
						if(imgSet.isNew())
							imgSet.makeOld();
					}
				}
			}
			
			if(completion != null)
				completion.execute();
		}
		else if(layout.getType() == LayoutType.Stitch)
		{
			// tempSV ends as the last slot in list order whose image was new, since each later
			// match overwrites the earlier one.
			SlotView tempSV = null;
			
			for(SlotView slot: slots)
			{
				if(slot != null)
				{
					final int imgKey = slot.getImageKey();
					if(imgKey != 0)
					{
						ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
						if(imgSet.isNew())
						{
							tempSV = slot;
							imgSet.makeOld();
						}
					}
				}
			}
			
			// With no new image and no pending scroll request, the cached stitch offset is
			// restored and the view is shown without any delay.
			if(tempSV == null && !EditActivity.shouldStitchScroll)
			{
				
				controller.view.setStitchOffsetY(EditActivity.cachedStitchViewOffset);
				controller.view.setVisibility(View.VISIBLE);
				
				if(completion != null)
					completion.execute();				
				
				return;
			}
			
			final SlotView tempSlotView = tempSV;
			
			controller.view.setVisibility(View.VISIBLE);
			
			// The handler is bound to the main looper, so the scroll runs on the UI thread once
			// the 500 ms delay passes.
			Handler handler = new Handler(Looper.getMainLooper()) {
	            @Override
	            public void handleMessage(Message msg) {
	            	if(tempSlotView != null)
	            	{
						int tempSlotIndex = slots.indexOf(tempSlotView);
						// A new slot that is the last filled one scrolls to the end; any other
						// passes its Y, negated, as the target, e.g. a slot at y=1200 gives -1200.
						if(tempSlotIndex == countImageFilledSlot() -1)
							controller.view.stitchScrollToLast(900, completion);
						else
							controller.view.stitchScrollTo(-tempSlotView.getY(), 900, completion);
	            	}
	            	else if(EditActivity.shouldStitchScroll)
	            	{
	            		controller.view.stitchScrollToLast(900, completion);
	            	}
	            }
	        };
	        
	        handler.sendEmptyMessageDelayed(0, 500);
		}
			
		else
		{
			// Zero new images completes at once; otherwise the task schedules the per-slot
			// reveals.
			final int numberOfNewSlots = countNewSlots();
			if(numberOfNewSlots <= 0)
			{
				if(completion != null)
					completion.execute();
			}
			else
			{
				PhotoLoadAsyncTask photoLoadAsyncTask = new PhotoLoadAsyncTask();
				photoLoadAsyncTask.execute(completion, progressChange);
			}
		}
	}
	
	/**
	 * doInBackground only walks the slots and posts one delayed main-looper message per new image;
	 * the drawing and completion work happens inside those handlers.
	 */
	private class PhotoLoadAsyncTask extends AsyncTask<Object, Void, String>
	{
		private Executor completion = null;
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);
		}
		
		@Override
		protected String doInBackground(Object... params)
		{
			// Params must arrive as (Executor completion, ProgressChangeExecutor progressChange)
			// in that order, matching the execute call above.
			completion = (Executor)params[0];
			final ProgressChangeExecutor progressChange = (ProgressChangeExecutor)params[1];
			
			// Computed before the loop marks any image old, so it is the total used for progress
			// and for recognising the final reveal.
			final int numberOfNewSlots = countNewSlots();
			
			int counter = 0;
			
			progressChange.execute(0);
			for(int i = 0; i < slots.size(); i++)
			{
				SlotView sv = slots.get(i);
				if(sv == null)
					continue;
				
				int imgKey = sv.getImageKey();
				
				if(imgKey != 0)
				{
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
					
					if(imgSet.isNew())
					{
						imgSet.makeOld();
						
						// counter is copied so that each handler knows its own position among the
						// new images.
						final int temp = counter;
						final SlotView sv2 = sv;
						
						Handler pictureLoadHandler = new Handler(Looper.getMainLooper()) {
				            @Override
				            public void handleMessage(Message msg) {
				                // Update UI
				            	sv2.setShouldDrawImage(true);
				            	sv2.invalidate();
				            	
				            	// The handler for the last new image waits another 300 ms, then
				            	// reports 100 and runs completion.
				            	if(temp == numberOfNewSlots -1)
				            	{
				            		this.postDelayed(new Runnable()
				            		{
				            			public void run()
				            			{
				            				progressChange.execute(100);
				            				if(completion != null)
				            					completion.execute();
				            			}
				            		}, 300);
				            		
				            	}
				            	// Progress is the share of images revealed so far: with 4 new
				            	// images the handlers report 25, 50, 75 and 100, and the last is
				            	// followed by the delayed 100 above.
				            	progressChange.execute((int)(100 *((float)(temp+1) / (float)numberOfNewSlots)));
				            }
				        };
				        
				        // Reveals are staggered 250 ms apart: the first comes at 250 ms, the
				        // second at 500 ms, and so on.
				        pictureLoadHandler.sendEmptyMessageDelayed(0, (counter + 1) * 250);
						
						counter++;
					}
				}
			}
			
			return null;
		}
	}
	
	/**
	 * switchTargetSlot is the slot chosen for swapping while switch mode is on; it is cleared when
	 * the mode is turned off and when a swap's second phase is scheduled.
	 */
	private boolean isSlotSwitchModeOn = false;
	private SlotView switchTargetSlot = null;
	public boolean isSlotSwitchModeOn()
	{
		return isSlotSwitchModeOn;
	}
	
	/**
	 * Does nothing when the requested mode equals the current one. Turning the mode on disables
	 * image scrolling, highlights the target and labels every other slot of the current layout in
	 * order; e.g. with target 1 of 4, slots 0, 2 and 3 show 1, 2 and 3. Turning it off reverses
	 * this and clears every label, and it reads switchTargetSlot, so the mode must first have been
	 * turned on with a target.
	 */
	public void setSlotSwitchMode(boolean isModeOn, int targetSlotNumber)
	{
		if(isModeOn == isSlotSwitchModeOn)
			return;
		
		isSlotSwitchModeOn = isModeOn;
		
		if(isModeOn)
		{
			setSlotImageScrollingEnabled(false);
			switchTargetSlot = sharedInstance().getSlot(targetSlotNumber);
			switchTargetSlot.setHighlited(true);
			switchTargetSlot.redraw();
			
			int num = 1;
			
			for(int i = 0; i < LayoutManager.sharedInstance().getCurrentLayout().getNumberOfSlots(); i++)
			{
				if(i == targetSlotNumber)
					continue;
				
				SlotView sv = sharedInstance().getSlot(i);
				if(sv != null)
				{
					sv.setShowString(String.format("%d", num));
					sv.redraw();
					num++;
				}
			}
		}
		else
		{
			EditActivity.subviewController.showShuffleTapHere();
			
			setSlotImageScrollingEnabled(true);
			switchTargetSlot.setHighlited(false);
			switchTargetSlot = null;
			
			for(SlotView slot: slots)
			{
				if(slot != null)
				{
					slot.setShowString(null);
					slot.invalidate();
				}
			}
		}
	}
	
	/**
	 * Swaps two slots in two phases. This 300 ms animation runs first. When it ends, the list
	 * entries are swapped and a layout refresh is posted, and once both slots have laid out again,
	 * switchAnimationPart plays the second phase. Touch stays blocked through
	 * Common.isAnimationWorking and mainTouchBlock until the second phase ends.
	 */
	public void switchSlot(final SlotView slotA, final SlotView slotB)
	{
		final ViewPositionSwitchAnimation viewPositionSwitchAnimation = new ViewPositionSwitchAnimation(true, slotA, slotB,
															new Executor() {
			
			@Override
			public void execute() {
				if (stitchDelegate != null) 
				{
					stitchDelegate.refreshStitchView();
				}
			}
		});
		
		viewPositionSwitchAnimation.setDuration(300);
		viewPositionSwitchAnimation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Common.isAnimationWorking = true;
				if(EditActivity.globalAccess != null)
				{
					EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
				}
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			// Shared by the two layout listeners below: the second phase starts only after both
			// slots report a global layout, in whichever order they arrive.
			int globalLayoutCounter = 0;
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				// Swapping the list entries exchanges the two slot numbers before the layout
				// refresh posted below.
				Collections.swap(slots,slots.indexOf(slotA), slots.indexOf(slotB));
				globalLayoutCounter = 0;
				
				// the second animation part starts once both slots have been laid out
				ViewTreeObserver svVto = slotA.getViewTreeObserver();
				svVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(slotA, this);
						
						if(++globalLayoutCounter >= 2)
						{
							switchAnimationPart(slotA, slotB); 
						}
					}
				});
				
				ViewTreeObserver switchTargetVto = slotB.getViewTreeObserver();
				switchTargetVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(slotB, this);
						
						if(++globalLayoutCounter >= 2)
						{
							switchAnimationPart(slotA, slotB);
						}
					}
				});
				
				// delegate is called here without a null check, so it must be set before any swap.
				slotA.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						delegate.requestLayoutRefresh();
					}
					
				}, 300);
				
				EditActivity.subviewController.showShuffleTapHere();
				EditActivity.subviewController.setAdjustResetButtonEnabled(true);
			}
		});
		
		slotA.startAnimation(viewPositionSwitchAnimation);
	}
	
	/**
	 * The second phase starts 350 ms after the call. It resets both slots' zoom and plays a 200 ms
	 * animation built with false instead of true. When that animation ends, slotReorder restacks
	 * the views, and the animation flag and touch block set in switchSlot are lifted.
	 */
	private void switchAnimationPart(final SlotView slotA, final SlotView slotB)
	{
		slotA.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				slotA.resetZoomScale();
				slotB.resetZoomScale();
				ViewPositionSwitchAnimation viewPositionSwitchAnimation = new ViewPositionSwitchAnimation(false, slotA, slotB,
																	new Executor() {
					
					@Override
					public void execute() {
						if (stitchDelegate != null) 
						{
							stitchDelegate.refreshStitchView();
						}
					}
				});
				
				viewPositionSwitchAnimation.setDuration(200);
				viewPositionSwitchAnimation.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						
						// 슬롯을 새롭게 reorder 해줌
						slotReorder();
						
						Common.isAnimationWorking = false;
						
						if(EditActivity.globalAccess != null)
						{
							EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
						}
					}
				});
				
				slotA.startAnimation(viewPositionSwitchAnimation);
				
			}
		}, 300 + 50);
		
		// Cleared at once, before the delayed phase runs; that phase works only from the slotA and
		// slotB references it captured.
		switchTargetSlot = null;
	}
	
	/**
	 * Builds a random order of 0 to numberOfSlots-1, with the generator seeded from the current
	 * time. For Magazine layouts the filled indexes are taken first, in order, so filled slots
	 * move to the front and only the rest are randomised; e.g. 4 slots filled at [0, 2] give [0,
	 * 2, then 1 and 3 in random order].
	 */
	public void shuffleSlot()
	{
		Time t = new Time();
		t.setToNow();
		Random randomGenerator = new Random(t.toMillis(false));
		
		ArrayList<Integer> numbers = new ArrayList<Integer>();
		
		Layout layout = LayoutManager.sharedInstance().getCurrentLayout();
		ArrayList<Integer> hasImageSlotNumber = getImageFilledSlotList();
		
		while(true)
		{
			int randomNum =randomGenerator.nextInt(layout.getNumberOfSlots());
			
			if(layout.getType() == LayoutType.Magazine)
			{
				if(!hasImageSlotNumber.isEmpty())
				{
					randomNum = hasImageSlotNumber.remove(0);
				}
			}
			
			boolean isDuplicateNumber = false;
			
			for(Integer i: numbers)
			{
				if(randomNum == i)
				{
					isDuplicateNumber = true;
				}
			}
			
			if(!isDuplicateNumber)
				numbers.add(randomNum);
			
			// The loop ends only when every index below numberOfSlots has been drawn; duplicates
			// are discarded and drawing goes on.
			if(numbers.size() >= layout.getNumberOfSlots())
				break;
		
		}
		
		ArrayList<SlotView> newSlots = new ArrayList<SlotView>();
		
		for(int i = 0; i < numbers.size(); i++)
		{
			newSlots.add(slots.get(numbers.get(i)));
		}
		
		// Slots beyond the layout's slot count are appended after the permuted ones, in their
		// existing order.
		for(int i = 0; i < slots.size(); i++)
		{
			if(!newSlots.contains(slots.get(i)))
			{
				newSlots.add(slots.get(i));
			}
		}
		
		// The list is replaced by the new order, and slotReorder then restacks the views to match
		// it.
		slots.clear();
		slots = newSlots;
		
		slotReorder();
	}
	
	/**
	 * Unlike removeSlotWithImageKey, this also removes the ImageSet from ImageManager and resets
	 * the flip and both rotations; the slot stays in the list with key 0. slots.get throws for an
	 * index outside the list.
	 */
	public void removeImageFromSlot(int slotNum)
	{
		SlotView sv = slots.get(slotNum);
		if(sv != null)
		{
			int imgKey = sv.getImageKey();
			sv.setImageKey(0);
			ImageManager.sharedInstance().removeImage(imgKey);
			
			sv.resetFlip();
			sv.resetOuterDegree();
			sv.setInnerDegree(0);
		}
	}
	
	/**
	 * Matches by equals on each slot's collage control; getCollageSlot() is called without a null
	 * check, so each non-null slot is expected to have one.
	 */
	public SlotView findSlotByCollageItem(DecoControlView collageItem)
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				if(sv.getCollageSlot().equals(collageItem))
				{
					return sv;
				}
			}
		}
		
		return null;
	}
	
	public int findSlotNumber(SlotView slot)
	{
		return slots.indexOf(slot);
	}
	
	/**
	 * Emptying every slot's image makes all of them empty, so removeEmptySlots then detaches every
	 * slot and disposes its collage control before the list is cleared.
	 */
	public void reset()
	{
		for(int i = 0; i < slots.size(); i++)
		{
			removeImageFromSlot(i);
		}
		
		removeEmptySlots();
		slots.clear();
	}
	
	/**
	 * Only slots whose images are still marked new are refreshed, so this has an effect only
	 * before the appear animation marks them old.
	 */
	public void refreshSlotsWithNewImage()
	{
		for(SlotView slot: slots)
		{
			if(slot != null)
			{
				final int imgKey = slot.getImageKey();
				
				if(imgKey != 0)
				{
					ImageSet imgSet = ImageManager.sharedInstance().getImage(imgKey);
					if(imgSet.isNew())
					{
						slot.refreshImage();
					}
				}
			}
		}
	}
	
	/**
	 * isSlotGrabbed is true from a long-press grab until the drop or endSlotGrab.
	 * firstTouchedSlotView is the slot whose touch began first, and it is the only slot allowed to
	 * start a long press.
	 */
	private boolean isSlotGrabbed = false;
	private SlotView firstTouchedSlotView = null;
	
	/**
	 * The single delegate given to every slot that getSlot creates; its fields hold drag state
	 * between callbacks, so grabs and auto-scrolls from every slot share that state.
	 */
	private SlotView.SlotActionDelegate actionDelegate = new SlotView.SlotActionDelegate() {
		
		// grabbedSlotPrevIndex is the grabbed view's child index before bringToFront, used to put
		// it back later; wasGrabbed stops the tap popup at the end of a touch that became a grab.
		private int grabbedSlotPrevIndex = -1;
		private boolean wasGrabbed = false;
		
		SlotView grabbedSlotView = null;
		
		// scrollValue is the auto-scroll step per tick and is set from the touch position in
		// onMove; ticks repeat every 20 ms until finishAutoScroll is set.
		boolean finishAutoScroll = false;
		private int scrollValue = 0;
		private final int scrollInterval = 20;
		
		// Each tick scrolls the stitch view by scrollValue and moves the grabbed slot by the
		// negated distance actually scrolled; once stopped, it clears its state for the next grab.
		private final Handler autoScrollHandler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				if(!finishAutoScroll && grabbedSlotView != null)
				{
					final Point actualDistance = stitchDelegate.requestScrollBy(new Point(0, scrollValue));
					
					grabbedSlotView.setY(grabbedSlotView.getY() - actualDistance.y);
					autoScrollHandler.sendEmptyMessageDelayed(0, scrollInterval);
				}
				else
				{
					grabbedSlotView = null;
					finishAutoScroll = false;
					scrollValue = 0;
				}
			}
		};
		
		public void setWasGrabbed(boolean isGrabbed)
		{
			wasGrabbed = isGrabbed;
		}
		
		// True when a different slot already holds the first touch; false when no slot is touched
		// or when sv is that slot.
		public boolean isOtherSlotTouched(SlotView sv)
		{
			if(firstTouchedSlotView != null)
			{
				if(!firstTouchedSlotView.equals(sv))
				{
					return true;
				}
			}
			
			return false;
		}
		
		// In switch mode, tapping the target again just leaves the mode. Tapping another slot
		// leaves the mode by hand and then starts the animated swap, because
		// setSlotSwitchMode(false) would clear switchTargetSlot, which switchSlot still needs.
		public void onSingleTap(SlotView sv)
		{
			if(isSlotSwitchModeOn)
			{
				if(sv == switchTargetSlot)
				{
					setSlotSwitchMode(false, 0);
				}
				else
				{
					isSlotSwitchModeOn = false;
					setSlotImageScrollingEnabled(true);
					switchTargetSlot.setHighlited(false);
					
					for(SlotView slot: slots)
					{
						if(slot != null)
						{
							slot.setShowString(null);
							slot.invalidate();
						}
					}
					
					switchSlot(sv, switchTargetSlot);
				}
			}
			else
			{
				// Outside switch mode, a tap selects the slot and asks for its popup, unless this
				// touch has already become a grab.
				if(delegate != null && !wasGrabbed)
				{
					final int selectedSlotNum = slots.indexOf(sv);
					
					selectSlot(selectedSlotNum);
					delegate.showPopupMenuAtSlot(selectedSlotNum);
				}
			}
		}
		
		public void onLongPress(SlotView sv)
		{
			beginLongPress(sv);
		}
		
		// Only the first-touched slot may be grabbed, and not while a popup menu is open. A
		// one-slot layout, or a stitch with a single image, still sets the grab flags but leaves
		// the slot unmoved, since there is nothing to swap it with.
		private void beginLongPress(SlotView sv)
		{
			if(firstTouchedSlotView != sv)
				return;
			
			if(PopupMenu.isPopupMenuShowing)
			{
				return;
			}
			
			wasGrabbed = true;
			
			isSlotGrabbed = true;
			
			Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
			
			if(currentLayout.getNumberOfSlots() == 1 ||
					(currentLayout.getType() == LayoutType.Stitch && sharedInstance().countImageFilledSlot() == 1))
				return;
			
			final int selectedSlotNum = slots.indexOf(sv);
			SlotView targetSlot = getSlot(selectedSlotNum);
			
			// Image scrolling is locked so the drag moves the whole slot, and its current child
			// index is saved so that a drop on no target can restore the stacking.
			targetSlot.imageScrollingLock();
			targetSlot.setStatus(SlotView.Status.Grabbed);
			grabbedSlotPrevIndex = targetSlot.getIndex();
			
			// 잡은 기기 최상단으로..
			targetSlot.bringToFront();
			targetSlot.redraw();
			
			// Long press is turned off on every slot during the grab so that no second grab can
			// start; onMoveEnd and endSlotGrab turn it back on.
			setSlotLongTouchEnabled(false);
		}
		
		// Only the first slot touched is recorded; touches on other slots keep that owner until
		// its own move end clears it.
		public void onBeginTouch(SlotView sv, MotionEvent event) 
		{
			if(sharedInstance().firstTouchedSlotView == null)
				sharedInstance().firstTouchedSlotView = sv;
			
			if(delegate != null)
				delegate.slotTouchBegin();
			
			wasGrabbed = false;
		}

		@Override
		public void onMove(SlotView sv, MotionEvent event, PointF currentPoint, PointF previousPoint) 
		{
			// Dragging the switch target in any layout other than Stitch cancels switch mode and
			// turns the move into a grab of that slot.
			if(isSlotSwitchModeOn && sv == switchTargetSlot)
			{
				if(LayoutManager.sharedInstance().getCurrentLayout().getType() != LayoutType.Stitch)
				{
					setSlotSwitchMode(false, 0);
					beginLongPress(sv);
				}
			}

			
			if(sv.getStatus() == SlotView.Status.Grabbed)
			{
				Point touchPoint = new Point((int)event.getRawX(), (int)event.getRawY());
				
				if(stitchDelegate != null)
				{
					// In a stitch, a touch within 50 px of the edit area's top or bottom gives a
					// step of 80, and one within 150 px gives 30; the step is positive near the
					// top and negative near the bottom. E.g. with the top at 200, touch y 230
					// gives 80 and y 300 gives 30.
					boolean triggerAutoScroll = true;
					
					final Rect editAreaRect = editArea.getCurrentArea(false);

					// scroll faster the closer the touch is to the edit area's edge
					if(touchPoint.y < editAreaRect.top + 50)
					{
						scrollValue = 80;
					}
					else if(touchPoint.y > editAreaRect.bottom - 50)
					{
						scrollValue = -80;
					}
					else if(touchPoint.y < editAreaRect.top + 150)
					{
						scrollValue = 30;
					}
					else if(touchPoint.y > editAreaRect.bottom - 150)
					{
						scrollValue = -30;
					}
					else
					{
						scrollValue = 0;
						triggerAutoScroll = false;
					}
					
					// A tick loop starts only when none is pending, so repeated moves do not stack
					// handlers.
					if(triggerAutoScroll && !autoScrollHandler.hasMessages(0))
					{
						grabbedSlotView = sv;
						autoScrollHandler.sendEmptyMessage(0);
					}
					
					// Raw screen coordinates are shifted by the stitch offset before being
					// hit-tested against the slots.
					final Point stitchOffset = stitchDelegate.getStitchOffset(); 
					touchPoint.x = touchPoint.x - stitchOffset.x;
					touchPoint.y = touchPoint.y - stitchOffset.y;
				}
				
				// Drop targets are highlighted only when no auto-scroll step is set. The loop runs
				// from the last slot down, highlights the first hit and unhighlights every other
				// slot, so at most one slot is highlighted.
				if(stitchDelegate == null 
						|| (scrollValue == 0))
				{
					boolean alreadyHighlighted = false;
					for(int i = slots.size() -1; i >= 0; i--)
					{
						SlotView slot = slots.get(i);
						if(slot != null)
						{
							if(slot.equals(sv))
								continue;
							
							if(slot.containsPoint(new Point(touchPoint.x, touchPoint.y)) && !alreadyHighlighted)
							{
								alreadyHighlighted = true;
								if(!slot.isHighlighted())
								{
									slot.setHighlited(true);
									slot.invalidate();
								}
							}
							else
							{
								if(slot.isHighlighted())
								{
									slot.setHighlited(false);
									slot.invalidate();
								}
							}
						}
					}
				}
				
				// The slot follows the finger by the delta between the two points passed in,
				// independently of the raw-coordinate hit test above.
				final float dx = currentPoint.x - previousPoint.x;
				final float dy = currentPoint.y - previousPoint.y;
				
				sv.setX(sv.getX() + dx);
				sv.setY(sv.getY() + dy);
				
				if(stitchDelegate != null)
				{
					stitchDelegate.refreshStitchView();
				}
								
			}
		}
		
		@Override
		public void finishAutoScrolling()
		{
			finishAutoScroll = true;
		}

		@Override
		public void onMoveEnd(SlotView sv, MotionEvent event,PointF currentPoint, PointF previousPoint) 
		{
			// Releasing a grabbed slot ends switch mode, restores long press and image scrolling,
			// stops auto-scroll, and looks for a drop target under the finger.
			if(sv.getStatus() == SlotView.Status.Grabbed)
			{
				if(isSlotSwitchModeOn)
				{
					setSlotSwitchMode(false, -1);
				}
				
				isSlotGrabbed = false;
				
				setSlotLongTouchEnabled(true);
				finishAutoScroll = true;
				sv.imageScrollingUnlock();
				sv.setStatus(SlotView.Status.Normal);
				
				Point touchPoint = new Point((int)event.getRawX(), (int)event.getRawY());
				if(stitchDelegate != null)
				{
					final Point stitchOffset = stitchDelegate.getStitchOffset(); 
					touchPoint.x = touchPoint.x - stitchOffset.x;
					touchPoint.y = touchPoint.y - stitchOffset.y;
				}
				
				int switchTarget = -1;
				
				final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
				int numberOfSlots = currentLayout.getNumberOfSlots();
				
				// For Stitch and Collage, only positions below the filled-slot count are searched;
				// e.g. 3 filled slots out of 5 means positions 0 to 2.
				if(currentLayout.getType() == Layout.LayoutType.Stitch || currentLayout.getType() == Layout.LayoutType.Collage)
					numberOfSlots = countImageFilledSlot();
				
				for(int i = numberOfSlots -1; i >= 0; i--)
				{
					SlotView slot = slots.get(i);
					if(slot != null)
					{
						if(slot.equals(sv))
							continue;
						
						if(slot.containsPoint(new Point(touchPoint.x, touchPoint.y)))
						{
							switchTarget = slots.indexOf(slot);
							break;
						}
					}
				}
				
				for(SlotView slot: slots)
				{
					if(slot != null)
					{
						if(slot.isHighlighted())
						{
							slot.setHighlited(false);
							slot.redraw();
						}
					}
				}
				
				// With no target, the view returns to its saved child index and a layout refresh
				// is requested.
				if(switchTarget == -1)
				{
					ViewAssist.insertViewAt(sv, grabbedSlotPrevIndex);
					delegate.requestLayoutRefresh();
				}
				else  // switch logic
				{
					// On a swap, each view takes the other's child index, the list entries are
					// swapped so the slot numbers follow, and each slot resets its zoom after its
					// next global layout.
					final SlotView targetSV = slots.get(switchTarget);
					
					targetSV.setHighlited(false);
					
					ViewAssist.insertViewAt(sv, targetSV.getIndex());
					ViewAssist.insertViewAt(targetSV, grabbedSlotPrevIndex);
					
					Collections.swap(slots,slots.indexOf(sv), switchTarget);
					
					ViewTreeObserver svVto = sv.getViewTreeObserver();
					svVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(sv, this);
							sv.resetZoomScale();
						}
					});
					
					ViewTreeObserver switchTargetVto = targetSV.getViewTreeObserver();
					switchTargetVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
						
						@Override
						public void onGlobalLayout() {
							OSVersionException.removeOnGlobalLayoutListener(targetSV, this);
							targetSV.resetZoomScale();
						}
					});
					
					delegate.requestLayoutRefresh();
					EditActivity.subviewController.setAdjustResetButtonEnabled(true);
				}
			}
			
			// The touch owner is cleared only when its own touch ends, while slotTouchEnded is
			// sent at the end of every slot's move.
			if(firstTouchedSlotView == sv)
				firstTouchedSlotView = null;
			
			if(delegate != null)
				delegate.slotTouchEnded();
		}
		
		public void onZoom(SlotView sv) 
		{

		}

	};
	
	/**
	 * Brings slots to front in list order, so later slots end up on top. Shape restacks only slot
	 * 0, Stitch restacks the filled count, other types restack every layout slot, and Collage and
	 * Magazine restack nothing.
	 */
	public void slotReorder()
	{
		final Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		final LayoutType type = currentLayout.getType();
		
		if(type == LayoutType.Shape)
		{
			sharedInstance().getSlot(0).bringToFront();
		}
		else if(type == LayoutType.Stitch)
		{
			for(int i = 0; i < countImageFilledSlot(); i++)
			{
				sharedInstance().getSlot(i).bringToFront();
			}
		}
		else if(type != LayoutType.Collage && type != LayoutType.Magazine)
		{
			for(int i = 0; i < currentLayout.getNumberOfSlots(); i++)
			{
				if(sharedInstance().getSlot(i) == null)
				{
					continue;
				}
				
				sharedInstance().getSlot(i).bringToFront();
			}
		}
	}
	
	
	public void zoomEachSlotBy(float scale)
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				// Every slot gets the same scale with (0, 0) as the focus point.
				sv.zoomBy(scale, new Point(0, 0));
			}
		}
	}
	
	/**
	 * Saves each slot's offset and zoom in relative form for the restore method below.
	 */
	public void saveEachSlotRelativeOffsetAndZoom()
	{
		for(SlotView sv: slots)
		{
			if(sv != null)
			{
				sv.saveRelativeOffsetAndZoom();
			}
		}
	}
	
	public void restoreEachSlotRelativeOffsetAndZoom()
	{
		for(final SlotView sv: slots)
		{
			if(sv != null)
			{
				// Each restore waits for the slot's next global layout, so it applies to the size
				// the slot has after that pass.
				ViewTreeObserver vto = sv.getViewTreeObserver();
				vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
					@Override
					public void onGlobalLayout() {
						OSVersionException.removeOnGlobalLayoutListener(sv, this);
						sv.restoreRelativeOffsetAndZoom();
					}
				});
			}
		}
	}
	
	
	public boolean isSlotGrabbed()
	{
		return isSlotGrabbed;
	}
	
	/**
	 * Cancels a grab from outside the touch flow: it turns long press back on, clears wasGrabbed,
	 * stops auto-scroll, and returns highlighted or grabbed slots to normal. It does nothing when
	 * no grab is active.
	 */
	public void endSlotGrab()
	{
		if(isSlotGrabbed)
		{
			isSlotGrabbed = false;
			
			setSlotLongTouchEnabled(true);
			
			actionDelegate.setWasGrabbed(false);
			actionDelegate.finishAutoScrolling();
			
			for(SlotView sv: slots)
			{
				if(sv != null)
				{
					if(sv.isHighlighted())
						sv.setHighlited(false);
					else if(sv.getStatus() == SlotView.Status.Grabbed)
					{
						sv.imageScrollingUnlock();
						sv.setStatus(SlotView.Status.Normal);
					}
				}
			}
		}
	}
	
	public boolean isSlotTouched()
	{
		return (firstTouchedSlotView != null);
	}
	
	/**
	 * Clears the touch owner and reports the touch end to the delegate, even when no slot was
	 * being touched.
	 */
	public void forceFinishSlotTouch()
	{
		if(firstTouchedSlotView != null)
			firstTouchedSlotView = null;
		
		if(delegate != null)
			delegate.slotTouchEnded();
		
	}
}
