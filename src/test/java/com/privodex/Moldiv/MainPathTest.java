/*
 * Drives the app under Robolectric along its main path: frame grid, editor, photo gallery, saving,
 * sharing and back. Screens are started and touched through AppDriver, and Host.runDrawing is
 * given a duration between steps that need time to settle. Results are read from the screens'
 * views, from SlotManager and ImageManager, and from GalleryUtils' static bucket, picture and cell
 * lists. Files and MediaStore rows in external storage are read as well. AppDriver.leave runs
 * after every test.
 */
package com.privodex.Moldiv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.Gallery.sub.GalleryUtils;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main path, frame grid to saved photo and back, through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class MainPathTest {

    /**
     * JUnit runs this after each test, whether it passed or failed.
     */
    @After
    public void leave() throws Exception {
        AppDriver.leave();
    }

    @Test
    public void frameGridShowsNinePagesOfTwentyWithPremiumPagesLocked() throws Exception {
        MainActivity main = AppDriver.startMain();
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        assertEquals(9, pager.getAdapter().getCount());
        // Twenty frames a page with 80 Basic frames puts frames 1–80 on pages 0–3. So pages 0 and
        // 3 should be drawn normally, and pages 4 and 8 greyed.
        for (int page : new int[] {0, 3, 4, 8}) {
            pager.setCurrentItem(page, false);
            // Gives the pager time to lay out the new page before its grid and first cell are
            // read.
            Host.runDrawing(Duration.ofMillis(200));
            GridView grid = AppDriver.framePage(pager);
            assertEquals(20, grid.getAdapter().getCount());
            ImageView thumb = grid.getChildAt(0).findViewById(R.id.image);
            assertEquals("page " + page + " greyed", page >= 4, drawsGrey(thumb));
        }
        // A premium frame opens the buy banner, not the editor: the purchase gate holds.
        assertNotNull(AppDriver.framePage(pager));
        GridView premium = AppDriver.framePage(pager);
        premium.performItemClick(premium.getChildAt(0), 0, 0);
        Host.runDrawing(Duration.ofSeconds(1));
        assertTrue(main.findViewById(R.id.main_buy_layout).isShown());
        // No activity started means the editor did not open.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void basicFrameOpensEditorWhoseSlotMenuOpensGallery() throws Exception {
        // The photos are made before the app starts, so the gallery finds them.
        AppDriver.makePhotos(2);
        Activity edit = AppDriver.tapFrame(AppDriver.startMain(), 1);
        assertTrue(edit instanceof EditActivity);
        // Key 0 marks an empty slot; the new editor starts with none filled.
        assertEquals(0, SlotManager.sharedInstance().getSlot(0).getImageKey());
        GalleryActivity gallery = (GalleryActivity) AppDriver.loadPhotoFromSlot((EditActivity) edit, 0);
        // Both photos land in the single Pictures bucket.
        assertEquals(Arrays.asList("Pictures"), GalleryUtils.bucket_list);
        assertEquals(2, GalleryUtils.picture_list.get("Pictures").size());
    }

    @Test
    public void galleryPicksRemovesOneAndAppliesIntoTheSlots() throws Exception {
        // One photo more than the three slots leaves a spare to refill the cell that gets emptied.
        File[] photos = AppDriver.makePhotos(4);
        GalleryActivity gallery = (GalleryActivity) AppDriver.loadPhotoFromSlot(
                (EditActivity) AppDriver.tapFrame(AppDriver.startMain(), 4), 0);   // 3 slots
        AppDriver.openFolder(gallery, "Pictures");
        // Grid positions 0, 1 and 2 go into cells 0, 1 and 2.
        for (int i = 0; i < 3; i++) AppDriver.pickPicture(gallery, i);
        AppDriver.removePicked(gallery, 1);
        assertFalse(GalleryUtils.cell_list.get(1).hasPicturePath());
        AppDriver.pickPicture(gallery, 3);   // fills the emptied cell
        // After the removal and refill, cell 0 holds picture 0, cell 1 picture 3 and cell 2
        // picture 2.
        String[] expected = {picture(0), picture(3), picture(2)};
        EditActivity edit = (EditActivity) AppDriver.apply(gallery);
        // Applying puts cell n's picture into slot n.
        for (int slot = 0; slot < 3; slot++) {
            assertEquals(expected[slot], slotPhoto(slot).getPath());
        }
        assertNotNull(edit);
        assertEquals(4, photos.length);
    }

    @Test
    public void saveToGalleryWritesTheCollageAndReturnsToTheEditor() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);   // two halves side by side
        Activity back = AppDriver.save(edit, 0, 0);                // Gallery, low
        assertTrue(back instanceof EditActivity);
        // The editor offers the upgrade over a dim view that takes all touches; its close button takes a finger.
        View upgrade = back.findViewById(R.id.upgrade_layout);
        // Gives the upgrade panel time to appear before it is checked.
        Host.runDrawing(Duration.ofSeconds(1));
        assertTrue(upgrade.isShown());
        AppDriver.tap(back, back.findViewById(R.id.iap_layout_close));
        Host.runDrawing(Duration.ofSeconds(1));
        assertFalse(upgrade.isShown());

        // The save goes to the Moldiv folder on external storage, which should hold exactly this
        // one file.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Moldiv").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The low size gives a long side of 1200 pixels.
        assertEquals(1200, Math.max(image.getWidth(), image.getHeight()));
        // A quarter of the width is the middle of the left half, which shows slot 0. Three
        // quarters is the middle of the right half, which shows slot 1.
        assertColor(color(slotPhoto(0)), image.getPixel(image.getWidth() / 4, image.getHeight() / 2));
        assertColor(color(slotPhoto(1)), image.getPixel(image.getWidth() * 3 / 4, image.getHeight() / 2));

        // The saved file must be registered in MediaStore under its own path.
        try (Cursor row = back.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.DATA + "=?", new String[] {saved[0].getPath()}, null)) {
            assertEquals(1, row.getCount());
        }
    }

    /** With a file where the folder should be, the save registers no picture and doesn't say it is done. */
    @Test
    public void aSaveThatCannotBeWrittenIsNeitherRegisteredNorReportedDone() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        // A plain file named Moldiv stands where the folder would be created. A true result
        // confirms nothing was there before.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Moldiv").createNewFile());
        assertTrue(AppDriver.save(edit, 0, 0) instanceof EditActivity);
        // The progress view still showing means the save was never reported finished.
        assertTrue(AppDriver.saving.findViewById(R.id.save_progress).getVisibility() == View.VISIBLE);
        // No image row carries the description the app gives its saves.
        try (Cursor rows = edit.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.ImageColumns.DESCRIPTION + "=?", new String[] {"Processed with Moldiv"}, null)) {
            assertEquals(0, rows.getCount());
        }
    }

    @Test
    public void shareSavesAtMediumAndOffersTheImageToOtherApps() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        // Size 1 with option -1 is the share path, per this test's name.
        Activity back = AppDriver.save(edit, 1, -1);
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Moldiv").listFiles();
        assertEquals(1, saved.length);
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only the dimensions are read, not the pixels.
        BitmapFactory.decodeFile(saved[0].getPath(), size);
        // The medium size gives a long side of 2048 pixels.
        assertEquals(2048, Math.max(size.outWidth, size.outHeight));
        // The started intent is a chooser wrapping the send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(back).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("host.share", send.getPackage());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri.class));
    }

    /** With only apps that have their own buttons able to take the picture, no chooser opens and the cover goes. */
    @Test
    public void shareWithOnlyExcludedAppsOffersNothing() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/*");
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.name = "com.twitter.android.Send";
        // Drops the host.share target and leaves only an app that has its own share button.
        shadowOf(edit.getPackageManager()).removeResolveInfosForIntent(send, "host.share");
        shadowOf(edit.getPackageManager()).addResolveInfoForIntent(send, twitter);
        Activity back = AppDriver.save(edit, 1, -1);
        assertNull(shadowOf(back).getNextStartedActivity());
        // The cover view is hidden again once nothing is offered.
        assertFalse(back.findViewById(R.id.empty_view).isShown());
    }

    @Test
    public void backFromTheEditorReturnsToTheFrameGrid() throws Exception {
        EditActivity edit = AppDriver.openEditWithPhotos(1, 2);
        Activity main = AppDriver.back(edit);
        assertTrue(main instanceof MainActivity);
        assertTrue(main.findViewById(R.id.mainFrameViewPager).isShown());
        // A second back from the grid finishes the main screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void stitchGalleryWithNoPhotoPickedDoesNotApply() throws Exception {
        AppDriver.makePhotos(1);
        // A stitch frame opens the gallery directly instead of the editor.
        Activity gallery = AppDriver.tapFrame(AppDriver.startMain(), 15);   // basic stitch
        assertTrue(gallery instanceof GalleryActivity);
        // Apply is pressed with no photo picked.
        gallery.findViewById(R.id.cell_apply_button).performClick();
        Host.runDrawing(Duration.ofSeconds(1));
        assertFalse(gallery.isFinishing());
        assertNull(shadowOf(gallery).getNextStartedActivity());
    }

    @Test
    public void unreadablePictureIsNotPicked() throws Exception {
        AppDriver.makePhotos(1);
        // A text file in Pictures next to the one photo gives the folder two entries.
        File broken = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "broken.jpg");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            out.write("not a picture".getBytes());
        }
        GalleryActivity gallery = (GalleryActivity) AppDriver.loadPhotoFromSlot(
                (EditActivity) AppDriver.tapFrame(AppDriver.startMain(), 1), 0);
        AppDriver.openFolder(gallery, "Pictures");
        // The grid order is not fixed, so the broken file is found by its path.
        int brokenAt = position(broken.getPath());
        AppDriver.pickPicture(gallery, brokenAt);
        assertFalse(GalleryUtils.cell_list.get(0).hasPicturePath());
        // 1 - brokenAt is the other of positions 0 and 1, the real photo.
        AppDriver.pickPicture(gallery, 1 - brokenAt);
        assertTrue(GalleryUtils.cell_list.get(0).hasPicturePath());
    }

    /** Whether the view draws the locked frames' grey (180, 180, 180). */
    private static boolean drawsGrey(View view) {
        // The bitmap takes the view's current size. A view not yet laid out has size zero, and
        // createBitmap rejects that.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        for (int y = 0; y < drawn.getHeight(); y++) {
            for (int x = 0; x < drawn.getWidth(); x++) {
                // Masking off alpha compares only RGB; a single matching pixel anywhere is enough.
                if ((drawn.getPixel(x, y) & 0xffffff) == 0xb4b4b4) return true;
            }
        }
        return false;
    }

    /** The path of the picture at the position of the Pictures folder's grid. */
    private static String picture(int position) {
        return GalleryUtils.picture_list.get("Pictures").get(position).path;
    }

    private static int position(String path) {
        for (int i = 0; i < GalleryUtils.picture_list.get("Pictures").size(); i++) {
            if (picture(i).equals(path)) return i;
        }
        // A path missing from the folder fails the test here.
        throw new AssertionError(path);
    }

    /** The photo file the slot shows. */
    private static File slotPhoto(int slot) {
        int key = SlotManager.sharedInstance().getSlot(slot).getImageKey();
        // A zero key would mean the slot has no photo.
        assertNotEquals(0, key);
        // The image's source info records the file it was loaded from.
        return new File(ImageManager.sharedInstance().getImage(key).getSourceInfo().path);
    }

    /** The colour AppDriver.makePhotos gave the photo. */
    private static int color(File photo) {
        // Removing every non-digit leaves the index into PHOTO_COLORS; a name whose only digit is
        // 3 gives index 3.
        return AppDriver.PHOTO_COLORS[Integer.parseInt(photo.getName().replaceAll("\\D", ""))];
    }

    private static void assertColor(int expected, int actual) {
        // Sums the absolute red, green and blue differences; alpha is ignored.
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        // Under 60 in total leaves room for JPEG loss. For example, 19 off on each channel gives
        // 57 and passes, while 20 on each gives 60 and fails.
        assertTrue(String.format("expected #%06x, got #%06x", expected & 0xffffff, actual & 0xffffff), d < 60);
    }
}
