package com.tortetec;

import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;
import com.tortetec.bean.ListItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: mvn -q test -Dtest=AppStart. The dashcam stand-in serves a copy of stubs/card; the app
 * starts at MainActivity, its button opens the album, and each row the album shows is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestDashcam.start();
        ListActivity album = TestDashcam.openAlbum().get();
        TestDashcam.names(album);
        ListView list = album.findViewById(R.id.custom_list);
        System.out.println("The album shows:");
        for (int i = 0; i < list.getCount(); i++) {
            ListItem row = (ListItem) list.getItemAtPosition(i);
            System.out.println(row.getName() + "  " + row.getTime() + "  " + row.getSize() + " bytes");
        }
    }
}
