/*
 * Checks the viewers opened from the album and from the phone-file list: which activity a tap
 * starts, the url it passes, deleting from a viewer, and going back from the phone list.
 */
package com.tortetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.WithDashcam;
import com.tortetec.util.Util;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

public class ViewerTest extends WithDashcam {

    @Test
    public void tapOpensTheViewerWithThePhoneCopyWhenThereIsOne() throws Exception {
        ListActivity album = openAlbum();
        Intent photo = tap(album, PHOTO_5);
        assertEquals(GalleryActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://" + Util.getDeviceIP() + "/CARDV/PHOTO/" + PHOTO_5, photo.getStringExtra("url"));

        File copy = new File(Util.local_movie_path, MOVIE_2);
        // An empty file in the phone's movie folder counts as a copy on the phone.
        copy.createNewFile();
        Intent video = tap(album, MOVIE_2);
        assertEquals(SuperVideoDetailsActivity.class.getName(), video.getComponent().getClassName());
        // With a phone copy, the player gets the local path instead of the device URL.
        assertEquals(copy.getPath(), video.getStringExtra("url"));
        SuperVideoDetailsActivity player = start(SuperVideoDetailsActivity.class, video);
        // The player must hand that path to its VideoView.
        assertEquals(copy.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.vv_video)).getVideoPath());
    }

    @Test
    public void viewerDeletesAnUnlockedDeviceFileButNotALockedOne() throws Exception {
        ListActivity album = openAlbum();
        GalleryActivity gallery = start(GalleryActivity.class, tap(album, PHOTO_4));
        // Waits for the picture to load before deleting.
        waitFor(() -> ((ImageView) gallery.findViewById(R.id.iv_picture)).getDrawable() != null);
        gallery.findViewById(R.id.btn_delete).performClick();
        // Deleting from the gallery finishes it and reloads the album to four rows.
        waitFor(() -> gallery.isFinishing() && rows(album).size() == 4 && !rows(album).contains(PHOTO_4));
        assertFalse(new File(root, "CARDV/PHOTO/" + PHOTO_4).exists());

        SuperVideoDetailsActivity player = start(SuperVideoDetailsActivity.class, tap(album, LOCKED));
        player.findViewById(R.id.btn_delete).performClick();
        // LOCKED lies under CARDV/RO, so deleting it is refused with choose_lock and the file
        // stays on the card.
        waitForToast(player, R.string.choose_lock);
        assertTrue(new File(root, "CARDV/RO/" + LOCKED).exists());
    }

    @Test
    public void phoneFilesListAndOpenAndBackReturnsToTheAlbum() throws Exception {
        ListActivity album = openAlbum();
        File downloaded = new File(Util.local_photo_path, PHOTO_4);
        // Copies the card file into the phone's photo folder, so the phone list has one entry.
        Files.copy(new File(root, "CARDV/PHOTO/" + PHOTO_4).toPath(), downloaded.toPath());
        album.findViewById(R.id.change_phone).performClick();
        LocalFileActivity local = start(LocalFileActivity.class, shadowOf(album).getNextStartedActivity());
        ListView list = local.findViewById(R.id.lv_local);
        // The phone list's items are plain file names.
        assertEquals(PHOTO_4, list.getItemAtPosition(0));
        list.performItemClick(null, 0, 0);
        Intent viewer = shadowOf(local).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(downloaded.getPath(), viewer.getStringExtra("url"));
        local.onBackPressed();
        // Back from the phone list starts the album again.
        assertEquals(ListActivity.class.getName(), shadowOf(local).getNextStartedActivity().getComponent().getClassName());
    }
}
