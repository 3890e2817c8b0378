/*
 * Connects the horizontal filter strip in the edit screen to filtering of the selected slot's
 * image. A click updates the highlight, records the chosen filter on that slot's `ImageSet`,
 * blocks touches, and runs `FilterEffectTask`. That task filters the preview in the background and
 * then redraws the slot, shows or hides the purchase banner, and unblocks touches. List position 0
 * means no filter, so every other position is shifted down by one to index `filterAdapter.total`.
 * After a purchase, `updateFilterUI` hides the banner, refreshes the thumbnails and sends a
 * delayed message that scrolls the list to its end and back.
 */
package com.privodex.Moldiv.Filter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.ImageManager;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Main.MainActivity;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.AnimationCreator;

public class FilterListView {

	public HorizontialListView filter_listview;
	private HorizontalFXAdapter fxAdapter = null;
	/**
	 * Static, so it is created by the first instance and shared afterwards; its `total` list
	 * supplies the filter names used on click.
	 */
	public static FilterAdapter filterAdapter = null;
	private FilterListViewDelegate delegate = null;
	/**
	 * Set to null by `refreshListView`, then taken from the adapter on the next click so the old
	 * highlight can be cleared.
	 */
	private View prevSelectedItem = null;
	private RelativeLayout edit_filter_buy_layout;
	private Animation bounce;
	
