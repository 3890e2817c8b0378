/*
 * Paints a collage base view, layering a background under its children and cutting everything to
 * an outer clip path. dispatchDraw calls drawBackground, draws the children, then calls
 * clipOutside, which builds a mask bitmap from outsideClipPath and applies it with xferPaint's
 * DST_IN. The background comes from bgType and bgInfo set on BaseView. drawBackgroundForKitkat is
 * a variant that tiles the pattern at its own size and fits the image without padding. Touches go
 * to a GestureDetector that reports single taps to the delegate, unless interaction is disabled;
 * then only down and up are reported.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.privodex.Image.JBImage;
import com.privodex.Util.Path.SmartPath;
import com.privodex.Util.Size;

public class BaseViewCollage extends BaseView {

    /**
     * Callbacks to the owner: touch down and up are reported only while interaction is disabled,
     * and a single tap asks for a popup at screen coordinates.
     */
    public static interface BaseViewCollageDelegate {
            public void onTouchDownOnBase();
            public void onTouchUpOnBase();
            public void showPopupMenuAt(Point screenPoint);
    }

    private BaseViewCollageDelegate delegate = null;
    
    /**
     * When false, onTouchEvent bypasses the gesture detector and forwards just ACTION_DOWN and
     * ACTION_UP to the delegate.
     */
    private boolean isInteractionEnabled = true; 
    
    protected GestureDetector gestureDetector = null;

    public BaseViewCollage(Context context) {
        super(context);
        
        // Built only in this constructor; of its callbacks only onSingleTapUp acts, so taps are
        // the one gesture this view reports.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {
            
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                
                if (delegate != null) {
                    // getRawX and getRawY give screen coordinates, not coordinates local to this
                    // view, which is what showPopupMenuAt receives.
                    delegate.showPopupMenuAt(new Point((int) e.getRawX(), (int) e.getRawY()));
                }
                
                return true;
            }
            
            @Override
            public void onShowPress(MotionEvent e) {
            }
            
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return false;
            }
            
            @Override
            public void onLongPress(MotionEvent e) {
            }
            
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
            
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false here does not stop the gesture, since onTouchEvent returns true
                // on its own and so keeps receiving the events up to ACTION_UP.
                return false;
            }
        });
    }
    
    // Setter, Getter
    // --------------------------------------------------
    
    public void setDelegate(BaseViewCollageDelegate delegate) {
        this.delegate = delegate;
    }

    public void setInteractionEnabled(boolean isEnabled) {
        this.isInteractionEnabled = isEnabled;
    }
    
    // Override function
    // --------------------------------------------------
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Order matters: the background goes under the children, and the mask goes last so
        // clipping cuts the children too.
        drawBackground(canvas);
        super.dispatchDraw(canvas);
        clipOutside(canvas);
    }
    
    @Override
    public void drawBackground(Canvas canvas) {
        
        switch (this.bgType) {
            case Color :
                
                // bgInfo must be a String of a signed decimal color int, e.g. "-16777216" parses
                // to 0xFF000000, opaque black; a hex string such as "#FF0000" throws
                // NumberFormatException.
                int bgColor = Integer.parseInt((String) this.bgInfo);
                canvas.drawColor(bgColor);
                
                break;
                
            case Pattern :
                
                Bitmap tempBGPattern = (Bitmap) this.bgInfo;
                
                // ratio reduces to getWidth() / 1200 whatever the pattern width; e.g. view 600
                // wide, pattern 300 wide: k = 4, ratio = 600 / 4 / 300 = 0.5. The resize runs on
                // every draw.
                float k = 1200.0f / tempBGPattern.getWidth();
                float ratio = getWidth() / k / tempBGPattern.getWidth(); 
                Bitmap _bgPattern = JBImage.resizeByRatio(tempBGPattern, ratio);
                BitmapShader _shader = new BitmapShader(_bgPattern, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                Paint _paint = new Paint();
                _paint.setShader(_shader);
                
                // drawPaint fills the whole clip area, repeating the tile both ways.
                canvas.drawPaint(_paint);
                
                break;
                
            case Image :
                
                Bitmap image = (Bitmap) this.bgInfo;
                Size<Integer> bgImageSize = new Size<Integer> (image.getWidth(), image.getHeight());
                BitmapDrawable bgImageDrawable = new BitmapDrawable(getResources(), image); 
                
                // Wider images scale to the view width, others, squares included, to the view
                // height; the other axis may then overflow or fall short. E.g. a 2000x1000 image
                // on a 1000x1500 view: scale1 = 0.5, drawn size 1000x500, diffX = 0, diffY = (1500
                // - 500) / 2 = 500.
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
                
                // The -1 and +2 padding makes the bounds overlap the edges slightly; with the
                // example above the rect maps to (-0.5, 499.5, 1001, 1001) and the int casts give
                // (0, 499, 1001, 1001).
                RectF drawRect = new RectF(-1, -1, imageW + 2, imageH + 2);
                drawMatrix.mapRect(drawRect);
                
                // 그리기
                canvas.drawColor(Color.WHITE);
                // The white fill drawn just before shows wherever the scaled image leaves the view
                // uncovered.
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
                
                // Same color parsing as drawBackground.
                int bgColor = Integer.parseInt((String) this.bgInfo);
                canvas.drawColor(bgColor);
                
                break;
                
            case Pattern :
                
                Bitmap tempBGPattern = (Bitmap) this.bgInfo;
                // Unlike drawBackground, the pattern tiles at its own pixel size with no resize.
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
                
                // Exact image bounds with no padding, so the example gives (0, 500, 1000, 1000).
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
            // Bitmap.createBitmap throws on zero width or height, which getWidth and getHeight
            // return before layout, hence the minimum of 1.
            int height = getHeight() < 1 ? 1 : getHeight(); 
            
            // 마스크용 비트맵 생성
            Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas targetCanvas = new Canvas(targetBitmap);
            
            // 외각 영역 클리핑 작업
            SmartPath clipPath = new SmartPath(outsideClipPath);
            // The SmartPath built from outsideClipPath is given the mask's full rectangle before
            // it becomes an Android path.
            clipPath.fillInRect(new RectF(0, 0, width, height));
            
            // 마스크 영역 그리기
            targetCanvas.drawPath(clipPath.createAndroidPath(), maskPathPaint);
            
            // 실제 Canvas 에 마스크 적용
            xferPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            // Canvas pixels outside the black mask shape become transparent; anti-aliased mask
            // edges leave partly transparent pixels.
            canvas.drawBitmap(targetBitmap, 0, 0, xferPaint);
            // The xfermode is cleared after each draw, which is why it is set again on the line
            // above every time.
            xferPaint.setXfermode(null);
            
            // A new mask bitmap is made on every draw, so its pixel memory is freed at once
            // instead of waiting for garbage collection.
            targetBitmap.recycle();
        }
    }
    
    // 터치 이벤트 처리
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        
        // getAction is compared unmasked, so only the plain single-pointer down and up events
        // match here.
        if(isInteractionEnabled == false) {
           //-- 이 경우 BG에만 터치 이벤트를 전달한다.
            
            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(delegate != null) {
                    delegate.onTouchDownOnBase();
                }
            }
            else if(event.getAction() == MotionEvent.ACTION_UP) {
                if(delegate != null) {
                    delegate.onTouchUpOnBase();
                }
            }
        }
        else {
            //-- 동작 처리
            gestureDetector.onTouchEvent(event);
        }
        
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }
}
