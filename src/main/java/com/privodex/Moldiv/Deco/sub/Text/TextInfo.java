/*
 * Holds one text style's font name, spacing flag, color, style and label, which setTextInfo sets
 * together and getters read; until that call the strings are null and spacing is false.
 */
package com.privodex.Moldiv.Deco.sub.Text;

public class TextInfo {

    private String fontName;
    private boolean isFontSpacingOn;
    private String color;
    private String style;
    private String label;

    public TextInfo() {

    }

    /**
     * Replaces all five values at once; there are no single-field setters.
     */
    public void setTextInfo(String fontName, boolean isFontSpacingOn, String color, String style, String label) {
        this.fontName = fontName;
        this.isFontSpacingOn = isFontSpacingOn;
        this.color = color;
        this.style = style;
        this.label = label;
    }

    public String getFontName() {
        return fontName;
    }

    public boolean getSpacingState() {
        return isFontSpacingOn;
    }

    public String getColor() {
        return color;
    }

    public String getStyle() {
        return style;
    }

    public String getLabel() {
        return label;
    }

}
