/*
 * Lays out and paints a styled text stamp: it measures a box around the message, fills a
 * background label across it, then draws the message glyph by glyph through one of several style
 * recipes. Setters only record font, spacing, fill, shadow, stroke and label choices; drawCanvas
 * resets the shared paints, computes fullW, fullH and cap_size, and those sizes then feed pattern
 * generation, labels and cursor slots. A null canvas makes it allocate its own stamp bitmap, which
 * is the only case where vertical layout applies, while a given canvas gets the box centered and
 * scaled. copyForTextStamp and copyForThumb clone the settings into new instances.
 */
package com.privodex.Moldiv.Deco.sub.Text;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.DisplayMetrics;

import com.privodex.Moldiv.R;

import java.util.ArrayList;

public class Text {

    private Context context;
    private int viewW;

    /**
     * Main fill paint: its color or BitmapShader is the text fill, it is always drawn as the last
     * text pass so it sits on top, and its metrics place every glyph for all passes.
     */
    private Paint mPaintText = new Paint();
    /**
     * Underlay paint for shadow, blur and the custom-style stroke passes; it shares the typeface
     * and size of the fill so its glyphs line up with it.
     */
    private Paint mPaintText_sub_1 = new Paint();
    /**
     * Second underlay paint, used by the fixed styles for an outline pass drawn with the stroke
     * width left by resetPaintValues.
     */
    private Paint mPaintText_sub_2 = new Paint();
    /**
     * Paint for the background label; drawSystemLabel and drawPatternLabel change its style, alpha
     * and shader as they go.
     */
    private Paint mPaintLabel = new Paint();

    private Typeface font;
    private String fontName;
    public String msg = "";
    /**
     * Stays 0 until getFontSize first runs, then keeps the display-based size for the life of the
     * object.
     */
    private float fontSize;
    /**
     * Spacing slider value where 50 means no extra spacing; setFontSpace turns it into font_r.
     */
    private int font_progress_value = 50;
    /**
     * Insertion index into msg, moved by setMsg and set from touches by setCursorPosition.
     */
    private int cursor;
    /**
     * Extra pixels between glyphs, recomputed by each drawCanvas as font_r times a per-glyph size,
     * so it follows the current text size.
     */
    private float font_space_size;
    /**
     * Spacing ratio from setFontSpace: negative tightens, positive widens, 0 leaves glyphs at
     * their natural advance.
     */
    private float font_r = 0.0f;

    /**
     * fullW and fullH are the stamp box in unscaled coordinates, margins included; textW and textH
     * cover only the glyph run.
     */
    private int fullW, fullH, textW, textH;
    /**
     * Set to the text size on each drawCanvas; it is the left and right margin in horizontal
     * layout, the top and bottom margin in vertical layout, and the x of the first glyph.
     */
    private float cap_size;
    /**
     * 20% of textH in horizontal layout or of textW in vertical layout; it pads the box and scales
     * the per-font baseline offset.
     */
    private int text_gap_size;
    /**
     * Offset that centers the box on a caller's canvas; only assigned when drawCanvas is given a
     * canvas, and setCursorPosition reads left.
     */
    private int left, top;
    /**
     * Scale applied by the last drawCanvas, either to keep the stamp within ITEM_MAX_SIZE or to
     * fit 90% of the canvas width.
     */
    private float scale_r;

    /**
     * True when drawCanvas was called with a null canvas and renders into its own stamp bitmap;
     * vertical layout and vertical gradients depend on it.
     */
    private boolean isOkButton;
    private boolean isVertical;
    /**
     * Set by setThumbMsg; once true, text size comes from viewW and drawCanvas draws no label.
     */
    private boolean isThumbnail;

    /**
     * Fill bitmap for pattern and texture modes, owned here and recycled by removePatternBitmap
     * before any replacement.
     */
    private Bitmap pattern;
    private int pattern_position;
    /**
     * Item id of the pattern or texture; for patterns, 2 to 31 select a bitmap generated in code
     * and any other value is a drawable resource id.
     */
    private int pattern_index;
    private int texture_position;

    private int color_item_index;

    /**
     * One of COLOR_MENU, PATTERN_MENU or TEXTURE_MENU, deciding whether the fill is a plain color
     * or a shader.
     */
    private int color_type = COLOR_MENU;
    /**
     * Plain fill color in color mode; in pattern and texture modes it holds a matching color from
     * ColorIconList that styles 10 to 12 and label 10 use.
     */
    private int color = Color.WHITE;
    private int shadow_color = Color.BLACK;
    private int stroke_color = Color.BLACK;
    private int label_color = Color.CYAN;
    private boolean isSoft = false;
    private boolean shadowToggle = true;
    private boolean strokeToggle = false;

    /**
     * Selects a recipe in setTextStyle; CUSTOM_STYLE draws from the shadow and stroke fields
     * below.
     */
    public int style_position = 0;
    private int shadow_progress = 133;
    private int stroke_progress = 60;
    /**
     * Ratios that scale the custom shadow offset and stroke width; the progress ints beside them
     * are only stored and returned.
     */
    private float shadow_distance_r = 1.2f;
    private float stroke_distance_r = 1.2f;

    /**
     * 1 is a custom color label, 2 to 10 are labels drawn in code, values above 10 come from
     * drawables, and 0 matches no case, so nothing is drawn.
     */
    public int label_position = 0;
    private int label_alpha = 125;

    /**
     * One x per caret slot, rebuilt by every horizontal drawText pass; after a draw it holds
     * msg.length() + 1 entries, the last being the end of the text.
     */
    private ArrayList<Float> cursor_point = new ArrayList<Float>();

    /**
     * Four ints kept for the caller by setPageValues and handed back as the same array by
     * getPageValues.
     */
    private int[] page_values = new int[4];

    public static final int CUSTOM_STYLE = 1;
    /**
     * Both constants equal 1 but apply to different fields, style_position and label_position.
     */
    public static final int CUSTOM_LABEL = 1;
    public static final int COLOR_MENU = 100;
    public static final int PATTERN_MENU = 200;
    public static final int TEXTURE_MENU = 300;

    /**
     * Display name of the current fill: a prefix plus six hex digits of the RGB with alpha masked
     * off.
     */
    public String colorTypeNameWithColor = "Color " + String.format("#%06X", (0xFFFFFF & Color.WHITE));
    public boolean isColorPalette;

    /**
     * Largest edge, in pixels, of a stamp bitmap created by drawCanvas.
     */
    private final int ITEM_MAX_SIZE = 2000;

    /**
     * Only the context and view width are kept; the first resetPaintValues call also fixes
     * fontSize from the display.
     */
    public Text(Context c, int _viewW, int _viewH) {
        context = c;
        viewW = _viewW;

        resetPaintValues();
    }