	private AdapterView.OnItemClickListener item_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long position_l) {
			if(prevSelectedItem == null)
				prevSelectedItem = fxAdapter.getPrevSelectedView();

			prevSelectedItem.setSelected(false);
			HorizontalFXAdapter.Filter_ViewHolder current_view = (HorizontalFXAdapter.Filter_ViewHolder) view.getTag();
			current_view.select.setSelected(true);

			prevSelectedItem = current_view.select;
			
			fxAdapter.setSelectedFilterPosition(position);
			fxAdapter.startblinkingAnimation(current_view.effect);
			
			SlotView selectedSlot = SlotManager.sharedInstance().getCurrentSelectedSlot();
			int imgKey = selectedSlot.getImageKey();
			ImageSet bitmap = ImageManager.sharedInstance().getImage(imgKey);
			
			// Position 0 records the name "None" with number -1 and hides the purchase banner.
			if(position == 0) {
				bitmap.setFilterName("None");
				bitmap.setFilterNumber(-1);
				
				toggleIAPLayout(false, false);
			} else {
				int filter_position = position-1;
				
				bitmap.setFilterName(filterAdapter.total.get(filter_position).filterName);
				bitmap.setFilterNumber(filter_position);
			}	
			
			// Touches stay blocked until `onPostExecute` unblocks them, so a second filter task
			// cannot start while one is running.
			EditActivity.globalAccess.mainTouchBlock(true, EditActivity.TouchBlockArea.ALL);
			new FilterEffectTask(selectedSlot, bitmap, position).execute("");
			
			if(delegate != null)
				delegate.onFilterItemTouch(bitmap.getFilterName());
			
			// Read by `updateUI_handler` to choose the scroll durations.
			selectedShopPosition = position;
		}
	};
	
	private class FilterEffectTask extends AsyncTask <Object, Integer, Bitmap> {
		private SlotView slot;
		private ImageSet imgSet;
		private int position;
		
		public FilterEffectTask(SlotView slot, ImageSet imgSet, int position) {
			this.slot = slot;
			this.imgSet = imgSet;
			this.position = position;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Bitmap doInBackground(Object... params) {
			// The filtered bitmap is stored with `setFilteredPreview` rather than returned. For
			// position 0, null is stored.
			Bitmap img = imgSet.getPreview();

			Bitmap filtered = null;
			
			if(position != 0){
				int filter_position = position-1;
				
				filtered = FilterUtil.setFilterEffect(img, filter_position, imgSet.getPreviewSize());
			}
			
			imgSet.setFilteredPreview(filtered);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			if(position != 0){
				int filter_position = position-1;
				
				// Without either purchase flag, a filter index above 13 shows the banner, e.g.
				// list position 15 gives index 14 and the banner is shown.
				if(!IAPManager.upgrade_order && !IAPManager.filter_order){
					if(filter_position > 13){
						toggleIAPLayout(true, false);
					} else {
						toggleIAPLayout(false, false);
					}
				} else {
					toggleIAPLayout(false, false);
				}
			}
			
			slot.invalidate();
			
			EditActivity.globalAccess.mainTouchBlock(false, EditActivity.TouchBlockArea.ALL);
		}
	}

	/**
	 * The activity must be an `EditActivity`, because it is cast to one to find the views.
	 */
	public FilterListView(Activity activity) {
		if(filterAdapter == null)
			filterAdapter = new FilterAdapter(activity.getApplicationContext());

		filter_listview = (HorizontialListView) ((EditActivity)activity).findViewById(R.id.filter_listview);
		
		if(Common.isTablet) 
			filter_listview.setAlign(HorizontialListView.LIST_ALIGN.CENTER_PARENT);

		fxAdapter = new HorizontalFXAdapter(activity.getApplicationContext());
		filter_listview.setOnItemClickListener(item_listener);

		edit_filter_buy_layout = (RelativeLayout) ((EditActivity)activity).findViewById(R.id.edit_filter_buy_layout);
	    ((android.widget.RelativeLayout.LayoutParams)edit_filter_buy_layout.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.filter_bottom_menu);
		edit_filter_buy_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				MainActivity.iapManager.buyIAPItem(activity, 3, -1);
			}
		});

		bounce = AnimationUtils.loadAnimation(activity, R.anim.bounce_scale);
	}

	public void setDelegate(FilterListViewDelegate del) {
		delegate = del;
	}
	
	/**
	 * Returns true when the list view or the adapter is missing; otherwise both must report that
	 * they have finished.
	 */
	public boolean isFinishProcessing(){
	    boolean finish = true;
	    if(filter_listview!=null&&fxAdapter!=null){
	        if(filter_listview.isFinishProcessing() && fxAdapter.isFinishProcessing()) {        	
	            finish = true;
	        } else {
	            finish = false;
	        }
	    }
	    return finish;
	}
	
	/**
	 * `position` is a filter index; one is added for the leading "None" entry. The scroll is
	 * posted so it runs after the new adapter is attached, and it moves `position - 1` item
	 * widths, e.g. position 5 scrolls four widths.
	 */
	public void refreshListView(final int position) {
		
		int filterPosition = position + 1;
		
		thumnailMemClear();
		
	    fxAdapter.setImageBitmap();
	    fxAdapter.setSelectedFilterPosition(filterPosition);
	    fxAdapter.notifyDataSetInvalidated();
	    prevSelectedItem = null;
	    
	    filter_listview.setAdapter(fxAdapter);
	    filter_listview.post(new Runnable() {
			@Override
			public void run() {
				filter_listview.scrollTo(getItemWidthOfListView(filter_listview, position-2));		
			}
		});
	}
	
	/**
	 * Detaches the adapter before its cache is cleared.
	 */
	public void thumnailMemClear() {
	    filter_listview.setAdapter(null);
	    fxAdapter.clearCache();
	}
	
	public void toggleIAPLayout(boolean isTurnOn, boolean isMenuChange) {
		// Once either purchase flag is set, the banner is never animated again.
		if (IAPManager.upgrade_order || IAPManager.filter_order) return;

		if (isTurnOn) {
			if (edit_filter_buy_layout != null && !edit_filter_buy_layout.isShown()) {
				Animation push_up = AnimationCreator.createAppearFromBottomAnimation(600, null);
				edit_filter_buy_layout.startAnimation(push_up);
				edit_filter_buy_layout.setVisibility(View.VISIBLE);
			} else {
				edit_filter_buy_layout.startAnimation(bounce);
			}
		} else {
			if (edit_filter_buy_layout != null && edit_filter_buy_layout.isShown()) {				
				// A menu change uses the shorter 300 ms slide. `Common.isAnimationWorking` stays
				// true until the banner is hidden.
				Animation push_down = AnimationCreator.createDisappearToBottomAnimation(isMenuChange ? 300:600, new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						Common.isAnimationWorking = true;						
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Common.isAnimationWorking = false;
						edit_filter_buy_layout.setVisibility(View.INVISIBLE);
					}
				});
				edit_filter_buy_layout.startAnimation(push_down);
			}
		}
	}
	
	/**
	 * Measures the first item without size limits and treats every item as that width. The result
	 * is the width times `item_position + 1`.
	 */
	private int getItemWidthOfListView(HorizontialListView listView, int item_position) {
	    View listItem = listView.getAdapter().getView(0, null, listView);
	    listItem.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), 
	                     View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

	    return (listItem.getMeasuredWidth() * (item_position + 1));
	}
	
	
    /**
     * Uses the same rule as `onPostExecute`: without a purchase flag, any filter index above 13 is
     * unusable.
     */
    public boolean isUseableFilter(){
    	int position = fxAdapter.getSelectedFilterPosition()-1;
    	
    	if(!IAPManager.upgrade_order && !IAPManager.filter_order){
			if(position > 13){
				return false;
			}
		}
    	
    	return true;
    }
    
    public void setConfigurationChange() {
    	filter_listview.reset();
    }
    
    /**
     * Scrolls the list to its last item, then after a delay scrolls it back. Both steps are slower
     * when the "None" entry was the last item clicked.
     */
    private Handler updateUI_handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Common.isAnimationWorking = true;
        	final int durationScrollToLast;
        	int durationToStart;
            
            if(selectedShopPosition == 0){
                durationToStart = 2500;
                durationScrollToLast = 5000;
            } else {
                durationToStart = 1500;
                durationScrollToLast = 3000;
            }
            
            filter_listview.post(new Runnable() {
                @Override
                public void run() {
                	// The scroll limit is set to one item size per filter so that the scroll can
                	// reach the last filter.
                	filter_listview.mMaxX = filter_listview.single_size*filterAdapter.total.size();
                	filter_listview.scrollIAPListToLast(durationScrollToLast);
                    filter_listview.invalidate();
                }
            });
            
            filter_listview.postDelayed(new Runnable() {
                @Override
                public void run() {
                	filter_listview.scrollIAPListToStart(13, 1500);
                    filter_listview.invalidate();
                    Common.isAnimationWorking = false;
                }
            }, durationToStart);
        }
    };
    
    private int selectedShopPosition = 0;
    
    public void filterPurchaseFinished(){
        updateFilterUI();
        
        // `delegate` must be set here except on the Amazon market, since it is called without a
        // null check.
        if(MarketValues.curMarketType != MarketValues.MarketType.AMAZON) delegate.onFilterPurchaseFinished();
    }
	
    private void updateFilterUI(){
    	// Setting the flag makes `toggleIAPLayout` return at once, so the banner is hidden
    	// directly on the next line instead.
    	IAPManager.filter_order = true;
    	
        fxAdapter.clearCache();
        fxAdapter.notifyDataSetChanged();
        
        if(edit_filter_buy_layout != null && edit_filter_buy_layout.isShown()) edit_filter_buy_layout.setVisibility(View.GONE);
        
        IAPManager.checkPurchasedAllItemExceptUpgrade();
        toggleIAPLayout(false, false);
        
        // The scroll animation starts 500 ms after the cache is cleared and the adapter is
        // notified.
        updateUI_handler.sendEmptyMessageDelayed(0, 500);
    }
    
	// Filter Shop FX delegate
	public interface FilterListViewDelegate {
		public void onFilterItemTouch(String filterName);
		public void onFilterPurchaseFinished();
	}
}
