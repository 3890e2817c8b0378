/*
 * Draws a color palette strip and its border frame, both stretched over the whole view, and turns
 * a horizontal touch position into a color sampled from the palette bitmap. touch_move_picker
 * stores the sampled color in pixel_cur and mPaintTouch and sets spoideX for the picker holder.
 * removeAllBitmap frees the bitmaps and turns drawing off, so no picking or drawing should follow
 * it.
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
import android.view.View;

import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Util;

public class TextSeekbarSpoidView extends View {
    /**
     * Holder x position in view pixels, kept at least 3 dp inside each edge.
     */
    public float spoideX;
    public float spoideY;
    public int pixel_cur;

    public Bitmap palette;
    public Paint mPaintTouch = new Paint();
    public boolean isPalette = false;

    private Bitmap palette_border;
    private int viewW;
    private int viewH;
    private BitmapDrawable palette_border_preview;
    /**
     * Row of the palette bitmap that every pick samples: half its decoded height, fixed at
     * construction.
     */
    private int viewCenterH;
    private float ratio;
    private float paletteW;
    private BitmapDrawable palette_preview;

    public RectF palette_area;
    public boolean isViewSet;

    public TextSeekbarSpoidView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        //-- Seekbar Image Define
        BitmapFactory.Options options = new BitmapFactory.Options();
        // ARGB_8888 keeps full color and alpha, so getPixel returns the palette's exact values.
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        //-- Palette In
        palette = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_c_color_in, options);
        palette_preview = new BitmapDrawable(getResources(), palette);
        paletteW = palette.getWidth();

        viewCenterH = palette.getHeight() / 2;

        //-- Palette Out
        palette_border = BitmapFactory.decodeResource(getResources(), R.drawable.text_style_c_color_out, options);
        palette_border_preview = new BitmapDrawable(getResources(), palette_border);

        mPaintTouch.setColor(Color.BLUE);
        mPaintTouch.setStrokeWidth(3.0f);
        mPaintTouch.setStyle(Paint.Style.FILL);
        mPaintTouch.setAntiAlias(true);

        isViewSet = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewW = w;
        viewH = h;

        getBasicSetting();
    }


    /**
     * draw 하기 전 기본 사이즈 세팅
     */
    private void getBasicSetting() {
        // Both drawables fill the view, so a view x maps to a bitmap column only through the scale
        // ratio computed in touch_move_picker.
        palette_preview.setBounds(0, 0, viewW, viewH);

        palette_border_preview.setBounds(0, 0, viewW, viewH);
    }


    /**
     * 터치 피커 이동
     */
    public void touch_move_picker(float xPosition) {

        //-- Compare current seekbar x position with holder position
        ratio = viewW / paletteW;
        // View x is scaled down to a bitmap column: with viewW 600 and a 300 px palette the ratio
        // is 2, so x 250 reads column 125.
        int currentX = (int) (xPosition / ratio);

        // Columns are held in 1..paletteW-1: x 0 gives column 1, and x 610 in the example gives
        // 305, which becomes 299.
        if (currentX <= 0) {
            currentX = 1;

        } else if (currentX >= paletteW) {
            currentX = (int) (paletteW - 1);
        }

        //-- Palette Color
        pixel_cur = palette.getPixel(currentX, viewCenterH);
        // The holder follows the raw x rather than the bitmap column, limited only by the view
        // edges.
        clampingIndicatorPosition(xPosition);

        mPaintTouch.setColor(pixel_cur);
        invalidate();
    }


    /**
     * 피커 holder 좌우 모서리 이탈 방지
     */
    private void clampingIndicatorPosition(float xPosition) {
        float minGap = Util.changeDipToPixels(getContext(), 3);
        float maxGap = Util.changeDipToPixels(getContext(), 3);
        spoideX = xPosition;

        if (spoideX < minGap) {
            spoideX = minGap;

        } else if (spoideX >= viewW - maxGap) {
            spoideX = viewW - maxGap;
        }
    }


    /**
     * 사용한 만큼 Bitmap  삭제
     */
    public void removeAllBitmap() {
        if (palette != null) {
            palette.recycle();
            palette = null;
        }

        if (palette_preview != null) {
            palette_preview.getBitmap().recycle();
            palette_preview = null;
        }

        if (palette_border != null) {
            palette_border.recycle();
            palette_border = null;
        }

        if (palette_border_preview != null) {
            palette_border_preview.getBitmap().recycle();
            palette_border_preview = null;
        }

        // Cleared so onDraw skips the drawables once their bitmaps are recycled.
        isViewSet = false;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isViewSet) {
            palette_preview.draw(canvas);
            palette_border_preview.draw(canvas);
        }
    }
}
