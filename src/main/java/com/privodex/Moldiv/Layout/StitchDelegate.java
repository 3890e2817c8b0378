/*
 * A host callback contract for slot popup menus, stitch offsets, scrolling and refreshing the
 * stitch view.
 */
package com.privodex.Moldiv.Layout;

import android.graphics.Point;

import com.privodex.Moldiv.Layout.Slot.SlotView;

public interface StitchDelegate {

    public void requestShowPopupMenuAt(SlotView slotView);

    public Point getStitchOffset();
    public Point requestScrollBy(Point point);

    public void refreshStitchView();

}
