/*
 * A plain ImageView with only the two-argument constructor that layout inflation calls; it adds no
 * drawing or sizing of its own.
 */
package com.privodex.Moldiv.Main.sub;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * One magazine thumbnail of the main screen's auto-scrolling banner (magazine_banner_thumb_layout);
 * HorizontialMagazineBannerListAdapter sets its bitmap.
 */
public class MagazineBannerThumbView extends ImageView {

	public MagazineBannerThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
