/*
 * Turns a polygon layout's shared point list into slot shapes. Each polygon path is scaled to the
 * inner area, shifted by the border margin and spacing, optionally rounded and clipped by the
 * outside shape, then moved to its own origin and given to the matching SlotView from SlotManager
 * along with shadow and rotation. Pivot views, one per layout pivot, sit above the base view in
 * the wrapper and receive the layout's points plus an executor that calls refreshView, so they can
 * trigger a full re-layout. Pivot views are shown and laid out only while isPivotOn is set.
 */
package com.privodex.Moldiv.Layout;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import com.privodex.Moldiv.Layout.Pivot.Pivot;
import com.privodex.Moldiv.Layout.Pivot.PivotView;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Util.Executor;
import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

class PolygonLayoutViewController extends LayoutViewController {

    /**
     * Null when the layout has no pivots; refreshView then skips all pivot handling.
     */
    private ArrayList<PivotView> pivotViews = null;

    public PolygonLayoutViewController(Context context, Layout layout) {
        super(context, layout);

        wrapView = new WrapView(context);

        // 1. 멤버 변수들 초기화.
        {
            view = new BaseViewDefault(context);
            wrapView.addView(view);

            for (int i = 0; i < layout.getNumberOfSlots(); i++) {

                SlotView sv = SlotManager.sharedInstance().getSlot(i);
                // Slots are attached in index order from the shared SlotManager.
                view.addView(sv);

            }

            ArrayList<Pivot> pivots = layout.getPivots();
            if (pivots != null) {
                pivotViews = new ArrayList<PivotView>();
                for (int i = 0; i < pivots.size(); i++) {

                    PivotView pv = new PivotView(context, pivots.get(i));
                    pv.setPoints(layout.getPoints());
                    pv.setControllerRef(this);
                    pv.setRefreshLayoutViewExecutor(new Executor() {
                        @Override
                        public void execute() {
                            refreshView();
                        }
                    });
                    pivotViews.add(pv);
                    wrapView.addView(pv);
                }
            }

            view.setIsOutsideClipped(layout.isOutsideClipped());
            view.setOutsideClipPath(layout.getOutsideClippingPath());

        }

    }

    public void refreshViewSize() {
        Rect viewRect = getViewRect();

        changeViewRect(viewRect);
    }

    public void refreshView() {
        refreshView(null);
    }

