/*
 * Two steps in order: setData stores the files and draws one line per file with its state text.
 * show then starts a background thread that walks the list in that order. For each file it sends
 * copy command 9948 with the file's URL path, and sets the state from the reply's Status. It posts
 * a redraw to the main thread after each file. The CopyFileInfo objects are shared, so the
 * worker's state changes are what the redraw shows.
 */
package com.tortetec;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tortetec.DaZhong.R;
import com.tortetec.bean.CopyFileInfo;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

/**
 * Copies device files to the dashcam's TF card (cmd 9948) one after another, showing each file's
 * state; posts "success" on the EventBus when all are done.
 */
public class CopyDailog extends Dialog {
    public static final int STATE_WAIT = 0;
    public static final int STATE_DONE = 1;
    public static final int STATE_FAIL = 2;
    /**
     * Indexed by CopyFileInfo.state, so a state must be 0, 1 or 2.
     */
    private static final int[] STATE_TEXT = {R.string.copy_wait, R.string.copy_success, R.string.copy_fail};
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ArrayList<String> lines = new ArrayList<>();
    private final ArrayAdapter<String> adapter;
    private ArrayList<CopyFileInfo> files = new ArrayList<>();

    public CopyDailog(Context context) {
        super(context);
        setTitle(R.string.file_copy);
        setContentView(R.layout.dialog_file_list);
        adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, lines);
        ((ListView) findViewById(R.id.lv_files)).setAdapter(adapter);
    }

    public void setData(ArrayList<CopyFileInfo> files) {
        this.files = files;
        showStates();
    }

    private void showStates() {
        lines.clear();
        for (CopyFileInfo file : files) lines.add(file.name + "  " + getContext().getString(STATE_TEXT[file.state]));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void show() {
        super.show();
        // The list is captured when show starts, so a later setData swaps the displayed list but
        // not the one being copied.
        final ArrayList<CopyFileInfo> queue = files;
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (CopyFileInfo file : queue) {
                    String xml = null;
                    try {
                        // Only the path of the file's URL is sent, form-encoded; for example
                        // "/A/B.MP4" becomes "%2FA%2FB.MP4".
                        String path = URLEncoder.encode(new URL(file.url).getPath(), "UTF-8");
                        xml = NVTKitModel.customFunctionForCommand(NVTKitModel.commandUrl(CommandConstant.COPY_FILE_TO_TF) + "&str=" + path);
                    } catch (IOException ignored) {
                    }
                    // A failed request leaves xml null, status then gives null, and the file is
                    // marked as failed; only a Status of "0" counts as done.
                    file.state = "0".equals(NVTKitModel.status(xml)) ? STATE_DONE : STATE_FAIL;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showStates();
                        }
                    });
                }
                // Posted once every file has been tried, whether or not any copy failed.
                EventBus.getDefault().post("success");
            }
        }).start();
    }
}
