/*
 * Hosts the decoration overlay of the editing screen. It inflates a phone or tablet layout,
 * attaches it to a controller's wrap view, and builds text and stamp sub-layouts that share one
 * static parent view. Touches on that parent are routed by the activity's current mode to the text
 * or stamp handler. Items live in a static list shared by every instance, so the static removal
 * and cleanup methods act on whatever sub-layouts are attached. setController must run before most
 * instance methods, since they use the static text and stamp layouts, and cleanUp sets those to
 * null.
 */
package com.privodex.Moldiv.Deco;

import android.content.Context;
import android.graphics.Point;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.TextPreviousView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.IAP.DecoShopUtil;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.R;

import java.io.File;
import java.util.ArrayList;

public class DecoLayout implements
	DecoLayoutDelegate,
	StampLayout.ClearStampDelegate, StampLayout.UpgradeStampDelegate,
	TextLayout.ClearTextDelegate, TextLayout.LongPressDelegate
{
    public static enum DecoItemMode {
        REMOVE,
        COPY,
        STRAIGHTEN,
        SCROLL
    }
    
    private DecoLayoutDelegate delegate = null;
    
    /**
     * Static, so it is shared by every DecoLayout; it is looked up once from the activity and
     * reset to null only in cleanUp.
     */
    public static DecoParentLayout deco_item_layout;
    
    public View deco_layout;
    
    public static TextLayout text_layout;
    public static StampLayout stamp_layout;
    
	private Context context;
	
	/**
	 * Static gate read by the touch listener; when false, every touch on the item layout returns
	 * false without reaching the text or stamp handler.
	 */
	private static boolean isInteractionEnabled = true;
	
	/**
	 * Holds the stitch scroll offset; addDecoItems scrolls the stitch view to its y value after
	 * reattaching items.
	 */
	public static Point stitchOffset = new Point();

	/**
	 * Static list holding text, stamp and collage items in stacking order; indices into it serve
	 * as selected-item numbers and as message payloads.
	 */
	public static ArrayList<DecoControlView> deco_list = new ArrayList<DecoControlView>();
	
	/**
	 * Size of the controller's wrap view, captured in setController, changeController and
	 * addDecoItems and passed to items that are not yet set up.
	 */
	private int viewW, viewH;
	
	public static void setInteractionEnabled(boolean isEnabled) {
		
		isInteractionEnabled = isEnabled;
		
		
	}
	
	public static boolean isInteractionEnabled(){
		return isInteractionEnabled;
	}
    
    public DecoLayout(Context con) {
    	
    	context = con;
    	
        LayoutInflater mInflater = LayoutInflater.from(context);
        
        if (Common.isTablet) {
            deco_layout = mInflater.inflate(R.layout.deco_layout_tablet, null);
        }
        else {
            deco_layout = mInflater.inflate(R.layout.deco_layout, null);
        }
        
        
        // Queued with post so the relayout and redraw happen on a later pass rather than during
        // construction.
        deco_layout.post(new Runnable() {
			
			public void run() {

				deco_layout.requestLayout();
				deco_layout.invalidate();
				
			}
		});
    }
    
    public void setDelegate(DecoLayoutDelegate del) {
        delegate = del;
    }
    
    public void setStampUpgradeDelegate(StampLayout.UpgradeStampDelegate del) {
        upgradeStampDelegate = del;
    }
    
    /**
     * Attaches the overlay to the controller's wrap view and creates fresh text and stamp layouts,
     * registering this object for their touch, long press, clear and upgrade callbacks. The
     * context is cast to EditActivity, so it must be one. The touch listener is set only when the
     * parent is looked up, which happens again only after cleanUp has cleared it.
     */
    public void setController(Context context, com.privodex.Moldiv.Layout.LayoutViewController controller) {

    	this.context = context;
    	
    	controller.wrapView.addView(deco_layout);
    	
    	if(deco_item_layout == null) {
	        deco_item_layout = (DecoParentLayout)((EditActivity)context).findViewById(R.id.deco_item_layout);
	        deco_item_layout.setOnTouchListener(deco_layout_listener);
    	}
    	
    	deco_item_layout.toggleClippingFlag(true);
        
    	// Read now; if the wrap view has not been laid out yet, both are zero.
    	viewW = controller.wrapView.getWidth();
    	viewH = controller.wrapView.getHeight();
        
    	text_layout = new TextLayout(context, deco_item_layout, controller);
    	text_layout.setLongPressListener(this);
    	text_layout.setDelegate(this);
    	text_layout.setClearTextDelegate(this);
    	text_layout.setOnGetKeyboardHeightDelegate((EditActivity)context);
    	stamp_layout = new StampLayout(context, deco_item_layout, controller);
    	stamp_layout.setDelegate(this);
    	stamp_layout.setStampUpgradeDelegate(this);
    	stamp_layout.setClearStampDelegate(this);
    }
    
    /**
     * Moves the overlay to another controller without recreating the sub-layouts, unlike
     * setController.
     */
    public void changeController(LayoutViewController controller) {
    	
    	controller.wrapView.addView(deco_layout);
    	
    	viewW = controller.wrapView.getWidth();
    	viewH = controller.wrapView.getHeight();
    	
    	text_layout.setController(controller);
    	stamp_layout.setController(controller);
    }
    
    /**
     * Detaches the touch listener and bitmap, then drops the static references so a later
     * setController looks the parent view up again and rebuilds both sub-layouts. deco_list itself
     * is kept.
     */
    public void cleanUp(LayoutViewController controller) {
    	
    	deco_item_layout.setOnTouchListener(null);
    	deco_item_layout.removeBitmap();
    	deco_item_layout = null;
    	
    	text_layout.cleanUp();
    	text_layout.setOnGetKeyboardHeightDelegate(null);
    	stamp_layout.cleanUp();
    	text_layout = null;
    	stamp_layout = null;
    }
    
    /**
     * Any mode other than Text, including Frame and Stamp, reads the stamp layout's index.
     */
    public int getSelectedItemIndex(EditActivity.EditMode mode) {
    	
    	if (mode == EditActivity.EditMode.Text) {
			return text_layout.getSelectedItemIndex();
		}
		else {
			return stamp_layout.getSelectedItemIndex();
		}
    }
    
    private View.OnTouchListener deco_layout_listener = new View.OnTouchListener() {
        
        public boolean onTouch(View v, MotionEvent event)
        {       
        	
        	// Returned as the touch result; it stays false when interaction is disabled or the
        	// mode is none of Text, Frame or Stamp, so the event is not consumed.
        	boolean isBreak = false;
        	
        	if (isInteractionEnabled) {
        		
        		if (EditActivity.current_main_page == EditActivity.EditMode.Text) {
        			
        			isBreak = text_layout.deco_item_listener(event);
        		}
                else if (EditActivity.current_main_page == EditActivity.EditMode.Frame) {
                	
                	// Frame and Stamp modes both go to the stamp layout.
                	isBreak = stamp_layout.deco_item_listener(event);
                }
                else if (EditActivity.current_main_page == EditActivity.EditMode.Stamp) {
                	
                	isBreak = stamp_layout.deco_item_listener(event);
                }
        	}
        	
            return isBreak;
        }
    };
    
    /**
     * Removes the view, drops it from the shared list and disposes it, then has each attached
     * sub-layout recompute its selection, since list indices after the removed item shift down by
     * one.
     */
    public static void removeDecoItem(DecoControlView target) {
        if (deco_item_layout != null) {
            deco_item_layout.removeView(target);
        }
        deco_list.remove(target);
        target.dispose();
        
        if (stamp_layout != null) {
        	stamp_layout.updateSelectedItemIndex(true);
        }
    	if (text_layout != null) {
    		text_layout.updateSelectedItemIndex(true);
    	}
	}
    
    /**
     * Disposes every item from last to first, empties the list and the previous-text cache, then
     * deletes the hidden text and stamp folders under the app's folder path. Item views are not
     * removed from the parent here.
     */
    public static void cleanAllDecoItems(Context context) {
        for (int i = deco_list.size() - 1; i >= 0; --i) {
        	deco_list.get(i).dispose();
        }
        deco_list.clear();
        
        TextPreviousView.text_value.clear(); 
            
        removeFolder(context, Constants.folderPath + "/Moldiv/.text");
        removeFolder(context, Constants.folderPath + "/Moldiv/.stamp");
    }
    
    public void setOffStampShop() {
    	// Switches to the expanded shop page only when the stamp layout is not in the middle of an
    	// expandable scroll.
    	if(!stamp_layout.isExpandableScrolling)
    		stamp_layout.setShopPage(stamp_layout.currentStampShopPage, DecoShopUtil.SHOP_PAGE_EXPAND);
    }
    
    /**
     * Collage items set up for the first time during one addDecoItems pass; cleared at the end of
     * that pass.
     */
    private ArrayList<DecoControlView> newAddedCollageItem = new ArrayList<DecoControlView>();
    
    /**
     * Reattaches every item to the current layout: text, stamp and collage items. Does nothing
     * when the list is empty.
     */
    public void addDecoItems(com.privodex.Moldiv.Layout.LayoutViewController controller) {
		controller.refreshDecoLayoutClipArea();
		
		viewW = controller.wrapView.getWidth();
		viewH = controller.wrapView.getHeight();
		
    	if (!deco_list.isEmpty()) {
    		// Stays true unless some collage item was already set up earlier; in that case new
    		// collage items are sorted before being brought to front.
    		boolean isCollageModeFirst = true;
    		DecoControlView item;
            for (int i = 0; i < deco_list.size(); i++) {
            	item = deco_list.get(i);
                // New items get their basic setting against the current view size; items already
                // set up are only returned to their default position.
                if (!item.isViewSet) {
                	item.setBasicSetting(viewW, viewH, true);
                	
                	if (item.item_type == DecoControlView.STAMP_ITEM) {
                		stamp_layout.setSelectedTempIndex(i);
                        
                		// The index goes in msg.obj so the stamp layout's handler brings that item
                		// to front.
                		Message msg = Message.obtain();
                        msg.obj = i;
                		stamp_layout.selectStamp_toFront_handler.sendMessage(msg);
                	} else if (item.item_type == DecoControlView.COLLAGE_ITEM) {
                		newAddedCollageItem.add(item);
					}
                }else{
                	item.setDefaultPosition(true);
                	
                	if (item.item_type == DecoControlView.COLLAGE_ITEM) {
                		isCollageModeFirst = false;
					}
                }
                
                // An item may still belong to a previous parent; removing it first avoids the
                // exception addView throws for a view that already has a parent.
                ViewGroup parent = (ViewGroup)item.getParent();
                if (parent != null) parent.removeView(item);
                
                deco_item_layout.addView(item);
                item.setStampPosition();
                item.invalidate();
                
                // Selection ends on the last text or stamp item in list order, since each
                // iteration overwrites selected_item.
                if (item.item_type == DecoControlView.TEXT_ITEM) {
                	text_layout.selected_item = i;
                	text_layout.updateSelectedPreviewItemIndex(i);
                }
                else if (item.item_type == DecoControlView.STAMP_ITEM) {
                	stamp_layout.selected_item = i;
                }else if(LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                	DecoControlView v = deco_list.get(i);
					CollageControlView collage_item = (CollageControlView) v;
					collage_item.isCollageMode = true;
				}else{
					DecoControlView v = deco_list.get(i);
					CollageControlView collage_item = (CollageControlView) v;
					collage_item.isCollageMode = false;
				}
            }
            
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
				controller.view.stitchScrollTo(stitchOffset.y, 0, null);
			}
            
            stamp_layout.setInactiveSubButtons();
            text_layout.setInactiveSubButtons();
            
            // Example: if items 2 and 5 are new collage items, each becomes the stamp selection in
            // turn and a bring-to-front message with its index is sent, sorting first when a
            // collage was already present.
            if (!newAddedCollageItem.isEmpty()) {
            	for (int i = 0; i < newAddedCollageItem.size(); i++) {
            		int index = deco_list.indexOf(newAddedCollageItem.get(i));
            		stamp_layout.selected_item = index;
            		
    				if (!isCollageModeFirst) {
    					stamp_layout.sortingDESDecoItem();
    				}
    				
    				Message msg = Message.obtain();
                    msg.obj = stamp_layout.selected_item;
    				
            		stamp_layout.selectStamp_toFront_handler.sendMessage(msg);
            	}
            	newAddedCollageItem.clear();
            }
            
            setConfigurationChange();
        }
    }
    
	/**
	 * Moves every non-collage item whose y lies below the new bottom so it keeps its distance from
	 * the bottom. Example: prevBottom 1000, curBottom 800, item at 900 gives gap 100 and new y
	 * 700. If the result lies above the clip rect top, the item goes to the clip rect's vertical
	 * centre instead.
	 */
	public void stitchScrollToLast(float prevBottom,float curBottom) {
		DecoControlView item;
		for (int i = 0; i < deco_list.size(); i++) {
			item = deco_list.get(i);
			if (item.item_type != DecoControlView.COLLAGE_ITEM) {
				int currentDecoItemY = (int) item.getStampY();
				if (currentDecoItemY > curBottom) {
					float itemPositionGapFromBottom = prevBottom - currentDecoItemY;
					float newPositionY = curBottom - itemPositionGapFromBottom;
					if (newPositionY < DecoParentLayout.clipRect.top) {
						newPositionY = DecoParentLayout.clipRect.centerY();
					}
					item.setStampXY(item.getStampX(), newPositionY);
				}
			}
		}
	}
    
    /**
     * Deletes a folder recursively, removing each file's media store row by file path before
     * deleting the file itself. The directory is deleted last, once it has been emptied.
     */
    private static void removeFolder(Context context, String path) {
        File dir = new File(path);
        
        if (dir.exists()) {
            File[] childFileList = dir.listFiles();
            
            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                    removeFolder(context, childFile.getAbsolutePath());
                } 
                else {
                    // Deletes the media store row whose DATA column equals this file's path, then
                    // the file.
                    context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DATA + "=?", new String[] { childFile.getAbsolutePath() });
                    childFile.delete();
                }
            }
            
            // Deleted only after its children, since a non-empty directory cannot be deleted.
            dir.delete();
        }
    }
    
    /**
     * Non-Text modes use the stamp selection.
     */
    private int getCurrentSelectedItemIndex() {
    	if (EditActivity.current_main_page == EditActivity.EditMode.Text) {
			return text_layout.selected_item;
		}else{
			return stamp_layout.selected_item;
		}
    }
    
    /**
     * Starts the stamp layout's push action on the selected item of the current mode; also reached
     * through onLongPress.
     */
    public void pushCollageItem() {
    	stamp_layout.startPushAction(getCurrentSelectedItemIndex());
    }
    
    public boolean isShownTextSubMenu() { 
    	return text_layout.isKeyboardSubMenuShown();
    }
    
    public boolean isShownStampShop() {
    	return stamp_layout.stamp_layout.isShown();
    }
    
    @Override
	public void onCollageDoubleTap(int selectedCollageNumber) {
		if (delegate != null) delegate.onCollageDoubleTap(selectedCollageNumber);
	}

	public void onLongPress() {
		this.pushCollageItem();
	}

	@Override
	public void onDecoItemTouchBegin(int type) {
		
		// Clipping is turned off while either sub-layout is moving or scaling an item, so the item
		// can be drawn outside the clip area; onDecoItemTouchEnd turns it back on.
		if (delegate != null) delegate.onDecoItemTouchBegin(type);
		
		if (text_layout.isStamp || text_layout.isScale || stamp_layout.isStamp || stamp_layout.isScale) {
			this.setDecoItemsClippingToggle(false);
		}
	}

	@Override
	public void onDecoItemTouchEnd(int type) {
		
		if (delegate != null) delegate.onDecoItemTouchEnd(type);
		
		if (text_layout.isStamp || text_layout.isScale || stamp_layout.isStamp || stamp_layout.isScale) {
			this.setDecoItemsClippingToggle(true);
		}
	}

	@Override
	public void onDecoItemDragging(DecoControlView item, Point currentPoint, int dx, int dy) {
		
		if (delegate != null) delegate.onDecoItemDragging(item, currentPoint, dx, dy);
	}
	
	@Override
	public boolean isRemovePosition(int itemNum) {
		
		// Without a delegate, no position counts as a removal position.
		return (delegate != null) ? delegate.isRemovePosition(itemNum) : false;
	}
	
	/**
	 * Sets the parent's clipping flag and redraws each item; with an empty list nothing changes.
	 */
	private void setDecoItemsClippingToggle(boolean isTurnOn) {
		for (int i = 0; i < deco_list.size(); i++) {
			
			deco_item_layout.toggleClippingFlag(isTurnOn);
			
			deco_list.get(i).invalidate();
		}
	}

	/**
	 * Clearing stamps makes the text layout refresh its selection, and clearing text does the same
	 * for the stamp layout, keeping indices into the shared list current.
	 */
	@Override
	public void onClearStamp() {
		text_layout.updateSelectedItemIndex(true);
	}
	
	@Override
	public void onClearText() {
		stamp_layout.updateSelectedItemIndex(true);
	}
	
	private StampLayout.UpgradeStampDelegate upgradeStampDelegate = null;
	
	@Override
	public void onClickStampUpgrade() {
		// Forwards to the delegate given to setStampUpgradeDelegate, which must be set before the
		// stamp layout reports an upgrade click.
		upgradeStampDelegate.onClickStampUpgrade();
	}
	
	public void changeMenuAnimation(int menu) {
		
		// 애니메이션 동작 중이 아닐 때만 실행
		if (!Common.isAnimationWorking) {
			
			int delay = 0;
			if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Stitch) {
				delay = 0;
			}
		
			// For the chosen menu type, queues a bring-to-front message for each matching item in
			// list order; text items go to the text layout's handler, while stamp and collage
			// items go to the stamp layout's.
			for(int i = 0; i < deco_list.size(); i++){
		    	
		    	if(menu == DecoControlView.STAMP_ITEM && deco_list.get(i).item_type == DecoControlView.STAMP_ITEM){
		    			
		    		Message msg = Message.obtain();
		            msg.obj = i;
		    		stamp_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, delay);
		    		
		    	}else if(menu == DecoControlView.TEXT_ITEM && deco_list.get(i).item_type == DecoControlView.TEXT_ITEM){
		    		Message msg = Message.obtain();
		            msg.obj = i;
		    		text_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, delay);
		    	}else if (menu == DecoControlView.COLLAGE_ITEM && deco_list.get(i).item_type == DecoControlView.COLLAGE_ITEM){
		    		Message msg = Message.obtain();
		            msg.obj = i;
		    		stamp_layout.selectStamp_toFront_handler.sendMessageDelayed(msg, delay);
		    	}
		    	
		    }
		}
    }
	
	/**
	 * Only on tablets, it sizes the overlay, the parent and every item to the full display size
	 * and lets each sub-layout and item adjust. On phones it does nothing.
	 */
	public void setConfigurationChange() {
    	if (Common.isTablet) {
            int w = context.getResources().getDisplayMetrics().widthPixels; 
            int h = context.getResources().getDisplayMetrics().heightPixels;
	    	RelativeLayout.LayoutParams decoParams = new RelativeLayout.LayoutParams(
	                w, h);
    		deco_layout.setLayoutParams(decoParams);
    		deco_item_layout.setLayoutParams(decoParams);
    		
    		text_layout.setConfigurationChange();
            stamp_layout.setConfigurationChange();
    		
    		
	    	for (int i = 0; i < deco_list.size(); i++) {
	    		DecoControlView item = deco_list.get(i);
	    		item.setLayoutParams(decoParams);
	    		item.setConfigurationChange();
	    	}
    	}
    }
}
