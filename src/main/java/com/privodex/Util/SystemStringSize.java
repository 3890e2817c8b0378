/*
 * Fits TextView text into its laid-out box. setTextViewScale does the fitting, and the other
 * methods choose a height share for each screen element, skip views whose height is not yet
 * positive and call it. setEditFrameSubMenuSize fits the longer of two labels and gives both
 * labels the resulting size.
 */
package com.privodex.Util;

import android.content.Context;
import android.graphics.Paint;
import android.util.TypedValue;
import android.widget.TextView;

public class SystemStringSize {
	public static void setTextViewScale(Context context, TextView textView, float compareRatio) {
		if(textView == null) {
			return;
		}
		int view_w = textView.getWidth();
		// The text starts at 70% of the view height, in pixels.
		int view_h = (int)((float)textView.getHeight()*0.7f);
		if(view_w <=0) {
			return;
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, view_h);
		float origin_ratio = textView.getTextScaleX();
		Paint mPaint = textView.getPaint();
		String wString = textView.getText().toString();

		// Lowers the horizontal scale on a copy of the paint in steps of 0.1, leaving the
		// TextView's own paint unchanged. It stops once the text fits within 95% of the width and
		// the size times the ratio is within compareRatio of the height. For example, height 100
		// gives size 70, and with ratio 0.6 the loop needs 70r <= 60, so starting from 1.0 both
		// 1.0 and 0.9 fail and it stops near 0.8.
		while(mPaint.measureText(wString) > view_w*0.95f || mPaint.getTextSize()*origin_ratio > view_h*compareRatio) {
			mPaint = new Paint(mPaint);
			origin_ratio -= 0.1f;
			mPaint.setTextScaleX(origin_ratio);
		}
		// The found ratio becomes a uniform size cut, so the example ends near a 56 px text size
		// while the scale X itself is left as it was.
		if(origin_ratio != textView.getTextScaleX()) {
			float cur_size = textView.getTextSize() * origin_ratio;
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, cur_size);
		}
	}
	
	public static void setEditFrameSubMenuSize(TextView textView1, TextView textView2, Context context) {
		if(textView1 == null || textView2 == null) {
			return;
		}
		String wString1 = textView1.getText().toString();
		String wString2 = textView2.getText().toString();
		// The longer text is chosen by character count, and equal lengths pick textView2.
		TextView longTextView = (wString1.length() > wString2.length() ? textView1 : textView2);
		int h = longTextView.getHeight();
        if(h > 0) {
        	setTextViewScale(context, longTextView, 0.8f);
			
        	float cur_size = longTextView.getTextSize();
            // Both labels get the fitted size so that they match.
            textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, cur_size);
            textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, cur_size);
        }
	}
	
	public static void setEditTapHereSize(TextView textView, Context context) {
		if(textView == null) {
			return;
		}
        int h = textView.getHeight();
        if(h > 0) {
           setTextViewScale(context, textView, 0.4f);
        }
	}
	
	/**
	 * The caller supplies the height, and a null textView is handled inside setTextViewScale.
	 */
	public static void setEditStampGroupPriceSize(TextView textView, int h, Context context) {
        if(h > 0) {
           setTextViewScale(context, textView, 0.6f);
        }
	}
	
	public static void setEditSaveMenuSize(TextView textView, int h, Context context) {
        if(h > 0) {
           setTextViewScale(context, textView, 0.4f);
        }
	}
	
	public static void setEditStitchAddPhotoSize(TextView textView, int h, Context context) {
        if(h > 0) {
           setTextViewScale(context, textView, 0.6f);
        }
	}
	
	public static void setMainMagazineTitleSize(TextView textView, Context context) {
		if(textView == null) {
			return;
		}
        int h = textView.getHeight();
        if(h > 0) {
           setTextViewScale(context, textView, 0.6f);
        }
	}
	
	public static void setGallerySelectedMsgSize(TextView textView, Context context) {
		if(textView == null) {
			return;
		}
        int h = textView.getHeight();
        if(h > 0) {
           setTextViewScale(context, textView, 0.4f);
        }
	}
}
