package com.privodex.Moldiv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.privodex.Moldiv.Edit.EditActivity;
import com.privodex.Moldiv.Gallery.GalleryActivity;
import com.privodex.Moldiv.Layout.PopupMenu.PopupMenu;
import com.privodex.Moldiv.Layout.Slot.SlotManager;
import com.privodex.Moldiv.Main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Steps a user takes through the app, for tests: start it from the launcher, put photos on the
 * device, tap frames, slots, menu buttons and gallery pictures. Every step goes through the
 * app's own listeners and the activities it starts itself; the clock runs with the screen drawn
 * ({@link Host#runDrawing}).
 */
public final class AppDriver {

    /** Solid colours of the photos {@link #makePhotos} writes, far apart from one another. */
    public static final int[] PHOTO_COLORS = {
        Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
        Color.rgb(255, 128, 0), Color.rgb(128, 0, 255), Color.WHITE,
    };

    private static final Map<Activity, ActivityController<? extends Activity>> RUNNING = new LinkedHashMap<>();

    private AppDriver() {}

    /**
     * Starts the launcher activity as the device does and closes the first-launch
     * popup with its close button.
     */
    public static MainActivity startMain() throws Exception {
        Host.device();
        RUNNING.clear();
        // A new process: Robolectric keeps the app's statics between tests, and a palette left by an
        // editor an earlier test never closed would be taken for this run's.
        com.privodex.Moldiv.Deco.TextLayout.palette = null;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0).activityInfo;
        launch.setClassName(info.packageName, info.name);
        MainActivity main = (MainActivity) start(launch);
        Host.runDrawing(Duration.ofSeconds(8));
        View close = main.findViewById(R.id.setting_close);
        if (close.isShown()) {
            close.performClick();
            Host.runDrawing(Duration.ofSeconds(1));
        }
        return main;
    }

    /** Writes n JPEGs of distinct solid colours ({@link #PHOTO_COLORS}) into the device's Pictures folder. */
    public static File[] makePhotos(int n) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        folder.mkdirs();
        File[] photos = new File[n];
        for (int i = 0; i < n; i++) {
            Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PHOTO_COLORS[i]);
            photos[i] = new File(folder, "photo" + i + ".jpg");
            try (OutputStream out = new FileOutputStream(photos[i])) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
            photos[i].setLastModified(1_600_000_000_000L + i * 1000L);
        }
        return photos;
    }

    /**
     * Starts the app, makes photoCount photos and fills the layout numbered layoutNum (1 = the
     * first frame of the grid) through the app's own flow: frame tap, then (where the app opens
     * the editor first) a tap on the first slot and its "load photo" button, then in the gallery
     * the Pictures folder, the first photoCount pictures and apply.
     */
    public static EditActivity openEditWithPhotos(int layoutNum, int photoCount) throws Exception {
        makePhotos(photoCount);
        Activity next = tapFrame(startMain(), layoutNum);
        if (next instanceof EditActivity) {
            next = loadPhotoFromSlot((EditActivity) next, 0);
        }
        GalleryActivity gallery = (GalleryActivity) next;
        openFolder(gallery, "Pictures");
        for (int i = 0; i < photoCount; i++) pickPicture(gallery, i);
        EditActivity edit = (EditActivity) apply(gallery);
        closeFirstLoadPopups(edit);
        return edit;
    }

    /**
     * After the first pictures are loaded the editor shows the upgrade offer over a slot's popup
     * menu; a user closes the offer with its close button and the menu with a tap beside it.
     */
    public static void closeFirstLoadPopups(EditActivity edit) throws Exception {
        View close = edit.findViewById(R.id.iap_layout_close);
        if (close.isShown()) {
            tap(edit, close);
            Host.runDrawing(Duration.ofSeconds(1));
        }
        if (find(edit.getWindow().getDecorView(), PopupMenu.class) != null) {
            touch(edit, 2, 2);
            Host.runDrawing(Duration.ofSeconds(1));
        }
    }

    /** The SaveActivity of the last save. */
    public static Activity saving;

    /**
     * Taps the editor's save button, then the save menu's item (0 = Gallery, 1 = Share) and, for
     * Gallery, the quality item (0 = low, 1 = medium, 2 = high where the device offers it); lets
     * SaveActivity save and returns the activity it goes back to.
     */
    public static Activity save(EditActivity edit, int item, int quality) throws Exception {
        tap(edit, edit.findViewById(R.id.menu_save));
        Host.runDrawing(Duration.ofSeconds(1));
        tap(edit, ((ViewGroup) edit.findViewById(R.id.save_layout)).getChildAt(item));
        Host.runDrawing(Duration.ofSeconds(1));
        if (item == 0) {
            tap(edit, ((ViewGroup) edit.findViewById(R.id.save_size_layout)).getChildAt(quality));
            Host.runDrawing(Duration.ofSeconds(1));
        }
        saving = next(edit);
        Host.runDrawing(Duration.ofSeconds(3));
        return next(saving);
    }

    /** Taps the frame numbered layoutNum in the grid, on its page, and returns the activity the app starts. */
    public static Activity tapFrame(MainActivity main, int layoutNum) throws Exception {
        ViewPager pager = main.findViewById(R.id.mainFrameViewPager);
        int page = (layoutNum - 1) / 20;
        pager.setCurrentItem(page, false);
        Host.runDrawing(Duration.ofMillis(200));
        GridView grid = framePage(pager);
        int item = (layoutNum - 1) % 20;
        grid.performItemClick(grid.getChildAt(item - grid.getFirstVisiblePosition()), item, item);
        Host.runDrawing(Duration.ofMillis(500));
        return next(main);
    }

    /** The grid of the page the frame pager shows. */
    public static GridView framePage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) return (GridView) child;
        }
        throw new AssertionError("no frame page shown");
    }

    /** Taps the slot, then the "load photo" button of its popup menu; returns the gallery the editor opens. */
    public static Activity loadPhotoFromSlot(EditActivity edit, int slot) throws Exception {
        tap(edit, SlotManager.sharedInstance().getSlot(slot));
        Host.runDrawing(Duration.ofSeconds(1));
        PopupMenu menu = find(edit.getWindow().getDecorView(), PopupMenu.class);
        if (menu == null) throw new AssertionError("no popup menu after the slot tap");
        tapMenuButton(edit, menu, 0);
        Host.runDrawing(Duration.ofSeconds(1));
        return next(edit);
    }

    /** Taps the popup menu's button at the index (0 = the first, "load photo"). */
    public static void tapMenuButton(Activity activity, PopupMenu menu, int index) throws Exception {
        ViewGroup buttons = null;
        for (int i = 0; i < menu.getChildCount() && buttons == null; i++) {
            if (menu.getChildAt(i) instanceof ViewGroup) buttons = (ViewGroup) menu.getChildAt(i);
        }
        View button = buttons.getChildAt(index);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        touch(activity, at[0] + button.getWidth() / 2f, at[1] + button.getHeight() / 2f);
    }

    /** Taps the gallery's folder of that name in the folder list. */
    public static void openFolder(GalleryActivity gallery, String bucket) throws Exception {
        AdapterView<?> folders = gallery.findViewById(R.id.folder_listview);
        int position = com.privodex.Moldiv.Gallery.sub.GalleryUtils.bucket_list.indexOf(bucket) + 1;
        folders.performItemClick(folders.getChildAt(position - folders.getFirstVisiblePosition()), position, position);
        Host.runDrawing(Duration.ofSeconds(1));
    }

    /** Taps the picture at the position of the open folder's grid and lets it fly into the picked strip. */
    public static void pickPicture(GalleryActivity gallery, int position) throws Exception {
        GridView pictures = gallery.findViewById(R.id.photo_gridview);
        pictures.performItemClick(pictures.getChildAt(position - pictures.getFirstVisiblePosition()), position, position);
        Host.runDrawing(Duration.ofSeconds(1));
    }

    /** Taps the delete icon of the picked strip's cell at the position. */
    public static void removePicked(GalleryActivity gallery, int cell) throws Exception {
        AdapterView<?> strip = gallery.findViewById(R.id.cell_listview);
        tap(gallery, strip.getChildAt(cell - strip.getFirstVisiblePosition()).findViewById(R.id.delete));
    }

    /** Taps the gallery's apply button; returns the activity it hands the picks to. */
    public static Activity apply(GalleryActivity gallery) throws Exception {
        gallery.findViewById(R.id.cell_apply_button).performClick();
        Host.runDrawing(Duration.ofSeconds(1));
        Activity next = next(gallery);
        Host.runDrawing(Duration.ofSeconds(3));
        return next;
    }

    /**
     * Leaves the app as a user does, so the next test's run starts clean: an open editor goes to
     * the main screen through its own button, other screens go back, and back on the main screen
     * quits the app (which resets its state there).
     */
    public static void leave() throws Exception {
        for (int step = 0; step < 8; step++) {
            Activity top = null;
            for (Activity activity : RUNNING.keySet()) {
                if (!activity.isFinishing()) top = activity;
            }
            if (top == null) break;
            if (top instanceof EditActivity) {
                top.findViewById(R.id.menu_toMain).performClick();
            } else {
                top.onBackPressed();
            }
            Host.runDrawing(Duration.ofSeconds(1));
            if (shadowOf(top).peekNextStartedActivity() != null) next(top);
        }
        for (ActivityController<? extends Activity> running : RUNNING.values()) {
            if (!running.get().isDestroyed()) running.pause().stop().destroy();
        }
        RUNNING.clear();
    }

    /** Presses back on the activity; returns the activity it starts, or null. */
    public static Activity back(Activity activity) throws Exception {
        activity.onBackPressed();
        Host.runDrawing(Duration.ofSeconds(1));
        return shadowOf(activity).peekNextStartedActivity() != null ? next(activity) : null;
    }

    /** A tap (down, up) at the view's centre, dispatched through the window as a finger would. */
    public static void tap(Activity activity, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        touch(activity, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    /** A tap at window coordinates. */
    public static void touch(Activity activity, float x, float y) throws Exception {
        long down = SystemClock.uptimeMillis();
        View root = activity.getWindow().getDecorView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        Host.runDrawing(Duration.ofMillis(50));
        root.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        Host.runDrawing(Duration.ofMillis(500));
    }

    /** Starts the activity the given one has started last, as the device would, and finishes off the given one if it is finishing. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        Activity next = start(intent);
        ActivityController<? extends Activity> old = RUNNING.get(from);
        if (old != null && from.isFinishing()) {
            old.pause().stop().destroy();
            RUNNING.remove(from);
        }
        Host.runDrawing(Duration.ofSeconds(1));
        return next;
    }

    private static Activity start(Intent intent) throws Exception {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        RUNNING.put(controller.get(), controller);
        return controller.get();
    }

    /** The first view of that class under the root. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
