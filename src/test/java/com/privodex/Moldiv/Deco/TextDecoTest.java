/*
 * Drives the editor's text decoration as a user would. openTextMenu opens the editor with two
 * photos and switches to the text menu. addText taps add text, brings up the keyboard through Host
 * and types key events through the window. The font, colour, style and label panels are worked
 * through the items of their pagers. Results are read from static app state: the preview in
 * DecoLayout.text_layout, the Text list TextPreviousView.text_value, and DecoLayout.deco_list for
 * the placed items. Every test ends with AppDriver.leave.
 */
package com.privodex.Moldiv.Deco;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.privodex.Moldiv.AppDriver;
import com.privodex.Moldiv.Constants;
import com.privodex.Moldiv.Host;
import com.privodex.Moldiv.R;
import com.privodex.Moldiv.Deco.sub.DecoControlView;
import com.privodex.Moldiv.Deco.sub.Text.ListViewFontAdapter;
import com.privodex.Moldiv.Deco.sub.Text.Text;
import com.privodex.Moldiv.Deco.sub.Text.TextPreviousView;
import com.privodex.Moldiv.Deco.sub.Text.TextStampControlView;
import com.privodex.Moldiv.Edit.EditActivity;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/** The text decoration jobs on the edit screen, driven as a user drives them. */
@RunWith(RobolectricTestRunner.class)
public class TextDecoTest {

    /**
     * Set by openTextMenu; every helper below acts on this editor.
     */
    private EditActivity edit;

    /** Leaves the app as a user does, which lets it clean up. */
    @After
    public void leave() throws Exception {
        AppDriver.leave();
    }

    /** Opens the editor with two photos and switches to the text menu. */
    private EditActivity openTextMenu() throws Exception {
        // Layout 1 with photos 0 and 1, red and green, so later colour checks can tell text pixels
        // apart from the photos.
        edit = AppDriver.openEditWithPhotos(1, 2);
        edit.findViewById(R.id.menu_text).performClick();
        Host.runDrawing(Duration.ofSeconds(1));
        return edit;
    }

    /** Taps "add text"; the device's keyboard comes up; the keys are typed. */
    private void addText(String keys) throws Exception {
        edit.findViewById(R.id.mainSub_Text_text).performClick();
        Host.keyboard(edit, 200);
        Host.runDrawing(Duration.ofSeconds(1));
        type(keys);
    }

