/*
 * Drives the photo stamp screen the way a user reaches it. AppDriver opens the editor with one red
 * photo, then the stamp menu's photo stamp entry is tapped. The test answers the screen's gallery
 * request itself with that photo. The photo is cut with the lasso or with a figure and the apply
 * button is tapped. Each test then takes the newest entry of DecoLayout.deco_list as the new stamp
 * and decodes the PNG at its stamp_path to check transparency, colour and shape. After every test,
 * AppDriver.leave walks the app back out so the next test starts from the launcher.
 */
package com.privodex.Moldiv.Deco;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.privodex.Moldiv.AppDriver;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Deco.sub.Stamp.StampControlView;
import com.privodex.Moldiv.Deco.sub.Text.TextSeekbarSpoidView;
import com.privodex.Moldiv.Deco.sub.UserStamp.StampUserDrawView;
import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.Main.sub.HorizontialListView;
import com.privodex.Moldiv.R;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The photo stamp screen: a photo cut with the lasso or a figure becomes a PNG stamp. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStampTest {

    /**
     * The editor reached again through AppDriver.next once the stamp screen has finished; each
     * test that returns to the editor assigns it.
     */
    private EditActivity back;

    @After
    public void leaveEditor() throws Exception {
        AppDriver.leave();
    }

    @Test
    public void lassoCutOfPickedPhotoIsSavedAsPngStampOnTheEditScreen() throws Exception {
        PhotoStampActivity screen = openWithPhoto();
        StampUserDrawView draw = drawView(screen);
        // r is 60% of the shorter half-side, so the diamond keeps a margin inside the view; for a
        // 1000×800 view, cx = 500, cy = 400 and r = 240.
        float cx = draw.getWidth() / 2f, cy = draw.getHeight() / 2f, r = Math.min(cx, cy) * 0.6f;
        // a diamond, lifted a little short of its start: the path closes itself
        float[][] corners = {{cx, cy - r}, {cx + r, cy}, {cx, cy + r}, {cx - r, cy}, {cx - 4, cy - r + 4}};
        touch(draw, MotionEvent.ACTION_DOWN, cx, cy - r);
        float px = cx, py = cy - r;
        for (float[] c : corners) {
            // Each side is split into 10 equal moves, so the stroke reaches the view as a run of
            // points rather than one jump; for i = 5 the point is halfway between the previous
            // corner and the next.
            for (int i = 1; i <= 10; i++) touch(draw, MotionEvent.ACTION_MOVE, px + (c[0] - px) * i / 10, py + (c[1] - py) * i / 10);
            px = c[0];
            py = c[1];
        }
        touch(draw, MotionEvent.ACTION_UP, px, py);
        Host.run(Duration.ofMillis(500));

        screen.findViewById(R.id.stamp_button_apply).performClick();
        Host.run(Duration.ofSeconds(1));
        // apply places the stamp as the last deco item, and the cast expects it to be a
        // StampControlView.
        StampControlView stamp = (StampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
        File saved = new File(stamp.stamp_path);
        assertEquals(new File(Constants.folderPath, "Moldiv/.stamp"), saved.getParentFile());
        assertTrue(saved.getName().matches("Stamp_\\d+\\.png"));
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // Pixel (1, 1) is in the corner, outside the diamond, so the cut must have left it fully
        // transparent.
        assertEquals("outside the cut is clear", 0, Color.alpha(png.getPixel(1, 1)));
        int middle = png.getPixel(png.getWidth() / 2, png.getHeight() / 2);
        assertEquals(255, Color.alpha(middle));
        // The photo is solid red, but JPEG shifts colours slightly, so only strong red and weak
        // green are required.
        assertTrue("the photo's red inside", Color.red(middle) > 200 && Color.green(middle) < 60);

        // next(screen) starts the editor the finished stamp screen launched; the stamp must hang
        // in that editor's deco_item_layout.
        assertTrue(stamp.getStampInfo().getPhotoStampState());
        back = (EditActivity) AppDriver.next(screen);
        assertSame(back.findViewById(R.id.deco_item_layout), stamp.getParent());
    }

    @Test
    public void figureCutMovedStretchedAndMirroredIsSavedAsPng() throws Exception {
        PhotoStampActivity screen = openWithPhoto();
        HorizontialListView figures = screen.findViewById(R.id.sub_figure_list);
        // Picks the second figure of the strip, at position 1, as the cut shape.
        figures.performItemClick(figures.getChildAt(1), 1, 1);
        Host.run(Duration.ofMillis(300));
        StampUserDrawView draw = drawView(screen);
        float cx = draw.getWidth() / 2f, cy = draw.getHeight() / 2f;
        // Moves the figure 20 px right and 10 px down from the centre.
        drag(draw, cx, cy, cx + 20, cy + 10);
        // the horizontal stretch handle, pulled across the middle to twice the width: mirrored
        RectF h = ReflectionHelpers.getField(draw, "horizontalScaleControlButtonAreaRect");
        // The handle centre is shifted by the same (20, 10) as the figure. The target x puts the
        // handle at twice its distance on the other side of the moved centre. For a centre at 520
        // and a handle at 620, the distance is 100, so the handle is dragged to 520 − 200 = 320.
        float hx = h.centerX() + 20, hy = h.centerY() + 10;
        drag(draw, hx, hy, cx + 20 - 2 * (hx - cx - 20), hy);

        screen.findViewById(R.id.stamp_button_apply).performClick();
        Host.run(Duration.ofSeconds(1));
        StampControlView stamp = (StampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
        Bitmap png = BitmapFactory.decodeFile(stamp.stamp_path);
        assertEquals(0, Color.alpha(png.getPixel(1, 1)));
        assertTrue(Color.red(png.getPixel(png.getWidth() / 2, png.getHeight() / 2)) > 200);
        // Twice the width of a figure whose width and height start out close gives a ratio well
        // above 1.5.
        assertTrue("stretched to twice the width", png.getWidth() > 1.5f * png.getHeight());
        back = (EditActivity) AppDriver.next(screen);
    }

    @Test
    public void outlineThicknessColourAndDotsShowInTheStamp() throws Exception {
        PhotoStampActivity screen = openWithPhoto();
        int picked = pickOutlineColour(screen);
        ((SeekBar) screen.findViewById(R.id.line_thickness_seekbar)).setProgress(60);
        screen.findViewById(R.id.line_type_icon_2).performClick();
        Bitmap png = applyFigure(screen);
        assertTrue("the outline in the picked colour", count(png, picked) > 0);
        // dots: between the dashes the photo reaches the stamp's edge
        int photoAtEdge = 0;
        // Scans the middle half of the rows. In each row x walks from the left past every pixel
        // that is not fully opaque, stopping at the first opaque one or at the last column. If
        // that pixel is the photo's red rather than the outline, the row passes through a gap.
        for (int y = png.getHeight() / 4; y < png.getHeight() * 3 / 4; y++) {
            int x = 0;
            while (x < png.getWidth() - 1 && Color.alpha(png.getPixel(x, y)) < 255) x++;
            if (near(png.getPixel(x, y), Color.RED)) photoAtEdge++;
        }
        // More than two rows must hit the photo at the edge; an unbroken outline would give none.
        assertTrue("gaps between the dots", photoAtEdge > 2);
        back = (EditActivity) AppDriver.next(screen);
    }

    @Test
    public void thicknessSlidBackToZeroDrawsNoOutline() throws Exception {
        PhotoStampActivity screen = openWithPhoto();
        int picked = pickOutlineColour(screen);
        ((SeekBar) screen.findViewById(R.id.line_thickness_seekbar)).setProgress(0);
        Bitmap png = applyFigure(screen);
        assertEquals(0, count(png, picked));
        assertTrue(near(png.getPixel(png.getWidth() / 2, png.getHeight() / 2), Color.RED));
        // Starts the editor the screen returns to, so leave() can walk out from it.
        AppDriver.next(screen);
    }

    /** Back pressed as the gallery answers, before the drawing screen is built, returns to the editor. */
    @Test
    public void backBeforeTheDrawingScreenIsBuiltReturnsToTheEditor() throws Exception {
        PhotoStampActivity screen = pickPhoto();
        // No time passes between the gallery's answer and the back press, so the drawing screen
        // has not been set up yet.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        back = (EditActivity) AppDriver.next(screen);
    }

    /** With a file where the stamp folder should be, no stamp is registered or placed. */
    @Test
    public void aStampThatCannotBeWrittenIsNeitherRegisteredNorPlaced() throws Exception {
        PhotoStampActivity screen = openWithPhoto();
        // A plain file at the folder's path stops the stamp folder from being made as a directory.
        // createNewFile returning true proves nothing was there before.
        File folder = new File(Constants.folderPath, "Moldiv/.stamp");
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        int before = DecoLayout.deco_list.size();
        HorizontialListView figures = screen.findViewById(R.id.sub_figure_list);
        figures.performItemClick(figures.getChildAt(1), 1, 1);
        Host.run(Duration.ofMillis(300));
        screen.findViewById(R.id.stamp_button_apply).performClick();
        Host.run(Duration.ofSeconds(1));
        assertEquals(before, DecoLayout.deco_list.size());
        // Counts media rows in the ".stamp" bucket; no written stamp means no registered row.
        try (Cursor rows = screen.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[] {".stamp"}, null)) {
            assertEquals(0, rows.getCount());
        }
        // Removes the blocking file so later stamps can be written again.
        folder.delete();
        back = (EditActivity) AppDriver.next(screen);
    }

    /** Opaque pixels of that colour. */
    private static int count(Bitmap png, int colour) {
        // Visits every pixel and counts those fully opaque and close to the colour;
        // semi-transparent edge pixels are left out.
        int n = 0;
        for (int x = 0; x < png.getWidth(); x++) {
            for (int y = 0; y < png.getHeight(); y++) {
                int p = png.getPixel(x, y);
                if (Color.alpha(p) == 255 && near(p, colour)) n++;
            }
        }
        return n;
    }

    private static boolean near(int a, int b) {
        // Each channel must differ by less than 16, and alpha is ignored. So (240, 16, 16) is not
        // near red: red differs by 15, but green differs by 16.
        return Math.abs(Color.red(a) - Color.red(b)) < 16 && Math.abs(Color.green(a) - Color.green(b)) < 16 && Math.abs(Color.blue(a) - Color.blue(b)) < 16;
    }

    // ---- steps a user takes ----

    static void drag(View view, float x0, float y0, float x1, float y1) throws Exception {
        // A press, eight equal steps toward the end point, and a release there; then 300 ms pass
        // so the view can settle.
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 8; i++) touch(view, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 8, y0 + (y1 - y0) * i / 8);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
        Host.run(Duration.ofMillis(300));
    }

    /** Editor → stamp menu → photo stamp; the gallery answers with the first (red) photo. */
    static PhotoStampActivity openWithPhoto() throws Exception {
        PhotoStampActivity screen = pickPhoto();
        Host.run(Duration.ofSeconds(1));
        View help = screen.findViewById(R.id.tutorial_button);
        // The tutorial overlay, if the screen shows it, is closed first so it cannot catch the
        // later touches.
        if (help != null) help.performClick();
        Host.run(Duration.ofMillis(500));
        return screen;
    }

    /** The photo stamp screen just as the gallery has answered with the first (red) photo. */
    static PhotoStampActivity pickPhoto() throws Exception {
        // Layout 1 with one photo: photo0.jpg, whose colour is PHOTO_COLORS[0], red.
        EditActivity edit = AppDriver.openEditWithPhotos(1, 1);
        edit.findViewById(R.id.menu_stamp).performClick();
        Host.run(Duration.ofSeconds(1));
        edit.findViewById(R.id.mainSub_Stamp_photoStamp).performClick();
        // The photo stamp screen asks for a picture as soon as it starts. Instead of running the
        // gallery, the test feeds that same intent back as a RESULT_OK carrying photo0.jpg's file
        // URI.
        PhotoStampActivity screen = (PhotoStampActivity) AppDriver.next(edit);
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "photo0.jpg");
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return screen;
    }

    /** Opens the outline panel and picks a colour (not the photo's red) on its bar; returns it. */
    static int pickOutlineColour(PhotoStampActivity screen) throws Exception {
        screen.findViewById(R.id.stamp_button_color).performClick();
        Host.run(Duration.ofMillis(500));
        TextSeekbarSpoidView colours = screen.findViewById(R.id.sub_spoidView);
        // A press and release at 30% of the bar's width, dispatched straight to the bar.
        touch(colours, MotionEvent.ACTION_DOWN, colours.getWidth() * 0.3f, colours.getHeight() / 2f);
        touch(colours, MotionEvent.ACTION_UP, colours.getWidth() * 0.3f, colours.getHeight() / 2f);
        // OR-ing in 0xFF000000 makes alpha opaque, so only the colour channels are compared with
        // red.
        assertNotEquals(Color.RED, colours.pixel_cur | 0xFF000000);
        return colours.pixel_cur;
    }

    /** Cuts with the second figure and applies; returns the saved stamp's PNG. */
    static Bitmap applyFigure(PhotoStampActivity screen) throws Exception {
        HorizontialListView figures = screen.findViewById(R.id.sub_figure_list);
        figures.performItemClick(figures.getChildAt(1), 1, 1);
        Host.run(Duration.ofMillis(300));
        screen.findViewById(R.id.stamp_button_apply).performClick();
        Host.run(Duration.ofSeconds(1));
        StampControlView stamp = (StampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
        return BitmapFactory.decodeFile(stamp.stamp_path);
    }

    static StampUserDrawView drawView(PhotoStampActivity screen) {
        // The drawing view is the first StampUserDrawView child of main_frame; a missing one fails
        // the test at once.
        ViewGroup frame = screen.findViewById(R.id.main_frame);
        for (int i = 0; i < frame.getChildCount(); i++) {
            if (frame.getChildAt(i) instanceof StampUserDrawView) return (StampUserDrawView) frame.getChildAt(i);
        }
        throw new AssertionError("no drawing view");
    }

    /**
     * The event goes straight to the view, not through the window, with its down time set to now.
     * It is recycled once dispatchTouchEvent returns, because the test keeps no reference to it.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }
}
