/*
 * Callbacks for showing a status text at a chosen position and fading it in or out.
 */
package com.privodex.Moldiv.Edit.sub;

public interface TextInfoDelegate {
    public enum TextPosition {
        Center, Top, Bottom;
    }
    public void setTextInfo(String msg, TextPosition position);
    public void fadeInTextView();
    public void fadeOutTextView(int delay);
}
