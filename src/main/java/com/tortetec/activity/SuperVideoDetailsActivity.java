package com.tortetec.activity;

import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tortetec.DaZhong.R;

/**
 * Plays a video: the bundle's "url" is a file on the phone or on the device. A device file can be
 * deleted, as in GalleryActivity.
 */
public class SuperVideoDetailsActivity extends GalleryActivity {

    @Override
    protected void show(String url) {
        VideoView videoView = findViewById(R.id.vv_video);
        videoView.setVisibility(View.VISIBLE);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(url);
        videoView.start();
    }
}