    /**
     * Base size is 10% of the shorter screen side, with the navigation bar added to the height
     * first and a floor of 30. Example: 1080 by 1920 with a 126 pixel bar gives min(1080, 2046) =
     * 1080, so 108.
     */
    private void getFontSize() {
        if (fontSize == 0) {
            /* 텍스트 사이즈 결정을 위한 기준점 확인 */
            Resources resources = context.getResources();
            DisplayMetrics metrics = resources.getDisplayMetrics();
            int w = metrics.widthPixels;
            int h = metrics.heightPixels;

            // getIdentifier returns 0 when the system defines no such dimension, so the bar height
            // is added only when it exists.
            int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0) {
                h += resources.getDimensionPixelSize(resourceId);
            }

            int minViewSize = Math.min(w, h);

            fontSize = minViewSize * 0.1f;

            if (fontSize < 30) {
                fontSize = 30;
            }
        }
    }

    /**
     * Puts all three text paints back to one baseline (white, opaque, fill, stroke width 3, no
     * shadow, mask filter or shader) so settings from the last style pass cannot leak into the
     * next draw.
     */
    private void resetPaintValues() {
        getFontSize();

        float curFontSize = fontSize;
        // Thumbnails size text from the view instead of the screen; a viewW of 200 gives 20.
        if (isThumbnail) {
            curFontSize = viewW * 0.1f;
        }

        mPaintText.setTextSize(curFontSize);
        mPaintText.setColor(Color.WHITE);
        mPaintText.setStyle(Paint.Style.FILL);
        mPaintText.setAntiAlias(true);
        mPaintText.setAlpha(255);
        mPaintText.setStrokeWidth(3);
        mPaintText.clearShadowLayer();
        mPaintText.setMaskFilter(null);
        mPaintText.setShader(null);

        mPaintText_sub_1.setTextSize(curFontSize);
        mPaintText_sub_1.setColor(Color.WHITE);
        mPaintText_sub_1.setStyle(Paint.Style.FILL);
        mPaintText_sub_1.setAntiAlias(true);
        mPaintText_sub_1.setAlpha(255);
        mPaintText_sub_1.setStrokeWidth(3);
        mPaintText_sub_1.clearShadowLayer();
        mPaintText_sub_1.setMaskFilter(null);
        mPaintText_sub_1.setShader(null);

        mPaintText_sub_2.setTextSize(curFontSize);
        mPaintText_sub_2.setColor(Color.WHITE);
        mPaintText_sub_2.setStyle(Paint.Style.FILL);
        mPaintText_sub_2.setAntiAlias(true);
        mPaintText_sub_2.setAlpha(255);
        mPaintText_sub_2.setStrokeWidth(3);
        mPaintText_sub_2.clearShadowLayer();
        mPaintText_sub_2.setMaskFilter(null);
        mPaintText_sub_2.setShader(null);

        mPaintLabel.setAntiAlias(true);
        mPaintLabel.setStyle(Paint.Style.FILL);
        mPaintLabel.setColor(Color.WHITE);
        mPaintLabel.setStrokeWidth(3);
        mPaintLabel.setAlpha(255);
        mPaintLabel.setShader(null);
    }

    /**
     * Restores user choices to defaults but leaves msg, cursor, isVertical and any bitmaps alone;
     * the paints pick up the new values at the next drawCanvas.
     */
    public void resetAllValues() {
        fontName = "";
        font = null;
        font_r = 0.0f;
        font_progress_value = 50;

        color_type = COLOR_MENU;
        color = Color.WHITE;
        shadow_color = Color.BLACK;
        stroke_color = Color.BLACK;
        label_color = Color.CYAN;
        isSoft = false;
        shadowToggle = true;
        strokeToggle = false;

        pattern_index = 0;
        color_item_index = 0;

        style_position = 0;
        shadow_progress = 133;
        stroke_progress = 60;
        shadow_distance_r = 1.2f;
        stroke_distance_r = 1.2f;

        label_position = 0;
        label_alpha = 125;

        cursor_point.clear();
    }

    public void setPageValues(int font, int color, int style, int label) {
        page_values[0] = font;
        page_values[1] = color;
        page_values[2] = style;
        page_values[3] = label;
    }

    /**
     * Returns the live array, so writes by the caller change this object.
     */
    public int[] getPageValues() {
        return page_values;
    }

    /**
     * In horizontal layout the first glyph is drawn at x = cap_size inside the box.
     */
    public float getStartX() {
        return cap_size;
    }

    /**
     * The cursor moves by the length difference wherever the edit took place. Example: cursor 3 in
     * "abc" becomes 4 after "abcd" is set, and removing two characters moves it back by 2.
     */
    public void setMsg(String _msg, boolean isList) {
        int change_cursor_position = (_msg.length()) - (msg.length());
        cursor += change_cursor_position;
        msg = _msg;

        // List entries go through setThumbMsg, which shortens msg and switches this object to
        // thumbnail sizing.
        if (isList) setThumbMsg(msg);
    }

    /**
     * Keeps at most the first 8 characters, copying them into cTmp and appending one per turn. The
     * size of 20 set here is replaced at the next drawCanvas, where resetPaintValues uses viewW *
     * 0.1 because isThumbnail is now true.
     */
    private void setThumbMsg(String _msg) {
        isThumbnail = true;

        int count = _msg.length();
        // Example: "Hello World!" has 12 characters and becomes "Hello Wo".
        if (count > 8) {
            char[] cTmp = new char[8];
            msg = "";
            for (int i = 0; i < 8; i++) {
                _msg.getChars(0, 8, cTmp, 0);
                msg += cTmp[i];
            }
        } else {
            msg = _msg;
        }

        mPaintText.setTextSize(20);
        mPaintText_sub_1.setTextSize(20);
        mPaintText_sub_2.setTextSize(20);
    }

    /**
     * One typeface on all three text paints keeps the underlay passes the same shape as the fill.
     */
    public void setFont(Typeface _type, String _typeName) {
        font = _type;
        fontName = _typeName;
        mPaintText.setTypeface(_type);
        mPaintText_sub_1.setTypeface(_type);
        mPaintText_sub_2.setTypeface(_type);
    }

    public int getFontProgressValue() {
        return font_progress_value;
    }

    /**
     * Maps the slider to font_r with 50 as neutral. Below 50 it is 0.7 + (value / 50) * 0.3 - 1,
     * so 0 gives -0.3 and 25 gives -0.15; above 50 it is value / 50 - 1, so 75 gives 0.5 and 100
     * gives 1.0.
     */
    public void setFontSpace(int value) {
        font_progress_value = value;
        if (font_progress_value < 50) {
            font_r = 0.70f + ((((value * 0.01f) / 0.5f) * 0.3f)) - 1;
        } else if (font_progress_value > 50) {
            font_r = (value * 0.01f) / 0.5f - 1;
        } else {
            font_r = 0.0f;
        }
    }

    public void setColorItemIndex(int position) {
        color_item_index = position;
    }

    public int getColorType() {
        return color_type;
    }

    public String getColorName() {
        return colorTypeNameWithColor;
    }

    /**
     * Switches to plain color mode and frees any pattern bitmap, because a shader left on the fill
     * paint would hide the color. Example: 0xFFFF0000 without the palette flag is named "Color
     * #FF0000".
     */
    public void setColorValue(int value, boolean is_palette) {
        isColorPalette = is_palette;
        color_type = COLOR_MENU;

        if (is_palette) colorTypeNameWithColor = "Palette " + String.format("#%06X", (0xFFFFFF & value));
        else colorTypeNameWithColor = "Color " + String.format("#%06X", (0xFFFFFF & value));

        removePatternBitmap();

        color = value;
        setColorTypeForPaint();
    }

    public int getColorItemIndex() {
        return color_item_index;
    }

    /**
     * position is 1-based, since it indexes the color list at position - 1. Generated patterns are
     * built at the current fullW and fullH, so those must already hold a box size, as drawCanvas
     * or the copy methods set them.
     */
    public void setPatternValue(int position, Integer item_id) {
        color_type = PATTERN_MENU;
        pattern_position = position;

        colorTypeNameWithColor = "Pattern " + position;
        pattern_index = item_id;

        removePatternBitmap();

        color = Color.parseColor(ColorIconList.shadow_color_pattern_list[position - 1]);

        // Only ids 2 to 31 are drawn in code; anything else is decoded as a drawable resource.
        if (item_id > 1 && item_id < 32) {
            setGradientPattern(item_id);
        } else {
            pattern = BitmapFactory.decodeResource(context.getResources(), item_id);
        }
        setColorTypeForPaint();
    }

    /**
     * Same flow as setPatternValue for textures; removePatternBitmap has just set pattern to null,
     * so the decode and shader setup below run on every call.
     */
    public void setTextureValue(int position, int item_id) {
        color_type = TEXTURE_MENU;
        texture_position = position;

        colorTypeNameWithColor = "Texture " + position;
        pattern_index = item_id;

        removePatternBitmap();

        color = Color.parseColor(ColorIconList.shadow_color_texture_list[position - 1]);

        if (pattern == null) {
            pattern = BitmapFactory.decodeResource(context.getResources(), item_id);
            setColorTypeForPaint();
        }
    }

    /**
     * Plain colors go straight to the fill paint. For patterns and textures the bitmap becomes a
     * repeating BitmapShader; a generated pattern that fits neither box side is rebuilt through
     * setPatternValue, which calls back here. The rebuilt square has side min(fullW, fullH), so
     * one side matches and the second call takes the first branch. Example: a 600 by 150 box gives
     * a 150 by 150 pattern whose height matches.
     */
    private void setColorTypeForPaint() {
        if (color_type == COLOR_MENU) {
            mPaintText.setColor(color);
        } else {
            Shader myshader;
            // pattern must be non-null here, because both modes read its width.
            if ((pattern.getWidth() == fullW || pattern.getHeight() == fullH) || color_type == TEXTURE_MENU) {
                myshader = new BitmapShader(pattern,
                        Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaintText.setShader(myshader);

            } else {
                if (pattern_index > 1 && pattern_index < 32) {
                    setPatternValue(pattern_position, pattern_index);
                } else {
                    myshader = new BitmapShader(pattern,
                            Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    mPaintText.setShader(myshader);
                }
            }
        }
    }

    /* 그림자 */
    public void setShadowStyle(boolean value) {
        // Picking a shadow style or color also turns the shadow on, so a change is visible right
        // away.
        isSoft = value;
        if (!shadowToggle) shadowToggle = true;
    }

    public boolean getShadowStyle() {
        return isSoft;
    }

    public void setShadow(int value) {
        shadow_color = value;
        if (!shadowToggle) shadowToggle = true;
    }

    public void setStroke(int value) {
        stroke_color = value;
        if (!strokeToggle) strokeToggle = true;
    }

    /**
     * Returns the stored value so a caller can use it to update a toggle.
     */
    public boolean setShadowToggle(boolean checked) {
        shadowToggle = checked;
        return shadowToggle;
    }

    public boolean getShadowToggle() {
        return shadowToggle;
    }

    public int getShadowProgress() {
        return shadow_progress;
    }

    public boolean setStrokeToggle(boolean checked) {
        strokeToggle = checked;
        return strokeToggle;
    }

    public boolean getStrokeToggle() {
        return strokeToggle;
    }

    public int getStrokeProgress() {
        return stroke_progress;
    }

    /**
     * Moving either slider switches to CUSTOM_STYLE, the only recipe that reads these ratios.
     */
    public void setShadowDistance(int value, float r) {
        shadow_progress = value;
        shadow_distance_r = r;
        if (!shadowToggle) shadowToggle = true;
        style_position = CUSTOM_STYLE;
    }

    public void setStrokeWidth(int value, float r) {
        stroke_progress = value;
        stroke_distance_r = r;
        if (!strokeToggle) strokeToggle = true;
        style_position = CUSTOM_STYLE;
    }

    /**
     * Bulk copy of the custom shadow and stroke settings, used when building a thumbnail copy.
     */
    private void copyCustomValues(boolean _shadowToggle, boolean _isSoft, boolean _strokeToggle, int _shadow_color, int _stroke_color,
                                  int _shadow_progress, int _stroke_progress, float _shadow_distance_r, float _stroke_distance_r) {
        this.shadowToggle = _shadowToggle;
        this.isSoft = _isSoft;
        this.strokeToggle = _strokeToggle;
        this.shadow_color = _shadow_color;
        this.stroke_color = _stroke_color;
        this.shadow_progress = _shadow_progress;
        this.stroke_progress = _stroke_progress;
        this.shadow_distance_r = _shadow_distance_r;
        this.stroke_distance_r = _stroke_distance_r;
    }

    public void setStyle(int position) {
        style_position = position;
    }

    /**
     * The custom style shows as "Free Style"; any other style shows as its number.
     */
    public String getStyle() {
        return style_position == CUSTOM_STYLE ? "Free Style" : (style_position + "");
    }

    public void setLabel(int position) {
        label_position = position;
    }

    /**
     * The color also goes onto the label paint, and the label switches to the custom entry that
     * drawSystemLabel fills with label_color and label_alpha.
     */
    public void setLabelColor(int value) {
        label_color = value;
        mPaintLabel.setColor(label_color);
        label_position = CUSTOM_LABEL;
    }

    public void setLabelAlpha(int value) {
        label_alpha = value;
        label_position = CUSTOM_LABEL;
    }

    public int getLabelAlpha() {
        return label_alpha;
    }

    /**
     * Only takes effect when drawCanvas renders into its own stamp bitmap; on a caller's canvas
     * the text is always laid out horizontally.
     */
    public void setToggleVertical() {
        isVertical = !isVertical;
    }

    /**
     * After a horizontal draw the list has msg.length() + 1 slots, so the last index is the
     * position after the final character; an empty list gives -1, clamped to 0.
     */
    public void setCursorPositionToLast() {
        cursor = cursor_point.size() - 1;
        if (cursor < 0) cursor = 0;
    }

    public Paint getPaint() {
        return mPaintText;
    }

    /**
     * Bitmap from the last drawCanvas call with a null canvas; the next such call or
     * removeAllBitmap recycles it, so holders must not draw it after that.
     */
    public Bitmap getStamp() {
        return stamp;
    }

    public int getCursorPosition() {
        return cursor;
    }

    public float getTextHeight() {
        return textH;
    }

    public String getFontName() {
        return fontName;
    }

    public int getLabelColor() {
        return label_color;
    }

    public String getLabelName() {
        // A custom label shows as its RGB hex, any other label as its number.
        return label_position == CUSTOM_LABEL ? String.format("#%06X", (0xFFFFFF & label_color)) : label_position + "";
    }

    public int getTextColor() {
        return color;
    }

    /**
     * stamp is the bitmap rendered for a null canvas; the three label_cap bitmaps are the start,
     * middle and end images of a drawable label.
     */
    private Bitmap stamp, label_cap_1, label_cap_2, label_cap_3;
    private Shader labelShader;

    /**
     * Resets paints, measures the box, applies the fill, prepares the canvas transform, draws the
     * label and then the text, in that order. The fill must come after measuring because generated
     * patterns are sized from fullW and fullH, and the label must come before the text so the text
     * sits on top.
     */
    public Canvas drawCanvas(Canvas canvas, int canvasW, int canvasH) {
        resetPaintValues();
        // Setting the same string leaves the cursor as it is; passing false avoids the thumbnail
        // truncation.
        setMsg(msg, false);
        setFont(font, fontName);

        // A null canvas means the result goes into a new stamp bitmap rather than a caller's view.
        if (canvas == null) isOkButton = true;
        else isOkButton = false;

        // Vertical layout gives each character one cell of text size plus spacing. Example: size
        // 100, font_r 0.5 and 4 characters give spacing 50, textH 600, fullH 800, textW 100, gap
        // 20 and fullW 140.
        if (isVertical && isOkButton) {
            float s = mPaintText.getTextSize();
            font_space_size = (font_r * s);

            textH = (int) ((s * msg.length()) + ((font_space_size) * msg.length()));

            cap_size = mPaintText.getTextSize();
            fullH = (int)(cap_size * 2 + textH);

            textW = (int)s;
            text_gap_size = (int)(textW * 0.2f);
            fullW = (text_gap_size * 2 + textW);

            // Keeps the width at least 1 so later bitmap and gradient sizes are not zero.
            if (fullW == 0) fullW = 1;
        } else {
            // s is the mean advance per character; for an empty message this is 0f / 0 = NaN, and
            // the int casts below turn the NaN width into 0.
            float s = mPaintText.measureText(msg) / msg.length();
            font_space_size = (font_r * s);

            // The fixed suffix is measured along with the message, so the height also covers those
            // characters even when msg is empty; replace then strips it again.
            String tmp = msg + ".jtextb.";
            Rect bounds = new Rect();
            mPaintText.getTextBounds(tmp, 0, tmp.length(), bounds);
            textH = bounds.height();
            msg = tmp.replace(".jtextb.", "");
            textW = (int)(mPaintText.measureText(msg));

            // Spacing is added between characters only, so n characters get n - 1 gaps. Example:
            // measured width 300, 5 characters and spacing 10 give textW 340; with cap_size 100,
            // fullW is 540.
            int arr = (msg.length() - 1);
            if (arr < 0) arr = 0;

            textW = (int)(textW + (font_space_size * (arr)));
            cap_size = mPaintText.getTextSize();
            fullW = (int)(textW + (cap_size * 2));

            if (fullW == 0) fullW = 1;

            // Height padding is 20% of textH on each side, then scaled by 1.3. Example: textH 100
            // gives a gap of 20 and fullH = 100 + 40 * 1.3 = 152.
            text_gap_size = (int)(textH * 0.2f);
            fullH = (int)(textH + ((text_gap_size) * 2) * 1.3f);
        }

        setColorTypeForPaint();

        if (canvas == null) {
            scale_r = 1.0f;
            int w = fullW;
            int h = fullH;

            /* 스탬프 크기를 ITEM_MAX_SIZE 이하로 제한 */
            if (w > ITEM_MAX_SIZE) {
                scale_r = ITEM_MAX_SIZE / (float)w;
                w = ITEM_MAX_SIZE;
                h = (int)(h * scale_r);
            } else if (h > ITEM_MAX_SIZE) {
                scale_r = ITEM_MAX_SIZE / (float)h;
                w = (int)(w * scale_r);
                h = ITEM_MAX_SIZE;
            }

            // The previous stamp is recycled before its replacement is allocated, so only one
            // stamp bitmap is alive at a time.
            removeStampBitmap();
            stamp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(stamp);
            canvas.scale(scale_r, scale_r, 0f, 0f);
        } else {
            scale_r = 1.0f;
            // Shrinks only boxes wider than 90% of the canvas. Example: canvas width 1000 and
            // fullW 1200 give a scale of 900 / 1200 = 0.75.
            if (fullW > canvasW * 0.9f) {
                scale_r = (canvasW * 0.9f) / fullW;
            }

            left = (canvasW / 2) - (fullW / 2);
            top = (canvasH / 2) - (fullH / 2);

            // Scaling around the canvas center and then translating by the centered offset keeps
            // the box centered whatever the scale.
            canvas.scale(scale_r, scale_r, canvasW / 2, canvasH / 2);
            canvas.translate(left, top);
        }

        // Values up to 10 use labels drawn in code, including 0, which draws nothing; higher
        // values load drawables by name.
        if (!isThumbnail) {
            if (label_position <= 10) {
                canvas = drawSystemLabel(canvas, fullW, fullH);
            } else {
                canvas = drawPatternLabel(canvas, fullW, fullH);
            }
        }

        return setTextStyle(canvas);
    }

    /**
     * fullW and fullH are copied before the fill is set, so a generated pattern is built at the
     * source box size. The copy starts with an empty message and cursor 0, so setMsg leaves its
     * cursor at the end of the text.
     */
    public Text copyForTextStamp(int _viewW, int _viewH) {
        Text textStamp = new Text(context, _viewW, _viewH);

        textStamp.setMsg(msg, false);
        textStamp.setFont(font, fontName);
        textStamp.font_r = font_r;
        textStamp.fullW = fullW;
        textStamp.fullH = fullH;

        textStamp.setColorItemIndex(color_item_index);
        textStamp.isColorPalette = isColorPalette;

        if (color_type == PATTERN_MENU) {
            textStamp.setPatternValue(pattern_position, pattern_index);
        } else if (color_type == TEXTURE_MENU) {
            textStamp.setTextureValue(texture_position, pattern_index);
        } else {
            textStamp.setColorValue(color, isColorPalette);
        }

        textStamp.setStyle(style_position);
        textStamp.stroke_progress = stroke_progress;
        textStamp.shadow_progress = shadow_progress;
        textStamp.shadow_distance_r = shadow_distance_r;
        textStamp.stroke_distance_r = stroke_distance_r;
        textStamp.shadow_color = shadow_color;
        textStamp.stroke_color = stroke_color;
        textStamp.isSoft = isSoft;
        textStamp.shadowToggle = shadowToggle;
        textStamp.strokeToggle = strokeToggle;

        textStamp.label_position = label_position;
        textStamp.label_color = label_color;
        textStamp.label_alpha = label_alpha;

        textStamp.textW = textW;
        textStamp.textH = textH;
        textStamp.isVertical = isVertical;

        return textStamp;
    }

    /**
     * Thumbnail copy: setMsg with true truncates to 8 characters and marks it a thumbnail, the box
     * is halved before the fill so generated patterns fit the smaller size, and the style comes
     * from the argument rather than from this object.
     */
    public Text copyForThumb(int _viewW, int _viewH, int _style_postion) {
        Text c = new Text(context, _viewW, _viewH);

        c.setMsg(msg, true);
        c.setFont(font, fontName);
        c.copyCustomValues(shadowToggle, isSoft, strokeToggle, shadow_color, stroke_color, shadow_progress, stroke_progress, shadow_distance_r, stroke_distance_r);
        c.fullW = fullW / 2;
        c.fullH = fullH / 2;

        c.isColorPalette = isColorPalette;

        if (color_type == COLOR_MENU) {
            c.setColorValue(color, isColorPalette);
        } else if (color_type == PATTERN_MENU) {
            c.setPatternValue(pattern_position, pattern_index);
        } else {
            c.setTextureValue(texture_position, pattern_index);
        }

        c.setStyle(_style_postion);
        c.shadow_distance_r = shadow_distance_r;
        c.stroke_distance_r = stroke_distance_r;
        c.shadow_color = shadow_color;
        c.stroke_color = stroke_color;
        c.isSoft = isSoft;
        c.shadowToggle = shadowToggle;
        c.strokeToggle = strokeToggle;

        c.label_position = label_position;
        c.label_color = label_color;

        return c;
    }

    /**
     * Each recipe draws zero or more underlay passes with the sub paints and then the fill with
     * mPaintText, so the fill always ends on top. Unknown positions match no case and draw no
     * text.
     */
    private Canvas setTextStyle(Canvas canvas) {
        switch(style_position) {
            case 0: {
                setText(canvas, mPaintText);
            }
            break;

            case CUSTOM_STYLE: {
                // Custom stroke width is 3 times the ratio, for example 3.6 pixels at the default
                // 1.2.
                mPaintText_sub_1.setStrokeWidth(3 * stroke_distance_r);
                mPaintText_sub_2.setStrokeWidth(3 * stroke_distance_r);

                // With both shadow and stroke on, the stroke color is drawn three times: filled
                // (or filled and stroked when soft) with the shadow, then stroked with the shadow,
                // then stroked without it. The soft shadow blurs with radius 8 and the hard one
                // with 1, both offset by 4 times the ratio, 4.8 pixels at 1.2.
                if (shadowToggle && strokeToggle) {
                    if (isSoft) {
                        mPaintText_sub_1.setShadowLayer(8f, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                        mPaintText_sub_1.setStyle(Paint.Style.FILL_AND_STROKE);
                    } else {
                        mPaintText_sub_1.setShadowLayer(1f, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                    }

                    mPaintText_sub_1.setColor(stroke_color);
                    setText(canvas, mPaintText_sub_1);

                    mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    setText(canvas, mPaintText_sub_1);

                    mPaintText_sub_1.clearShadowLayer();
                    setText(canvas, mPaintText_sub_1);
                } else if (shadowToggle) {
                    if (isSoft) {
                        mPaintText_sub_1.setShadowLayer(8f, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                    } else {
                        mPaintText_sub_1.setShadowLayer(1f, 4 * shadow_distance_r, 4 * shadow_distance_r, shadow_color);
                    }

                    // The shadow pass takes the fill paint's color, so its glyphs match the fill
                    // and only the shadow shows beyond them.
                    mPaintText_sub_1.setColor(mPaintText.getColor());
                    mPaintText_sub_1.setStyle(Paint.Style.FILL);

                    setText(canvas, mPaintText_sub_1);
                } else if (strokeToggle) {
                    mPaintText_sub_1.clearShadowLayer();
                    mPaintText_sub_1.setColor(stroke_color);
                    mPaintText_sub_1.setStyle(Paint.Style.STROKE);
                    setText(canvas, mPaintText_sub_1);
                }

                setText(canvas, mPaintText);
            }
            break;

            case 2: {
                // Alpha 77 of 255 leaves the text at about 30% opacity; the next style uses 154,
                // about 60%.
                mPaintText.setAlpha(77);
                setText(canvas, mPaintText);
            }
            break;

            case 3: {
                mPaintText.setAlpha(154);
                setText(canvas, mPaintText);
            }
            break;

            case 4: {
                // A blurred black shadow offset by 4 pixels; the fill is then drawn with a 1 pixel
                // stroke as well, which thickens the glyphs slightly.
                mPaintText_sub_1.setShadowLayer(8f, 4, 4, Color.BLACK);
                setText(canvas, mPaintText_sub_1);

                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaintText.setStrokeWidth(1);
                setText(canvas, mPaintText);
            }
            break;

            case 5: {
                mPaintText_sub_1.setShadowLayer(1f, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);

                mPaintText.setStyle(Paint.Style.FILL_AND_STROKE);
                mPaintText.setStrokeWidth(1);
                setText(canvas, mPaintText);
            }
            break;

            case 6: {
                // Outline pass at the stroke width of 3 left by resetPaintValues, drawn under the
                // fill so only its outer half shows.
                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
            }
            break;

            case 7: {
                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
            }
            break;

            case 8: {
                mPaintText_sub_1.setShadowLayer(1, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);

                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
            }
            break;

            case 9: {
                mPaintText_sub_1.setShadowLayer(1, 5, 5, Color.BLACK);
                setText(canvas, mPaintText_sub_1);

                mPaintText_sub_2.setColor(Color.BLACK);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
            }
            break;

            case 10: {
                // A copy of the text blurred with radius 8 in the fill color (or the pattern's
                // matching color) forms a glow behind the sharp fill.
                BlurMaskFilter blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

                mPaintText_sub_1.setMaskFilter(blur);
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);

                setText(canvas, mPaintText);

            }
            break;

            case 11: {
                BlurMaskFilter blur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);

                mPaintText_sub_1.setMaskFilter(blur);
                mPaintText_sub_1.setColor(color);
                setText(canvas, mPaintText_sub_1);

                mPaintText_sub_2.setColor(Color.WHITE);
                mPaintText_sub_2.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText_sub_2);
                setText(canvas, mPaintText);
            }
            break;

            case 12: {
                int _shadow_color;

                // In color mode the shadow is the fill darkened to 60% on each channel, so 200,
                // 100, 50 gives 120, 60, 30; for patterns and textures the matching color is used
                // as is.
                if (color_type == COLOR_MENU) {
                    int r = (int) (Color.red(color) * 0.60f);
                    int g = (int) (Color.green(color) * 0.60f);
                    int b = (int) (Color.blue(color) * 0.60f);
                    _shadow_color = Color.rgb(r, g, b);
                } else {
                    _shadow_color = color;
                }

                mPaintText_sub_1.setColor(mPaintText.getColor());
                mPaintText_sub_1.setShadowLayer(1, 5, 5, _shadow_color);
                setText(canvas, mPaintText_sub_1);

                setText(canvas, mPaintText);
            }
            break;

            case 13: {
                // Outline only: the fill paint draws just the glyph edges, with any color or
                // shader it holds.
                mPaintText.setStyle(Paint.Style.STROKE);
                setText(canvas, mPaintText);
            }
            break;
        }
        return canvas;
    }

    /**
     * Vertical drawing only happens on the stamp bitmap; every other case uses the horizontal
     * path, which also rebuilds the cursor slots.
     */
    private Canvas setText(Canvas canvas, Paint paint) {
        if (isVertical && isOkButton) {
            drawVerticalText(canvas, paint);
        } else {
            drawText(canvas, paint);
        }
        return canvas;
    }

    /**
     * Draws one character per row, centered across the box, with y as the baseline. Example:
     * cap_size and s of 100 and spacing 50 put the first baseline at 80 + 25 + 100 = 205 and the
     * next at 355. Widths come from mPaintText whatever paint is passed, so every pass lands in
     * the same place.
     */
    private Canvas drawVerticalText(Canvas canvas, Paint paint) {
        char[] text;
        float yPos = cap_size * 0.8f;
        float s = mPaintText.getTextSize();

        for (int i = 0; i < msg.length(); i++) {
            text = new char[]{
                    msg.charAt(i)
            };
            if (i == 0) yPos += ((font_space_size * 0.5f) + s);
            else yPos += (font_space_size + s);

            float singleW = mPaintText.measureText(text, 0, text.length);
            float xPos = (fullW / 2) - (singleW / 2f);
            canvas.drawText(text, 0, text.length, xPos, yPos, paint);
        }

        return canvas;
    }

    /**
     * Places characters one by one so spacing can be inserted. Each step advances by the previous
     * character's width, taken as the difference of two prefix widths, plus the spacing. Example:
     * cap 100, spacing 10, "a" 40 wide puts "a" at 100 and "b" at 150, with slots at 90 and 140
     * followed by the end slot textW + cap_size.
     */
    private Canvas drawText(Canvas canvas, Paint paint) {
        char[] text;

        // Baseline is the text height plus a per-font offset, so fonts with unusual metrics sit
        // centered in the box.
        int yPos = (int)(textH + customTextStartPoint());
        float xPos = (int)cap_size;

        // Cleared on every pass; since all passes place characters at the same x, the list after
        // the last pass is the same as after the first.
        cursor_point.clear();
        for (int i = 0 ; i < msg.length() ; i++) {
            text = new char[] {
                    msg.charAt(i)
            };

            float s = mPaintText.measureText(msg, 0, i);
            if (i > 0) {
                s -= mPaintText.measureText(msg, 0, i-1);
                xPos += (font_space_size + s);
            }
            cursor_point.add(xPos - font_space_size);

            canvas.drawText(text, 0, text.length, xPos, yPos, paint);
        }
        cursor_point.add(textW + cap_size);
        return canvas;
    }

    /**
     * Returns a baseline offset in multiples of text_gap_size, chosen by a case-insensitive match
     * on the font name, with 0.4 as the default and a negative multiple for the last group, which
     * raises the text. fontName must be non-null, as set by setFont or resetAllValues. Example: a
     * gap of 20 gives a default offset of 8 pixels.
     */
    private float customTextStartPoint() {
        float textPoint = text_gap_size * 0.4f;
        if (fontName.equalsIgnoreCase("PressStart2P-Regular.ttf")) {
            textPoint = text_gap_size * 2.05f;
        } else if (fontName.equalsIgnoreCase("Ostrich Black.ttf") ||
                fontName.equalsIgnoreCase("Ostrich Bold.ttf")) {
            textPoint = text_gap_size * 1.2f;
        } else if (fontName.equalsIgnoreCase("AmaticSC-Regular.ttf") ||
                fontName.equalsIgnoreCase("Blackout Sunrise.ttf") ||
                fontName.equalsIgnoreCase("NanumBrush.ttf") ||
                fontName.equalsIgnoreCase("TetrisL.ttf") ||
                fontName.equalsIgnoreCase("BLANCH CAPS INLINE.ttf") ||
                fontName.equalsIgnoreCase("BLANCH CAPS LIGHT.ttf")) {
            textPoint = text_gap_size * 1.1f;
        } else if (fontName.equalsIgnoreCase("Bangers.ttf") ||
                fontName.equalsIgnoreCase("Impact Label Reversed.ttf") ||
                fontName.equalsIgnoreCase("RiiPopkaku Regular.otf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_RiiPopkaku)) ||
                fontName.equalsIgnoreCase("SixCaps.ttf") ||
                fontName.equalsIgnoreCase("PEANUTS.TTF") ||
                fontName.equalsIgnoreCase("Sequi regular.otf")) {
            textPoint = text_gap_size;
        } else if (fontName.equalsIgnoreCase("RacingSanOne-Regular.ttf") ||
                fontName.equalsIgnoreCase("Raleway Thin.ttf")) {
            textPoint = text_gap_size * 0.8f;
        } else if (fontName.equalsIgnoreCase("Monoton-Regular.ttf") ||
                fontName.equalsIgnoreCase("DaraeHand.ttf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_darae))) {
            textPoint = text_gap_size * 0.7f;
        } else if (fontName.equalsIgnoreCase("LeagueGothic-CondensedItalic.otf") ||
                fontName.equalsIgnoreCase("LeagueGothic-Regular.otf") ||
                fontName.equalsIgnoreCase("SAMSUNG_CLOCK_NUMERALS.TTF")
                ) {
            textPoint = text_gap_size * 0.6f;
        } else if (fontName.equalsIgnoreCase("Blackout Two AM.ttf") ||
                fontName.equalsIgnoreCase("Chunk.ttf") ||
                fontName.equalsIgnoreCase("LobsterTwo-Regular.ttf") ||
                fontName.equalsIgnoreCase("MedulaOne-Regular.ttf") ||
                fontName.equalsIgnoreCase("Mutsuki.ttf") ||
                fontName.equalsIgnoreCase(context.getString(R.string.and_text_locale_font_mutsuki))) {
            textPoint = text_gap_size * 0.5f;
        } else if (fontName.equalsIgnoreCase("Dancing Script.ttf") ||
                fontName.equalsIgnoreCase("Journal.ttf") ||
                fontName.equalsIgnoreCase("Knewave-outline.ttf") ||
                fontName.equalsIgnoreCase("Linden Hill Italic.otf") ||
                fontName.equalsIgnoreCase("Linden Hill.otf") ||
                fontName.equalsIgnoreCase("Pacifico.ttf") ||
                fontName.equalsIgnoreCase("Sniglet Regular.ttf") ||
                fontName.equalsIgnoreCase("GrandHotel-Regular.ttf")) {
            textPoint = text_gap_size * 0.3f;
        } else if (fontName.equalsIgnoreCase("KaushanScript-Regular.ttf")) {
            textPoint = text_gap_size * 0.2f;
        } else if (fontName.equalsIgnoreCase("LeagueScriptNumberOne.otf") ||
                fontName.equalsIgnoreCase("Windsong.ttf")) {
            textPoint = text_gap_size * -0.2f;
        }
        return textPoint;
    }

    /**
     * Turns a touch x into a cursor index: the box's left offset is subtracted only when the scale
     * is exactly 1, then the slots are scanned from the end for the last one left of the touch,
     * each compared after scaling. Example: slots 90, 140 and 200 with left 50 and a touch at 200
     * give 150, so the cursor becomes 1.
     */
    public void setCursorPosition(float touchPoint) {
        // With an empty message the cursor stays where it is.
        if (msg.isEmpty()) return;

        float start = 0;
        if (scale_r == 1) start = left * scale_r;
        float right = touchPoint - start;

        for (int i = cursor_point.size() - 1 ; i >= 0 ; i--) {
            float m = cursor_point.get(i) * scale_r;
            if (right > m) {
                cursor = i;
                break;
            } else if (i == 0 && right < m) {
                cursor = 0;
            }
        }
    }

    /**
     * Returns the live list, which the next horizontal draw clears and refills.
     */
    public ArrayList<Float> getCursor() {
        return cursor_point;
    }

    /**
     * Every label covers the whole box from 0,0 to fullW, fullH in unscaled box coordinates, drawn
     * before the text so the text sits on it.
     */
    private Canvas drawSystemLabel(Canvas canvas, int fullW, int fullH) {
        switch(label_position) {
            case CUSTOM_LABEL: {
                mPaintLabel.setColor(label_color);
                mPaintLabel.setAlpha(label_alpha);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;

            case 2: {
                mPaintLabel.setColor(Color.BLACK);
                // Paint.setColor also sets alpha, so alpha is applied after each color change;
                // this is why the outline color below is followed by setAlpha again.
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;

            case 3: {
                mPaintLabel.setColor(Color.WHITE);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                mPaintLabel.setAlpha(125);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;

            case 4: {
                // Labels 4 and 5 use the opaque alpha left by resetPaintValues, with an outline in
                // the opposite color at stroke width 3.
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;

            case 5: {
                mPaintLabel.setColor(Color.WHITE);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setStyle(Paint.Style.STROKE);
                mPaintLabel.setColor(Color.BLACK);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;

            case 6: {
                // Labels 6 to 9 fill with a gradient from transparent to black or white at alpha
                // 120 or 200, then draw edge lines with the opposite gradient.
                mPaintLabel.setAlpha(120);
                setGradient(0, Color.BLACK);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setShader(null);
                setGradient(0, Color.WHITE);
                drawGradientOutter(canvas);
            }
            break;

            case 7: {
                mPaintLabel.setAlpha(120);
                setGradient(0, Color.WHITE);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setShader(null);
                setGradient(0, Color.BLACK);
                drawGradientOutter(canvas);
            }
            break;

            case 8: {
                mPaintLabel.setAlpha(200);
                setGradient(0, Color.BLACK);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setShader(null);
                setGradient(0, Color.WHITE);
                drawGradientOutter(canvas);
            }
            break;

            case 9: {
                mPaintLabel.setAlpha(200);
                setGradient(0, Color.WHITE);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);

                mPaintLabel.setShader(null);
                setGradient(0, Color.BLACK);
                drawGradientOutter(canvas);
            }
            break;

            case 10: {
                mPaintLabel.setStyle(Paint.Style.STROKE);
                // Outline in the text's fill color, or in the matching color for patterns and
                // textures.
                mPaintLabel.setColor(color);
                canvas.drawRect(0, 0, fullW, fullH, mPaintLabel);
            }
            break;
        }

        return canvas;
    }

    /**
     * The gradient runs along the text over half the box and mirrors, so it goes from the start
     * color at one end to the end color in the middle and back. Example: fullW 400 gives the start
     * color at x 0 and 400 and the end color at 200.
     */
    private void setGradient(int startColor, int endColor) {
        if (isVertical && isOkButton) {
            labelShader = new LinearGradient(0, 0, 0, fullH / 2, startColor, endColor, Shader.TileMode.MIRROR);
        } else {
            labelShader = new LinearGradient(0, 0, fullW / 2, 0, startColor, endColor, Shader.TileMode.MIRROR);
        }
        mPaintLabel.setShader(labelShader);
    }

    /**
     * Draws the two long edges of the box, top and bottom for horizontal text and left and right
     * for vertical text, then clears the shader so later label drawing is not affected.
     */
    private void drawGradientOutter(Canvas canvas) {
        mPaintLabel.setStyle(Paint.Style.STROKE);
        if (isVertical && isOkButton) {
            canvas.drawLine(0, 0, 0, fullH, mPaintLabel);
            canvas.drawLine(fullW, 0, fullW, fullH, mPaintLabel);
        } else {
            canvas.drawLine(0, 0, fullW, 0, mPaintLabel);
            canvas.drawLine(0, fullH, fullW, fullH, mPaintLabel);
        }
        mPaintLabel.setShader(null);
    }

    /**
     * Builds a drawable label from three images found by name from the label number: a start cap,
     * a middle piece tiled as a shader, and an end cap. All three are scaled by the ratio that
     * makes the middle fit the box's short side; the middle then spans between the caps with one
     * extra pixel at each end so no seam shows. Drawables must exist under these names for every
     * label number used.
     */
    private Canvas drawPatternLabel(Canvas canvas, int fullW, int fullH) {
        removeLabelCapBitmap();
        String packageName = context.getPackageName();

        if (isVertical && isOkButton) {
            label_cap_1 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_v_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_v_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_v_3", "drawable", packageName));

            if (label_cap_2.getWidth() != fullW) {
                float r = (float)fullW / label_cap_2.getWidth();
                float h = label_cap_1.getHeight() * r;
                label_cap_1 = Bitmap.createScaledBitmap(label_cap_1, fullW, (int)h, true);
                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3, fullW, (int)h, true);

                h = label_cap_2.getHeight() * r;
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2, fullW, (int)h, true);
            }
            // cap_size - gap_cap_size equals the scaled cap height, so the middle starts where the
            // top cap ends.
            float gap_cap_size = cap_size - label_cap_1.getHeight();

            if (!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaintLabel.setShader(labelShader);
                canvas.drawRect(0, cap_size - gap_cap_size - 1, fullW, fullH - (cap_size - gap_cap_size) + 1, mPaintLabel);
                canvas.drawBitmap(label_cap_1, 0, 0, new Paint());
                canvas.drawBitmap(label_cap_3, 0, fullH - (cap_size - gap_cap_size), new Paint());
            }
        } else {
            label_cap_1 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_1", "drawable", packageName));
            label_cap_2 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_2", "drawable", packageName));
            label_cap_3 = BitmapFactory.decodeResource(context.getResources(), context.getResources().getIdentifier("label_" + label_position + "_3", "drawable", packageName));

            if (label_cap_2.getHeight() != fullH) {
                // Example: fullH 150 and a middle image 300 tall give r = 0.5, so a 120 pixel wide
                // cap becomes 60 wide.
                float r = (float)fullH / label_cap_2.getHeight();
                float w = label_cap_1.getWidth() * r;
                label_cap_1 = Bitmap.createScaledBitmap(label_cap_1, (int)w, fullH, true);
                label_cap_3 = Bitmap.createScaledBitmap(label_cap_3, (int)w, fullH, true);

                w = label_cap_2.getWidth() * r;
                label_cap_2 = Bitmap.createScaledBitmap(label_cap_2, (int)w, fullH, true);
            }

            float gap_cap_size = cap_size - label_cap_1.getWidth();
            if (!isThumbnail) {
                labelShader = new BitmapShader(label_cap_2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                mPaintLabel.setShader(labelShader);
                canvas.save();
                // After translating by the cap width, the rectangle from -1 to fullW - 2 * width +
                // 1 covers the gap between the caps plus one pixel of overlap on each side.
                canvas.translate(cap_size - gap_cap_size, 0);
                canvas.drawRect(-1, 0, fullW - (cap_size - gap_cap_size) * 2 + 1, fullH, mPaintLabel);
                canvas.restore();
                canvas.drawBitmap(label_cap_1, 0, 0, new Paint());
                canvas.drawBitmap(label_cap_3, fullW - (cap_size - gap_cap_size), 0, new Paint());
            }
        }
        return canvas;
    }

    /**
     * Releases every bitmap this object holds; a stamp returned earlier by getStamp cannot be
     * drawn after this call.
     */
    public void removeAllBitmap() {
        removePatternBitmap();
        removeLabelCapBitmap();
        removeStampBitmap();
    }

    /**
     * Recycling and then nulling means a second call does nothing, and the null checks elsewhere
     * see that no bitmap is held.
     */
    private void removePatternBitmap() {
        /* 기존 pattern Bitmap Reycle */
        if (pattern != null) {
            pattern.recycle();
            pattern = null;
        }
    }

    private void removeStampBitmap() {
        if (stamp != null) {
            stamp.recycle();
            stamp = null;
        }
    }

    private void removeLabelCapBitmap() {
        if (label_cap_1 != null) {
            label_cap_1.recycle();
            label_cap_1 = null;
        }

        if (label_cap_2 != null) {
            label_cap_2.recycle();
            label_cap_2 = null;
        }

        if (label_cap_3 != null) {
            label_cap_3.recycle();
            label_cap_3 = null;
        }
    }

    /**
     * Builds a square pattern whose side is the box's shorter dimension so it tiles along the
     * text. Ids 2 to 20 fill it with a mirrored two-color gradient over 85% of the side; ids 21 to
     * 31 split it into two flat halves across the short side. Example: a 600 by 150 box gives side
     * 150, halves at rows 0 to 75 and 75 to 150, and a gradient length of 127.
     */
    private void setGradientPattern(int item_id) {
        int size = fullW > fullH ? fullH : fullW;
        int half_size = (int)(size * 0.5f);
        int gradient_size;
        LinearGradient gradient;

        Rect full_rect = new Rect(0, 0, size, size);
        Rect top_rect;
        Rect bot_rect;

        // For a tall box the halves sit left and right; otherwise they sit top and bottom, so the
        // split always runs along the text.
        if (fullW < fullH) {
            top_rect = new Rect(0, 0, half_size, size);
            bot_rect = new Rect(half_size, 0, size, size);
        } else {
            top_rect = new Rect(0, 0, size, half_size);
            bot_rect = new Rect(0, half_size, size, size);
        }

        pattern = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(pattern);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);

        gradient_size = (int)(size * 0.85f);
        switch(item_id) {
            case 2:
                gradient = createGradient(gradient_size, "#ffffff", "#7d7d7d");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 3:
                gradient = createGradient(gradient_size, "#fff4b8", "#fedd27");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 4:
                gradient = createGradient(gradient_size, "#ffdb16", "#d19900");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 5:
                gradient = createGradient(gradient_size, "#ffbb5b", "#fc6e02");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 6:
                gradient = createGradient(gradient_size, "#ff7d14", "#b53900");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 7:
                gradient = createGradient(gradient_size, "#ff9cae", "#c75469");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 8:
                gradient = createGradient(gradient_size, "#ff617e", "#a31f37");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 9:
                gradient = createGradient(gradient_size, "#ff3a1c", "#7a0000");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 10:
                gradient = createGradient(gradient_size, "#ddff83", "#7edf30");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 11:
                gradient = createGradient(gradient_size, "#c4ff3b", "#5d8207");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 12:
                gradient = createGradient(gradient_size, "#85ff51", "#078f19");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 13:
                gradient = createGradient(gradient_size, "#1fff9e", "#226b55");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 14:
                gradient = createGradient(gradient_size, "#a1dbff", "#1b9ff4");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 15:
                gradient = createGradient(gradient_size, "#45bdff", "#0065b2");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 16:
                gradient = createGradient(gradient_size, "#c490ff", "#8725f5");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 17:
                gradient = createGradient(gradient_size, "#7700ff", "#2e0063");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 18:
                gradient = createGradient(gradient_size, "#967d60", "#473a29");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 19:
                gradient = createGradient(gradient_size, "#454545", "#1c1c1c");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 20:
                gradient = createGradient(gradient_size, "#292929", "#000000");
                paint.setShader(gradient);
                canvas.drawRect(full_rect, paint);
                break;

            case 21:
                paint.setColor(Color.parseColor("#deba8c"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#cc5843"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 22:
                paint.setColor(Color.parseColor("#ff9000"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#ff6000"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 23:
                paint.setColor(Color.parseColor("#4fdc98"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#d45a44"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 24:
                paint.setColor(Color.parseColor("#d5ff43"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#e54222"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 25:
                paint.setColor(Color.parseColor("#dfd0bf"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#51b4b0"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 26:
                paint.setColor(Color.parseColor("#61b8d3"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#da5127"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 27:
                paint.setColor(Color.parseColor("#fec62f"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#6faa11"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 28:
                paint.setColor(Color.parseColor("#70cc8f"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#fab23a"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 29:
                paint.setColor(Color.parseColor("#3db9ad"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#d64f77"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 30:
                paint.setColor(Color.parseColor("#f86ea9"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#c3457b"));
                canvas.drawRect(bot_rect, paint);
                break;

            case 31:
                paint.setColor(Color.parseColor("#f0bd4f"));
                canvas.drawRect(top_rect, paint);
                paint.setColor(Color.parseColor("#5a5fa8"));
                canvas.drawRect(bot_rect, paint);
                break;
        }
    }

    /**
     * The gradient runs across the short side of the box: along x for a tall box and along y
     * otherwise, mirroring past gradient_size so the tiled pattern has no hard edge.
     */
    private LinearGradient createGradient(int gradient_size, String color_1, String color_2) {
        return fullW < fullH
                ? new LinearGradient(0, 0, gradient_size, 0, Color.parseColor(color_1), Color.parseColor(color_2), Shader.TileMode.MIRROR)
                : new LinearGradient(0, 0, 0, gradient_size, Color.parseColor(color_1), Color.parseColor(color_2), Shader.TileMode.MIRROR);
    }
}
