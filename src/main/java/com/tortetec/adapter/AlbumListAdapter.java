/*
 * Draws each ListItem as a recycled row view and tracks the checked rows in checkedList, telling
 * the listener after every change. Thumbnails are fetched on one single-thread executor, keyed by
 * the file URL, and stored on the UI thread before a redraw. Loading waits while the list scrolls.
 * stopLoading drops queued fetches, cancelFile aborts the running one by disconnecting, and
 * release ends the executor. Edit mode is two flags: showCheck shows boxes and disables row
 * clicks. noShowCheck hides the boxes, and enableItem turns clicks back on.
 */
package com.tortetec.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mediaCut.view.CustomDialog;
import com.tortetec.DaZhong.R;
import com.tortetec.bean.ListItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The device album's rows: thumbnail, name, time, size, a lock mark, and a check box in edit mode.
 * Device work (the list, the thumbnails) runs on the adapter's one worker thread.
 */
public class AlbumListAdapter extends BaseAdapter {
    private final Activity context;
    private final ArrayList<ListItem> data;
    /**
     * Holds each checked item once, in the order it was checked.
     */
    private final ArrayList<ListItem> checkedList = new ArrayList<>();
    /**
     * Filled only inside runOnUiThread and read by getView, so rows and cache are touched on the
     * UI thread.
     */
    private final HashMap<String, Bitmap> thumbnails = new HashMap<>();
    private final ArrayList<Future<?>> thumbnailTasks = new ArrayList<>();
    /**
     * One thread, so thumbnails load one at a time in queue order, and tasks from add(Runnable)
     * wait behind them.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * The connection of the thumbnail being fetched, or null; cancelFile reads it from another
     * thread.
     */
    private volatile HttpURLConnection loadingConnection;
    private OnCheckedDataListener onCheckedDataListener;
    private boolean isShowCheck = false;
    private boolean isItemEnabled = true;
    /**
     * Updated by the screen through setScrollingState; add(int) queues nothing unless this is
     * idle.
     */
    private int scrollingState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * The adapter's loading dialog; the screen dismisses it when it closes.
     */
    public CustomDialog dialog;

    public interface OnCheckedDataListener {
        void checkedData(List<ListItem> selectedList);
    }

