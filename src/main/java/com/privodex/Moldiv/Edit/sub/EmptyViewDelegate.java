/*
 * Callback for showing or hiding a view with a given transparency and touch handler.
 */
package com.privodex.Moldiv.Edit.sub;

import android.view.View;

public interface EmptyViewDelegate {
    public void setToggleEmptyView(boolean toggle, float transparency, View.OnTouchListener onTocuhEvent);
}
