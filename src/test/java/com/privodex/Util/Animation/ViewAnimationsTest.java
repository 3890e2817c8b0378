/*
 * Drives the project's View animations by hand through Animation.getTransformation at explicit
 * times, and checks the view's own alpha and translationY rather than the Transformation. One
 * 100x50 view fades in, is hidden and shown as a menu panel, and then blinks. The step helper
 * initializes an animation on first use only, so its times are absolute from a start time of 0.
 */
package com.privodex.Util.Animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewAnimationsTest {

    /** Callers pre-set alpha 0 or slide panels away and rely on the end state staying put. */
    @Test
    public void animationsLeaveTheirEndStateOnTheView() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The 50 px height matches the translationY of 50 that the hide animation leaves on the
        // view.
        view.layout(0, 0, 100, 50);

        view.setAlpha(0f);
        Animation fade = new ViewAlphaAnimation(view, 1f);
        fade.setDuration(400);
        step(fade, 200);
        // At 200 of 400 ms the alpha is halfway from 0 to 1.
        assertEquals(0.5f, view.getAlpha(), 0.01f);
        step(fade, 400);
        assertTrue(fade.hasEnded());
        // Alpha must be exactly 1 once the animation has ended, not just close to it.
        assertEquals(1f, view.getAlpha(), 0f);

        Animation hide = new MenuDisappearAnimation(view);
        hide.setDuration(500);
        step(hide, 500);
        assertEquals(50f, view.getTranslationY(), 0f);
        Animation show = new MenuAppearAnimation(view);
        show.setDuration(500);
        step(show, 500);
        // Showing the panel returns it to translationY 0 from the hidden offset of 50.
        assertEquals(0f, view.getTranslationY(), 0f);

        Animation blink = new BlinkingAnimation(view);
        // No duration is set here, and by 500 ms the view has blinked down to alpha 0.
        step(blink, 500);
        assertEquals(0f, view.getAlpha(), 0.01f);
        step(blink, 20500);
        assertFalse(blink.hasEnded()); // blinks on until cleared
    }

    /** Runs the animation from time 0 to time. */
    private static void step(Animation animation, long time) {
        Transformation t = new Transformation();
        // Only the first call sets the size, pins the start time at 0 and takes a frame at 0;
        // later calls just advance the same animation to the given time.
        if (!animation.isInitialized()) {
            animation.initialize(100, 50, 100, 50);
            animation.setStartTime(0);
            animation.getTransformation(0, t);
        }
        animation.getTransformation(time, t);
    }
}
