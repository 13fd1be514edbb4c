package com.tortetec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;
import com.tortetec.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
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

/**
 * Runs the dashcam stand-in (stubs/dashcam) for the tests, on a fresh copy of stubs/card, and
 * starts the album as the app does.
 */
public class TestDashcam {
    public static final File root = new File("target/dashcam-card").getAbsoluteFile();
    public static final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private static Process process;

    /**
     * Starts the stand-in once, lays a fresh card and points device.ip at it.
     */
    public static void start() throws Exception {
        resetCard();
        output.clear();
        if (process != null && process.isAlive()) return;
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("java", "stubs/dashcam/Dashcam.java", root.getPath(), String.valueOf(port))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        Thread reader = new Thread(() -> new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream()))
                .lines().forEach(line -> {
                    System.out.println("dashcam: " + line);
                    output.add(line);
                }));
        reader.setDaemon(true);
        reader.start();
        System.setProperty("device.ip", "127.0.0.1:" + port);
        waitFor(() -> output.stream().anyMatch(line -> line.startsWith("dashcam on")));
    }

    private static void resetCard() throws IOException {
        if (root.exists()) {
            try (Stream<Path> files = Files.walk(root.toPath())) {
                files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Path card = new File("stubs/card").toPath();
        try (Stream<Path> files = Files.walk(card)) {
            for (Path path : (Iterable<Path>) files::iterator) {
                Files.copy(path, root.toPath().resolve(card.relativize(path).toString()));
            }
        }
    }

    /**
     * Types a status into the stand-in: it goes out as a device notification.
     */
    public static void send(String status) throws IOException {
        OutputStream in = process.getOutputStream();
        in.write((status + "\n").getBytes(StandardCharsets.UTF_8));
        in.flush();
    }

    public static boolean served(String request) {
        synchronized (output) {
            return output.stream().anyMatch(line -> line.contains(request));
        }
    }

    /**
     * Runs the main looper until the condition holds, for at most 10 s.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Starts MainActivity, taps its button and opens the album it starts.
     */
    public static ActivityController<ListActivity> openAlbum() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btn_album).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(ListActivity.class, intent).setup();
    }

    /**
     * The names the album lists, in order, once the list has loaded.
     */
    public static List<String> names(ListActivity album) throws InterruptedException {
        ListView list = album.findViewById(R.id.custom_list);
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            names.clear();
            for (int i = 0; i < list.getCount(); i++) names.add(((com.tortetec.bean.ListItem) list.getItemAtPosition(i)).getName());
            return !names.isEmpty();
        });
        return names;
    }
}
