/*
 * Tests downloading and copying checked album rows end to end against the dashcam server, which
 * serves the card folder under root. Downloads must land byte for byte in the phone folders, or be
 * refused when the file is already on the phone or there is no room. Copying to the card needs a
 * TF folder. A relay that holds every request for two seconds shows that copying does not block
 * the main thread.
 */
package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class TransferTest extends WithDashcam {

    @Test
    public void downloadsTheCheckedFilesIntoThePhoneFolders() throws Exception {
        // Gives the data directory 1000 blocks in all, 1000 free and 1000 available, so the space
        // check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        ListActivity album = openAlbum();
        album.findViewById(R.id.tv_edit).performClick();
        check(album, PHOTO_4);
        check(album, MOVIE_1);
        album.findViewById(R.id.iv_dow).performClick();
        File photo = new File(Util.local_photo_path, PHOTO_4);
        File movie = new File(Util.local_movie_path, MOVIE_1);
        // The bytes are compared only after MyApp.isDownloading turns false, so the test never
        // reads a half-written file.
        waitFor(() -> !MyApp.isDownloading);
        assertArrayEquals(Files.readAllBytes(new File(root, "CARDV/PHOTO/" + PHOTO_4).toPath()), Files.readAllBytes(photo.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(root, "CARDV/MOVIE/" + MOVIE_1).toPath()), Files.readAllBytes(movie.toPath()));
        // Once the download is done, no DownloadListDailog may still be showing.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof DownloadListDailog && dialog.isShowing()));
        // The server log must also show a cmd=9983 request.
        assertTrue(served("cmd=9983"));
    }

    @Test
    public void downloadIsRefusedForFilesOnThePhoneAndWithoutSpace() throws Exception {
        ListActivity album = openAlbum();
        // An empty phone file with the same name is enough to trigger the file_exit refusal.
        new File(Util.local_photo_path, PHOTO_4).createNewFile();
        album.findViewById(R.id.tv_edit).performClick();
        check(album, PHOTO_4);
        album.findViewById(R.id.iv_dow).performClick();
        waitForToast(album, R.string.file_exit);

        album.findViewById(R.id.tv_edit).performClick();
        check(album, MOVIE_1);
        album.findViewById(R.id.iv_dow).performClick();
        // No StatFs stats are registered for the data directory in this test, and the download is
        // expected to be refused with not_enough_space.
        waitForToast(album, R.string.not_enough_space);
    }

    @Test
    public void copyNeedsATfCardAndCopiesAllAfterFormatting() throws Exception {
        ListActivity album = openAlbum();
        album.findViewById(R.id.tv_edit).performClick();
        album.findViewById(R.id.iv_copy).performClick();
        // No TF folder exists under root yet, so the copy is refused with toast_no_sdcard.
        waitForToast(album, R.string.toast_no_sdcard);

        File tf = new File(root, "TF");
        new File(tf, "old.MP4").getParentFile().mkdir();
        // A file that is not on the card sits in TF beforehand; the wait below needs exactly five
        // entries, so it must be gone after the confirmed copy all.
        new File(tf, "old.MP4").createNewFile();
        album.findViewById(R.id.tv_copy_all).performClick();
        confirm();
        waitFor(() -> Arrays.asList(tf.list()).containsAll(rows(album)) && tf.list().length == 5);
    }

    @Test
    public void copyLeavesTheScreenFreeWhileTheDeviceAnswersSlowly() throws Exception {
        ListActivity album = openAlbum();
        new File(root, "TF").mkdir();
        album.findViewById(R.id.tv_edit).performClick();
        check(album, MOVIE_1);
        // Port 0 gives a free port for the slow relay, and the real server address is saved before
        // device.ip is pointed at the relay.
        try (ServerSocket slow = new ServerSocket(0)) {
            String device = System.getProperty("device.ip");
            new Thread(() -> relayAfterTwoSeconds(slow, device)).start();
            System.setProperty("device.ip", "127.0.0.1:" + slow.getLocalPort());
            album.findViewById(R.id.iv_copy).performClick();
            // The cmd=9947 request must not be sent before the dialog is confirmed.
            assertFalse(served("cmd=9947"));
            confirm();
            shadowOf(Looper.getMainLooper()).idle();
            // If the copy's requests ran on the main thread, idle() would wait behind the
            // two-second relay and cmd=3010 would already be in the log.
            assertFalse(served("cmd=3010"));
            waitFor(() -> new File(root, "TF/" + MOVIE_1).exists());
        }
    }

    /**
     * A slow link to the dashcam: each request reaches it two seconds late.
     */
    private static void relayAfterTwoSeconds(ServerSocket slow, String device) {
        // Any exception ends the relay without a report, including the one accept throws when the
        // test closes the server socket. Requests are served one at a time.
        try {
            while (true) {
                try (Socket socket = slow.accept()) {
                    // Only the request line is read, e.g. "GET /?cmd=3010 HTTP/1.1"; split(" ")[1]
                    // is the path and query, which is appended to the saved device address.
                    String request = new BufferedReader(new InputStreamReader(socket.getInputStream())).readLine();
                    Thread.sleep(2000);
                    byte[] reply = new URL("http://" + device + request.split(" ")[1]).openStream().readAllBytes();
                    // The reply is a bare HTTP/1.0 status line with no headers, then the body;
                    // closing the socket ends the response.
                    socket.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    socket.getOutputStream().write(reply);
                }
            }
        } catch (Exception closed) {
        }
    }
}
