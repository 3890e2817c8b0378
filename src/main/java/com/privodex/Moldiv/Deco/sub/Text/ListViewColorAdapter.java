/*
 * Feeds a grid of square ImageViews for three menus, color (menu 100), pattern (200) and texture
 * (any other value, used as 300), picking the icon array by the current menu in getCount and
 * getView. The cell side comes from setItemSize, which the constructor calls: one-seventh of the
 * grid width for color and pattern, one-fifth for texture. A selection is stored together with the
 * menu it was made in, so after setMenu switches menus the highlight stays hidden until that menu
 * is shown again. The getColorValue, getPatternValue and getTextureValue lookups turn a grid
 * position into a color string or a pattern or texture value for the caller.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class ListViewColorAdapter extends BaseAdapter {

    /**
     * Current menu code: 100 is color, 200 is pattern, and anything else is texture. It starts on
     * color.
     */
    private int menu = 100;
    /**
     * Position of the selected cell, or -1 before any selection, so that no cell matches and none
     * is highlighted.
     */
    private int selected_item = -1;
    /**
     * Menu that was active when selected_item was set; getView highlights a cell only while this
     * equals menu.
     */
    private int selected_menu = 100;

	private Context context;

    /**
     * Cell side in pixels for the seven-column color and pattern grids.
     */
    private int size_7;
    /**
     * Cell side in pixels for the five-column texture grid.
     */
    private int size_5;
	
	// Icon resources for the color, pattern and texture menus
    private Integer[] color_color = {
            R.drawable.text_color_1,
            R.drawable.text_color_2,
            R.drawable.text_color_3,
            R.drawable.text_color_4,
            R.drawable.text_color_5,
            R.drawable.text_color_6,
            R.drawable.text_color_7,
            R.drawable.text_color_8,
            R.drawable.text_color_9,
            R.drawable.text_color_10,
            R.drawable.text_color_11,
            R.drawable.text_color_12,
            R.drawable.text_color_13,
            R.drawable.text_color_14,
            R.drawable.text_color_15,
            R.drawable.text_color_16,
            R.drawable.text_color_17,
            R.drawable.text_color_18,
            R.drawable.text_color_19,
            R.drawable.text_color_20,
            R.drawable.text_color_21,
            R.drawable.text_color_22,
            R.drawable.text_color_23,
            R.drawable.text_color_24,
            R.drawable.text_color_25,
            R.drawable.text_color_26,
            R.drawable.text_color_27,
            R.drawable.text_color_28,
            R.drawable.text_color_29,
            R.drawable.text_color_30,
            R.drawable.text_color_31,
            R.drawable.text_color_32,
            R.drawable.text_color_33,
            R.drawable.text_color_34,
            R.drawable.text_color_35,
            R.drawable.text_color_36,
            R.drawable.text_color_37,
            R.drawable.text_color_38,
            R.drawable.text_color_39,
            R.drawable.text_color_40,
            R.drawable.text_color_41,
            R.drawable.text_color_palette_go
        
    };
    
    /**
     * 42 pattern icons, read by getView when menu is 200.
     */
    private Integer[] color_pattern = {
            R.drawable.text_ptrn_1,
            R.drawable.text_ptrn_2,
            R.drawable.text_ptrn_3,
            R.drawable.text_ptrn_4,
            R.drawable.text_ptrn_5,
            R.drawable.text_ptrn_6,
            R.drawable.text_ptrn_7,
            R.drawable.text_ptrn_8,
            R.drawable.text_ptrn_9,
            R.drawable.text_ptrn_10,
            R.drawable.text_ptrn_11,
            R.drawable.text_ptrn_12,
            R.drawable.text_ptrn_13,
            R.drawable.text_ptrn_14,
            R.drawable.text_ptrn_15,
            R.drawable.text_ptrn_16,
            R.drawable.text_ptrn_17,
            R.drawable.text_ptrn_18,
            R.drawable.text_ptrn_19,
            R.drawable.text_ptrn_20,
            R.drawable.text_ptrn_21,
            R.drawable.text_ptrn_22,
            R.drawable.text_ptrn_23,
            R.drawable.text_ptrn_24,
            R.drawable.text_ptrn_25,
            R.drawable.text_ptrn_26,
            R.drawable.text_ptrn_27,
            R.drawable.text_ptrn_28,
            R.drawable.text_ptrn_29,
            R.drawable.text_ptrn_30,
            R.drawable.text_ptrn_31,
            R.drawable.text_ptrn_32,
            R.drawable.text_ptrn_33,
            R.drawable.text_ptrn_34,
            R.drawable.text_ptrn_35,
            R.drawable.text_ptrn_36,
            R.drawable.text_ptrn_37,
            R.drawable.text_ptrn_38,
            R.drawable.text_ptrn_39,
            R.drawable.text_ptrn_40,
            R.drawable.text_ptrn_41,
            R.drawable.text_ptrn_42
    };
    
    /**
     * 16 texture icons, shown when menu is neither 100 nor 200.
     */
    private Integer[] color_texture = {
            R.drawable.text_texture_i_1,
            R.drawable.text_texture_i_2,
            R.drawable.text_texture_i_3,
            R.drawable.text_texture_i_4,
            R.drawable.text_texture_i_5,
            R.drawable.text_texture_i_6,
            R.drawable.text_texture_i_7,
            R.drawable.text_texture_i_8,
            R.drawable.text_texture_i_9,
            R.drawable.text_texture_i_10,
            R.drawable.text_texture_i_11,
            R.drawable.text_texture_i_12,
            R.drawable.text_texture_i_13,
            R.drawable.text_texture_i_14,
            R.drawable.text_texture_i_15,
            R.drawable.text_texture_i_16
    };

    /**
     * 41 colors for positions 0 to 40 of the color menu; position 41 is the palette button cell
     * and has no entry here.
     */
    private String[] color_index = {
            "#FFFFFF",
            "#D9D9D9",
            "#A8A8A8",
            "#545454",
            "#262626",
            "#000000",
            "#A30000",
            "#FF0000",
            "#FF5500",
            "#FF8C00",
            "#FFA300",
            "#EBA65E",
            "#FFCF69",
            "#FFFF00",
            "#FFFF95",
            "#CCFF2F",
            "#8AFF00",
            "#00C105",
            "#0B9836",
            "#00621E",
            "#004A31",
            "#60D380",
            "#6BDCFF",
            "#01C3FF",
            "#008AFF",
            "#0066FF",
            "#003EBB",
            "#002AB1",
            "#4500E1",
            "#420080",
            "#5C00B2",
            "#9E36FF",
            "#BE00E7",
            "#CA00A2",
            "#FF3ED9",
            "#FF2F74",
            "#FF6B91",
            "#FF8DB8",
            "#796947",
            "#683300",
            "#401F00"
    };

    /**
     * Holds only 12 pattern drawables; getPatternValue maps positions 0, 1 and 32 to 41 onto these
     * entries.
     */
    private Integer[] pattern_index = {
            R.drawable.text_pattern_1,	   // 0
            R.drawable.text_pattern_2,     // 1
            R.drawable.text_pattern_33,    // 32
            R.drawable.text_pattern_34,    // 33
            R.drawable.text_pattern_35,    // 34
            R.drawable.text_pattern_36,    // 35
            R.drawable.text_pattern_37,    // 36
            R.drawable.text_pattern_38,    // 37
            R.drawable.text_pattern_39,    // 38
            R.drawable.text_pattern_40,    // 39
            R.drawable.text_pattern_41,    // 40
            R.drawable.text_pattern_42 	   // 41
    };
    
    /**
     * Texture drawables by position, returned by getTextureValue.
     */
    private Integer[] texture_index = {
            R.drawable.text_texture_1,
            R.drawable.text_texture_2,
            R.drawable.text_texture_3,
            R.drawable.text_texture_4,
            R.drawable.text_texture_5,
            R.drawable.text_texture_6,
            R.drawable.text_texture_7,
            R.drawable.text_texture_8,
            R.drawable.text_texture_9,
            R.drawable.text_texture_10,
            R.drawable.text_texture_11,
            R.drawable.text_texture_12,
            R.drawable.text_texture_13,
            R.drawable.text_texture_14,
            R.drawable.text_texture_15,
            R.drawable.text_texture_16
    };

	/**
	 * The grid takes 65% of the given view width. For example, viewW 1000 gives grid_w 650, so
	 * size_7 is 92 and size_5 is 130.
	 */
	public ListViewColorAdapter(Context context, int viewW) {
		this.context = context;
		
		float grid_w = viewW * 0.65f;

		// Fills size_7 and size_5 before the adapter is attached, since getView reads them for
		// every cell.
		setItemSize(grid_w);
		
	}

    /**
     * On tablets grid_w is ignored and the size comes from the screen's shorter side. Phones
     * divide grid_w directly with truncation, so cells can fall short of the full width, e.g. 650
     * / 7 gives 92 and seven cells fill 644.
     */
    public void setItemSize(float grid_w) {
        if(Common.isTablet) {
            Resources r = context.getResources();
            int screenW = r.getDisplayMetrics().widthPixels;
            int screenH = r.getDisplayMetrics().heightPixels;
            int screenSize = Math.min(screenW, screenH);

            // In landscape, the navigation bar height, looked up by its framework resource name,
            // is taken off the shorter side; if the id is 0, nothing is subtracted.
            if (r.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                int resourceId = r.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    screenSize -= r.getDimensionPixelSize(resourceId);
                }
            }

            // Scales to 39% of that side. For example, a shorter side of 1600 with a 48 px bar in
            // landscape gives 1552 * 0.39 = 605, so size_7 is 86 and size_5 is 121.
            screenSize = (int) (screenSize * 0.6f * 0.65f);

            size_7 = screenSize / 7;
            size_5 = screenSize / 5;
        } else {
            size_7 = (int) (grid_w / 7);
            size_5 = (int) (grid_w / 5);
        }

    }

    /**
     * Records the current menu along with the position, so a selection made in one menu is not
     * highlighted in another. It does not call notifyDataSetChanged.
     */
    public void setSelectedItemIndex(int selected) {
        selected_item = selected;
        selected_menu = menu;
    }
    
    /**
     * Changes which icon set getCount and getView use; the previous selection stays recorded with
     * its own menu.
     */
    public void setMenu(int menu) {
    	this.menu = menu;
    }
    
    public int getMenu() {
    	return this.menu;
    }

    /**
     * Valid only for positions 0 to 40; position 41, the palette cell, is past the end of
     * color_index and throws.
     */
    public String getColorValue(int position) {		// in case of menu == 100
        return color_index[position];
    }

    /**
     * Returns a resource id from pattern_index for positions 0, 1 and 32 to 41; for example, 32
     * reads pattern_index[2] and 41 reads pattern_index[11]. For positions 2 to 31 it returns the
     * position number itself, not a drawable.
     */
    public Integer getPatternValue(int position) {
        if(position > 1 && position < 32) {
            return position;
        } else if(position >= 32) {
            return pattern_index[position - 30];
        }
        return pattern_index[position];
    }
    
    /**
     * Positions run from 0 to 15; a larger one throws.
     */
    public Integer getTextureValue(int position) {		// in case of menu == 300
        return texture_index[position];
    }

    @Override
    public int getCount() {
        // Color and pattern both give 42 cells, with the color count including the palette cell;
        // every other menu value gives 16.
        if (menu == 100)
            return color_color.length;
        else if (menu == 200)
        	return color_pattern.length;
        else
        	return color_texture.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself as an Integer, so an item carries no data of its own.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        // Reuses a recycled cell when one is given, which is why the code below resets the layout,
        // overlay image and background every time.
        if (convertView == null) {
            iv = new ImageView(context);
        } else {
            iv = (ImageView) convertView;
        }
        
        /* Set View layout */ 
        AbsListView.LayoutParams lpp;
        if (menu == 300) {	// Texture menu
        	// Divides the pixel size by the density and converts it back through
        	// changeDipToPixels; the int cast truncates in between, e.g. size_5 of 121 at density
        	// 2.0 gives 60 dip.
        	int adjust_size = (int) (size_5 * (1.0f / Util.getDensity(context)));
        	lpp = new AbsListView.LayoutParams((int) Util.changeDipToPixels(context, adjust_size), (int) Util.changeDipToPixels(context, adjust_size));
        } else {	// Color, Pattern menu
        	int adjust_size = (int) (size_7 * (1.0f / Util.getDensity(context)));
        	lpp = new AbsListView.LayoutParams((int) Util.changeDipToPixels(context, adjust_size), (int) Util.changeDipToPixels(context, adjust_size));
        }
        iv.setLayoutParams(lpp);
        
        iv.setAdjustViewBounds(true);

        /* Display selected view */
        if (position == selected_item && menu == selected_menu) {
            // The selected cell gets an overlay image drawn over its background icon; texture
            // cells use their own overlay, while color and pattern cells share text_color_i_on.
            if (menu == 300) {	// Texture menu
                iv.setImageResource(R.drawable.text_texture_i_on);
            } else if (menu == 100 && position == color_color.length - 1) {	// Add button, not change image
            	// The palette cell gets no overlay; instead its background is swapped to the
            	// pressed icon further down.
            	iv.setImageBitmap(null);
            } else {	// Color, Pattern menu
                iv.setImageResource(R.drawable.text_color_i_on);
            }
        } else {
        	// Clears any overlay left on a recycled view from a previously selected cell.
        	iv.setImageBitmap(null);
        }

        /* Set resources for each view */
        if (menu == 100) {
            // Shows the pressed palette icon when the palette cell is the selected position.
            if (selected_item == color_color.length - 1 && position == selected_item) {	// Add button
                iv.setBackgroundResource(R.drawable.text_color_palette_go_on);	// Clicked add button
            } else {
            	iv.setBackgroundResource(color_color[position]);
            }
        } else if (menu == 200) {
            iv.setBackgroundResource(color_pattern[position]);
        } else {
            iv.setBackgroundResource(color_texture[position]);
        }
        
        return iv;
    }
    
}
