package com.tortetec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;
import com.tortetec.util.Util;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

public class TransferTest extends WithDashcam {

    @Test
    public void downloadsTheCheckedFilesIntoThePhoneFolders() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 1000, 1000);
        ListActivity album = openAlbum();
        album.findViewById(R.id.tv_edit).performClick();
        check(album, PHOTO_4);
        check(album, MOVIE_1);
        album.findViewById(R.id.iv_dow).performClick();
        File photo = new File(Util.local_photo_path, PHOTO_4);
        File movie = new File(Util.local_movie_path, MOVIE_1);
        waitFor(() -> !MyApp.isDowloading);
        assertArrayEquals(Files.readAllBytes(new File(root, "CARDV/PHOTO/" + PHOTO_4).toPath()), Files.readAllBytes(photo.toPath()));
        assertArrayEquals(Files.readAllBytes(new File(root, "CARDV/MOVIE/" + MOVIE_1).toPath()), Files.readAllBytes(movie.toPath()));
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof DownloadListDailog && dialog.isShowing()));
        assertTrue(served("cmd=9983"));
    }

    @Test
    public void downloadIsRefusedForFilesOnThePhoneAndWithoutSpace() throws Exception {
        ListActivity album = openAlbum();
        new File(Util.local_photo_path, PHOTO_4).createNewFile();
        album.findViewById(R.id.tv_edit).performClick();
        check(album, PHOTO_4);
        album.findViewById(R.id.iv_dow).performClick();
        waitForToast(album, R.string.file_exit);

        album.findViewById(R.id.tv_edit).performClick();
        check(album, MOVIE_1);
        album.findViewById(R.id.iv_dow).performClick();
        waitForToast(album, R.string.not_enough_space);
    }

    @Test
    public void copyNeedsATfCardAndCopiesAllAfterFormatting() throws Exception {
        ListActivity album = openAlbum();
        album.findViewById(R.id.tv_edit).performClick();
        album.findViewById(R.id.iv_copy).performClick();
        waitForToast(album, R.string.toast_no_sdcard);

        File tf = new File(root, "TF");
        new File(tf, "old.MP4").getParentFile().mkdir();
        new File(tf, "old.MP4").createNewFile();
        album.findViewById(R.id.tv_copy_all).performClick();
        confirm();
        waitFor(() -> Arrays.asList(tf.list()).containsAll(rows(album)) && tf.list().length == 5);
    }
}
