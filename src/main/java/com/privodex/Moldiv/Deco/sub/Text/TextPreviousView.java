package com.privodex.Moldiv.Deco.sub.Text;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds every text stamp in a static list, so all instances of this view share it and it outlives
 * any one view; most methods act on the entry at selected_preview_stamp.
 */
public class TextPreviousView extends ImageView {
    public static ArrayList<Text> text_value = new ArrayList<Text>();

    private Context context;
    private Paint mPaintCursor;

    public int viewW;
    public int viewH;

    /**
     * Index into text_value of the stamp being edited, or -1 when none is selected; every accessor
     * except getTextColor and onDraw calls get() on it without a check, so it must be a valid
     * index before they run.
     */
    public int selected_preview_stamp = -1;
    public boolean isCursorOn = true;
    private boolean cursor_blink_paused = false;

    public TextPreviousView(Context c) {
        super(c);
    }

    public TextPreviousView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        mPaintCursor = new Paint();
        mPaintCursor.setStyle(Paint.Style.STROKE);
        mPaintCursor.setStrokeWidth(3.0f);
        mPaintCursor.setColor(Color.WHITE);
        // Starts the cursor fade loop as soon as the view is built; it keeps running through
        // fadeout_cursor_handler until setCursorState stops it.
        fadeout_cursor_handler.sendEmptyMessage(0);

