/*
 * Opens InspirationActivity under Robolectric against three kinds of local server: a FeedServer
 * over a temporary folder of PNGs, a hand-written handler that answers one JSON post, and a port
 * with nothing listening. Each test points the activity at its server through the process-wide
 * inspiration.server system property, which tearDown clears after it stops the server. open()
 * builds the launching intent with the string list, the drawable list and the tablet flag.
 * waitFor() polls because the requests finish on other threads and only reach the list once the
 * main looper runs. The checks read the list view's rows and items, the activity's loaded image
 * count, the started intent and the error dialog.
 */
package com.privodex.inspiration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.ViewGroup;

import com.privodex.Moldiv.R;
import com.privodex.inspiration.post.Info;
import com.privodex.inspiration.post.InfoManager;
import com.privodex.inspiration.post.ListLayout;
import com.privodex.inspiration.post.ListView;
import com.privodex.stubserver.FeedServer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InspirationFeedTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Stays null in the unreachable-server test, which starts no server, so tearDown checks for
     * null.
     */
    private HttpServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
        // If the property were left set, it would point the next test at a stopped server.
        System.clearProperty("inspiration.server");
    }

    /** Lists a served folder of three images, two a page: the first page, then the second at the list's end. */
    @Test
    public void feedListsServedFolderAndLoadsNextPageAtTheEnd() throws Exception {
        File folder = tmp.newFolder();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            // Red values of 0, 80 and 160 give the three files different pixels.
            bitmap.eraseColor(Color.rgb(80 * i, 0, 255));
            FileOutputStream out = new FileOutputStream(new File(folder, "photo" + i + ".png"));
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        server = FeedServer.start(folder, 0, 2);
        // The port is read back from the running server rather than fixed.
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("inspiration.server", address);

        InspirationActivity activity = open();
        // The first child of the content view is the ListLayout, and its listView is the list
        // whose rows are counted.
        final ListView list = ((ListLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).listView;
        waitFor(() -> list.getCount() == 4); // header, two posts, footer
        // So far only the first page's two images have loaded.
        assertEquals(2, activity.getLoadedImageCount());

        // Selecting the last row, the footer, reaches the end of the list and brings in the second
        // page; the five rows are then the header, three posts and the footer.
        list.setSelection(list.getCount() - 1);
        waitFor(() -> list.getCount() == 5);
        assertEquals(3, activity.getLoadedImageCount());

        // Each post's images are downloaded into the cache, the standard one after the thumbnail.
        for (int i = 1; i <= 3; i++) {
            // Rows 1 to 3 are the posts, between the header at 0 and the footer at 4.
            final Info post = (Info) list.getItemAtPosition(i);
            waitFor(() -> InfoManager.getManager().getBitmap(post.standardImagePath) != null);
        }

        // A tap on a post opens the user's page.
        list.performItemClick(null, 1, 1);
        // The opened link is the server address plus the fourth string that open() hands over.
        assertEquals(address + "/MoldivApp", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
    }

    /** A post whose caption is null, as the feed often sends, is listed like the others. */
    @Test
    public void postWithoutCaptionIsListed() throws Exception {
        // Port 0 makes the system pick a free loopback port, which is read back below to build the
        // URLs.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Every path gets the same one-post feed, /none.jpg included, so the image URLs receive
        // JSON rather than image data.
        server.createContext("/", exchange -> {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/none.jpg";
            byte[] body = ("{\"more_available\":false,\"items\":[{\"type\":\"image\",\"id\":\"7\",\"link\":\"" + url
                    + "\",\"caption\":null,\"images\":{\"low_resolution\":{\"url\":\"" + url + "\"},\"standard_resolution\":{\"url\":\""
                    + url + "\"},\"thumbnail\":{\"url\":\"" + url + "\"}}}]}").getBytes("UTF-8");
            // Giving the exact length sends the body with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("inspiration.server", "http://127.0.0.1:" + server.getAddress().getPort());

        InspirationActivity activity = open();
        final ListView list = ((ListLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).listView;
        waitFor(() -> list.getCount() == 3); // header, the post, footer
        // Id 7 shows that the post with the null caption was parsed, not dropped.
        assertEquals("7", ((Info) list.getItemAtPosition(1)).postId);
        activity.onBackPressed();
    }

    /** With the server unreachable the error dialog shows, and its OK leaves the screen. */
    @Test
    public void unreachableServerShowsErrorDialog() throws Exception {
        // Binding port 0 takes a free port; closing it before the activity opens leaves nothing
        // listening there, so the connection is refused.
        ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("inspiration.server", "http://127.0.0.1:" + socket.getLocalPort());
        socket.close();

        InspirationActivity activity = open();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.social_error_message), shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog button runs its listener through a posted message, so the looper must run
        // before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    /** Opens the feed with the strings and drawables MainActivity.startInspiration hands over. */
    private static InspirationActivity open() {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, InspirationActivity.class);
        // Seven strings: the error title and message, the OK label, three names and the
        // hidden-inspiration text; the fourth is the user page path that the click test expects.
        intent.putStringArrayListExtra(Manager.INSPIRATION_STRING_ARRAY, new ArrayList<String>(Arrays.asList(
                context.getString(R.string.social_error), context.getString(R.string.social_error_message),
                context.getString(R.string.jb_m_ok), "MoldivApp", "Moldiv", "Moldiv", context.getString(R.string.hidden_inspiration))));
        intent.putIntegerArrayListExtra(Manager.INSPIRATION_DRAWABLE_ARRAY, new ArrayList<Integer>(Arrays.asList(
                R.drawable.magazine_bar_shadow_1, R.drawable.magazine_bar_shadow_2, R.drawable.magazine_close)));
        intent.putExtra(Manager.INSPIRATION_IS_TABLET, false);
        // setup() takes the activity through create, start, postCreate, resume and visible before
        // it returns it.
        return Robolectric.buildActivity(InspirationActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds; the requests run on real threads. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 500 rounds, each a 10 ms sleep that lets the other threads work plus 20 ms
        // of main-looper time, about five seconds of real time in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Fails here if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
