/*
 * Lets the app run under Robolectric as on a phone. device() registers a MediaStore provider,
 * camera and share handlers and the Play Store package, and routes every AsyncTask into the shared
 * WORK list instead of running it. run advances the main looper in 50 ms steps and after each runs
 * the queued tasks one at a time on WORKERS, so their results reach the next idle; runDrawing adds
 * a draw of the visible windows per step. Media answers queries from an in-memory row map that is
 * refilled from the picture folders on every query.
 */
package com.privodex.Moldiv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The host: plays the device's part for the app under Robolectric. It is not part of the app.
 * Run as the README's start command (mvn -B -ntp test -Dtest=Host -Dhost.screenshot=FILE): the
 * device (Robolectric) creates the manifest's application, the launcher resolves MAIN/LAUNCHER
 * and starts that activity, the clock runs until the cover animation and layout parsing are
 * done, the first-launch welcome popup is closed with its close button as a user would, and a
 * screenshot of the window is written to FILE. Its name keeps it out of a plain
 * `mvn test`. Tests use {@link #device()} and {@link #answerCamera} for the storage, MediaStore
 * and camera app the device would have.
 */
@RunWith(RobolectricTestRunner.class)
public class Host {

    /** AsyncTask work the app has started; the host runs it while the clock runs. */
    private static final List<Runnable> WORK = new ArrayList<>();
    /**
     * Threads for queued AsyncTask work; run waits for each task in turn, so only tasks that
     * outlived their 20 s wait run alongside later ones.
     */
    private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

    @Test
    public void start() throws Exception {
        // Must come before the launch so the activity's first AsyncTasks and MediaStore queries
        // already reach the host's hooks.
        device();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(launch, 0).activityInfo;
        // Makes the intent explicit with the resolved class, so the activity gets the intent a
        // launcher would send.
        launch.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, resume and making its window visible;
        // asSubclass fails if the resolved class is not an Activity.
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.name).asSubclass(Activity.class), launch).setup().get();
        run(Duration.ofSeconds(8));
        // A first launch shows the welcome popup over the frame grid; the user closes it.
        View close = activity.findViewById(R.id.setting_close);
        // isShown is false unless the button and all its ancestors are visible, so a launch
        // without the popup skips this.
        if (close != null && close.isShown()) {
            close.performClick();
            runDrawing(Duration.ofSeconds(1));
        }
        File png = new File(System.getProperty("host.screenshot", "target/main.png")).getAbsoluteFile();
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            screenshot(activity).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + info.name + ": " + png);
    }

    /**
     * Sets up the device: mounted external storage, a MediaStore over its picture folders, a
     * camera app, an app that takes shared pictures, the Play Store, and AsyncTasks on threads
     * that {@link #run} waits for.
     */
    public static void device() {
        // A phone with a 100 MB app heap (the application took the JVM's, some 6,000 MB); under 120 MB
        // the editor doesn't probe the GPU (EGL), which this device lacks.
        Common.MAX_MEMORY = 100;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        // Drops work queued under an earlier device() call so run only executes tasks from this
        // setup.
        synchronized (WORK) {
            WORK.clear();
        }
        // From here executing an AsyncTask only queues its Runnable; nothing runs it until run
        // takes it from WORK.
        ShadowPausedAsyncTask.overrideExecutor(work -> {
            synchronized (WORK) {
                WORK.add(work);
            }
        });
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "host.camera";
        camera.activityInfo.name = "host.camera.Capture";
        // Lets lookups for ACTION_IMAGE_CAPTURE find an app, so a camera intent can be started;
        // answerCamera plays its reply.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "host.share";
        share.activityInfo.name = "host.share.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), share);
        // The Play Store, whose billing the app's purchase helper needs (its stand-in answers unpaid).
        android.content.pm.PackageInfo store = new android.content.pm.PackageInfo();
        store.packageName = "com.android.vending";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(store);
    }

    /**
     * Lets the clock run for the given time in 50 ms steps. Each step draws a frame and runs due
     * messages first, then the background work started so far (as on a device, where it takes
     * longer than a frame), waiting up to 20 s for it.
     */
    public static void run(Duration time) throws Exception {
        // Steps are whole 50 ms slices counted up from 0, so a time that is not a multiple rounds
        // up: 120 ms gives steps at 0, 50 and 100.
        for (long ms = 0; ms < time.toMillis(); ms += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            List<Runnable> started = new ArrayList<>();
            // Takes a snapshot and empties the list under the lock, so tasks queued while these
            // run, by the main thread or by a worker, wait for the next step.
            synchronized (WORK) {
                started.addAll(WORK);
                WORK.clear();
            }
            // One after another, as AsyncTask.execute runs them on a device (the filters' native
            // state is shared).
            for (Runnable work : started) {
                try {
                    // A task that throws makes get throw ExecutionException, which leaves run and
                    // fails the caller.
                    WORKERS.submit(work).get(20, TimeUnit.SECONDS);
                } catch (TimeoutException stillRunning) {
                    // left running, as a slow network call would be
                }
            }
            // Runs messages the finished work posted for the main thread, without moving the
            // clock.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Like {@link #run}, drawing the screen after each step as the device does. */
    public static void runDrawing(Duration time) throws Exception {
        // Each 50 ms is one step of run followed by one frame; one second gives 20 frames.
        for (long ms = 0; ms < time.toMillis(); ms += 50) {
            run(Duration.ofMillis(50));
            drawWindows();
        }
    }

    /**
     * Scratch target for drawWindows; only the side effects of drawing matter, and it is replaced
     * at the root's size when too small in either dimension.
     */
    private static Bitmap frame;

    /**
     * Draws the shown windows from the topmost activity's up (its dialogs), as the device's
     * renderer does every frame (Robolectric draws none, so animations and work done while drawing
     * wait); windows below it are covered, and a finishing activity's window is leaving.
     */
    private static void drawWindows() {
        List<View> roots = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        // The last base application window in the list marks the bottom of what is drawn; windows
        // after it, such as its dialogs and popups, are drawn too and those before it are skipped.
        int top = 0;
        for (int i = 0; i < roots.size(); i++) {
            if (((android.view.WindowManager.LayoutParams) roots.get(i).getLayoutParams()).type
                    == android.view.WindowManager.LayoutParams.TYPE_BASE_APPLICATION) top = i;
        }
        for (View root : roots.subList(top, roots.size())) {
            // Hidden windows and ones not laid out yet have nothing to draw, and a zero size would
            // make createBitmap throw.
            if (!root.isShown() || root.getWidth() <= 0 || root.getHeight() <= 0) continue;
            // Only a DecorView has an owning Window, read from its private field; for other roots
            // window stays null and they are drawn whenever shown.
            android.view.Window window = root instanceof com.android.internal.policy.DecorView
                    ? org.robolectric.util.ReflectionHelpers.getField(root, "mWindow") : null;
            if (window != null && window.getContext() instanceof Activity && ((Activity) window.getContext()).isFinishing()) continue;
            if (frame == null || frame.getWidth() < root.getWidth() || frame.getHeight() < root.getHeight()) {
                frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            }
            Object attachInfo = org.robolectric.util.ReflectionHelpers.getField(root, "mAttachInfo");
            if (attachInfo != null) {
                // Views take their animation time from the attach info's drawing time, so it is
                // set to the current uptime before each draw.
                org.robolectric.util.ReflectionHelpers.setField(attachInfo, "mDrawingTime", android.os.SystemClock.uptimeMillis());
            }
            // Cleared before drawing so a child that already left is not drawn again in this
            // frame.
            finishLeftViews(root);
            root.draw(new Canvas(frame));
        }
    }

    /**
     * Ends the stay of views that left their parent while an animation was attached, as a device's
     * draw does when that animation is over. Robolectric's animation runner calls onAnimationEnd with
     * the animation still attached, so a removeView there keeps the view among the parent's
     * disappearing children; the runner then clears the animation and nothing would end it.
     */
    private static void finishLeftViews(View view) {
        if (!(view instanceof ViewGroup)) return;
        ViewGroup group = (ViewGroup) view;
        // Both are private ViewGroup lists read by reflection; either may be null when the group
        // never had such children.
        List<View> leaving = ReflectionHelpers.getField(group, "mDisappearingChildren");
        List<View> transitioning = ReflectionHelpers.getField(group, "mTransitioningViews");
        if (leaving != null) {
            // Iterates over a copy because finishing a child removes it from the list being
            // walked.
            for (View child : new ArrayList<>(leaving)) {
                // Only children whose animation is gone and that are not in a layout transition
                // are ended; the others still have something that will end them.
                if (child.getAnimation() == null && (transitioning == null || !transitioning.contains(child))) {
                    ReflectionHelpers.callInstanceMethod(group, "finishAnimatingView",
                            ClassParameter.from(View.class, child), ClassParameter.from(Animation.class, null));
                }
            }
        }
        for (int i = 0; i < group.getChildCount(); i++) finishLeftViews(group.getChildAt(i));
    }

    /**
     * The soft keyboard the device shows over the activity's window: while the window's views
     * hear of a new layout, its visible frame (the display, here) lacks the keyboard's height.
     */
    public static void keyboard(Activity activity, int height) throws Exception {
        android.view.Display display = activity.getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        shadowOf(display).setHeight(size.y - height);
        // Global layout listeners run synchronously here and see the display shortened by the
        // keyboard, e.g. 1920 - 800 = 1120 for an 800 px keyboard.
        activity.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        // Restored right away, so only listeners called during that dispatch see the keyboard.
        shadowOf(display).setHeight(size.y);
        run(Duration.ofMillis(100));
    }

    /** The activity's window as the screen shows it. */
    public static Bitmap screenshot(Activity activity) {
        // Only this activity's own window is drawn; dialogs above it are not included.
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out: a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        finishLeftViews(root);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * The camera app's answer to the activity's last ACTION_IMAGE_CAPTURE: the picture goes to the
     * EXTRA_OUTPUT Uri as a JPEG, or back as the "data" extra when the app asked for that.
     */
    public static void answerCamera(Activity activity, Bitmap picture) throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        // Takes the recorded startActivityForResult call; when there is none, asked is null and
        // the next line fails.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        Intent result = new Intent();
        // With an output Uri the JPEG goes through the content resolver, so for a Media row
        // openFile creates the folders and writes the row's _data file.
        if (output != null) {
            try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
                picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        } else {
            result.putExtra("data", picture);
        }
        // Delivers RESULT_OK to the activity as the answer to that request.
        shadow.receiveResult(asked.intent, Activity.RESULT_OK, result);
    }

    /**
     * MediaStore's images table: the pictures under the device's Pictures and DCIM folders, plus
     * the rows the app inserts. A row inserted without _data gets a file under DCIM/Camera that
     * openFile writes (the camera's EXTRA_OUTPUT). Thumbnails are the pictures themselves.
     */
    public static class Media extends ContentProvider {
        private static final String[] COLUMNS = {
            MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE,
            MediaStore.Images.ImageColumns.BUCKET_ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.ORIENTATION,
            MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.DESCRIPTION,
            MediaStore.Images.ImageColumns.SIZE,
        };
        /**
         * Rows keyed by _ID; the linked map keeps insertion order, so queries list rows in the
         * order they were added.
         */
        private final Map<Long, ContentValues> rows = new LinkedHashMap<>();
        private long nextId = 1;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Scanning on every query picks up picture files written since the last one, such as a
            // camera answer or a saved result.
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
            scan(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
            MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
            for (ContentValues row : select(uri, selection, args)) {
                Object[] values = new Object[cursor.getColumnCount()];
                // Each column goes through get, which also derives columns the row doesn't store.
                for (int i = 0; i < values.length; i++) values[i] = get(row, cursor.getColumnName(i));
                cursor.addRow(values);
            }
            return cursor;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            if (!row.containsKey(MediaStore.Images.ImageColumns.DATA)) {
                File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
                String name = row.getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                // nextId is the id add is about to assign, so the first unnamed insert becomes
                // DCIM/Camera/1.jpg with _ID 1; no file exists until openFile writes one.
                row.put(MediaStore.Images.ImageColumns.DATA, new File(camera, name != null ? name : nextId + ".jpg").getPath());
            }
            return add(row);
        }

        @Override
        public synchronized int delete(Uri uri, String selection, String[] args) {
            List<ContentValues> gone = select(uri, selection, args);
            // Removes the matching rows by value; their files stay, so the next query's scan adds
            // any such picture back under a new id.
            rows.values().removeAll(gone);
            return gone.size();
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public synchronized String getType(Uri uri) {
            List<ContentValues> row = select(uri, null, null);
            // A numeric last segment naming a row gives its mime type, e.g. .../media/3 for a .png
            // gives image/png; anything else gives the directory type.
            return uri.getLastPathSegment().matches("\\d+") && !row.isEmpty() ? (String) get(row.get(0), MediaStore.Images.ImageColumns.MIME_TYPE) : MediaStore.Images.Media.CONTENT_TYPE;
        }

        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            List<ContentValues> row = select(uri, null, null);
            if (row.isEmpty()) throw new FileNotFoundException(uri.toString());
            File file = new File(row.get(0).getAsString(MediaStore.Images.ImageColumns.DATA));
            // Writing creates the parent folders, e.g. DCIM/Camera for an inserted row.
            if (mode.contains("w")) file.getParentFile().mkdirs();
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        private Uri add(ContentValues row) {
            long id = nextId++;
            row.put(MediaStore.Images.ImageColumns._ID, id);
            rows.put(id, row);
            return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        }

        /** Adds a row for each picture file under the folder that has none yet. */
        private void scan(File folder) {
            File[] files = folder.listFiles();
            // listFiles gives null when the folder doesn't exist, so a missing Pictures or DCIM
            // folder adds nothing.
            if (files == null) return;
            for (File file : files) {
                String name = file.getName().toLowerCase();
                if (file.isDirectory()) {
                    scan(file);
                } else if ((name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))
                        && select(null, MediaStore.Images.ImageColumns.DATA + "=?", new String[] {file.getPath()}).isEmpty()) {
                    ContentValues row = new ContentValues();
                    row.put(MediaStore.Images.ImageColumns.DATA, file.getPath());
                    row.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
                    add(row);
                }
            }
        }

        /** The rows the Uri names (one by its id, or all), filtered by a "column=?" selection. */
        private List<ContentValues> select(Uri uri, String selection, String[] args) {
            List<ContentValues> found = new ArrayList<>();
            String id = uri != null ? uri.getLastPathSegment() : null;
            for (ContentValues row : rows.values()) {
                // A null Uri or a non-numeric last segment such as the table's own path matches
                // every row; a numeric one matches only the row with that _ID.
                boolean byId = id == null || !id.matches("\\d+") || id.equals(row.getAsString(MediaStore.Images.ImageColumns._ID));
                // Only a single "column=?" clause with args[0] is handled; values are compared as
                // strings, so a missing column compares as "null".
                boolean bySelection = selection == null || selection.isEmpty()
                        || String.valueOf(get(row, selection.replace("=?", "").trim())).equals(args[0]);
                if (byId && bySelection) found.add(row);
            }
            return found;
        }

        /** A column's value; the bucket, title, date, size and mime type follow from the file. */
        private static Object get(ContentValues row, String column) {
            for (String key : row.keySet()) {
                if (key.equalsIgnoreCase(column)) return row.get(key);
            }
            // Every row has _data, from insert or scan, so the file can be built; the derived
            // values below come from that file.
            File file = new File(row.getAsString(MediaStore.Images.ImageColumns.DATA));
            switch (column.toLowerCase()) {
                case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME: return file.getParentFile().getName();
                // Hash of the lower-cased parent path, so all pictures in one folder share a
                // bucket id.
                case MediaStore.Images.ImageColumns.BUCKET_ID: return file.getParent().toLowerCase().hashCode();
                case MediaStore.Images.ImageColumns.TITLE: return file.getName().replaceFirst("\\.[^.]*$", "");
                // A file that doesn't exist yet gives 0 here and for the size.
                case MediaStore.Images.ImageColumns.DATE_TAKEN: return file.lastModified();
                case MediaStore.Images.ImageColumns.ORIENTATION: return 0;
                case MediaStore.Images.ImageColumns.SIZE: return file.length();
                // Anything not ending in .png, .jpeg included, is reported as image/jpeg.
                case MediaStore.Images.ImageColumns.MIME_TYPE: return file.getName().toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
                default: return null;
            }
        }
    }
}
