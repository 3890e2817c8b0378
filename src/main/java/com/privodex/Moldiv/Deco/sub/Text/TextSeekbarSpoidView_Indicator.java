/*
 * Shows the picker holder: a rounded rectangle filled with the current picked color, with the
 * holder image drawn over it at the image's own size. The fill area and the static
 * INDICATOR_SIZE_W both come from the image size at construction. removeAllBitmap frees the image
 * and turns drawing off.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.privodex.Moldiv.R;

public class TextSeekbarSpoidView_Indicator extends ImageView {

    private Bitmap indicator;
    private RectF rect;
    private boolean isViewSet;
    private BitmapDrawable indicator_preview;
    private Paint mPaintTouch = new Paint();

    /**
     * Shared by every instance and overwritten by each construction with the fill width, which is
     * the image width minus 4 px. It stays 0 until one is built.
     */
    public static int INDICATOR_SIZE_W = 0;

    public TextSeekbarSpoidView_Indicator(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3.0f);
        mPaintTouch.setStyle(Paint.Style.FILL);
        mPaintTouch.setAntiAlias(true);

        //-- seekbar indicator image
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        indicator = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_pop, options);
        indicator_preview = new BitmapDrawable(getResources(), indicator);
        // Bounds use the image's own size, so the image draws from the view's top-left corner
        // whatever the view size.
        indicator_preview.setBounds(0, 0, indicator.getWidth(), indicator.getHeight());

        rect = new RectF();
        // Inset 2 px from the left, top and right, down to 70% of the image height. A 100x80 image
        // gives a fill from 2 to 98 across and from 2 to 56 down.
        rect.set(2, 2, indicator.getWidth()-2, indicator.getHeight()*0.7f);

        INDICATOR_SIZE_W = (int) rect.width();

        isViewSet = true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    /**
     * 실시간 지정한 뷰 색상 적용
     */
    public void setCurrentColor( int setColor ) {
        // Only the paint changes here, so the new color appears on the next redraw.
        mPaintTouch.setColor(setColor);
    }


    /**
     * 사용한 만큼 Bitmap  삭제
     */
    public void removeAllBitmap() {
        if (indicator != null) {
            indicator.recycle();
            indicator = null;
        }

        if (indicator_preview != null) {
            indicator_preview.getBitmap().recycle();
            indicator_preview = null;
        }

        isViewSet = false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {
            canvas.drawRoundRect(rect, 5f, 5f, mPaintTouch);
            indicator_preview.draw(canvas);
        }
    }
}