        // The list is static and may already hold stamps from an earlier view, so selection falls
        // back to the last one when nothing is selected.
        testFunctionForVersionL();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if ( cursor_blink_paused ) {
            cursor_blink_paused = false;
            fadeout_cursor_handler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if ( fadeout_cursor_handler.hasMessages(0) ) {
            cursor_blink_paused = true;
            fadeout_cursor_handler.removeMessages(0);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        viewW = w;
        viewH = h;
    }

    /**
     *  선택 아이템 값 리셋
     */
    public void resetAllValues( ) {
        text_value.get(selected_preview_stamp).resetAllValues();
    }


    /**
     * 글꼴, 컬러, 스타일, 라벨의 아이템 위치 값 저장
     * @param font 글꼴 위치
     * @param color 컬러 위치
     * @param style 스타일 위치
     * @param label 라벨 위치
     */
    public void setPageValues(int font, int color, int style, int label) {
        text_value.get(selected_preview_stamp).setPageValues(font, color, style, label);
    }

    /**
     * 글꼴, 컬러, 스타일, 라벨의 아이템 위치 값 가져오기
     */
    public int[] getPageValues( ) {
        return text_value.get(selected_preview_stamp).getPageValues();
    }


    /**
     * Text 스탬프 추가하기
     */
    public void addText( ) {
        // The stamp is sized from viewW and viewH, which stay 0 until onSizeChanged has run once.
        text_value.add(new Text(getContext(), viewW, viewH));
        selected_preview_stamp = text_value.size() - 1;

        // The default font follows Common.language, checked for Korean, then Japanese, and any
        // other value gets the last font.
        if (Common.language.equals(Locale.KOREAN.toString()) ) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/NanumBrush.ttf"), "NanumBrush.ttf");
        } else if (Common.language.equals(Locale.JAPANESE.toString()) ) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/RiiPopkaku_Regular.otf"), "RiiPopkaku_Regular.otf");
        } else {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/Bangers.ttf"), "Bangers.ttf");
        }
    }

    /**
     * 선택한 스탬프 리스트 인덱스 설정하기
     * @param position 리스트 인덱스
     */
    public void setSelectedStampIndex( int position )  {
        selected_preview_stamp = position;
    }

    /**
     * 프리뷰 마지막 스탬프 선택으로 설정
     */
    private void testFunctionForVersionL( ) {
        if (text_value != null && !text_value.isEmpty()) {
            if (selected_preview_stamp == -1) {
                selected_preview_stamp = text_value.size() - 1;
            }
        }
    }


    /**
     * 처음 타이핑 시 기본 메시지 설정하기
     * @param msg 타이핑 메시지
     */
    public void setMsg( String msg ) {
        text_value.get(selected_preview_stamp).setMsg(msg, false);
    }


    /**
     * 색상 아이템 위치 값 설정하기
     * @param position 색상 아이템 위치
     */
    public void setColorItemIndex( int position ) {
        text_value.get(selected_preview_stamp).setColorItemIndex(position);
    }


    /**
     * 글꼴 색상 설정 만들기
     * @param colorSetting 색상
     * @param isColorPalette 컬러 팔레트 종류
     */
    public void setColorValue( int colorSetting, boolean isColorPalette) {
        text_value.get(selected_preview_stamp).setColorValue(colorSetting, isColorPalette);
    }

    /**
     * 글꼴 패턴 설정하기
     * @param patternSetting 리스트 위치
     * @param number 패턴 id값
     */
    public void setPatternValue( int patternSetting, Integer number) {
        text_value.get(selected_preview_stamp).setPatternValue(patternSetting, number);
    }


    /**
     * 글꼴 무늬 설정
     * @param position 아이템 위치
     * @param id 무늬 id값
     */
    public void setTextureValue( int position, int id ) {
        text_value.get(selected_preview_stamp).setTextureValue(position, id);
    }


    /**
     * 글꼴 그림자 스타일 설정하기
     * @param isSoft 부드러운 그림자 여부
     */
    public void setShadowStyle( boolean isSoft ) {
        text_value.get(selected_preview_stamp).setShadowStyle(isSoft);
    }

    /**
     * 글꼴 그림자 스타일 값 가져오기
     */
    public boolean getShadowStyle( ) {
        return text_value.get(selected_preview_stamp).getShadowStyle();
    }


    /**
     * 그림자 배경색 설정
     * @param colorSetting 그림자 배경색
     */
    public void setShadow( int colorSetting ) {
        text_value.get(selected_preview_stamp).setShadow(colorSetting);
    }


    /**
     * 외곽선 색상 설정
     * @param colorSetting 외곽선 색상
     */
    public void setStroke( int colorSetting ) {
        text_value.get(selected_preview_stamp).setStroke(colorSetting);
    }


    /**
     * 그림자 기능 사용/해제
     * @param setTurnOn boolean 값으로 설정
     */
    public boolean setShadowToggle( boolean setTurnOn ) {
        return text_value.get(selected_preview_stamp).setShadowToggle(setTurnOn);
    }


    /**
     * 그림자 사용/해제 값 가져오기
     */
    public boolean getShadowToggle( ) {
        return text_value.get(selected_preview_stamp).getShadowToggle();
    }


    /**
     * 그림자 거리 seekbar progress 값 가져오기
     */
    public int getShadowProgress( ) {
        return text_value.get(selected_preview_stamp).getShadowProgress();
    }


    /**
     * 외곽선 기능 사용/해제
     * @param setTurnOn boolean 값으로 설정
     */
    public boolean setStrokeToggle( boolean setTurnOn ) {
        return text_value.get(selected_preview_stamp).setStrokeToggle(setTurnOn);
    }


    /**
     * 외곽선 사용/해제 값 가져오기
     */
    public boolean getStrokeToggle( ) {
        return text_value.get(selected_preview_stamp).getStrokeToggle();
    }

    /**
     * 외곽선 넓이 seekbar progress 값 가져오기
     */
    public int getStrokeProgress( ) {
    return text_value.get(selected_preview_stamp).getStrokeProgress();
}


    /**
     * 그림자 거리 설정
     * @param progress seekbar progress 값
     * @param distance 실제 거리 값
     */
    public void setShadowDistance( int progress, float distance ) {
        text_value.get(selected_preview_stamp).setShadowDistance(progress, distance);
    }

    /**
     * 외곽선 넓이 설정
     * @param progress seekbar progress 값
     * @param width 실제 넓이 값
     */
    public void setStrokeWidth( int progress, float width ) {
        text_value.get(selected_preview_stamp).setStrokeWidth(progress, width);
    }

    /**
     * 라벨 값 설정하기
     */
    public void setLabel( int labelIndex ) {
        text_value.get(selected_preview_stamp).setLabel(labelIndex);
    }


    /**
     * 라벨 색상 설정하기
     * @param label_color 색상
     */
    public void setLabelColor( int label_color ) {
        text_value.get(selected_preview_stamp).setLabelColor(label_color);
    }


    /**
     * 라벨 투명도 설정하기
     */
    public void setLabelAlpha( int alpha ) {
        text_value.get(selected_preview_stamp).setLabelAlpha(alpha);
    }


    /**
     * 라벨 투명도 값 가져오기
     */
    public int getLabelAlpha( ) {
        return text_value.get(selected_preview_stamp).getLabelAlpha();
    }


    /**
     * 글꼴 설정하기
     * @param page page
     * @param fontNum 해당 글꼴 리스트 위치
     */
    public void setFont( int page, int fontNum ) {
        // page 0 picks from fonts, 1 from recommend, and any other value from history; fontNum
        // must be in range for the chosen array.
        if ( page == 0 ) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.fonts[fontNum]), ListViewFontAdapter.fonts[fontNum]);
        } else if ( page == 1 ) {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.recommend[fontNum]), ListViewFontAdapter.recommend[fontNum]);
        } else {
            text_value.get(selected_preview_stamp).setFont(Typeface.createFromAsset(context.getAssets(), "fonts/" + ListViewFontAdapter.history[fontNum]), ListViewFontAdapter.history[fontNum]);
        }

        invalidate();
    }


    /**
     * 글꼴 간격 설정하기
     */
    public void setFontSpace( int font_progress_value ) {
        text_value.get(selected_preview_stamp).setFontSpace(font_progress_value);
    }


    /**
     * 글꼴 라인 스타일 설정
     */
    public void setStyle( int position ) {
        text_value.get(selected_preview_stamp).setStyle(position);
    }

    /**
     * 커서 깜빡임 설정
     * @param onStart 깜빡임 on/off
     * @param alphaValue 깜빡임 중지 시 적용할 알파값
     */
    public void setCursorState( boolean onStart, int alphaValue ) {
        // Clears any pending tick first so that a second start does not run two fade loops at
        // once.
        if ( fadeout_cursor_handler.hasMessages(0) ) {
            fadeout_cursor_handler.removeMessages(0);
        }

        if ( onStart ) {
            fadeout_cursor_handler.sendEmptyMessage(0);
        } else {
            // When stopped, the cursor keeps this fixed alpha until the next start.
            mPaintCursor.setAlpha(alphaValue);
        }
    }


    /**
     * 가로/세로 글씨 변환
     */
    public void setToggleVertical( ) {
        text_value.get(selected_preview_stamp).setToggleVertical();
    }


    /**
     * 커서 위치를 마지막 문자열로 이동하기
     */
    public void setCursorPositionToLast( ) {
        text_value.get(selected_preview_stamp).setCursorPositionToLast();
    }


    /**
     * 스타일 위치 값 정보 가져오기
     */
    public int getStylePosition( ) {
        return text_value.get(selected_preview_stamp).style_position;
    }


    /**
     * 라벨 위치 값 정보 가져오기
     */
    public int getLabelPosition( ) {
        return text_value.get(selected_preview_stamp).label_position;
    }


    /**
     * 텍스트 길이 가져오기
     */
    public int getTextLength( ) {
        return text_value.get(selected_preview_stamp).msg.length();
    }


    /**
     * 모든 텍스트 String 가져오기
     */
    public String getMsg( ) {
        return text_value.get(selected_preview_stamp).msg;
    }

    /**
     * 텍스트 스탬프 완성 후 드로잉 렌더
     * @return 저장된 이미지 경로
     */
    public String getTextStamp( ) {
        // Passing a null canvas and zero size renders the stamp into its own bitmap, which
        // getStamp then returns for saving.
        text_value.get(selected_preview_stamp).drawCanvas(null, 0, 0);
        return saveStampImage(text_value.get(selected_preview_stamp).getStamp());
    }


    /**
     * ArrayList 의 item 을 현재 인덱스의 마지막으로 옮기기
     */
    public void sortList( ) {
        // Moves the selected stamp to the end of the list, so the indices of the stamps after it
        // drop by one.
        Text sort = text_value.remove(selected_preview_stamp);
        text_value.add(text_value.size(), sort);

        selected_preview_stamp = text_value.size() - 1;
    }


    /**
     * 텍스트 값 저장하기
     */
    public Text saved_text_value;
    public void saveTextValue( ) {
        // Keeps a copy so that returnToSavedTextValue can restore the stamp if an edit is
        // cancelled.
        saved_text_value = text_value.get(selected_preview_stamp).copyForTextStamp(viewW, viewH);
    }


    /**
     * 현재 글꼴 이름 가져오기
     */
    public String getFontName( ) {
        return text_value.get(selected_preview_stamp).getFontName();
    }


    /**
     * 텍스트 아이템 ArrayList 복사하기
     */
    public void copyTextValue( int position ) {
        text_value.add(text_value.size(), text_value.get(position).copyForTextStamp(viewW, viewH));
        selected_preview_stamp = text_value.size() - 1;
    }


    /**
     * 글자 수정 후, 이전 값으로 리셋
     */
    public void returnToSavedTextValue( ) {
        // The restored copy goes to the end of the list, not back to its old index;
        // saved_text_value must be non-null here or a null entry is added.
        text_value.remove(selected_preview_stamp);
        text_value.add(saved_text_value);

        saved_text_value = null;
    }


    /**
     * 스탬프 제거 시 Bitmap 비우기
     */
    public void removeStamp( int selectedIndex ) {
        //-- 기존에 설정된 Bitmap 제거
        text_value.get(selectedIndex).removeAllBitmap();
        // After removal the selection jumps to the last stamp, and becomes -1 when the list is now
        // empty.
        text_value.remove(selectedIndex);
        selected_preview_stamp = text_value.size() - 1;
    }


    /**
     * 커서 수동 조작
     */
    public void setCursorPosition( float curX ) {
        text_value.get(selected_preview_stamp).setCursorPosition(curX);

        invalidate();
    }


    /**
     * 커서 위치 가져오기
     */
    public int getCursorPosition( ) {
        return text_value.get(selected_preview_stamp).getCursorPosition();
    }

    /**
     * 글꼴 간격 가져오기
     */
    public int getFontProgressValue( ) {
        return text_value.get(selected_preview_stamp).getFontProgressValue();
    }


    /**
     * 컬러 type 가져오기
     */
    public int getColorType( ) {
        return text_value.get(selected_preview_stamp).getColorType();
    }


    /**
     * 현재 색상 아이템 위치 가져오기
     */
    public int getColorItemIndex( ) {
        return text_value.get(selected_preview_stamp).getColorItemIndex();
    }


    /**
     * 라벨 색상 값 가져오기
     */
    public int getLabelColor( ) {
        return text_value.get(selected_preview_stamp).getLabelColor();
    }

    /**
     * 현재 글꼴 색상 가져오기
     */
    public int getTextColor( ) {
        return (selected_preview_stamp != -1) ? text_value.get(selected_preview_stamp).getTextColor() : Color.WHITE;
    }


    /**
     * 현재 입력된 글꼴 정보 가져오기
     */
    public TextInfo getTextInfo( int copyStamp ) {
        Text item = text_value.get(copyStamp);

        TextInfo textInfo = new TextInfo();
        // The second field is true only when spacing differs from 50, which is taken as the
        // default spacing value.
        textInfo.setTextInfo(item.getFontName(), item.getFontProgressValue() != 50, item.getColorName(), item.getStyle(), item.getLabelName());

        return textInfo;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (selected_preview_stamp != -1) {
            //-- draw text
            text_value.get(selected_preview_stamp).drawCanvas(canvas, viewW, viewH);

            //-- draw cursor
            if (text_value.get(selected_preview_stamp).getCursor().isEmpty() || !isCursorOn) {
                // Skips the cursor when there are no cursor positions or when blinking is turned
                // off.
                return;
            }

            float textH = text_value.get(selected_preview_stamp).getTextHeight();
            for (int i=0; i<text_value.get(selected_preview_stamp).getCursor().size(); i++) {
                // Each pass draws the same line at the current cursor position, so the loop gives
                // a single visible cursor.
                float tx = text_value.get(selected_preview_stamp).getCursor().get(text_value.get(selected_preview_stamp).getCursorPosition());

                // The cursor spans from 0.25 to 1.25 of the text height, so a height of 40 gives a
                // line from y 10 to 50.
                canvas.drawLine(tx, textH * 0.25f, tx, textH * 1.25f, mPaintCursor);
            }
        }
    }


    /**
     * 텍스트 stamp 이미지를 sdcard 에 저장하기
     * @return 저장된 이미지 경로, or null when the file can't be opened or written
     */
    private String saveStampImage( Bitmap stampImage ) {
        // The millisecond timestamp in the name keeps each save in a new file, for example
        // Text_1700000000000.png.
        String imgName = String.format("Text_%d.png", System.currentTimeMillis());
        String saveFolderPath = Constants.folderPath + "/Moldiv/.text";
        String saveFilePath = saveFolderPath + "/" + imgName;

        //-- 폴더 생성하기
        File dir = new File(saveFolderPath);
        if ( !dir.exists() ) {
            dir.mkdirs();
        }

        //-- Save to SD
        try {
            File fileCacheItem = new File(saveFolderPath, imgName);
            OutputStream out = new FileOutputStream(fileCacheItem);

            // With a null bitmap an empty file is still created, and it is still registered in
            // MediaStore.
            boolean written = true;
            if ( stampImage != null ) {
                written = stampImage.compress(Bitmap.CompressFormat.PNG, 85, out);
            }

            out.close();
            if ( !written ) {
                throw new IOException("compress");
            }

        } catch( FileNotFoundException e ) {
            Log.e("test", "file not found");
            return null;
        } catch( IOException e ) {
            Log.e("test", "IO");
            return null;
        }

        //-- File Info
        File saveFile = new File(saveFolderPath, imgName);
        long saveImageSize = saveFile.length();

        //-- MediaStore 등록
        ContentResolver cr = context.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATA, saveFilePath);
        values.put(MediaStore.Images.Media.TITLE, context.getString(R.string.and_app_name));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, imgName);
        values.put(MediaStore.Images.Media.ORIENTATION, 0);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.SIZE, saveImageSize);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        //-- temporary remained cache delete
        if ( stampImage != null ) {
            // The stamp bitmap is recycled here, so the caller must not use it after saving.
            stampImage.recycle();
        }

        return saveFilePath;
    }


    private final Handler fadeout_cursor_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int remove_alpha = mPaintCursor.getAlpha();
            remove_alpha -= 5;

            // Alpha drops by 5 each tick from 255, so it reaches exactly 0 after 51 ticks and
            // wraps back to 255; an alpha that is not a multiple of 5 would go negative and never
            // wrap.
            if ( remove_alpha == 0 ) {
                remove_alpha = 255;
            }
            mPaintCursor.setAlpha(remove_alpha);

            invalidate();

            // Waits 250 ms at full alpha before the next fade; the other ticks are posted right
            // away, so the fade speed depends on how fast the message queue runs.
            if ( remove_alpha == 255 ) {
                fadeout_cursor_handler.sendEmptyMessageDelayed(0, 250);
            } else {
                fadeout_cursor_handler.sendEmptyMessage(0);
            }
        }
    };
}
