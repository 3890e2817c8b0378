/*
 * Builds a vertical settings menu as a RelativeLayout. Labels come from a string array and icons
 * from a fixed table, both indexed by MenuName ordinal. Rows are inflated on the first global
 * layout, once the width is known, so long labels can be shrunk to one line. Each row gets id
 * 32768 + index and sits below the row with the previous id. Down and move touches highlight the
 * row under the finger, and up clears the highlights and reports that row's MenuName, or null, to
 * the MenuDelegate.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privodex.Moldiv.IAP.IAPManager;
import com.privodex.Moldiv.MarketValues;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;
import com.privodex.Util.OSVersionException;

import java.util.ArrayList;

public class FrameMenuLayout extends RelativeLayout {
	
	/**
	 * setTag and addImageView index image_index, menu_list and this enum by the same position, so
	 * the ordinal order lines up with both tables.
	 */
	public static enum MenuName {
		
		MENU_OFF,
		RESET_DATA,
		UPGRADE,
        TUTORIAL,
		INSPIRATION,
		LINK_FACEBOOK,
		LINK_PICSPLAY,
		RATE_REVIEW
	};
	
	/**
	 * Each row's id is this base plus its position, which lets RelativeLayout.BELOW refer to the
	 * row before it.
	 */
	private final int item_id = 32768;
	private MenuDelegate menu_listener;
	private ArrayList<String> menu_list = new ArrayList<String>();
	private Integer[] image_index;
	private float font_size = 0;
	private float textViewSize = 0;
	private int height_size;
	
	public FrameMenuLayout(final Context context) {
		super(context);
		image_index = new Integer[] { R.drawable.setting_icon_back_on, R.drawable.setting_icon_clear_on, R.drawable.setting_icon_upgrade_on,  R.drawable.setting_icon_tuto_on,
				R.drawable.setting_icon_tag_on, R.drawable.setting_icon_fb_on, R.drawable.setting_icon_picsplay_on, R.drawable.setting_icon_rate_on};
		
		// Rows are 50dp high, and the font is 30% of that height converted to sp. For example, at
		// density 2, a 100-pixel row gets 30-pixel text.
		height_size = (int)Util.changeDipToPixels(context, 50);
    	
    	font_size = Util.changePixelsToSp(context, height_size * 0.3f);
    	
    	getMenuListFromArray();
    	
    	// textViewSize depends on getWidth(), which is 0 before layout. The listener is removed on
    	// its first call, so the rows are added only once.
    	ViewTreeObserver coverVto = getViewTreeObserver();
		coverVto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				
				OSVersionException.removeOnGlobalLayoutListener(FrameMenuLayout.this, this);
		        
		        Resources resources = context.getResources();
		        
		        BitmapFactory.Options bounds = new BitmapFactory.Options();
		        // inJustDecodeBounds reads only the first icon's dimensions without allocating
		        // pixels, and that width is used for every row.
		        bounds.inJustDecodeBounds = true;
		        BitmapFactory.decodeResource(resources, image_index[0].intValue(), bounds);
		        int imageWidth = bounds.outWidth;
		        
		        // text 최대 사이즈.
		        textViewSize = getWidth() - imageWidth * .9f;
		        
		        LayoutInflater mInflater = LayoutInflater.from(getContext());

			    for(int i = 0; i < menu_list.size(); i ++) {
			    	addImageView(mInflater ,i);
			    }
			    
			}
		});
    	
    	setBackgroundResource(R.drawable.setting_bg);
    	
    }
	
	private class Setting_ViewHolder {
		ImageView image;
		TextView text;
		ImageView newImage;
		ImageView line;
		
	}
	
	private void getMenuListFromArray() {
		
		String[] menu = getResources().getStringArray(R.array.frame_menu);
		
		for(int i = 0; i < menu.length; i++) {
			
			// For AppFree and SmartPass market types the RATE_REVIEW label is left out. Every
			// other label is added at its array index.
			if((MarketValues.curMarketType == MarketValues.MarketType.AppFree || 
					MarketValues.curMarketType == MarketValues.MarketType.SmartPass) &&
					i == MenuName.RATE_REVIEW.ordinal()) {
				continue;
			}else {
				menu_list.add(i, menu[i]);
			}
		}
	}
	
	private MenuName setTag(View view, int position) {
		// Maps a row position to its MenuName by ordinal.
		MenuName name = MenuName.values()[position];
		view.setTag(name);
		
		return name;
	}
	
	private void addImageView(LayoutInflater mInflater, int position) {
		
		View convertView = mInflater.inflate(R.layout.setting_menu_layout, null);
		Setting_ViewHolder holder = new Setting_ViewHolder();
	    MenuName tag = setTag(convertView, position);

	    holder.image = (ImageView)convertView.findViewById(R.id.setting_menu_img);
        holder.text = (TextView)convertView.findViewById(R.id.setting_menu_text);
        holder.newImage = (ImageView)convertView.findViewById(R.id.setting_menu_newImage);
        holder.line = (ImageView)convertView.findViewById(R.id.setting_menu_line);

        // LINK_PICSPLAY 계열에 new 이미지 보이기
        if (tag.equals(MenuName.LINK_PICSPLAY)) {
        	holder.newImage.setVisibility(View.VISIBLE);
        } else {
        	holder.newImage.setVisibility(View.INVISIBLE);
        }
        
        convertView.setId(item_id + position);
        
        holder.text.setGravity(Gravity.CENTER_VERTICAL);
        
        // view 영역에 따라, bg 설정 
        if(tag == MenuName.MENU_OFF) {
        	
        	holder.line.setVisibility(View.INVISIBLE);
        	convertView.setBackgroundResource(R.drawable.setting_bg_1);
		}else {
			if(tag == MenuName.RESET_DATA || tag == MenuName.UPGRADE) {
				
				// Among RESET_DATA and UPGRADE, only UPGRADE has ordinal 2, so the divider line is
				// hidden just for that row.
				if(position == 2) {
					holder.line.setVisibility(View.INVISIBLE);
				}
				
				convertView.setBackgroundResource(R.drawable.setting_bg_2);
			}
			else {
				convertView.setBackgroundResource(R.drawable.setting_bg_3);
			}
		}
		
		holder.image.setImageResource(image_index[position]);
		holder.text.setText(menu_list.get(position));
		holder.text.setTextSize(font_size);

		Paint paint = holder.text.getPaint();
		float curTextWidth = paint.measureText(menu_list.get(position));

		float maxTextViewSize = textViewSize;

		if (tag.equals(MenuName.LINK_PICSPLAY)) {
			// On LINK_PICSPLAY the 'new' badge shares the row with the text, so its intrinsic
			// width is taken out of the available space.
			maxTextViewSize = maxTextViewSize -  holder.newImage.getDrawable().getIntrinsicWidth();
		}
		
		// TextView가 한줄로 표시되도록 하기위해.. 
		// global 값으로 설정된 textViewSize를 넘어가면 ( 한줄로 안나오면 공백 ) font 사이즈를 변경 
        if(curTextWidth > maxTextViewSize) {
        	// Shrinks the font in proportion. For example, text 600 pixels wide in 480 pixels of
        	// space gives r = 0.8, so the size becomes font_size*0.8.
        	float r = maxTextViewSize / curTextWidth;
        	holder.text.setTextSize(font_size * r);
        }
        
        LayoutParams text_params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if(tag.equals(MenuName.MENU_OFF)) {
        	text_params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }else {
        	// Rows are added in position order, so the row with id item_id + position - 1 already
        	// exists.
        	text_params.addRule(RelativeLayout.BELOW, item_id + position - 1);
        } 
        
        convertView.setLayoutParams(text_params);

        setChildSelectedStateAlpha(convertView, false);
        
        // 프리미엄 결제 이후에 프리미엄 관련 메뉴 가리도록..
        if (IAPManager.upgrade_order && tag.equals(MenuName.UPGRADE)) {
        	convertView.setVisibility(View.GONE);
        }
		
        addView(convertView);
	}
	
	
	// 메뉴 항목의 alpha값 설정 
	private void setChildSelectedStateAlpha(View v, boolean isTurnOn) {
    	
        if(isTurnOn) {
        	v.findViewById(R.id.setting_menu_img).setAlpha(1f);
        	v.findViewById(R.id.setting_menu_text).setAlpha(1f);
        }else {
        	v.findViewById(R.id.setting_menu_img).setAlpha(0.7f);
        	v.findViewById(R.id.setting_menu_text).setAlpha(0.7f);
        }
    }
    
	// Touch 포커스가 위치한 메뉴를 Toggle
    private void setTouchedItemToggle(int x, int y) {
		
    	for(int i=0;i<menu_list.size();i++) {
    		View child = getChildAt(i);
    		Rect rect = new Rect();
    		child.getGlobalVisibleRect(rect);
    		
    		if(rect.contains(x, y)) {
    			setChildSelectedStateAlpha(child, true);
				child.setSelected(true);
    		}else {
    			setChildSelectedStateAlpha(child, false);
				child.setSelected(false);
    		}
    	}
		
	}
    
	// 모든 메뉴 항목의 select 상태와 alpha 효과를 해제
    public void setSelectedOff() {
    	
    	for(int i=0; i<menu_list.size(); i++) {
    		View child = getChildAt(i);
    		setChildSelectedStateAlpha(child, false);
			child.setSelected(false);
    	}
    }
    
    public View checkSelectedItem(int x, int y) {
    	
    	for(int i=0;i<menu_list.size();i++) {
    		View child = getChildAt(i);
    		// Rows that are not shown, such as a GONE upgrade row, are skipped, so a point never
    		// resolves to them.
    		if(child.isShown()) {
    			Rect rect = new Rect();
        		child.getGlobalVisibleRect(rect);
        		if(rect.contains(x, y)) {
        			return child;
        		}
    		}
    	}
    	
    	return null;
    }

    // selected item의 MenuName을 리턴, 존재하지 않는다면 null
   public final MenuName getSelectedMenuName(int x, int y) {
		
	   View result = checkSelectedItem(x, y);
	   
	   if(result != null) {
		   return (MenuName)result.getTag();
	   }else {
		   return null;
	   }
	   
	}
    
    @Override
	public boolean onTouchEvent(MotionEvent event) {
		
		int action = event.getAction();
		int x = (int)event.getX();
		int y = (int)event.getY();
		
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			
			setTouchedItemToggle(x, y);
			break;

		case MotionEvent.ACTION_MOVE:
			setTouchedItemToggle(x, y);
			break;
		case MotionEvent.ACTION_UP:
			setSelectedOff();
			
			// The listener is not null-checked, so setMenuListener has to be called before the
			// first touch ends.
			menu_listener.onMenuAction(getSelectedMenuName(x, y));
			break;
		default:
			break;
		}
		
		// Returning true for every event, including down, keeps the gesture's later move and up
		// events coming to this view.
		return true;
	}
    
    // delegate
  	// mainactivity에서 각 resource의 위치에 따른 시작을 담당하는 delegate
	public static interface MenuDelegate {
		void onMenuAction(MenuName name);
	}
	   
	public void setMenuListener(MenuDelegate listener) {
		menu_listener = listener;
	}
	
	public void updateMenuLayout() {
		int curMenuSize = getChildCount();
		for (int i=0;i<curMenuSize;i++) {
			View item = getChildAt(i);

			// Stops at the first UPGRADE row. Every child is expected to carry a MenuName tag.
			if (item.getTag().equals(MenuName.UPGRADE)) {
				item.setVisibility(View.GONE);
				break;
			}
		}
	}
}
