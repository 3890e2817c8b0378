package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.Filter.FilterUtil;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.ImageSet;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Util.Executor;

public class EditActivity extends Activity
                    implements  DecoLayoutDelegate,
                                StampLayout.UpgradeStampDelegate,
                                TextLayout.GetKeyboardHeightDelegate,
                                SpoidIndicatorDelegate,
                                BottomMenuController.BottomMenuControllerDelegate,
                                EditArea,
                                SaveMenuController.AppInstallCheckDelegate,
                                SaveMenuController.SaveMenuDelegate,
                                SubviewController.SubviewControllerDelegate,
                                EmptyViewDelegate,
                                TextInfoDelegate,
                                FilterListView.FilterListViewDelegate,
                                IAPPurchaseFinishDelegate,
                                LayoutViewController.LayoutViewControllerDelegate,
                                SlotManager.SlotManagerDelegate,
                                WrapView.WrapViewEventDelegate {

    public static SubviewController subviewController = null;

    public LayoutViewController controller = null;

    // Timing shared by all filter tasks so the progress waits are computed once
    private long startTime = -1L;
    private long waitTime = -1L;

    private ImageView mainTouchBlockerView = null;

    /**
     * One task filters one slot's preview and then updates its progress share; the last slot also
     * restores shadows and touch input.
     */
    private class FilterEffectTask extends AsyncTask<Object, Integer, Bitmap> {
        private int position;
        private int slotCount;
        private int filterNumber;
        private ImageSet imgSet;
        private SlotView slot;

        public FilterEffectTask(int position, int slotCount, SlotView slot, ImageSet imgSet, int filterNumber) {
            super();

            this.position = position;
            this.slotCount = slotCount;
            this.slot = slot;
            this.imgSet = imgSet;
            this.filterNumber = filterNumber;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(Object ... params) {

            Bitmap filteredPreview = null;

            int maxProgressWaitingMillisecond;
            // Stitch layouts get a longer minimum progress wait, 600 ms against 250 ms for the
            // others.
            if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                maxProgressWaitingMillisecond = 600;
            }
            else {
                maxProgressWaitingMillisecond = 250;
            }

            try {
                // With no image set, null is returned before any timing is touched, and
                // onPostExecute then does nothing.
                if (imgSet == null) {
                    return null;
                }

                // startTime and waitTime live on the activity, not the task, so only the first
                // task run after they are reset to -1 sets them and every later task reuses the
                // same values.
                if (startTime < 0) {
                    startTime = System.currentTimeMillis();
                }

                Bitmap preview = imgSet.getPreview();

                // Filtering runs only for filter numbers 0 and up; otherwise null is returned
                // after the wait and becomes the filtered preview.
                if (this.filterNumber >= 0) {
                    filteredPreview = FilterUtil.setFilterEffect(preview,
                            this.filterNumber,
                            imgSet.getPreviewSize());
                }

                // FEATURE: 필터 시간 차 없이 시간 계산 위한 부분
                if (waitTime < 0 && imgSet != null) {
                    // With no filter (-1) there is no filtering to time, so a fixed 200 ms wait is
                    // used instead.
                    if (this.filterNumber == -1) {
                        waitTime = 200;
                    }
                    else {

                        // Filter time is measured from the shared startTime. With a 250 ms cap and
                        // 180 ms gone, waitTime is 70; past 250 ms it is 0.
                        long progressingTime = System.currentTimeMillis() - startTime;

                        if (progressingTime < maxProgressWaitingMillisecond) {
                            waitTime = maxProgressWaitingMillisecond - progressingTime;
                        }
                        else {
                            waitTime = 0;
                        }

                    }
                }

                if (waitTime > 0) {

                    // The wait is taken on the task object itself, so nothing calls notify and the
                    // thread always sleeps the full waitTime unless interrupted; an interrupt just
                    // ends the wait early.
                    synchronized (this) {
                        try {
                            wait(waitTime);
                        } catch (InterruptedException e1) {
                        }
                    }
                }

                return filteredPreview;

            } catch (Exception e) {

            }

            return null;

        }

        @Override
        protected void onPostExecute(Bitmap filteredPreview) {

            if(imgSet != null) {

                // The name comes from the image set's own filter number, but the list lookup uses
                // this task's filterNumber, so the two must agree or the lookup can fail for -1.
                if (imgSet.getFilterNumber() == -1) {
                    imgSet.setFilterName("None");
                }
                else {
                    imgSet.setFilterName(FilterListView.filterAdapter.total.get(filterNumber).filterName);
                }

                imgSet.setFilteredPreview(filteredPreview);

                // 5. SlotView 새로고침
                if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                    // Collage layouts have their drawing cache turned off and the whole layout
                    // refreshed, so invalidating just one slot is not used there.
                    slot.setDrawingCache(false);
                    controller.refreshView();
                } else {
                    slot.invalidate();
                }

                // Progress is position out of slotCount as a percent, e.g. position 2 of 4 gives
                // 50.
                final float loadProgressValue = ((position * 100.0f) / slotCount);

                subviewController.setLoadProgressValue((int) (loadProgressValue));

                Executor completionExecutor = new Executor() {
                    @Override
                    public void execute() {
                        // 모든 progress 가 실행되어야 한다
                        if (position >= slotCount) {

                            subviewController.setLoadProgressVisibility(View.INVISIBLE, 400);

                            // 적용이 끝난 후에 그림자를 보여준다.
                            SlotManager.sharedInstance().setSlotShadowVisible(true);

                            SlotManager.sharedInstance().allSlotInvalidate();

                            // View refresh
                            if (LayoutManager.sharedInstance().getCurrentLayout().getType() == Layout.LayoutType.Collage) {
                                slot.setDrawingCache(false);
                                controller.refreshView();
                            }

                            // The touch block is lifted 450 ms later, just after the 400 ms
                            // progress fade-out has ended.
                            mainTouchBlockerView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mainTouchBlock(false, TouchBlockArea.ALL);
                                }
                            }, 450);
                        }
                    }
                };

                // 5. stitch 모드일 경우는 Slot 을 찾아 stich view 의 스크롤을 변경
                if (controller.layout.getType() == Layout.LayoutType.Stitch) {
                    // Scrolling to the negated slot Y brings the slot into view, and the
                    // completion step runs once the 400 ms scroll ends, not right away.
                    controller.view.stitchScrollTo(-slot.getY(), 400, completionExecutor, false);
                } else {
                    completionExecutor.execute();
                }
            }

        }

    }

    public enum TouchBlockArea {
        ALL,
        BottomMenu
    }

}
