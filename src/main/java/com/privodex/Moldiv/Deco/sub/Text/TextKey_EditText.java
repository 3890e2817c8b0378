/*
 * An EditText that reports a back-key press to an optional delegate before the input method
 * handles it, then lets the normal handling run.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class TextKey_EditText extends EditText {

    private EditTextKeyDelegate editTextKeyListener;

    public TextKey_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Only the XML-inflated constructor hides the text by making it transparent; the code
        // constructor leaves the default color.
        this.setTextColor(Color.TRANSPARENT);
    }

    public TextKey_EditText(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // 뷰의 보이는 상태와 상관업싱 최상단 뷰에서 백버튼이 눌러졌을때 발생한다.

        if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {

                // The delegate is only called once setOnKeyPreImeListener has set one.
                if (editTextKeyListener != null) {
                    editTextKeyListener.onKeyPreImeListener(keyCode, event);
                }

        }

        // Always passes the event on, so the delegate sees the press but cannot consume it.
        return super.onKeyPreIme(keyCode, event);
    }


    // onKeyPreIme 리스너 인터페이스
    public interface EditTextKeyDelegate {
        public void onKeyPreImeListener(int keyCode, KeyEvent event);
    }

    /**
     * Only one delegate is kept: a later call replaces it, and null stops the callback.
     */
    public void setOnKeyPreImeListener(EditTextKeyDelegate listener) {
        this.editTextKeyListener = listener;
    }


}
