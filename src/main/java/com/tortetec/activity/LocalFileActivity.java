/*
 * Lists every entry of the phone's photo folder, then its movie folder, in the order listFiles
 * gives. Two parallel lists are kept, the File objects and their names, so a tapped position picks
 * the matching File. A tap opens GalleryActivity or SuperVideoDetailsActivity with the file's path
 * as "url" and "type" "local".
 */
package com.tortetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.util.Util;

import java.io.File;
import java.util.ArrayList;

/**
 * The files downloaded to the phone's photo and movie folders; a tap opens the viewer.
 */
public class LocalFileActivity extends Activity {
    /**
     * Matches the adapter's names index for index, because both are filled in the same loop.
     */
    private final ArrayList<File> files = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_file);
        ArrayList<String> names = new ArrayList<>();
        for (String folder : new String[]{Util.local_photo_path, Util.local_movie_path}) {
            File[] list = new File(folder).listFiles();
            // listFiles returns null when the folder does not exist or cannot be read; that folder
            // is skipped.
            if (list == null) continue;
            for (File file : list) {
                files.add(file);
                names.add(file.getName());
            }
        }
        ListView listView = findViewById(R.id.lv_local);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = files.get(position);
                // Names that Util.isContainExactWord matches with "JPG" open as pictures; all
                // others open in the video player.
                boolean isPhoto = Util.isContainExactWord(file.getName(), "JPG");
                Intent intent = new Intent(LocalFileActivity.this, isPhoto ? GalleryActivity.class : SuperVideoDetailsActivity.class);
                intent.putExtra("name", file.getName());
                intent.putExtra("url", file.getPath());
                intent.putExtra("type", "local");
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A caller that passes "changes" as "should" gets the album reopened on back; otherwise
        // the screen just closes.
        if ("should".equals(getIntent().getStringExtra("changes"))) {
            startActivity(new Intent(this, ListActivity.class));
        }
        finish();
    }
}
