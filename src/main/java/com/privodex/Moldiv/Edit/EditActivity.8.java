package com.privodex.Moldiv.Edit;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.privodex.Moldiv.Common;
import com.privodex.Moldiv.Deco.DecoLayout;
import com.privodex.Moldiv.Deco.DecoLayoutDelegate;
import com.privodex.Moldiv.Deco.StampLayout;
import com.privodex.Moldiv.Deco.TextLayout;
import com.privodex.Moldiv.Deco.sub.CollageControlView;
import com.privodex.Moldiv.Deco.sub.DecoParentLayout;
import com.privodex.Moldiv.Deco.sub.Text.SpoidIndicatorDelegate;
import com.privodex.Moldiv.Edit.sub.EmptyViewDelegate;
import com.privodex.Moldiv.Edit.sub.TextInfoDelegate;
import com.privodex.Moldiv.Filter.FilterListView;
import com.privodex.Moldiv.IAP.IAPPurchaseFinishDelegate;
import com.privodex.Moldiv.Layout.BaseViewStitch;
import com.privodex.Moldiv.Layout.Layout;
import com.privodex.Moldiv.Layout.LayoutManager;
import com.privodex.Moldiv.Layout.LayoutViewController;
import com.privodex.Moldiv.Layout.MagazineElement;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Layout.Slot.SlotView;
import com.privodex.Moldiv.Layout.WrapView;
import com.privodex.Moldiv.R;
import com.privodex.Util.Animation.ViewRotateTranslateThenScaleAnimation;
import com.privodex.Util.Animation.ViewScaleTranslateAnimation;
import com.privodex.Util.Animation.ViewTranslateThenScaleAnimation;
import com.privodex.Util.Path.SmartPath;

import java.util.ArrayList;