    private void type(String keys) throws Exception {
        // The virtual keyboard map turns the characters into the key down and up events a real
        // keyboard sends. They go to the decor view, so the focused text field receives them.
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(keys.toCharArray())) {
            edit.getWindow().getDecorView().dispatchKeyEvent(e);
        }
        Host.runDrawing(Duration.ofMillis(200));
    }

    private void click(int id) throws Exception {
        edit.findViewById(id).performClick();
        Host.runDrawing(Duration.ofMillis(500));
    }

    /** Taps the item at the position of the list or grid the pager shows. */
    private void pick(int pagerId, int position) throws Exception {
        ViewPager pager = edit.findViewById(pagerId);
        View page = null;
        // The shown page is the child whose left edge equals the pager's scroll offset; the last
        // such child wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) page = pager.getChildAt(i);
        }
        // A page may be the list itself or contain it; in the second case the first AdapterView
        // inside it is used.
        AdapterView<?> list = page instanceof AdapterView ? (AdapterView<?>) page : AppDriver.find(page, AdapterView.class);
        // Children are only the visible rows, so the child index is the position minus the first
        // visible one. For position 25 with first visible 20, that is child 5.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
        Host.runDrawing(Duration.ofMillis(500));
    }

    /**
     * Two quick taps at window coordinates, as a finger double-taps: each finger down for 50 ms,
     * or the second one held until the screen has drawn for a second.
     */
    private void doubleTap(float x, float y, boolean holdSecond) throws Exception {
        View root = edit.getWindow().getDecorView();
        // Each tap gets its own down time.
        for (int i = 0; i < 2; i++) {
            long down = SystemClock.uptimeMillis();
            root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
            // A quick finger's time down passes before the screen's next frames (whose animations
            // the looper would run to their end at once).
            if (holdSecond && i == 1) Host.runDrawing(Duration.ofSeconds(1));
            else ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            // The up time is read after the clock moved, so the finger counts as down for 50 ms,
            // or for the whole second on a held tap.
            root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
            // 100 ms between the two taps keeps them close enough to count as one double tap.
            Host.run(Duration.ofMillis(100));
        }
        Host.runDrawing(Duration.ofSeconds(1));
    }

    /** Window coordinates of a point of the item, given as fractions of its box. */
    private static float[] onItem(DecoControlView item, float fx, float fy) {
        int[] at = new int[2];
        item.getLocationOnScreen(at);
        android.graphics.Rect r = item.getItemRect();
        // Adds the item box's offset to the view's screen position and scales by the fractions.
        // With a box left of 10 and width 200, fx = 0.5 gives at[0] + 110.
        return new float[] {at[0] + r.left + r.width() * fx, at[1] + r.top + r.height() * fy};
    }

    private static Text current() {
        TextPreviousView preview = DecoLayout.text_layout.editText_preview;
        // The Text the preview is editing is the one at its selected index in the shared
        // text_value list.
        return TextPreviousView.text_value.get(preview.selected_preview_stamp);
    }

    private static int textItems() {
        int n = 0;
        // Only text items are counted, so photos or stamps in deco_list do not affect the count.
        for (DecoControlView item : DecoLayout.deco_list) if (item.item_type == DecoControlView.TEXT_ITEM) n++;
        return n;
    }

    private static TextStampControlView lastText() {
        return (TextStampControlView) DecoLayout.deco_list.get(DecoLayout.deco_list.size() - 1);
    }

    @Test
    public void typedTextShowsInThePreviewAndOkAddsItsStamp() throws Exception {
        openTextMenu();
        int before = textItems();
        addText("Hi");

        // The typed keys reach the preview before ok is pressed.
        assertEquals("Hi", DecoLayout.text_layout.editText_preview.getMsg());
        click(R.id.text_title_ok);

        assertEquals(before + 1, textItems());
        TextStampControlView item = lastText();
        assertTrue(item.getItemRect().width() > 0);
        assertEquals("Hi", TextPreviousView.text_value.get(TextPreviousView.text_value.size() - 1).msg);
        // Placing a text writes its picture into the .text folder.
        assertTrue(new File(Constants.folderPath + "/Moldiv/.text").list().length > 0);
    }

    /** With a file where the text folder should be, the text's picture gets no path and no gallery entry. */
    @Test
    public void aTextThatCannotBeWrittenIsNotRegistered() throws Exception {
        openTextMenu();
        File folder = new File(Constants.folderPath + "/Moldiv/.text");
        folder.getParentFile().mkdirs();
        // A plain file at the .text folder's path stops the folder from being made, so the text's
        // picture cannot be written.
        assertTrue(folder.createNewFile());
        addText("Hi");
        assertNull(DecoLayout.text_layout.editText_preview.getTextStamp());
        click(R.id.text_title_cancel);
        try (Cursor rows = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + "=?", new String[] {".text"}, null)) {
            // Nothing shows up in the ".text" gallery bucket either.
            assertEquals(0, rows.getCount());
        }
        // Removes the blocking file so later text pictures can be written.
        folder.delete();
    }

    @Test
    public void anEmptyTextAddsNothing() throws Exception {
        openTextMenu();
        int before = textItems();
        int values = TextPreviousView.text_value.size();
        addText("");
        // ok with no text adds no item, and the editing panel stays open for the cancel below.
        click(R.id.text_title_ok);
        assertEquals(before, textItems());

        click(R.id.text_title_cancel);
        Host.runDrawing(Duration.ofSeconds(1));
        assertEquals(before, textItems());
        // Cancelling leaves the Text list as long as before.
        assertEquals(values, TextPreviousView.text_value.size());
    }

    @Test
    public void fontsFromEachListAndLetterSpacingAndTheHistoryInSqlite() throws Exception {
        openTextMenu();
        addText("Ab");
        // The second sub-icon opens the font panel; on the all-fonts page the third item must give
        // fonts[2].
        click(R.id.text_icon_sub_2);
        click(R.id.sub_font_page_all);
        pick(R.id.sub_font_pager, 2);
        assertEquals(ListViewFontAdapter.fonts[2], current().getFontName());

        click(R.id.sub_font_page_recommend);
        pick(R.id.sub_font_pager, 4);
        // Item 4 of the recommended page is a font that can be told apart from any all-list
        // default.
        assertEquals("Bangers.ttf", current().getFontName());

        SeekBar spacing = edit.findViewById(R.id.font_seekbar);
        spacing.setProgress(80);
        assertEquals(80, current().getFontProgressValue());
        spacing.setProgress(49);
        // Progress 49 is moved to 50 by the app itself, and the Text stores the snapped value.
        assertEquals("values near the middle snap to no spacing", 50, spacing.getProgress());
        assertEquals(50, current().getFontProgressValue());
        spacing.setProgress(20);

        click(R.id.text_title_ok);
        // The spacing last set, 20, stays on the Text once it is placed.
        assertEquals(20, TextPreviousView.text_value.get(TextPreviousView.text_value.size() - 1).getFontProgressValue());

        // The font chosen last is the last row of the FONT table in font.db.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("font.db", 0, null);
        try (Cursor c = db.rawQuery("SELECT fontName FROM FONT", null)) {
            assertTrue(c.moveToLast());
            assertEquals("Bangers.ttf", c.getString(0));
        }
        db.close();

        addText("Cd");
        click(R.id.text_icon_sub_2);
        click(R.id.sub_font_page_history);
        // The next text's history page starts with that font, and picking its first item applies
        // it.
        assertEquals("Bangers.ttf", ListViewFontAdapter.history[0]);
        pick(R.id.sub_font_pager, 0);
        assertEquals("Bangers.ttf", current().getFontName());
    }

    @Test
    public void coloursSolidPatternTextureAndPalette() throws Exception {
        openTextMenu();
        addText("Co");
        click(R.id.text_icon_sub_3);
        pick(R.id.sub_color_pager, 25);
        // Position 25 of the solid-colour page gives #0066FF and marks the colour type as a plain
        // colour.
        assertEquals(Color.parseColor("#0066FF"), current().getTextColor());
        assertEquals(Text.COLOR_MENU, current().getColorType());

        click(R.id.color_pattern);
        pick(R.id.sub_color_pager, 5);
        assertEquals(Text.PATTERN_MENU, current().getColorType());
        // Pattern names count from 1: position 5 is "Pattern 6" and 35 is "Pattern 36".
        assertEquals("Pattern 6", current().getColorName());
        pick(R.id.sub_color_pager, 35);
        assertEquals("Pattern 36", current().getColorName());

        click(R.id.color_texture);
        pick(R.id.sub_color_pager, 3);
        assertEquals(Text.TEXTURE_MENU, current().getColorType());

        click(R.id.color_color);
        pick(R.id.sub_color_pager, 41);
        ViewPager pager = edit.findViewById(R.id.sub_color_pager);
        // Position 41 lies on the colour pager's second page, which the pager must now show.
        assertEquals(1, pager.getCurrentItem());
        Host.runDrawing(Duration.ofSeconds(1));
        View spoid = edit.findViewById(R.id.color_spoidView);
        int[] at = new int[2];
        spoid.getLocationOnScreen(at);
        float x = at[0] + spoid.getWidth() / 3f, y = at[1] + spoid.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = edit.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // A tap one third across the palette bar, released 50 ms after the press, with no drawing
        // in between.
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        Host.runDrawing(Duration.ofSeconds(1));
        assertTrue(current().getColorName(), current().getColorName().startsWith("Palette #"));
        // The colour then comes from the palette, named "Palette #" followed by its value.
        assertTrue(current().isColorPalette);

        click(R.id.text_title_ok);
        assertTrue(lastText().getItemRect().width() > 0);
    }

    @Test
    public void stylePresetsAndCustomShadowAndStroke() throws Exception {
        openTextMenu();
        addText("St");
        click(R.id.text_icon_sub_4);
        pick(R.id.sub_style_pager, 5);
        assertEquals(5, current().style_position);

        pick(R.id.sub_style_pager, 1);
        assertEquals(1, ((ViewPager) edit.findViewById(R.id.sub_style_pager)).getCurrentItem());
        // The preset at position 1 has its shadow on, and the pager shows its second page.
        assertTrue(current().getShadowToggle());
        click(R.id.style_shadow_toggle);
        assertFalse(current().getShadowToggle());
        click(R.id.style_stroke_toggle);
        assertTrue(current().getStrokeToggle());
        ((SeekBar) edit.findViewById(R.id.style_stroke_seekbar)).setProgress(100);
        assertEquals(100, current().getStrokeProgress());
        click(R.id.style_setSoft);
        assertTrue(current().getShadowStyle());
        // Choosing soft sets the soft style and also turns the shadow back on after it was
        // switched off above.
        assertTrue("soft turns the shadow back on", current().getShadowToggle());

        click(R.id.text_title_ok);
        // After manual shadow and stroke changes, the placed Text's style is "Free Style" rather
        // than a preset.
        assertEquals("Free Style", TextPreviousView.text_value.get(TextPreviousView.text_value.size() - 1).getStyle());
    }

    @Test
    public void drawnAndBitmapLabels() throws Exception {
        openTextMenu();
        int before = textItems();
        addText("La");
        click(R.id.text_icon_sub_5);
        // Labels 4 and 15 are each placed as a separate text, so both kinds are drawn and two
        // items are added.
        pick(R.id.sub_label_pager, 4);
        assertEquals(4, current().label_position);
        click(R.id.text_title_ok);

        addText("Lb");
        click(R.id.text_icon_sub_5);
        pick(R.id.sub_label_pager, 15);
        assertEquals(15, current().label_position);
        click(R.id.text_title_ok);
        assertEquals(before + 2, textItems());
    }

    @Test
    public void straightenCopyDeleteAndClearAll() throws Exception {
        openTextMenu();
        addText("Ed");
        click(R.id.text_title_ok);
        Host.runDrawing(Duration.ofSeconds(2));
        int items = textItems();
        TextStampControlView item = lastText();

        // The angle is set directly; straighten must bring it back to 0 within 0.01.
        item.setAngle(30);
        click(R.id.mainSub_Text_straighten);
        Host.runDrawing(Duration.ofSeconds(1));
        assertEquals(0f, item.getAngle(), 0.01f);

        click(R.id.mainSub_Text_copy);
        Host.runDrawing(Duration.ofSeconds(1));
        assertEquals(items + 1, textItems());
        // The copy is a new item appended after the original.
        assertNotEquals(item, lastText());

        click(R.id.mainSub_Text_erase);
        Host.runDrawing(Duration.ofSeconds(1));
        // Erase removes one text item, leaving the count from before the copy.
        assertEquals(items, textItems());

        // A long press on erase asks for confirmation first; the positive button clears every text
        // item and deletes the .text folder.
        edit.findViewById(R.id.mainSub_Text_erase).performLongClick();
        Host.runDrawing(Duration.ofSeconds(1));
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Host.runDrawing(Duration.ofSeconds(1));
        assertEquals(0, textItems());
        assertFalse(new File(Constants.folderPath + "/Moldiv/.text").exists());
    }

    @Test
    public void aDoubleTapReopensThePlacedTextForEditing() throws Exception {
        editAgainByDoubleTap(false);
    }

    @Test
    public void aSecondTapHeldUntilTheEditorIsOpenStillEdits() throws Exception {
        editAgainByDoubleTap(true);
    }

    private void editAgainByDoubleTap(boolean holdSecond) throws Exception {
        openTextMenu();
        addText("Ab");
        click(R.id.text_title_ok);
        Host.runDrawing(Duration.ofSeconds(2));
        // The list length is taken before the re-edit, so the edited Text is the one at values −
        // 1.
        int items = textItems(), values = TextPreviousView.text_value.size();
        TextStampControlView item = lastText();
        int width = item.getItemRect().width();

        float[] p = onItem(item, 0.5f, 0.5f);
        // The double tap lands on the centre of the placed item.
        doubleTap(p[0], p[1], holdSecond);
        assertEquals("the editor shows the placed text", "Ab", DecoLayout.text_layout.editText_preview.getMsg());
        type("c");
        click(R.id.text_title_ok);
        Host.runDrawing(Duration.ofSeconds(1));

        assertEquals(items, textItems());
        assertEquals(values, TextPreviousView.text_value.size());
        assertEquals(item, lastText());
        assertEquals("Abc", TextPreviousView.text_value.get(values - 1).msg);
        // The same item stays in place with no new item or Text. It only gets wider because of the
        // added character.
        assertTrue(item.getItemRect().width() > width);
    }

    @Test
    public void theVerticalHandleStandsTheTextUpAndBack() throws Exception {
        openTextMenu();
        addText("Abc");
        click(R.id.text_title_ok);
        Host.runDrawing(Duration.ofSeconds(2));
        TextStampControlView item = lastText();
        // Horizontal text is wider than tall.
        assertTrue(item.getItemRect().width() > item.getItemRect().height());

        // The fractions (0, 1) give the box's bottom-left corner, where the tap switches the item
        // to vertical.
        float[] p = onItem(item, 0, 1);
        AppDriver.touch(edit, p[0], p[1]);
        Host.runDrawing(Duration.ofSeconds(1));
        assertTrue(item.isVertical);
        assertTrue(item.getItemRect().height() > item.getItemRect().width());

        // The position is read again because standing the text up changed its box.
        p = onItem(item, 0, 1);
        AppDriver.touch(edit, p[0], p[1]);
        Host.runDrawing(Duration.ofSeconds(1));
        assertFalse(item.isVertical);
        assertTrue(item.getItemRect().width() > item.getItemRect().height());
    }

    @Test
    public void theTextShowsInTheSavedImage() throws Exception {
        openTextMenu();
        addText("WWW");
        click(R.id.text_icon_sub_3);
        pick(R.id.sub_color_pager, 25);                 // #0066FF, unlike both photos
        click(R.id.text_title_ok);
        Host.runDrawing(Duration.ofSeconds(2));

        // Saves to the gallery at the lowest quality and runs through SaveActivity back to the
        // editor.
        AppDriver.save(edit, 0, 0);
        // Exactly one JPEG must be in the Moldiv folder of external storage.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Moldiv").listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        int blue = 0;
        // Every second pixel in both directions, a quarter of the image, is checked. Wide
        // tolerances absorb JPEG shifts, so only clearly #0066FF-like pixels count.
        for (int y = 0; y < image.getHeight(); y += 2) {
            for (int x = 0; x < image.getWidth(); x += 2) {
                int c = image.getPixel(x, y);
                if (Color.blue(c) > 200 && Color.red(c) < 60 && Math.abs(Color.green(c) - 0x66) < 50) blue++;
            }
        }
        assertTrue("text pixels in the saved image: " + blue, blue > 100);
    }
}
