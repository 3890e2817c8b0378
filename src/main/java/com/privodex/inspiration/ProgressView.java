/*
 * A standard progress spinner that always measures itself as a square 6.5 millimetres on a side,
 * whatever size the layout asks for.
 */
package com.privodex.inspiration;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ProgressBar;

public class ProgressView extends ProgressBar
{
    private int progressViewSize;

    public ProgressView(Context context)
    {
        super(context, null, android.R.attr.progressBarStyle);

        Resources r = context.getResources();

        DisplayMetrics metrics = r.getDisplayMetrics();
        // One millimetre in pixels, times 6.5. At 160 dpi, 1 mm is about 6.3 px, which gives 40 px
        // after truncation.
        progressViewSize = (int)(6.5 * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1, metrics));
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(progressViewSize, progressViewSize);
    }
}
