/*
 * Thumbnail of a preview text in one style. setBasicInfo builds a copy with copyForThumb at the
 * current size, onSizeChanged rebuilds it at the new size, and onDraw paints it. setBasicInfo must
 * run before the first draw.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TextStyleView extends ImageView {

	private int style_position;
	public Text preview_text_value;
	public Text text_value;

	/**
	 * Static, so every thumbnail shares one size, set by whichever was resized last.
	 */
	public static int viewH, viewW;

	public TextStyleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBasicInfo(int position, Text preview) {
		style_position = position;
		preview_text_value = preview;

		text_value = preview_text_value.copyForThumb(viewW, viewH, style_position);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		viewW = w;
		viewH = h;

		// Rebuilds only after setBasicInfo has run.
		if (text_value != null)
			text_value = preview_text_value.copyForThumb(viewW, viewH, style_position);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		text_value.drawCanvas(canvas, viewW, viewH);
	}
}
