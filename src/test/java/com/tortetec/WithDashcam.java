/*
 * Base class for Robolectric tests that need a dashcam HTTP server. Before each test it resets
 * EventBus, rebuilds the card folder from stubs/card and points device.ip at the server. The
 * server is stubs/dashcam/Dashcam.java run as a separate JVM process, started once and reused
 * while it is alive. A reader thread stores the process's output lines, and served() searches them
 * to tell which requests arrived. Helpers start activities, drive the album list and wait by
 * idling the main looper, so checks run through waitFor rather than by direct calls.
 */
package com.tortetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;
import com.tortetec.activity.MainActivity;
import com.tortetec.bean.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import de.greenrobot.event.EventBus;

/**
 * Runs the dashcam stand-in (stubs/dashcam) for the tests, each on a fresh copy of stubs/card,
 * and starts screens as the app does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class WithDashcam {
    protected static final String MOVIE_1 = "2024_0101_120000_001.MP4";
    protected static final String MOVIE_2 = "2024_0102_080000_002.MP4";
    /**
     * LOCKED lies under CARDV/RO, and the tests expect any delete that includes it to be refused.
     */
    protected static final String LOCKED = "2024_0101_130000_003.MP4";
    protected static final String PHOTO_4 = "2024_0101_121500_004.JPG";
    protected static final String PHOTO_5 = "2024_0103_090000_005.JPG";
    /**
     * The copy of the card that the server serves; resetCard rebuilds it before each test.
     */
    protected static final File root = new File("target/dashcam-card").getAbsoluteFile();
    /**
     * Synchronized because the reader thread adds lines while tests read them; served() also locks
     * the list while streaming, as a synchronized list requires for iteration.
     */
    private static final List<String> output = Collections.synchronizedList(new ArrayList<>());
    /**
     * Static, so one server process and port serve every test in this JVM.
     */
    private static Process process;
    private static int port;
    /**
     * Controllers of the activities this test started, destroyed after it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void startDashcam() throws Exception {
        // Robolectric clears the main looper after each test; an EventBus whose main-thread poster
        // lost its message there would deliver nothing more, so each test gets a new one.
        Field eventBus = EventBus.class.getDeclaredField("defaultInstance");
        eventBus.setAccessible(true);
        eventBus.set(null, null);
        resetCard();
        output.clear();
        // Starts the server only when none runs yet or the last one died.
        if (process == null || !process.isAlive()) {
            // Binding port 0 and closing the socket at once finds a free port, which the server
            // then binds.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            // The server's arguments are the card folder and the port; stderr is merged into
            // stdout so both reach output.
            process = new ProcessBuilder("java", "stubs/dashcam/Dashcam.java", root.getPath(), String.valueOf(port))
                    .redirectErrorStream(true).start();
            // Stops the server when the test JVM exits, since tests never stop it themselves.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            Thread reader = new Thread(() -> new BufferedReader(new InputStreamReader(process.getInputStream()))
                    .lines().forEach(output::add));
            // Daemon, so the reader does not keep the JVM alive.
            reader.setDaemon(true);
            reader.start();
            // Waits for the server's startup line before any test sends a request.
            waitFor(() -> served("dashcam on"));
        }
        // Set before every test because some tests point device.ip elsewhere.
        System.setProperty("device.ip", "127.0.0.1:" + port);
    }

    @After
    public void closeScreens() {
        for (ActivityController<?> controller : opened) controller.destroy();
    }

    private static void resetCard() throws IOException {
        // Sorting paths in reverse puts children before their parents, so each directory is empty
        // when it is deleted.
        if (root.exists()) {
            try (Stream<Path> files = Files.walk(root.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Path card = new File("stubs/card").toPath();
        try (Stream<Path> files = Files.walk(card)) {
            // The walk yields parents before children, and its first path is stubs/card itself,
            // whose relative path is empty, so root is made first and each directory exists before
            // its files are copied.
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, root.toPath().resolve(card.relativize(path).toString()));
            }
        }
    }

    /**
     * Types a status into the stand-in, once the album's notification link is up.
     */
    protected static void send(String status) throws Exception {
        // Without the album's notification link the status would reach no listener.
        waitFor(() -> served("notification link"));
        OutputStream in = process.getOutputStream();
        // The server reads one status per line from its stdin.
        in.write((status + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    /**
     * Whether the stand-in has printed a line holding text (each request it serves).
     */
    protected static boolean served(String text) {
        synchronized (output) {
            return output.stream().anyMatch(line -> line.contains(text));
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks every 20 ms, idling the main looper first so posted Handler messages and
        // main-thread EventBus deliveries run.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        // A final check after the deadline fails with the server's whole output.
        assertTrue("timed out; the dashcam printed " + output, condition.getAsBoolean());
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through creation to a resumed, visible screen.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Starts MainActivity, taps its button and opens the album it starts, once it lists the card.
     */
    protected ListActivity openAlbum() throws InterruptedException {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_album).performClick();
        // Robolectric only records the intent the button starts, so the test reads it from the
        // shadow and starts the album itself.
        ListActivity album = start(ListActivity.class, shadowOf(main).getNextStartedActivity());
        // Returns at once when there is no CARDV folder, as the no-card test needs; otherwise
        // waits for the first rows.
        waitFor(() -> !rows(album).isEmpty() || !new File(root, "CARDV").exists());
        return album;
    }

    protected static List<String> rows(ListActivity album) {
        ListView list = album.findViewById(R.id.custom_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((ListItem) list.getItemAtPosition(i)).getName());
        return names;
    }

    protected static View row(ListActivity album, String name) {
        ListView list = album.findViewById(R.id.custom_list);
        // Builds a new row view from the adapter with no view to reuse, so it is not a child of
        // the ListView; clicks on it reach the app only through listeners that getView attaches.
        return list.getAdapter().getView(rows(album).indexOf(name), null, list);
    }

    protected static void check(ListActivity album, String name) {
        row(album, name).findViewById(R.id.cb_check).performClick();
    }

    /**
     * Taps the row: opens the viewer it starts.
     */
    protected static Intent tap(ListActivity album, String name) {
        ListView list = album.findViewById(R.id.custom_list);
        int position = rows(album).indexOf(name);
        // The row's position is passed as its id too.
        list.performItemClick(row(album, name), position, position);
        return shadowOf(album).getNextStartedActivity();
    }

    protected static void confirm() throws InterruptedException {
        // Waits until an alert dialog is showing, then presses its positive button.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    protected static void waitForToast(Activity screen, int text) throws InterruptedException {
        waitFor(() -> screen.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }
}
