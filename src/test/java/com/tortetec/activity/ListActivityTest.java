/*
 * Checks the album screen end to end. Each test opens the album through MainActivity on a fresh
 * card, acts through views, broadcasts, scroll listeners or statuses typed into the server, then
 * waits on rows, toasts, the server's request log or the next started activity. The last test
 * calls BaseHandler directly, with no server.
 */
package com.tortetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tortetec.DaZhong.R;
import com.tortetec.WithDashcam;
import com.tortetec.adapter.AlbumListAdapter;
import com.tortetec.model.BaseHandler;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ListActivityTest extends WithDashcam {

    /**
     * The screen must be finishing, and the last activity it started must be next.
     */
    private static void assertLeftFor(Activity screen, Class<?> next) {
        assertTrue(screen.isFinishing());
        assertEquals(next.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listsNewestFirstWithoutEmptyFilesAndFiltersByTab() throws Exception {
        // An empty file added to the card; the expected rows below leave it out.
        new File(root, "CARDV/MOVIE/2024_0105_000000_006.MP4").createNewFile();
        ListActivity album = openAlbum();
        // Newest first by the time in each name: PHOTO_5 (0103), MOVIE_2 (0102), then on 0101
        // LOCKED at 1300, PHOTO_4 at 1215 and MOVIE_1 at 1200.
        assertEquals(Arrays.asList(PHOTO_5, MOVIE_2, LOCKED, PHOTO_4, MOVIE_1), rows(album));
        album.findViewById(R.id.button_movie).performClick();
        // Switching tabs reloads the list, so the test waits rather than asserting at once.
        waitFor(() -> rows(album).equals(Arrays.asList(MOVIE_2, LOCKED, MOVIE_1)));
        album.findViewById(R.id.button_photo).performClick();
        waitFor(() -> rows(album).equals(Arrays.asList(PHOTO_5, PHOTO_4)));
    }

    @Test
    public void editModeDeletesTheCheckedFileButNothingWhenOneIsLocked() throws Exception {
        ListActivity album = openAlbum();
        album.findViewById(R.id.tv_edit).performClick();
        assertEquals(View.VISIBLE, row(album, MOVIE_1).findViewById(R.id.cb_check).getVisibility());
        album.findViewById(R.id.iv_back_edit).performClick();
        // Leaving edit mode hides the checkboxes again.
        assertEquals(View.GONE, row(album, MOVIE_1).findViewById(R.id.cb_check).getVisibility());

        album.findViewById(R.id.tv_edit).performClick();
        check(album, MOVIE_1);
        album.findViewById(R.id.iv_delete).performClick();
        confirm();
        // Four of the five rows remain once MOVIE_1 is gone.
        waitFor(() -> !rows(album).contains(MOVIE_1) && rows(album).size() == 4);
        assertFalse(new File(root, "CARDV/MOVIE/" + MOVIE_1).exists());

        album.findViewById(R.id.tv_edit).performClick();
        // Delete all includes LOCKED, so nothing may be deleted: only the choose_lock toast
        // appears and PHOTO_5 stays on the card.
        album.findViewById(R.id.tv_delete_all).performClick();
        confirm();
        waitForToast(album, R.string.choose_lock);
        assertTrue(new File(root, "CARDV/PHOTO/" + PHOTO_5).exists());
    }

    @Test
    public void noCardIsHintedAndLeavesNothingToEdit() throws Exception {
        // With CARDV renamed the server has no card folder, and openAlbum returns without rows.
        new File(root, "CARDV").renameTo(new File(root, "OLD"));
        ListActivity album = openAlbum();
        waitForToast(album, R.string.toast_no_sdcard);
        album.findViewById(R.id.tv_edit).performClick();
        // With no rows, edit mode is refused with empty_file.
        waitForToast(album, R.string.empty_file);
    }

    @Test
    public void deviceNotificationsShowToastsAndSwitchBackToMain() throws Exception {
        ListActivity album = openAlbum();
        // Status 30 only shows a toast; status 22, the record-mode switch, makes the album send
        // cmd=3001&par=1 and go back to MainActivity.
        send("30");
        waitForToast(album, R.string.card_un_format_free);
        send("22");
        waitFor(() -> album.isFinishing() && served("cmd=3001&par=1"));
        assertLeftFor(album, MainActivity.class);
    }

    @Test
    public void backAndLostWifiReturnToMain() throws Exception {
        ListActivity album = openAlbum();
        album.findViewById(R.id.iv_back_normal).performClick();
        assertLeftFor(album, MainActivity.class);

        ListActivity other = openAlbum();
        // A Wi-Fi network state broadcast reporting a disconnected Wi-Fi network.
        Intent lost = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        other.sendBroadcast(lost);
        // The broadcast is delivered through the main looper, so the test waits for finishing.
        waitFor(other::isFinishing);
        assertLeftFor(other, MainActivity.class);
    }

    @Test
    public void scrollStopLoadsThumbnailsAndTouchSendsHeartbeat() throws Exception {
        ListActivity album = openAlbum();
        ListView list = album.findViewById(R.id.custom_list);
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // A touch scroll must send cmd 9983.
        waitFor(() -> served("cmd=9983"));
        // Reports rows 0 to 4 as visible out of 5, and the idle state that follows loads
        // thumbnails for them.
        scroll.onScroll(list, 0, 5, 5);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> thumbnail(album, PHOTO_5) != null);
        // MOVIE_2 is among the visible rows but must still have no thumbnail.
        assertEquals(null, thumbnail(album, MOVIE_2));
    }

    private static Bitmap thumbnail(ListActivity album, String name) {
        // Assumes the thumbnail is a BitmapDrawable; a row without a thumbnail has a null bitmap.
        return ((BitmapDrawable) ((ImageView) row(album, name).findViewById(R.id.iv_thumb)).getDrawable()).getBitmap();
    }

    @Test
    public void storagePermissionDescriptionShowsItsTexts() throws Exception {
        ListActivity album = openAlbum();
        // The popup is found by tag in the platform fragment manager, where the album shows it.
        DialogFragment popup = (DialogFragment) album.getFragmentManager().findFragmentByTag("permission_first_storage_open");
        View top = popup.getDialog().getWindow().getDecorView();
        assertEquals(album.getString(R.string.permission_storage), ((TextView) top.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(album.getString(R.string.permission_storage_desc), ((TextView) top.findViewById(R.id.content_tv)).getText().toString());

        // Recreating the album while the popup shows, then running pending work, must not throw.
        album.recreate();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRowTappedWhileTheListReloadsOpensTheFileShown() throws Exception {
        ListActivity album = openAlbum();
        ListView list = album.findViewById(R.id.custom_list);
        // The MOVIE_1 row view is taken from the all-files list, where it sits at position 4.
        View shown = row(album, MOVIE_1);
        album.findViewById(R.id.button_photo).performClick();
        CountDownLatch loaded = new CountDownLatch(1);
        ((AlbumListAdapter) list.getAdapter()).add(loaded::countDown);
        assertTrue(loaded.await(10, TimeUnit.SECONDS));
        // The click passes the old view with position 4, beyond the two photo rows now listed, and
        // the viewer must still get MOVIE_1.
        list.performItemClick(shown, 4, 4);
        assertEquals(MOVIE_1, shadowOf(album).getNextStartedActivity().getStringExtra("name"));
    }

    @Test
    public void baseHandlerSwitchesRecordModeOn22Only() {
        boolean[] switched = {false};
        BaseHandler handler = new BaseHandler() {
            @Override
            protected void onRecordModeSwitch() {
                switched[0] = true;
            }
        };
        // The String "25" must not switch modes; the Integer 22 below must.
        handler.handleMessage(Message.obtain(handler, 0, "25"));
        assertFalse(switched[0]);
        handler.handleMessage(Message.obtain(handler, 0, 22));
        assertTrue(switched[0]);
    }
}