    public AlbumListAdapter(Activity context, ArrayList<ListItem> data, ArrayList<HashMap<String, String>> list) {
        this.context = context;
        this.data = data;
        dialog = new CustomDialog(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * In edit mode a row is picked with its check box, not opened.
     */
    @Override
    public boolean isEnabled(int position) {
        // Applies to every row at once; showCheck sets it false.
        return isItemEnabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_album, parent, false);
        }
        final ListItem item = data.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_thumb)).setImageBitmap(thumbnails.get(item.getUrl()));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.tv_time)).setText(item.getTime());
        ((TextView) convertView.findViewById(R.id.tv_size)).setText(Formatter.formatFileSize(context, Long.parseLong(item.getSize())));
        // Attr "33" shows the lock mark, the same value GalleryActivity refuses to delete.
        convertView.findViewById(R.id.tv_lock).setVisibility("33".equals(item.getAttr()) ? View.VISIBLE : View.GONE);
        CheckBox checkBox = convertView.findViewById(R.id.cb_check);
        checkBox.setVisibility(isShowCheck ? View.VISIBLE : View.GONE);
        // Cleared first so setting the recycled box's state does not fire the previous row's
        // listener for another item.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.getIsChoose());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setIsChoose(isChecked);
                // Removing before adding keeps the item from being listed twice when the box is
                // set again.
                checkedList.remove(item);
                if (isChecked) checkedList.add(item);
                notifyChecked();
            }
        });
        return convertView;
    }

    private void notifyChecked() {
        if (onCheckedDataListener != null) onCheckedDataListener.checkedData(checkedList);
    }

    public void setOnCheckedDataListener(OnCheckedDataListener listener) {
        onCheckedDataListener = listener;
    }

    /**
     * Runs a task on the adapter's worker thread.
     */
    public void add(Runnable task) {
        // Shares the thumbnail thread, so a list request queued here waits for any fetches ahead
        // of it.
        worker.execute(task);
    }

    /**
     * Queues the thumbnail of a row (the file's URL with cmd 4001), unless the list is scrolling
     * or the row has one.
     */
    public void add(int position) {
        // Out-of-range positions and any moment outside the idle scroll state are ignored.
        if (position < 0 || position >= data.size() || scrollingState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) return;
        final String url = data.get(position).getUrl();
        // Only finished thumbnails are found here; a failed fetch stores nothing, so the row is
        // tried again later.
        if (thumbnails.containsKey(url)) return;
        synchronized (thumbnailTasks) {
            thumbnailTasks.add(worker.submit(new Runnable() {
                @Override
                public void run() {
                    // The thumbnail request is the file's URL with "?custom=1&cmd=4001" appended.
                    final Bitmap bitmap = loadThumbnail(url + "?custom=1&cmd=4001");
                    if (bitmap == null) return;
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stored on the UI thread, then the redraw lets getView pick it up for
                            // the row.
                            thumbnails.put(url, bitmap);
                            notifyDataSetChanged();
                        }
                    });
                }
            }));
        }
    }

    private Bitmap loadThumbnail(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Published before the read so cancelFile can disconnect it mid-stream, which ends the
            // read with an IOException and a null result.
            loadingConnection = connection;
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (IOException e) {
            return null;
        } finally {
            // Cleared in finally, so cancelFile never disconnects a connection that has already
            // finished.
            loadingConnection = null;
            if (connection != null) connection.disconnect();
        }
    }

    /**
     * Drops the thumbnails that are queued.
     */
    public void stopLoading() {
        synchronized (thumbnailTasks) {
            // cancel(false) removes fetches still queued; one already running continues unless
            // cancelFile also disconnects it.
            for (Future<?> task : thumbnailTasks) task.cancel(false);
            thumbnailTasks.clear();
        }
    }

    /**
     * Stops the thumbnail that is loading.
     */
    public void cancelFile() {
        HttpURLConnection connection = loadingConnection;
        if (connection != null) connection.disconnect();
    }

    /**
     * Ends the worker thread.
     */
    public void release() {
        // shutdownNow drops queued tasks and interrupts the running one; disconnecting also ends a
        // fetch blocked in a network read.
        worker.shutdownNow();
        cancelFile();
    }

    public void setScrollingState(int scrollingState) {
        this.scrollingState = scrollingState;
    }

    /**
     * Orders the rows newest first.
     */
    public void sortByTime(List<ListItem> list) {
        Collections.sort(list, new Comparator<ListItem>() {
            @Override
            public int compare(ListItem o1, ListItem o2) {
                // Compares the time strings as text in reverse, so "12:05" sorts before "11:59"; a
                // time order only for strings written at fixed width.
                return o2.getTime().compareTo(o1.getTime());
            }
        });
    }

    public void showCheck() {
        isShowCheck = true;
        // Disables row clicks so a tap in edit mode only toggles the box.
        isItemEnabled = false;
        notifyDataSetChanged();
    }

    public void noShowCheck() {
        // Rows stay disabled until enableItem is called.
        isShowCheck = false;
        notifyDataSetChanged();
    }

    public void enableItem() {
        isItemEnabled = true;
        notifyDataSetChanged();
    }

    public void clearCheckedMap() {
        // Clears every item's flag and the list, then tells the listener about the now empty
        // selection.
        for (ListItem item : data) item.setIsChoose(false);
        checkedList.clear();
        notifyChecked();
    }

    public void checkedAll() {
        checkedList.clear();
        for (ListItem item : data) {
            item.setIsChoose(true);
            checkedList.add(item);
        }
        // Redraws so every visible box shows checked; the listener then gets all items.
        notifyDataSetChanged();
        notifyChecked();
    }
}
