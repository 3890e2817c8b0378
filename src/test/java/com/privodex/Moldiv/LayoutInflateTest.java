/*
 * Runs app resources under Robolectric. Each listed layout is inflated against a FrameLayout
 * parent and given one measure and layout pass. Each animation resource is loaded, and a few are
 * checked for the repeat settings and classes their callers depend on. Any exception thrown by
 * inflate, measure or layout fails the test at the first layout that throws.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.GridLayoutAnimationController;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LayoutInflateTest {

    /** Layouts whose view classes are all in the build today. */
    private static final int[] LAYOUTS = {
        R.layout.main_activity, R.layout.main_activity_tablet,
        R.layout.main_mode_frame_layout, R.layout.main_mode_frame_layout_tablet,
        R.layout.main_mode_magazine_layout, R.layout.main_mode_magazine_layout_tablet,
        R.layout.main_indicator_item, R.layout.magazine_banner_thumb_layout,
        R.layout.magazine_banner_thumb_layout_tablet, R.layout.magazine_list_layout,
        R.layout.main_frame_thumbnail_layout, R.layout.setting_menu_layout,
        R.layout.gallery_activity, R.layout.gallery_activity_tablet, R.layout.gallery_list_layout,
        R.layout.gallery_list_layout_tablet, R.layout.gallery_thumb_layout, R.layout.gallery_cell_layout,
        R.layout.edit_activity, R.layout.edit_activity_tablet, R.layout.deco_layout, R.layout.deco_layout_tablet,
        R.layout.edit_bg_layout, R.layout.edit_photo_bg_crop, R.layout.edit_sub_frame_ratio_seekbar,
        R.layout.edit_sub_frame_sub_seekbar, R.layout.edit_sub_save_item, R.layout.edit_sub_save_item_right,
        R.layout.edit_sub_save_size_item, R.layout.filter_item_layout, R.layout.stamp_photostamp_activity,
        R.layout.stamp_photostamp_tutorial, R.layout.stamp_photostamp_tutorial_tablet,
        R.layout.stamp_dnd_child_row, R.layout.stamp_myshop_child_row, R.layout.sub_menu_photo_stamp_icon_list,
        R.layout.sub_menu_stamp, R.layout.text_font_listview_layout, R.layout.text_style_listview_layout,
        R.layout.text_submenu_colorlist, R.layout.text_submenu_colorlist_tablet, R.layout.text_submenu_customcolor,
        R.layout.text_submenu_customlabel, R.layout.text_submenu_customstyle, R.layout.save_activity,
    };

    /** Each layout inflates and survives a measure and layout pass on the 320x470 default screen. */
    @Test
    public void layoutsInflateAndLayOut() {
        Context context = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(context);
        for (int id : LAYOUTS) {
            // Passing the parent with attachToRoot false lets the root get FrameLayout layout
            // params without being added to the parent.
            View root = LayoutInflater.from(context).inflate(id, parent, false);
            // Width is fixed at 320; height may wrap up to 470. Layout then uses the measured
            // size.
            root.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        }
    }

    /** The animations load as the kinds the code takes them as. */
    @Test
    public void animationsLoadAsTheirKinds() {
        Context context = RuntimeEnvironment.getApplication();
        int[] anims = {
            R.anim.blinking, R.anim.bounce_scale, R.anim.fade_in, R.anim.fade_out, R.anim.gallerynavi_fade_in,
            R.anim.gallerynavi_fade_out, R.anim.gallerynavi_push_left_in, R.anim.gallerynavi_push_left_out,
            R.anim.gallerynavi_push_right_in, R.anim.gallerynavi_push_right_out, R.anim.grid_push_down_in,
            R.anim.grid_push_down_out, R.anim.hold_activity, R.anim.mainnavi_toggle, R.anim.mainsub_push_up_in,
            R.anim.mainsub_push_up_out, R.anim.push_down_out, R.anim.push_up_in, R.anim.rotate,
            R.anim.text_button_fade_in, R.anim.text_button_fade_out,
        };
        // loadAnimation throws on a missing or malformed resource, so non-null is the only extra
        // check.
        for (int id : anims) assertNotNull(AnimationUtils.loadAnimation(context, id));
        // EditActivity's banner reacts in onAnimationRepeat, then hides in onAnimationEnd.
        Animation toggle = AnimationUtils.loadAnimation(context, R.anim.mainnavi_toggle);
        // Repeat count 1 in REVERSE mode plays forward, then back once, so one onAnimationRepeat
        // fires before onAnimationEnd.
        assertEquals(1, toggle.getRepeatCount());
        assertEquals(Animation.REVERSE, toggle.getRepeatMode());
        // The filter sparkle hides itself in onAnimationEnd, so it must end.
        assertEquals(0, AnimationUtils.loadAnimation(context, R.anim.rotate).getRepeatCount());
        // cycle_1 is an interpolator resource and is loaded with loadInterpolator, not
        // loadAnimation.
        assertEquals(CycleInterpolator.class, AnimationUtils.loadInterpolator(context, R.anim.cycle_1).getClass());
        // layout_wave_scale is a layout animation, and this one must load as the grid kind of
        // controller.
        assertEquals(GridLayoutAnimationController.class,
                AnimationUtils.loadLayoutAnimation(context, R.anim.layout_wave_scale).getClass());
    }
}
