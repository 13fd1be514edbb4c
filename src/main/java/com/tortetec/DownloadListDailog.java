/*
 * A background thread fetches each file over HTTP, in list order, and writes it to the path the
 * MediaFile gives. Progress is posted to the main thread as a rewritten list line.
 * cancelAllDownload sets a volatile flag and disconnects the live connection, so the current read
 * fails and the loop stops before the next file. A file that fails or is cancelled is deleted and
 * its line shows the failure text.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.bean.MediaFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Downloads device files into the phone's folders one after another, listing each with its
 * progress; posts "finish" on the EventBus when all are done.
 */
public class DownloadListDailog extends Dialog {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> lines = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private ArrayList<MediaFile> files;
    /**
     * Both are written from the caller of cancelAllDownload and read by the download thread, hence
     * volatile.
     */
    private volatile boolean isCancelled;
    private volatile HttpURLConnection connection;

    public DownloadListDailog(Context context, ArrayList<MediaFile> files) {
        super(context);
        setTitle(R.string.file_downloading);
        setContentView(R.layout.dialog_file_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.lv_files)).setAdapter(adapter);
        setData(files);
    }

    public void setData(ArrayList<MediaFile> files) {
        // Copied, so later changes to the caller's list do not alter the queue.
        this.files = new ArrayList<>(files);
        lines.clear();
        for (MediaFile file : this.files) lines.add(file.getName() + "  0%");
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        super.show();
        // Reset on each show, so the dialog can run again after a cancel.
        isCancelled = false;
        final ArrayList<MediaFile> queue = files;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked only between files; a cancel during a file ends it through
                // the disconnected connection instead.
                for (int i = 0; i < queue.size() && !isCancelled; i++) {
                    download(i, queue.get(i));
                }
                // No "finish" event after a cancel.
                if (!isCancelled) EventBus.getDefault().post("finish");
            }
        }).start();
    }

    private void download(int index, MediaFile file) {
        File out = new File(file.getFilePath());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(file.getUrl()).openConnection();
            // Published so cancelAllDownload can disconnect it from another thread, which makes
            // the blocking read throw.
            connection = conn;
            long length = conn.getContentLengthLong();
            try (InputStream in = conn.getInputStream(); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[8192];
                long done = 0;
                int shown = 0;
                for (int n; (n = in.read(buf)) != -1; ) {
                    os.write(buf, 0, n);
                    done += n;
                    // Done times 100 over the length: 81,920 of 1,000,000 bytes gives 8%; Math.max
                    // keeps a zero length from dividing by zero.
                    int percent = (int) (done * 100 / Math.max(length, 1));
                    // Posts only when the whole percent changes, so at most about one update per
                    // percent instead of one per 8 KB buffer.
                    if (percent != shown) showLine(index, file.getName() + "  " + (shown = percent) + "%");
                }
            } finally {
                conn.disconnect();
            }
            // A cancel that lands after the last byte still counts as a failure, so even a
            // finished file is deleted.
            if (isCancelled) throw new IOException("cancelled");
        } catch (IOException e) {
            // A partial file is not kept.
            out.delete();
            showLine(index, file.getName() + "  " + getContext().getString(R.string.download_fail));
        }
    }

    private void showLine(final int index, final String line) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Guards against the list having been shortened by a later setData before this
                // post runs.
                if (index < lines.size()) lines.set(index, line);
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Stops the downloads; the file being downloaded is removed.
     */
    public void cancelAllDownload() {
        isCancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) conn.disconnect();
    }
}