    public void refreshView(Executor completion) {
        Rect viewRect = getViewRect();

        ArrayList<PointF>   points = layout.getPoints();
        ArrayList<Polygon>  polygons = layout.getPolygons();
        ArrayList<Float>    angles = layout.getAngles();

        // Margins scale with the longer view side. The border margin is truncated and doubled to
        // cover both edges, and the spacing is taken from what is left. Example: longSide 1000
        // with margin 0.2 gives (int)30*2 = 60 and half 30; spacing 0.5 gives (int)(0.5*0.1*940) =
        // 47 and half 23.5.
        float longSide              = Math.max(viewRect.width(), viewRect.height());
        float borderMargin          = (int) (layout.getBorderMargin() * 0.15f * longSide) * 2;
        float halfBorderMargin      = borderMargin / 2f;
        float borderSpacing         = (int) (layout.getBorderSpacing() * 0.1f * (longSide - borderMargin));
        float halfBorderSpacing     = borderSpacing / 2f;

        // 그림자.
        float shadowValue           = layout.getShadowStrength();
        float shadowPosition        = Layout.getShadowPosition(shadowValue);
        float shadowStrength        = Layout.getShadowStrength(shadowValue);
        int shadowRadius            = Layout.getShadowRadius(shadowStrength, longSide);

        // With shape outside clipping, the spacing between slots is dropped entirely.
        if (layout.getOutsideClipType() == Layout.OutsideClippingType.Shape) {
            halfBorderSpacing = borderSpacing = 0f;
        }

        // The inner area is the view minus the total margin and one spacing, and polygon paths are
        // scaled to it.
        float innerWidth            = viewRect.width() - borderMargin - borderSpacing;
        float innerHeight           = viewRect.height() - borderMargin - borderSpacing;

        // 각 슬롯의 속성들을 결정한다.
        SmartPath outerClippingPath = null;
        // The outside path is fitted to the full view size and then offset by -(halfBorderMargin +
        // borderSpacing) with round joins and ends, before slots are clipped against it.
        if (layout.isOutsideClipped()) {
            outerClippingPath = new SmartPath(layout.getOutsideClippingPath());
            outerClippingPath.fillInRect(new RectF(0, 0, viewRect.width(), viewRect.height()));
            outerClippingPath = outerClippingPath.createOffsetPath(-(halfBorderMargin + borderSpacing), SmartPath.PathJoinType.Round, SmartPath.PathEndType.Round, 2);
        }

        ArrayList<SmartPath> polyPaths = new ArrayList<SmartPath>();
        // Only rectangular polygons count here, measured before any offset. The largest short side
        // sets one shared corner radius: for example, a short side of 300 with roundness 0.4 gives
        // 60.
        int longestShortSideAmongSlots = 0;
        for (int i = 0; i < polygons.size(); i++) {

            SmartPath polyPath = polygons.get(i).getSmartPath(points, innerWidth, innerHeight);
            polyPaths.add(polyPath);

            if (polyPath.isRect(null) == true) {
                RectF slotRect = polyPath.getBounds();
                int ss = (int) (slotRect.width() > slotRect.height() ? slotRect.height() : slotRect.width());
                if (ss > longestShortSideAmongSlots)
                    longestShortSideAmongSlots = ss;
            }

        }
        float roundRadius = (longestShortSideAmongSlots * layout.getRoundness()) / 2f;

        // Tells the base class how many slot-finished reports to expect. With zero polygons none
        // will arrive, so the finish is signalled directly further down.
        super.setNumberOfSlotsToCount(polygons.size());
        for (int i = 0; i < polygons.size(); i++) {

            SmartPath polyPath = polyPaths.get(i);

            // The path is first shifted into the margin and half spacing, then offset by
            // -halfBorderSpacing when spacing exists.
            polyPath.move(halfBorderMargin + halfBorderSpacing, halfBorderMargin + halfBorderSpacing);
            if (halfBorderSpacing > 0)
                polyPath = polyPath.createOffsetPath(-halfBorderSpacing);

            // Rectangles get the shared radius, while other polygons are rounded by the roundness
            // value directly. The result is flattened in both cases.
            if (layout.getRoundness() > 0 && layout.getOutsideClipType() != Layout.OutsideClippingType.Shape) {

                if (polyPath.isRect(null) == true)
                    polyPath = polyPath.createRoundedPathWithRadius(roundRadius);
                else
                    polyPath = polyPath.createRoundedPath(layout.getRoundness());

                polyPath.flatten();

            }

            // When spacing is zero, the following step offsets the path by 1 with miter joins and
            // square ends.
            if (layout.isOutsideClipped())
                polyPath = polyPath.createClippedPath(outerClippingPath);

            // border
            if (borderSpacing <= 0)
                polyPath = polyPath.createOffsetPath(1 , SmartPath.PathJoinType.Miter, SmartPath.PathEndType.Square, 9999.9f);

            // Bounds are taken after every change, and the path is moved so those bounds start at
            // 0,0; the slot is placed at the bounds and draws the path locally.
            RectF slotRect = polyPath.getBounds();
            polyPath.move(-slotRect.left, -slotRect.top);

            SlotView slot = SlotManager.sharedInstance().getSlot(i);

            setSlotRefreshFinishObserver(slot);

            slot.setPosition(slotRect);
            slot.setShadowPosition(shadowPosition);
            slot.setShadowRadius(shadowRadius);

            // A nonzero angle passes a rotated copy of the path as the third argument, and the
            // unrotated path stays the main path.
            if (angles != null && angles.get(i) != 0) {
                SmartPath rotatePath = new SmartPath(polyPath);
                rotatePath = rotatePath.rotate(angles.get(i));

                slot.setPath(polyPath, null, rotatePath);
            } else {
                slot.setPath(polyPath);
            }

            slot.invalidate();

        }

        if (polygons.size() == 0)
            super.slotRefreshFinished(null);

        if (pivotViews != null) {
            // The pivot area is the inner rect placed in wrapper coordinates by adding the view
            // rect's origin. Hidden pivots are brought to front when they are shown again.
            if (isPivotOn) {
                float pivotAreaX = viewRect.left + halfBorderMargin + halfBorderSpacing;
                float pivotAreaY = viewRect.top + halfBorderMargin + halfBorderSpacing;
                RectF pivotArea = new RectF(pivotAreaX, pivotAreaY, pivotAreaX + innerWidth, pivotAreaY + innerHeight);

                for (PivotView pv : pivotViews) {

                    if (pv.getVisibility() != View.VISIBLE) {
                        pv.setVisibility(View.VISIBLE);
                        pv.bringToFront();
                    }

                    pv.refreshView(pivotArea);
                }
            } else {
                for (PivotView pv : pivotViews) {

                    if (pv.getVisibility() != View.INVISIBLE)
                        pv.setVisibility(View.INVISIBLE);
                }
            }
        }

        // 각 슬롯의 회전값을 적용한다.
        for (int i = 0; i < SlotManager.sharedInstance().getSlotCount(); i++) {

            // This pass covers every slot SlotManager holds, including any beyond the polygon
            // count, setting 0 where there is no nonzero angle. It does nothing when angles is
            // null.
            SlotView sv = SlotManager.sharedInstance().getSlot(i);

            if (angles != null) {

                if (angles.size() > i && angles.get(i) != 0)
                    sv.setRotation(angles.get(i));
                else
                    sv.setRotation(0);

            }

        }

        if (completion != null)
            completion.execute();

    }

}
