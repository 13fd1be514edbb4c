package com.tortetec;

import android.view.View;
import android.widget.TextView;

import com.tortetec.DaZhong.R;
import com.tortetec.activity.ListActivity;

import org.junit.Test;

/**
 * The start: mvn -q test -Dtest=AppStart. The dashcam stand-in serves a copy of stubs/card; the app
 * starts at MainActivity, its button opens the album, and each row the album shows is printed.
 */
public class AppStart extends WithDashcam {

    @Test
    public void start() throws Exception {
        ListActivity album = openAlbum();
        System.out.println("The album shows:");
        for (String name : rows(album)) {
            View row = row(album, name);
            System.out.println(name + "  " + text(row, R.id.tv_time) + "  " + text(row, R.id.tv_size));
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
