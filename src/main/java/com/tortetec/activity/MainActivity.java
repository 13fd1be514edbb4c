/*
 * Start screen: inflates its layout and opens ListActivity, the device album, when the album
 * button is tapped.
 */
package com.tortetec.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.tortetec.DaZhong.R;

/**
 * The start screen: one button opens the dashcam's album.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ListActivity is started on each tap; this screen stays underneath.
                startActivity(new Intent(MainActivity.this, ListActivity.class));
            }
        });
    }
}