public class EditActivity extends Activity implements DecoLayoutDelegate,
		StampLayout.UpgradeStampDelegate, TextLayout.GetKeyboardHeightDelegate, SpoidIndicatorDelegate,
		BottomMenuController.BottomMenuControllerDelegate, EditArea,
		SaveMenuController.AppInstallCheckDelegate, SaveMenuController.SaveMenuDelegate,
		SubviewController.SubviewControllerDelegate, EmptyViewDelegate,
		TextInfoDelegate, FilterListView.FilterListViewDelegate,
		IAPPurchaseFinishDelegate, LayoutViewController.LayoutViewControllerDelegate,
		SlotManager.SlotManagerDelegate, WrapView.WrapViewEventDelegate {

    public static SubviewController subviewController = null;
    public LayoutViewController controller = null;
    private RelativeLayout edit_navi_frame_layout;
    private RelativeLayout edit_navi_text_layout;
    private RelativeLayout edit_navi_stamp_layout;

    private RelativeLayout layout_area;

    private RelativeLayout zoomWrapView;

    private BottomMenuController bottomMenuController = null;
    private SaveMenuController saveMenuController = null;

    private DecoLayout deco_layout;

    //********************************************************************
    // Enable & Disable Touch
    //********************************************************************

    public enum TouchBlockArea {
        ALL,
        BottomMenu,
    }

    @Override // WrapViewEventDelegate
    public void onWrapViewTouchDown(MotionEvent event) {
        mainTouchBlock(true, TouchBlockArea.ALL);
    }

    @Override // WrapViewEventDelegate
    public void onWrapViewTouchUp(MotionEvent event) {
        mainTouchBlock(false, TouchBlockArea.ALL);
        SlotManager.sharedInstance().setSlotSwitchMode(false, 0);

        if (Common.isTablet) {
            if (deco_layout.isShownStampShop()) {
                deco_layout.setOffStampShop();
            }
        }

        // Touching the wrap view closes whichever save panel is open and brings the bottom menu
        // back. The save layout is checked before the save size panel.
        if (saveMenuController.isSaveLayoutShown()) {

            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveLayout(false);
        }
        else if (saveMenuController.isSaveSizeShown()) {
            setToggleEmptyView(false, 0f, null);

            bottomMenuController.toggleBottomMenu(true);
            subviewController.hideBlurImageView(controller);
            saveMenuController.toggleSaveSizeLayout(false);
        }

        bottomMenuController.closeFrameSubMenu();
    }

    // 상단 메뉴 토글
    private int curID;
    private void naviToggle(int _id){
        Layout.LayoutType layout_type = LayoutManager.sharedInstance().getCurrentLayout().getType();

        switch (_id) {
            case R.id.menu_frame:
                // Tapping the menu that is already selected does nothing. The current selection is
                // kept in the tag of the frame layout, even for the text and stamp menus.
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_frame))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_frame);

                if(layout_type == Layout.LayoutType.Collage) {
                    deco_layout.changeMenuAnimation(300);
                }

                break;

            case R.id.menu_text:
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_text))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_text);
                if(layout_type == Layout.LayoutType.Stitch);
                else {
                    deco_layout.changeMenuAnimation(100);
                }
                break;

            case R.id.menu_stamp:
                if (edit_navi_frame_layout.getTag().equals(R.id.menu_stamp))
                    return;

                edit_navi_frame_layout.setTag(R.id.menu_stamp);
                if(layout_type == Layout.LayoutType.Stitch);
                else {
                    deco_layout.changeMenuAnimation(200);
                }
                break;
        }

        final View view = getSelectedNaviView(_id);

        if(view!=null) {
            curID = view.getId();
            Animation push_in = AnimationUtils.loadAnimation(EditActivity.this, R.anim.mainnavi_toggle);
            push_in.setDuration(400);
            push_in.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                    // The animation only slows down on repeat if this view is still the most
                    // recently toggled menu.
                    if(curID == view.getId()) {
                        animation.setStartOffset(800);
                        animation.setDuration(800);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });


            view.setVisibility(View.VISIBLE);
            view.startAnimation(push_in);
        }
    }

    private View getSelectedNaviView(int _id){
        switch (_id){
            case R.id.menu_frame:
                return edit_navi_frame_layout;

            case R.id.menu_text:
                return edit_navi_text_layout;

            case R.id.menu_stamp:
                return edit_navi_stamp_layout;
        }

        return null;
    }

    //********************************************************************
    //	Zoom In Slot
    //********************************************************************

	// 슬롯 줌인
	private void zoomInSelectedSlot() {

		// Block all touch area.
		mainTouchBlock(true, TouchBlockArea.ALL);

		// Hidden buttons.
		subviewController.setShuffleButtonHidden(true, true);
		subviewController.setAdjustResetButtonHidden(true, true);

		Layout currentLayout = LayoutManager.sharedInstance().getCurrentLayout();
		final Layout.LayoutType currentLayoutType = currentLayout.getType();

		int layoutViewWidth  = controller.view.getWidth();
		int layoutViewHeight = controller.view.getHeight();

		int layoutShortSide = (layoutViewWidth < layoutViewHeight) ?
                layoutViewWidth : layoutViewHeight;

		final float shadowSizeMagCollage = 20f;

		// Long touch and single tap on slots are turned off while the slot is zoomed.
		SlotManager.sharedInstance().setSlotLongTouchEnabled(false);
		SlotManager.sharedInstance().setSlotSingleTapEnabled(false);

		final SlotView slotView = SlotManager.sharedInstance().getCurrentSelectedSlot();
		slotView.setShadowOn(false);
		slotView.setInteractionEnabled(false);
		slotView.setDrawingCache(false);

		int zoomInSlotIndex = 0;

		float baseParentX = 0; float baseParentY = 0;
		float baseParentW = 0; float baseParentH = 0;
        float slotX = 0f; float slotY = 0f;

		RelativeLayout slotViewParent = (RelativeLayout)slotView.getParent();
		if (slotView.getParent() != null) {

			baseParentX = slotViewParent.getX();
			baseParentY = slotViewParent.getY();

			baseParentW = slotViewParent.getWidth();
			baseParentH = slotViewParent.getHeight();

			// The 20 px offset here is undone by the "- 40" size and the "- 20" placement in the
			// non-collage branch; change all three together.
			slotX = slotView.getX() + 20;
			slotY = slotView.getY() + 20;

			if (currentLayoutType == Layout.LayoutType.Stitch) {
                Point scrollPoint = ((BaseViewStitch)controller.view).getOffset();
                slotX += scrollPoint.x;
                slotY += scrollPoint.y;
			}

			zoomInSlotIndex = slotViewParent.indexOfChild(slotView);
			// The slot's index in its parent is recorded before it is removed, so it can be put
			// back in the same place later.
			slotViewParent.removeView(slotView);
		}

		// Add zoom in base view.
		final ZoomInSlotBaseView zoomInSlotBaseView = new ZoomInSlotBaseView(getApplicationContext());
		SlotManager.sharedInstance().setZoomedSlotView(slotView);
		SlotManager.sharedInstance().setZoomedSlotBaseView(zoomInSlotBaseView);
		SlotManager.sharedInstance().setZoomedSlotIndex(zoomInSlotIndex);

		if (currentLayoutType == Layout.LayoutType.Collage) {
			final CollageControlView collageSlot = slotView.getCollageSlot();

			float loadRatio = collageSlot.getItemLoadRatio();
			// The deco zoom ratio combines the item's load ratio with the saved frame ratio. It
			// scales both the slot view and the shadow inset below.
			float decoZoomRatio = loadRatio * DecoParentLayout.savedFrameRatio;

			// The 20-unit collage shadow is scaled to screen size and rounded up, then trimmed
			// from every side of the item rect. For example, a ratio of 0.33 gives ceil(6.6) = 7,
			// so 14 px comes off the width and height.
			int zoomShadowOffset = (int) Math.ceil(shadowSizeMagCollage * decoZoomRatio);

			float currentBorderMag = LayoutManager.sharedInstance().getCurrentLayout().getBorderMargin();

			RectF collageItemRect = new RectF(collageSlot.getItemRect());

			float zoomPosX = collageItemRect.left + zoomShadowOffset;
			float zoomPosY = collageItemRect.top  + zoomShadowOffset;

			final float zoomBaseW = collageItemRect.width()  - zoomShadowOffset*2 -
                (currentBorderMag <= 0 ? 2 : 0);
			final float zoomBaseH = collageItemRect.height() - zoomShadowOffset*2 -
                (currentBorderMag <= 0 ? 2 : 0);

			float baseScale = collageSlot.getScale();
			if (Common.isTablet) baseScale = baseScale * DecoParentLayout.getCurrentConfigurationRatio();

			float baseDegree = collageSlot.getAngle();

			slotView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams slotBaseViewParam = new RelativeLayout.LayoutParams((int)zoomBaseW, (int)zoomBaseH);
			// Negative right and bottom margins stop the RelativeLayout from squeezing the view
			// when it is moved by setX and setY past the parent's edge.
			slotBaseViewParam.rightMargin  = (int)-zoomBaseW;
			slotBaseViewParam.bottomMargin = (int)-zoomBaseH;
			zoomInSlotBaseView.setLayoutParams(slotBaseViewParam);
			zoomInSlotBaseView.setOriginalPosition(new PointF(zoomPosX, zoomPosY));
			zoomInSlotBaseView.setBackgroundColor(0xFFFFFFFF);

			layout_area.addView(zoomInSlotBaseView);

			zoomInSlotBaseView.setX(zoomPosX);
			zoomInSlotBaseView.setY(zoomPosY);
			zoomInSlotBaseView.setScaleX(baseScale);
			zoomInSlotBaseView.setScaleY(baseScale);
			zoomInSlotBaseView.setRotation(baseDegree);
			// The start position, scale and rotation are stored so the zoom-out can return the
			// item to where it began.
			zoomInSlotBaseView.setCollageZoomInPrevStatus(
                    (int)zoomPosX, (int)zoomPosY, baseScale, baseDegree);


			zoomInSlotBaseView.addView(slotView);
			slotView.setX((zoomBaseW - slotView.getWidth()) / 2f);
			slotView.setY((zoomBaseH - slotView.getHeight()) / 2f);
			slotView.setScaleX(decoZoomRatio);
			slotView.setScaleY(decoZoomRatio);

			// With all targets at 0, this animation scales the current wrap view to nothing. The
			// slot zoom starts from its onAnimationStart, so the two animations run together.
			ViewScaleTranslateAnimation mainZoomInFrameAnimation =
					new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
			mainZoomInFrameAnimation.setDuration(900);

			mainZoomInFrameAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
					collageSlot.setVisibility(View.INVISIBLE);

					Rect viewRect = getCurrentArea(true);   // Get edit area

					int editAreaW = viewRect.width();
					int editAreaH = viewRect.height();

					// Takes the smaller of the two scale factors so the base view fits inside the
					// edit area while keeping its aspect ratio.
					float fixScaleW = editAreaW / zoomBaseW;
					float fixScaleH = editAreaH / zoomBaseH;
					float fixScale, fixTX, fixTY;

					if (fixScaleW < fixScaleH) {
						fixScale = fixScaleW;
					}
					else {
						fixScale = fixScaleH;
					}

					// Centres the unscaled base view in the edit area, assuming the scale is
					// applied around the view's centre.
					fixTX = viewRect.left + ((editAreaW - zoomBaseW) / 2f);
					fixTY = viewRect.top + ((editAreaH - zoomBaseH) / 2f);

					slotView.setScaleOfOuterView(fixScale);
					ViewRotateTranslateThenScaleAnimation frameZoomInAnimation =
							new ViewRotateTranslateThenScaleAnimation(zoomInSlotBaseView, 0,
                                    fixTX, fixTY, fixScale, fixScale);
					frameZoomInAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
					frameZoomInAnimation.setDuration(1350);

					frameZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Touch stays blocked until the zoom animation finishes, because
							// mainTouchBlock(true) was called at the start of zoomInSelectedSlot.
							slotView.setInteractionEnabled(true);
							slotView.invalidate();
							mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});

					zoomInSlotBaseView.startAnimation(frameZoomInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					controller.wrapView.setVisibility(View.INVISIBLE);
                    Common.isAnimationWorking = false;
				}
			});

			controller.wrapView.startAnimation(mainZoomInFrameAnimation);
		}

		else {
			// The slot view carries 20 px on each side beyond its visible image, so 40 is taken
			// off each dimension to get the image size.
			int zoomSlotW = slotView.getWidth() - 40;
			int zoomSlotH = slotView.getHeight() - 40;

			// Border spacing scales with the layout's short side and is doubled so half of it pads
			// each edge. For example, spacing 0.1 on a 1000 px short side gives 10, doubled to 20,
			// so the base grows by 20 and shifts 10 left and up.
			float zoomBorderMag = currentLayout.getBorderSpacing() * 0.1f * layoutShortSide;
            zoomBorderMag *= 2;
			float gappedZoomX   = slotX - ( zoomBorderMag / 2f );
			float gappedZoomY   = slotY - ( zoomBorderMag / 2f );
			int gappedZoomSlotW = (int)( (float)zoomSlotW + zoomBorderMag );
			int gappedZoomSlotH = (int)( (float)zoomSlotH + zoomBorderMag );
            // With no border gap the base is 2 px smaller on each axis. The magazine branch adds
            // those 2 px back.
            int zoomBaseWidth   = gappedZoomSlotW - (zoomBorderMag <= 0 ? 2 : 0);
            int zoomBaseHeight  = gappedZoomSlotH - (zoomBorderMag <= 0 ? 2 : 0);

			// Add mask to clipping image.
            if(currentLayout.getType() == Layout.LayoutType.Magazine) {
                zoomBaseWidth+=2;
                zoomBaseHeight+=2;
                ArrayList<MagazineElement> magazineElements = LayoutManager.sharedInstance()
                        .getCurrentLayout().getMagazineElements();
                int slotNumber = SlotManager.sharedInstance().getCurrentSelectedSlotNumber();
                for (MagazineElement element : magazineElements) {
                    if (element.getSlotNumber() != slotNumber) continue;

                    slotView.setSlotBackgroundColor(element.getBGColorForZoomIn());
                    break;
                }
            }

			else {
				float baseImageX = gappedZoomX;
				float baseImageY = gappedZoomY;

				zoomInSlotBaseView.setBGView(controller.view);
				zoomInSlotBaseView.setBGPosition(new Point((int) baseImageX, (int) baseImageY));

				if (currentLayout.isOutsideClipped()) {

					Rect viewRect = controller.getViewRect();
					float layoutLongLength = (viewRect.width() > viewRect.height()) ?
                            viewRect.width() : viewRect.height();

					// Set for frame ratio
					float zoomFrameMag = (int) (currentLayout.getBorderMargin() * 0.15f * layoutLongLength);
					zoomFrameMag       = zoomFrameMag * 2;
					float frameOffset  = zoomFrameMag / 2;

					SmartPath outerClippingPath = new SmartPath(currentLayout.getOutsideClippingPath());
					outerClippingPath.fillInRect(new RectF(0, 0, viewRect.width(), viewRect.height()));
					outerClippingPath = outerClippingPath.createOffsetPath(-frameOffset,
                            SmartPath.PathJoinType.Round, SmartPath.PathEndType.Round, 2);
					outerClippingPath.move(-frameOffset, -frameOffset);

					zoomInSlotBaseView.setClippingPath(outerClippingPath);
					zoomInSlotBaseView.setClippingPathOffset(frameOffset);
				}
			}

			final int zoomBaseW = zoomBaseWidth;
			final int zoomBaseH = zoomBaseHeight;

			// Any wrap view left from an earlier zoom is detached first, so only one zoomWrapView
			// stays in layout_area.
			if (zoomWrapView != null) {
				ViewGroup parent = (ViewGroup)zoomWrapView.getParent();
				if (parent != null)
					parent.removeView(zoomWrapView);

				zoomWrapView = null;
			}

			zoomWrapView = new RelativeLayout(this);
			// This is a software layer with bitmap filtering, so the scaled slot content is drawn
			// smoothly.
			zoomWrapView.setLayerType(View.LAYER_TYPE_SOFTWARE, new Paint(Paint.FILTER_BITMAP_FLAG));
			RelativeLayout.LayoutParams wrapViewParam = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			wrapViewParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			zoomWrapView.setLayoutParams(wrapViewParam);
			// The new wrap view copies the main wrap view's current pan and zoom, so the slot
			// appears not to move when it is re-parented.
			zoomWrapView.setTranslationX(controller.wrapView.getTranslationX());
			zoomWrapView.setTranslationY(controller.wrapView.getTranslationY());
			zoomWrapView.setScaleX(controller.wrapView.getScaleX());
			zoomWrapView.setScaleY(controller.wrapView.getScaleY());

			layout_area.addView(zoomWrapView);

			RelativeLayout.LayoutParams zoomBaseParam = new RelativeLayout.LayoutParams(zoomBaseW, zoomBaseH);
			// Negative right and bottom margins stop the parent from shrinking the base view when
			// setX and setY move it near the far edges.
			zoomBaseParam.rightMargin = -zoomBaseW;
			zoomBaseParam.bottomMargin = -zoomBaseH;

			zoomInSlotBaseView.setLayoutParams(zoomBaseParam);

			zoomWrapView.addView(zoomInSlotBaseView);

			zoomInSlotBaseView.setX((int) (gappedZoomX + baseParentX));
			zoomInSlotBaseView.setY((int) (gappedZoomY + baseParentY));

			// The original position is stored as a fraction of the parent size. A zero-sized or
			// missing parent leaves baseParentW or baseParentH at 0, and this division then gives
			// infinity or NaN.
			PointF originPos = new PointF(slotX / baseParentW, slotY / baseParentH);

			// Stitch layouts scroll, so the scroll offset added earlier is removed again and the
			// position is taken relative to the content rect instead of the parent.
			if (currentLayoutType == Layout.LayoutType.Stitch) {
				slotView.setImageScrollingEnabled(false);
				controller.view.setStitchLocationIndicatorVisible(false);
				Point stitchOffset = ((BaseViewStitch)controller.view).getOffset();
                Rect stitchRect = ((BaseViewStitch)controller.view).getContentRect();
				slotX -= stitchOffset.x;
				slotY -= stitchOffset.y;
                slotX -= stitchRect.left;
                slotY -= stitchRect.top;
				originPos.set(slotX / stitchRect.width(), slotY / stitchRect.height());
			}

			zoomInSlotBaseView.setOriginalPosition(originPos);

			zoomInSlotBaseView.addView(slotView);
			// Puts the slot's image corner at zoomBorderMag / 2 inside the base view, undoing the
			// +20 applied to slotX and slotY.
			slotView.setX(zoomBorderMag / 2f - 20);
			slotView.setY(zoomBorderMag / 2f - 20);

			ViewScaleTranslateAnimation mainZoomInFrameAnimation =
					new ViewScaleTranslateAnimation(controller.wrapView, 0f, 0f, 0f, 0f);
			mainZoomInFrameAnimation.setDuration(450);
			mainZoomInFrameAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

                    Common.isAnimationWorking = true;
					Rect viewRect = getCurrentArea(true);   // Get edit area

					float editAreaW = viewRect.width();
					float editAreaH = viewRect.height();

					float fixScaleW = editAreaW / zoomBaseW;
					float fixScaleH = editAreaH / zoomBaseH;
					float fixScale, fixTX, fixTY;

					if (fixScaleW < fixScaleH) {
						fixScale = fixScaleW;
					}
					else {
						fixScale = fixScaleH;
					}

					fixTX = viewRect.left + ((editAreaW - zoomBaseW) / 2f);
					fixTY = viewRect.top + ((editAreaH - zoomBaseH) / 2f);

					slotView.setScaleOfOuterView(fixScale);
					slotView.setRotation(0);
					// For layouts other than stitch, any leftover pan or zoom on the copied wrap
					// view is animated back to identity alongside the frame zoom.
					if (currentLayoutType != Layout.LayoutType.Stitch) {
						if (zoomWrapView.getScaleX() != 1 || zoomWrapView.getScaleY() != 1 ||
								zoomWrapView.getTranslationX() != 0 || zoomWrapView.getTranslationY() != 0) {
							ViewScaleTranslateAnimation wrapViewAnimation =
									new ViewScaleTranslateAnimation(zoomWrapView, 1f, 1f, 0f, 0f);
							wrapViewAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
							wrapViewAnimation.setDuration(900);
							zoomWrapView.startAnimation(wrapViewAnimation);
						}

					}

					ViewTranslateThenScaleAnimation frameZoomInAnimation =
							new ViewTranslateThenScaleAnimation(zoomInSlotBaseView,
                                    fixTX, fixTY, fixScale, fixScale);
					frameZoomInAnimation.setInterpolator(new DecelerateInterpolator(0.8f));
					frameZoomInAnimation.setDuration(900);
					frameZoomInAnimation.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Image scrolling was turned off for stitch layouts before the zoom
							// and is turned back on only once the zoom animation has finished.
							if (currentLayoutType == Layout.LayoutType.Stitch)
								slotView.setImageScrollingEnabled(true);
							slotView.setInteractionEnabled(true);
							slotView.invalidate();
							Common.isAnimationWorking = false;

                            mainTouchBlock(false, TouchBlockArea.ALL);
						}
					});

					zoomInSlotBaseView.startAnimation(frameZoomInAnimation);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					controller.wrapView.setVisibility(View.INVISIBLE);
				}
			});

			controller.wrapView.startAnimation(mainZoomInFrameAnimation);
		}
	}
}
