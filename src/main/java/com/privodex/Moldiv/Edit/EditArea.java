/*
 * Lets a class supply rectangles for the current edit state, or for a given edit mode, detail mode
 * and bottom menu mode, each with or without margin, plus one base area.
 */
package com.privodex.Moldiv.Edit;

import android.graphics.Rect;

/**
 * The screen areas that layouts and slots are fitted into, as the edit screen computes them.
 */
public interface EditArea {

	Rect getCurrentArea(boolean includeMargin);

	Rect getArea(boolean includeMargin, EditActivity.EditMode editMode, EditActivity.DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode);

	Rect getArea(boolean option, boolean includeMargin, EditActivity.EditMode editMode, EditActivity.DetailEditMode detailEditMode, BottomMenuController.BottomMenuMode bottomMenuMode);

	Rect getBaseArea();
}
