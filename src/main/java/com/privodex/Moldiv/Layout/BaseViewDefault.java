/*
 * Paints a plain layout base view: background first, then its children, then an outer-clip mask
 * over all of it. dispatchDraw calls drawBackground, the children, then clipOutside, which turns
 * outsideClipPath into a ShapeDrawable, renders it into a mask bitmap with maskPathPaint, and
 * draws that bitmap onto the view with a copy of xferPaint's DST_IN. The background draws from
 * bgType and bgInfo stored on BaseView. drawBackgroundForKitkat is a variant that skips the
 * pattern resize and the one-pixel image padding.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;

import com.privodex.Image.JBImage;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;

public class BaseViewDefault extends BaseView {

    public BaseViewDefault(Context context) {
        super(context);
    }

    // Override function
    // --------------------------------------------------
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The mask goes last so it clips the children as well as the background.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        clipOutside(canvas);
    }
    
    @Override
    public void drawBackground(Canvas canvas) {
        
        switch (this.bgType) {
            case Color :
                
                // Needs bgInfo as a String of a signed decimal int; e.g. "-1" parses to
                // 0xFFFFFFFF, opaque white.
                int bgColor = Integer.parseInt((String) this.bgInfo);
                canvas.drawColor(bgColor);
                
                break;
                
            case Pattern :
                
                Bitmap tempBGPattern = (Bitmap) this.bgInfo;
                
                // ratio comes to getWidth() / 1200; e.g. a 900-wide view gives 0.75 for any
                // pattern width, recomputed and resized on every draw.
                float k = 1200.0f / tempBGPattern.getWidth();
                float ratio = getWidth() / k / tempBGPattern.getWidth(); 
                Bitmap _bgPattern = JBImage.resizeByRatio(tempBGPattern, ratio);
                BitmapShader _shader = new BitmapShader(_bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint _paint = new Paint();
                _paint.setShader(_shader);
                
                canvas.drawPaint(_paint);
                
                break;
                
            case Image :
                
                Bitmap image = (Bitmap) this.bgInfo;
                Size<Integer> bgImageSize = new Size<Integer> (image.getWidth(), image.getHeight());
                BitmapDrawable bgImageDrawable = new BitmapDrawable(getResources(), image); 
                
                int imageW = bgImageSize.width;
                int imageH = bgImageSize.height;
                
                // 확대 비율 구함
                float scale1 = 1;
                
                // 가로가 긴 이미지는 넓이, 그 외에는 높이 기준으로 맞춤
                if (imageW > imageH) {
                    scale1 = (float) getWidth() / imageW;
                } else {
                    scale1 = (float) getHeight() / imageH;
                }
                
                // 확대했을때 나머지 공간에 절반만큼 이동하여 그리기 위함
                int diffX = (int) ((getWidth() - ((float) imageW * scale1)) / 2);
                int diffY = (int) ((getHeight() - ((float) imageH * scale1)) / 2);
                
                // 이동 및 확대 수정
                Matrix drawMatrix = new Matrix();
                drawMatrix.postScale(scale1, scale1);
                drawMatrix.postTranslate(diffX, diffY);
                
                // With a 1000x2000 image on a 1000x1500 view, scale1 = 0.75, diffX = 125, and the
                // padded rect maps to (124.25, -0.75, 876.5, 1501.5), cast to (124, 0, 876, 1501).
                RectF drawRect = new RectF(-1, -1, imageW + 2, imageH + 2);
                drawMatrix.mapRect(drawRect);
                
                // 그리기
                canvas.drawColor(Color.WHITE);
                bgImageDrawable.setBounds((int)drawRect.left
                                         ,(int)drawRect.top
                                         ,(int)drawRect.right
                                         ,(int)drawRect.bottom);
                bgImageDrawable.draw(canvas);
                
                break;
        }
    }
    
    @Override
    public void drawBackgroundForKitkat(Canvas canvas) {
        
        switch (this.bgType) {
            case Color :
                
                int bgColor = Integer.parseInt((String) this.bgInfo);
                canvas.drawColor(bgColor);
                
                break;
                
            case Pattern :
                
                Bitmap tempBGPattern = (Bitmap) this.bgInfo;
                // Tiles the pattern at its own pixel size, without the view-width resize.
                BitmapShader _shader = new BitmapShader(tempBGPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint _paint = new Paint();
                _paint.setShader(_shader);
                
                canvas.drawPaint(_paint);
                
                break;
                
            case Image :
                
                Bitmap image = (Bitmap) this.bgInfo;
                Size<Integer> bgImageSize = new Size<Integer> (image.getWidth(), image.getHeight());
                BitmapDrawable bgImageDrawable = new BitmapDrawable(getResources(), image); 
                
                int imageW = bgImageSize.width;
                int imageH = bgImageSize.height;
                
                // 확대 비율 구함
                float scale1 = 1;
                
                // 가로가 긴 이미지는 넓이, 그 외에는 높이 기준으로 맞춤
                if (imageW > imageH) {
                    scale1 = (float) getWidth() / imageW;
                } else {
                    scale1 = (float) getHeight() / imageH;
                }
                
                // 확대했을때 나머지 공간에 절반만큼 이동하여 그리기 위함
                int diffX = (int) ((getWidth() - ((float) imageW * scale1)) / 2);
                int diffY = (int) ((getHeight() - ((float) imageH * scale1)) / 2);
                
                // 이동 및 확대 수정
                Matrix drawMatrix = new Matrix();
                drawMatrix.postScale(scale1, scale1);
                drawMatrix.postTranslate(diffX, diffY);
                
                // Exact image bounds, so the example above gives (125, 0, 875, 1500).
                RectF drawRect = new RectF(0, 0, imageW, imageH);
                drawMatrix.mapRect(drawRect);
                
                // 그리기
                canvas.drawColor(Color.WHITE);
                bgImageDrawable.setBounds((int)drawRect.left
                                         ,(int)drawRect.top
                                         ,(int)drawRect.right
                                         ,(int)drawRect.bottom);
                bgImageDrawable.draw(canvas);
                
                break;
        }
    }
    
    @Override
    protected void clipOutside(Canvas canvas) {
        // 외각 클리핑이 설정된 경우
        if (isOutsideClipped) {
            // 캔버스 크기 1 Pixel 이 안되도록 최소 1로 보정
            int width = getWidth() < 1 ? 1 : getWidth(); 
            // createBitmap throws on zero sizes, which getWidth and getHeight return before
            // layout.
            int height = getHeight() < 1 ? 1 : getHeight(); 
            
            // 외각 클리핑 영역 지정
            SmartPath clipPath = new SmartPath(outsideClipPath);
            clipPath.fillInRect(new RectF(0, 0, width, height));
            
            // 마스크용 비트맵 생성
            Bitmap maskBufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Off-screen canvas holding the mask: opaque where the clip shape is, transparent
            // elsewhere.
            Canvas maskBuffer = new Canvas(maskBufferBitmap);
            
            // 마스킹을 위해 새로 그림
            RectF maskPathRect = clipPath.getBounds();
            // PathShape scales the path by drawable width over maskPathRect.width() and likewise
            // for height; if the path bounds are 500 wide and the view 1000, x is doubled, and
            // equal sizes leave it unscaled.
            final PathShape maskShape = new PathShape(clipPath.createAndroidPath(), maskPathRect.width(), maskPathRect.height());
            ShapeDrawable maskDrawable = new ShapeDrawable(maskShape);
            maskDrawable.setBounds(0, 0, width, height);
            // Paint.set copies every attribute, so the shape fills anti-aliased and opaque black.
            maskDrawable.getPaint().set(maskPathPaint);
            maskDrawable.draw(maskBuffer);
            
            // 실제 Canvas 에 마스크 적용
            BitmapDrawable maskBufferDrawable = new BitmapDrawable(getResources(), maskBufferBitmap);
            maskBufferDrawable.setBounds(0, 0, width, height);
            // The copied paint carries xferPaint's DST_IN from init, which this class never
            // clears, so drawing the mask leaves view pixels only inside the shape.
            maskBufferDrawable.getPaint().set(xferPaint);
            maskBufferDrawable.draw(canvas);
            
            // One mask bitmap is made per draw, so its pixels are freed immediately.
            maskBufferBitmap.recycle();
        }
    }
}
