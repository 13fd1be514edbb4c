/*
 * Shows a picture from the bundle's "url". A url starting with "http" is read from the network,
 * any other is read as a phone file; either way the read runs on a worker thread and the bitmap is
 * set on the UI thread. show is protected, and SuperVideoDetailsActivity overrides it to play a
 * video instead. The delete button appears only when "type" is "list". Deleting sends the bundle's
 * "path" to the device, then posts "delete" and closes.
 */
package com.tortetec.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortetec.DaZhong.R;
import com.tortetec.base.BaseActivity;
import com.tortetec.util.MyNVTIK;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import de.greenrobot.event.EventBus;

/**
 * Shows a picture: the bundle's "url" is a file on the phone or on the device. A device file
 * ("type" "list") can be deleted.
 */
public class GalleryActivity extends BaseActivity {
    private static final String TAG = GalleryActivity.class.getSimpleName();
    protected Bundle bundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewer);
        // The extras must hold "name", "type" and "url"; deleting also reads "attr" and "path".
        bundle = getIntent().getExtras();
        ((TextView) findViewById(R.id.tv_name)).setText(bundle.getString("name"));
        View deleteBtn = findViewById(R.id.btn_delete);
        // Phone files opened by LocalFileActivity carry "local", so they get no delete button.
        deleteBtn.setVisibility("list".equals(bundle.getString("type")) ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDeviceFile();
            }
        });
        show(bundle.getString("url"));
    }

    protected void show(final String url) {
        final ImageView imageView = findViewById(R.id.iv_picture);
        imageView.setVisibility(View.VISIBLE);
        // Network reads are not allowed on the main thread, so the stream is opened and decoded
        // here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = url.startsWith("http") ? new URL(url).openStream() : new FileInputStream(url)) {
                    // Decoding fails as null, and an IOException leaves bitmap null too; either
                    // way the view is then cleared.
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    Log.e(TAG, url + ": " + e);
                }
                final Bitmap picture = bitmap;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(picture);
                    }
                });
            }
        }).start();
    }

    /**
     * Deletes the shown file on the device, unless it is locked; the album then reloads
     * (EventBus "delete") and the viewer closes.
     */
    private void deleteDeviceFile() {
        // "33" is the attr the album marks with its lock sign; such files are refused before any
        // request.
        if ("33".equals(bundle.getString("attr"))) {
            showToast(this, R.string.choose_lock);
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The device path is form-encoded as ISO-8859-1 before it is sent.
                    MyNVTIK.delFileFromUrl(URLEncoder.encode(bundle.getString("path"), "ISO-8859-1"));
                } catch (IOException e) {
                    Log.e(TAG, "delete: " + e);
                }
                // Posted even when the delete threw, so the album reloads either way.
                EventBus.getDefault().post("delete");
                finish();
            }
        }).start();
    }
}
