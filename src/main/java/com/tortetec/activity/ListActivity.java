/*
 * Shows the files held on a connected device in a list, filtered into all, video or photo tabs,
 * and lets the user open, delete, download or copy them. onResume checks the card on the
 * single-thread executor, switches the device mode, then posts "initData" to eventHandler, whose
 * handler calls initFile. initFile fetches and filters the list in a runnable handed to
 * AlbumListAdapter, then refills listData, the list the adapter shares, on the UI thread. Edit
 * mode, toggled by changeStatus, shows check boxes and a bottom bar whose actions read the
 * selection in mCheckedData. Device events reach MyHandler through NVTKitModel's Wi-Fi listener,
 * set in onResume and removed in onPause, while the strings finish, success and delete arrive
 * through EventBus.
 */
package com.tortetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mediaCut.view.CustomDialog;
import com.tortetec.CopyDailog;
import com.tortetec.CustomNoticeDialog;
import com.tortetec.DaZhong.R;
import com.tortetec.DownloadListDailog;
import com.tortetec.MyApp;
import com.tortetec.NVTKitModel;
import com.tortetec.adapter.AlbumListAdapter;
import com.tortetec.base.BaseActivity;
import com.tortetec.bean.CopyFileInfo;
import com.tortetec.bean.FileItem;
import com.tortetec.bean.ListItem;
import com.tortetec.bean.MediaFile;
import com.tortetec.util.MyNVTIK;
import com.tortetec.util.ParseResult;
import com.tortetec.util.Permission;
import com.tortetec.util.ToastComon;
import com.tortetec.util.Util;
import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ListActivity extends BaseActivity implements View.OnClickListener {
    private final String TAG = ListActivity.class.getSimpleName();
    /**
     * 文件类型
     * 全部 --0
     * 视频 --1
     * 照片 --2
     */
    private int fileTab = 0;
    /**
     * The three tab labels are recoloured by setBackgroudColor; deleteallTv and copyallTv live
     * inside editDisplayRl, not in the activity layout.
     */
    private TextView folderNameTv, deleteallTv, copyallTv, tv_all, tv_video, tv_photo;
    /**
     * editDisplayRl is the bottom edit bar that dynamicLayout inflates and adds, so it must exist
     * before initViews looks up its children.
     */
    private RelativeLayout editDisplayRl, button_all, button_photo, button_movie;
    /**
     * The progress dialog's cancel button calls cancel(true) on this task and deletes cancelFile,
     * the file that task was writing.
     */
    private DownloadFileFromURL downloadFileFromURL;
    private File cancelFile;
    private ToastComon toastComon;
    /**
     * Each click time is kept separately for the jump and back buttons, so a second tap within
     * 1000 ms of the last accepted one is ignored; currentTime is only scratch space for that
     * comparison.
     */
    private long lastLocalTimeMillis = 0, lastBackTimeMillis = 0, currentTime;
    /**
     * Dialog id passed to showDialog and dismissDialog and matched in onCreateDialog.
     */
    private final int progress_bar_type = 0;

    private ListView listView;
    private RelativeLayout.LayoutParams layoutBottomParams;
    private AlbumListAdapter mCustomListAdapter;
    /**
     * Both values are written by onScroll and read when scrolling stops; they stay -1 until the
     * first onScroll call.
     */
    private int mFirstPosition = -1;
    private int mVisibleCount = -1;
    private ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
    /**
     * Current selection. The OnCheckedDataListener set in initFile swaps this reference for
     * whatever list the adapter reports, and delete, download and copy all read from it.
     */
    private ArrayList<ListItem> mCheckedData = new ArrayList<>();
    /**
     * Handed to the adapter in initViews and only cleared and refilled afterwards, never
     * reassigned, so the adapter sees the new rows once notifyDataSetChanged runs.
     */
    private ArrayList<ListItem> listData = new ArrayList<ListItem>();
    /**
     * Files still to download, built by getDownloadData and passed to DownloadListDailog.
     */
    private ArrayList<MediaFile> datas = new ArrayList<>();
    /**
     * urlList and nameList are parallel: index i of each belongs to the same checked item.
     * download appends them to MyApp.URLIST and MyApp.NAMELIST, and the "finish" event clears
     * them.
     */
    private ArrayList<String> urlList = new ArrayList<>();
    private ArrayList<String> nameList = new ArrayList<>();
    private ImageView mJumpLocalIv, mBackNormalIv, mBackEditIv, copyIv, deleteIv, downloadIv, ivAll, ivVideo, ivPhoto;
    private TextView mEditTv;
    private boolean isLoading = false;
    /**
     * onPause sets this, so a later onResume skips the card check and reload; only the first
     * resume after creation, or handler message 9, which clears it first, runs that work again.
     */
    private boolean isOnPause = false;
    /**
     * Read by the item click listener, which opens a file only outside edit mode, and by
     * setListViewParams for the list's bottom margin.
     */
    private boolean isEditMode = false; //是否是编辑模式

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        // Subscribes onEventMainThread; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        /*注册广播*/
        IntentFilter mFilter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        // The receiver watches Wi-Fi state for a disconnect and is unregistered in onDestroy.
        registerReceiver(mReceiver, mFilter);
        toastComon = ToastComon.createToastConfig();
        //先判断用户是否将读写权限关闭了，如果关闭重新打开
        permissionPopup(Permission.Group.STORAGE, "permission_first_storage_open");
        // Runs after setContentView, since every findViewById in initViews needs the inflated
        // layout.
        initViews();
    }

    /**
     * Three-second timer with one-second ticks; onResume starts it after the mode change succeeds,
     * and both back paths cancel it.
     */
    private CountDownTimer timer = new CountDownTimer(3000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {

        }
    };

    /**
     * One worker thread, so device work queued here (card check, format and card-status queries,
     * heartbeat start, scroll command) runs strictly one task at a time in submission order.
     * onDestroy shuts it down.
     */
    ExecutorService single = Executors.newSingleThreadExecutor();

    /**
     * Created by sendHeartBeat; cancelled on the EventBus events finish, success and delete and in
     * onDestroy.
     */
    private Timer heartTimer;

    /**
     * Each call creates a new Timer and stores it here, so only the most recent Timer can be
     * cancelled through heartTimer. The task sends command 9983 at once and then every 60000 ms on
     * the Timer's own thread.
     */
    private void sendHeartBeat() {
        heartTimer = new Timer();
        heartTimer.schedule(new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                Log.e(TAG, "发送9983");
                NVTKitModel.customFunctionForCommand(NVTKitModel.commandUrl("9983"));
            }
        }, 0, 60000);
    }

    private void initViews() {
        // Must run first: the lookups below on editDisplayRl need the bar to be inflated already.
        dynamicLayout();
        tv_all = findViewById(R.id.tv_all);
        tv_video = findViewById(R.id.tv_video);
        tv_photo = findViewById(R.id.tv_photo);
        ivAll = findViewById(R.id.iv_all);
        ivVideo = findViewById(R.id.iv_video);
        ivPhoto = findViewById(R.id.iv_photo);
        mLoadDialog = new CustomDialog(this);

        listView = findViewById(R.id.custom_list);
        folderNameTv = findViewById(R.id.file);
        folderNameTv.setText(R.string.file_title);
        mJumpLocalIv = findViewById(R.id.change_phone);
        mJumpLocalIv.setImageResource(R.mipmap.change_to_local);
        mJumpLocalIv.setOnClickListener(this);
        // The adapter receives listData by reference; later loads change its contents in place.
        mCustomListAdapter = new AlbumListAdapter(this, listData, list);
        listView.setAdapter(mCustomListAdapter);
        initScrollListener();
        mBackNormalIv = findViewById(R.id.iv_back_normal);
        mBackNormalIv.setOnClickListener(this);
        mBackEditIv = findViewById(R.id.iv_back_edit);
        mBackEditIv.setOnClickListener(this);
        button_all = findViewById(R.id.file_all);
        button_all.setOnClickListener(this);
        button_photo = findViewById(R.id.button_photo);
        button_photo.setOnClickListener(this);
        button_movie = findViewById(R.id.button_movie);
        button_movie.setOnClickListener(this);
        mEditTv = findViewById(R.id.tv_edit);
        mEditTv.setOnClickListener(this);
        deleteallTv = editDisplayRl.findViewById(R.id.tv_delete_all);
        deleteallTv.setOnClickListener(this);
        deleteIv = editDisplayRl.findViewById(R.id.iv_delete);
        deleteIv.setOnClickListener(this);
        downloadIv = editDisplayRl.findViewById(R.id.iv_dow);
        downloadIv.setOnClickListener(this);
        // The copy views exist only in the copy layout that dynamicLayout picks under the same
        // flag, so without it copyIv and copyallTv stay null and the copy cases in onClick cannot
        // be reached.
        if (Util.showCopyFunction) {
            copyIv = editDisplayRl.findViewById(R.id.iv_copy);
            copyIv.setOnClickListener(this);
            copyallTv = editDisplayRl.findViewById(R.id.tv_copy_all);
            copyallTv.setOnClickListener(this);
        }
    }

    /**
     * Inflates one of two bottom bar layouts, with or without copy buttons, and pins it to the
     * bottom of the root. Because it is inflated with a null parent, addView supplies explicit
     * wrap-content parameters. It starts INVISIBLE; changeStatus later switches it between VISIBLE
     * and GONE.
     */
    private void dynamicLayout() {
        LayoutInflater inflater = getLayoutInflater();
        RelativeLayout rootLayout = findViewById(R.id.rl_file_root);
        editDisplayRl = (RelativeLayout) inflater.inflate(Util.showCopyFunction ? R.layout.activity_file_edit_copy : R.layout.activity_file_edit_normal, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(editDisplayRl, params);
        editDisplayRl.setVisibility(View.INVISIBLE);
    }

    /**
     * Arguments are in the order all, movie, photo. onClick passes false for the tab just chosen,
     * so tapping the active tab again does not start another reload.
     */
    private void setRadioButtonClickAble(boolean b1, boolean b2, boolean b3) {
        button_all.setClickable(b1);
        button_movie.setClickable(b2);
        button_photo.setClickable(b3);
    }

    /**
     * Arguments follow the same all, video, photo order; true marks the selected tab, which gets
     * the highlight background, the accent text colour and its filled icon.
     */
    private void setBackgroud(boolean b1, boolean b2, boolean b3) {
        //根据类型设置背景色和文字颜色
        setBackgroudColor(b1, button_all, tv_all);
        setBackgroudColor(b2, button_movie, tv_video);
        setBackgroudColor(b3, button_photo, tv_photo);
        //根据类型设置图标
        int allRes = b1 ? R.mipmap.allfile : R.mipmap.allfile_no;
        int videoRes = b2 ? R.mipmap.list_video : R.mipmap.video;
        int photoRes = b3 ? R.mipmap.list_photo : R.mipmap.file_photo;
        ivAll.setImageResource(allRes);
        ivVideo.setImageResource(videoRes);
        ivPhoto.setImageResource(photoRes);
    }

    /**
     * Picks one of two fixed background and text colour pairs: true gives the selected pair, false
     * the unselected one.
     */
    private void setBackgroudColor(boolean b1, RelativeLayout button, TextView textView) {
        int unSelectBackColor = Color.parseColor("#272530");
        int unSelectTextColor = Color.parseColor("#ffffff");
        int selectedBackColor = Color.parseColor("#32303d");
        int selectTextColor = Color.parseColor("#03DAF3");
        int backColor = b1 ? selectedBackColor : unSelectBackColor;
        int textColor = b1 ? selectTextColor : unSelectTextColor;
        button.setBackgroundColor(backColor);
        textView.setTextColor(textColor);
    }

    /**
     * In edit mode the list's bottom margin matches the edit bar's height so the last rows stay
     * above it; otherwise it uses the un_local_bottom dimension. The change is posted to the UI
     * thread whichever thread calls it.
     */
    private void setListViewParams() {
        Log.e(TAG, "setListViewParams:" + editDisplayRl.getHeight());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                layoutBottomParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
                int bottom = isEditMode ? editDisplayRl.getHeight() : getResources().getDimensionPixelOffset(R.dimen.un_local_bottom);
                layoutBottomParams.bottomMargin = bottom;
                listView.setLayoutParams(layoutBottomParams);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_phone:
                currentTime = System.currentTimeMillis();
                // Example: last accepted tap at 5000 ms, a tap at 5800 gives 800 and is ignored, a
                // tap at 6100 gives 1100 and is accepted.
                if (currentTime - lastLocalTimeMillis > 1000) {
                    lastLocalTimeMillis = currentTime;
                    //进入本地播放界面
                    Intent intent = new Intent();
                    // LocalFileActivity receives the extra changes=should; finish below keeps this
                    // screen off the back stack.
                    intent.putExtra("changes", "should");
                    intent.setClass(ListActivity.this, LocalFileActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.file_all:
                setLoading(true);
                // fileTab is set before initFile so the queued reload filters by the new tab;
                // stopLoading first halts the adapter's pending work for the old rows.
                fileTab = 0;
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
                setRadioButtonClickAble(false, true, true);
                setBackgroud(true, false, false);
                break;
            case R.id.button_movie:
                setLoading(true);
                fileTab = 1;
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
                setRadioButtonClickAble(true, false, true);
                setBackgroud(false, true, false);
                break;
            case R.id.button_photo:
                setLoading(true);
                fileTab = 2;
                mCustomListAdapter.stopLoading();
                initFile(fileTab);
                setRadioButtonClickAble(true, true, false);
                setBackgroud(false, false, true);
                break;
            case R.id.iv_back_normal:
                currentTime = System.currentTimeMillis();
                if (currentTime - lastBackTimeMillis > 1000) {
                    // Stops the mode timer and releases the adapter before returning to
                    // MainActivity.
                    timer.cancel();
                    lastBackTimeMillis = currentTime;
                    if (mCustomListAdapter != null) mCustomListAdapter.release();
                    Intent intent = new Intent();
                    intent.setClass(ListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;
            case R.id.tv_edit:
                // Edit mode is entered only when the adapter has rows; an empty list just shows
                // the empty_file toast.
                if (mCustomListAdapter.getCount() != 0) {
                    changeStatus(true);
                } else {
                    toastComon.ToastShow(this, 0, getString(R.string.empty_file));
                }
                break;
            case R.id.iv_back_edit:
                // The selection is cleared here because changeStatus(false) itself leaves
                // mCheckedData untouched.
                mCheckedData.clear();
                changeStatus(false);
                break;
            case R.id.iv_delete:
                // Deleting needs at least one checked item; the delete-all case below passes
                // listData itself, so it covers every row in the current tab.
                if (mCheckedData.size() == 0) {
                    toastComon.ToastShow(this, 0, getString(R.string.add_delete_not));
                } else {
                    deleteData(fileTab, mCheckedData, false);
                }
                break;
            case R.id.tv_delete_all:
                deleteData(fileTab, listData, true);
                break;
            case R.id.iv_dow:
                if (mCheckedData.size() == 0) {
                    //提示没有选中项
                    toastComon.ToastShow(this, 0, R.string.add_dow_file);
                } else {
                    // getDownloadData reads mCheckedData before edit mode is left; download then
                    // works only on the lists that call built.
                    getDownloadData();
                    changeStatus(false);
                    download();
                }
                break;
            case R.id.iv_copy:
                //判断tf卡状态
                queryDevice("9947", new OnReplyListener() {
                    @Override
                    public void onReply(String tfcardStatus) {
                        Log.e(TAG, "tfcardStatus:" + tfcardStatus);
                        if (tfcardStatus.equals("0")) {//无卡
                            showToast(ListActivity.this,R.string.toast_no_sdcard);//提示无卡
                        } else {//有卡
                            if (mCheckedData.size() == 0) {
                                toastComon.ToastShow(ListActivity.this, 0, R.string.add_copy_file);
                            } else {
                                showFormatDialog();
                            }
                        }
                    }
                });
                break;
            case R.id.tv_copy_all:
                //判断tf卡状态
                queryDevice("9947", new OnReplyListener() {
                    @Override
                    public void onReply(String tfcardStatus) {
                        Log.e(TAG, "tfcardStatus:" + tfcardStatus);
                        if (tfcardStatus.equals("0")) {//无卡
                            showToast(ListActivity.this,R.string.toast_no_sdcard);//提示无卡
                        } else {
                            // Copy-all marks every adapter row and copies all of listData into the
                            // selection before the same empty check as single copy.
                            mCustomListAdapter.checkedAll();
                            mCheckedData.clear();
                            mCheckedData.addAll(listData);
                            if (mCheckedData.size() == 0) {
                                toastComon.ToastShow(ListActivity.this, 0, R.string.add_copy_file);
                            } else {
                                showFormatDialog();
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * Callback for queryDevice, always invoked on the UI thread.
     */
    interface OnReplyListener {
        void onReply(String reply);
    }

    /**
     * Sends the command through qryCmdReturn on the single executor from a thread of its own, so a
     * slow device does not hold the screen, and hands the reply to onReply on the UI thread.
     */
    private void queryDevice(final String command, final OnReplyListener onReply) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // get() blocks only this helper thread until the executor reaches the command,
                    // behind any tasks already queued. If the command fails or the wait is
                    // interrupted, the stack trace is printed and onReply is never called.
                    final String reply = single.submit(new qryCmdReturn(command)).get();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onReply.onReply(reply);
                        }
                    });
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }


    /**
     * Asks for confirmation, then sends command 3010, which qryCmdReturn routes to
     * devFormatStorage("1"). Any non-empty reply counts as success: the copy dialog opens and edit
     * mode ends; an empty reply shows the failure toast.
     */
    private void showFormatDialog() {
        new CustomNoticeDialog.Builder(this).setTitle(R.string.tips).setMessage(R.string.file_copy_format_hint).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                queryDevice("3010", new OnReplyListener() {
                    @Override
                    public void onReply(String formatResult) {
                        Log.e(TAG, "showFormatDialog formatResult: " + formatResult);
                        if (!TextUtils.isEmpty(formatResult)) {
                            // showCopyDialog reads mCheckedData first; changeStatus(false)
                            // afterwards does not clear it.
                            showCopyDialog();
                            changeStatus(false);
                        } else {
                            mToastComon.ToastShow(ListActivity.this, 0, R.string.file_copy_format_fail);
                        }
                    }
                });
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds one CopyFileInfo per checked item, in selection order, each starting in STATE_WAIT.
     * The local list shadows the field of the same name. A new CopyDailog is made on every call
     * and kept in copyListDailog so onDestroy can dismiss it.
     */
    private void showCopyDialog() {
        ArrayList<CopyFileInfo> list = new ArrayList<>();
        for (ListItem item : mCheckedData) {
            CopyFileInfo fileInfo = new CopyFileInfo(item.getName(), item.getUrl(), CopyDailog.STATE_WAIT);
            list.add(fileInfo);
        }
        copyListDailog = new CopyDailog(ListActivity.this);
        copyListDailog.setData(list);
        Log.e(TAG, "mCheckedData:" + mCheckedData.toString());
        copyListDailog.show();
    }

    /**
     * true enters edit mode: it shows the bar and the edit back button, hides the jump, edit and
     * normal back buttons, locks the tabs, and starts a fresh selection by clearing both the
     * adapter's check map and mCheckedData. false hides the check boxes and re-enables rows and
     * the list, but keeps the selection.
     */
    private void changeStatus(boolean b) {
        isEditMode = b;
        editDisplayRl.setVisibility(b ? View.VISIBLE : View.GONE);
        mBackEditIv.setVisibility(b ? View.VISIBLE : View.GONE);
        mJumpLocalIv.setVisibility(b ? View.GONE : View.VISIBLE);
        mEditTv.setVisibility(b ? View.GONE : View.VISIBLE);
        mBackNormalIv.setVisibility(b ? View.GONE : View.VISIBLE);
        button_all.setClickable(!b);
        button_movie.setClickable(!b);
        button_photo.setClickable(!b);
        if (b) { //显示选择框
            mCustomListAdapter.showCheck();
            mCustomListAdapter.clearCheckedMap();
            mCheckedData.clear();
            mCustomListAdapter.notifyDataSetChanged();
        } else { //隐藏选择框
            mCustomListAdapter.noShowCheck();
            mCustomListAdapter.enableItem();
            listView.setEnabled(true);
        }
        // Runs last so the margin matches the bar's new visibility.
        setListViewParams();
    }

    /**
     * EventBus calls this on the main thread. finish ends a download session: it clears the flag,
     * closes the list dialog and resets the selection and the url and name lists. success only
     * refreshes the rows, and delete reloads the current tab. All three stop the heartbeat timer.
     */
    public void onEventMainThread(String result) {
        if ("finish".equals(result)) {
            MyApp.isDownloading = false;
            mDownloadListDialog.dismiss();
            mCustomListAdapter.notifyDataSetChanged();
            mCheckedData.clear();
            urlList.clear();
            nameList.clear();
            if (heartTimer != null) heartTimer.cancel();
        } else if ("success".equals(result)) {
            Log.e(TAG, "----------");
            mCustomListAdapter.notifyDataSetChanged();
            if (heartTimer != null) heartTimer.cancel();
        } else if ("delete".equals(result)) {
            setLoading(true);
            initFile(fileTab);
            if (heartTimer != null) heartTimer.cancel();
        }
    }

    /**
     * Only checked files with no local copy go into datas, but urlList and nameList receive every
     * checked file. All three start empty on each call, so a refused download leaves nothing
     * behind for the next one.
     */
    private void getDownloadData() {
        datas.clear();
        urlList.clear();
        nameList.clear();
        for (int i = 0; i < mCheckedData.size(); i++) {
            String url = mCheckedData.get(i).getUrl();
            String name = mCheckedData.get(i).getName();
            String size = mCheckedData.get(i).getSize();
            urlList.add(url);
            nameList.add(name);
            MediaFile mediaFile = new MediaFile();
            mediaFile.setName(name);
            mediaFile.setUrl(url);
            mediaFile.setSize(size);
            // Example: three checked items with one already stored locally leave two entries in
            // datas but three in urlList and nameList.
            if (!new File(mediaFile.getFilePath()).exists()) {
                datas.add(mediaFile);
            }
        }
    }

    /**
     * Created once, lazily, in download and then reused through setData; it is also dismissed by
     * the finish event and the handler's disconnect branches.
     */
    private DownloadListDailog mDownloadListDialog = null;
    private CopyDailog copyListDailog;

    /**
     * 将选中且本地不存在的文件加入下载列表
     */
    private void download() {
        // 判断有没有数据可以下载
        if (datas != null && datas.size() != 0) {
            int count = datas.size();
            long totalSize = 0;
            for (int i = 0; i < count; i++) {
                long size = Long.parseLong(datas.get(i).getSize());
                totalSize += size;
            }
            long availableSize = Util.getAvailableInternalMemorySize();//剩余空间
            Log.e(TAG, "剩余空间:" + Formatter.formatFileSize(ListActivity.this, availableSize));
            Log.e(TAG, "下载所需空间:" + Formatter.formatFileSize(ListActivity.this, totalSize));
            if (totalSize >= availableSize) {
                showToast(this,R.string.not_enough_space);
            } else {
                //下载期间每分钟发送一次心跳
                single.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendHeartBeat();
                    }
                });
                // The flag is set before the dialog opens; the Wi-Fi receiver and MyHandler read
                // it to decide whether downloads must be cancelled.
                MyApp.isDownloading = true;
                if (mDownloadListDialog == null) {
                    mDownloadListDialog = new DownloadListDailog(this, datas);
                    mDownloadListDialog.setCancelable(false);
                    mDownloadListDialog.setCanceledOnTouchOutside(false);
                } else {
                    mDownloadListDialog.setData(datas);
                }
                mDownloadListDialog.show();
                // Appends to the app-wide lists rather than replacing them; the finish event later
                // clears only this activity's copies.
                MyApp.URLIST.addAll(urlList);
                MyApp.NAMELIST.addAll(nameList);
            }
        } else {
            Log.e(TAG, "datas.size()" + datas.size());
            // Reached when every checked file already exists locally, since datas then stays
            // empty.
            mToastComon.ToastShow(MyApp.getApp(), 0, R.string.file_exit);
        }
    }

    /**
     * Parameters fileTab and listData shadow the fields; callers pass either the selection or the
     * whole listData. After confirmation the work runs on a new thread.
     */
    private void deleteData(int fileTab, ArrayList<ListItem> listData, boolean b) {
        CustomNoticeDialog.Builder builder = new CustomNoticeDialog.Builder(this);
        builder.setMessage(R.string.list_delete_all);
        builder.setTitle(R.string.file_delete_all);
        builder.setPositiveButton(R.string.confirm,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // A single item with the lock attribute cancels the whole batch:
                                // nothing is deleted, only the choose_lock toast appears.
                                if (isContainLockFile(listData)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            toastComon.ToastShow(ListActivity.this, 0, getString(R.string.choose_lock));
                                        }
                                    });
                                } else {
                                    try {
                                        setLoading(true);
                                        // Items are deleted one at a time in list order; an
                                        // exception stops the loop at that item and is swallowed,
                                        // and the reload below still runs.
                                        for (ListItem item : listData) {
                                            String fpath = item.getFpath();
                                            // The device path is URL-encoded with ISO-8859-1
                                            // before sending, so a colon or backslash in it
                                            // becomes %3A or %5C.
                                            String enurl = URLEncoder.encode(fpath, "ISO-8859-1");
                                            String result = MyNVTIK.delFileFromUrl(enurl);
                                            Log.e(TAG, "path------" + item.getFpath() + "  enurl---" + enurl + ",result:" + result);
                                        }
                                    } catch (Exception e) {
                                    }
                                    // Queues the reload on the adapter before the UI cleanup below
                                    // runs.
                                    initFile(fileTab);
                                }
                                // Runs on both branches, locked or not, so edit mode always ends
                                // and the selection is cleared.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mCheckedData.clear();
                                        mCustomListAdapter.clearCheckedMap();
                                        mCustomListAdapter.notifyDataSetChanged();
                                        changeStatus(false);
                                        setListViewParams();
                                    }
                                });
                            }
                        }).start();
                    }
                });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registered on every resume because onPause removes it.
        NVTKitModel.setWifiEventListener(eventHandler);
        Log.e(TAG, "onResume:" + isOnPause);
        if (!isOnPause) {
            //先判断卡状态，在初始化文件
            single.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        setLoading(true);
                        String status = NVTKitModel.qryCardStatus();
                        hintDeviceCardStatus(ListActivity.this, status);
                        if (status != null && ("1".equals(status) || "3028".equals(status))) {
                            String info = NVTKitModel.changeMode(2);
                            Log.e(TAG, "3001:" + info);
                            if (info != null && "success".equals(info)) {
                                timer.start();
                                Message msg = eventHandler.obtainMessage(1, "initData");
                                eventHandler.sendMessage(msg);
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        toastComon.ToastShow(ListActivity.this, 0, R.string.error_hint);
                                    }
                                });
                                setLoading(false);
                            }
                        } else {
                            setLoading(false);
                        }
                        Log.e(TAG, "卡状态：" + status);
                    } catch (Exception e) {
                        setLoading(false);
                        Log.e(TAG, "onResume异常：" + e.toString());
                        e.printStackTrace();
                    }
                }
            });
            // The tab resets to all at once on the UI thread while the check is still running, so
            // initData later uses whichever tab is set by the time it arrives.
            fileTab = 0;
            setRadioButtonClickAble(false, true, true);
            setBackgroud(true, false, false);
        }
    }

    /**
     * Callable run on the single executor for queryDevice. Only "9947", sent through
     * customCommand, and "3010", sent as devFormatStorage("1"), are handled; any other command
     * throws IllegalStateException, which reaches queryDevice as an ExecutionException, so its
     * callback is skipped.
     */
    public class qryCmdReturn implements Callable<String> {
        private String command;

        public qryCmdReturn(String command) {
            this.command = command;
        }

        @Override
        public String call() throws Exception {
            String result = "";
            switch (this.command) {
                case "9947":
                    result = NVTKitModel.customCommand(this.command);
                    break;
                case "3010":
                    result = NVTKitModel.devFormatStorage("1");
                    break;
                default:
                    throw new IllegalStateException("Unexpected value: " + this.command);
            }
            Log.e(TAG, "qryCmdReturn:" + result);
            return result;
        }
    }

    /**
     * 从设备获取文件列表并按类型过滤
     *
     * @param fileTab
     */
    private void initFile(int fileTab) {
        try {
            // The outer try guards only the hand-off to the adapter; the runnable's own work,
            // including each Long.parseLong, runs wherever the adapter executes it.
            mCustomListAdapter.add(new Runnable() {
                @Override
                public void run() {
                    // The whole file list is fetched on every load and filtered here, so switching
                    // tabs always asks the device again.
                    ParseResult result = MyNVTIK.getFileList();

                    List<FileItem> list = null;
                    if (result != null) {
                        list = result.getFileItemList();
                    }
                    ArrayList<ListItem> list1 = new ArrayList<>();
                    if (list != null) {
                        for (int i = 0; i < result.getFileItemList().size(); i++) {
                            long size = Long.parseLong(result.getFileItemList().get(i).SIZE);
                            // Zero-size entries are left out of every tab.
                            if (size > 0) {
                                // Tab 0 keeps every file, tab 1 keeps names without the exact word
                                // JPG, and tab 2 keeps only names with it.
                                if (fileTab == 0 || (fileTab == 1 && !Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG"))
                                        || (fileTab == 2 && Util.isContainExactWord(result.getFileItemList().get(i).NAME, "JPG"))) {
                                    ListItem plst = new ListItem();
                                    String[] fpaths = result.getFileItemList().get(i).FPATH.split(":");
                                    String url = "http://" + Util.getDeviceIP() + fpaths[1];
                                    plst.setUrl(url.replace("\\", "/"));
                                    plst.setName(result.getFileItemList().get(i).NAME);
                                    plst.setFpath(result.getFileItemList().get(i).FPATH);
                                    plst.setTime(result.getFileItemList().get(i).TIME);
                                    plst.setSize(result.getFileItemList().get(i).SIZE);
                                    plst.setTimeCode(result.getFileItemList().get(i).TIMECODE);
                                    plst.setAttr(result.getFileItemList().get(i).ATTR);
                                    plst.setIsChoose(false);
                                    // Each new row goes to the front and the whole list is
                                    // re-sorted after every insert, so the order that matters is
                                    // ComparatorTime's, newest time first.
                                    list1.add(0, plst);
                                    Collections.sort(list1, new ComparatorTime());
                                }
                            }
                        }
                    }
                    Log.e(TAG, "视频详细信息:" + list1.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // listData is the same list object the adapter was built with, so it is
                            // refilled on the UI thread, right before notifyDataSetChanged runs.
                            listData.clear();
                            listData.addAll(list1);
                            mCustomListAdapter.sortByTime(listData);
                            // The listener and the item click handler are replaced on every load;
                            // the latest ones are always the ones in use.
                            mCustomListAdapter.setOnCheckedDataListener(new AlbumListAdapter.OnCheckedDataListener() {
                                @Override
                                public void checkedData(List<ListItem> selectedList) {
                                    if (selectedList != null) {
                                        mCheckedData = (ArrayList<ListItem>) selectedList;
                                    }
                                }
                            });
                            mCustomListAdapter.notifyDataSetChanged();
                            setLoading(false);
                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    ListItem listItem = (ListItem) listView.getItemAtPosition(position);
                                    // Clicks do nothing here in edit mode. Otherwise names with
                                    // the word JPG open GalleryActivity and all others open
                                    // SuperVideoDetailsActivity.
                                    if (!isEditMode) {
                                        Log.e(TAG, "seName : " + listItem.getName());
                                        Log.e(TAG, "setUrl : " + listItem.getUrl());
                                        Log.e(TAG, "setFpath : " + listItem.getFpath());
                                        Log.e(TAG, "setTime : " + listItem.getTime());
                                        Log.e(TAG, "setTimeCode : " + listItem.getTimeCode());
                                        Log.e(TAG, "attr : " + listItem.getAttr());
                                        if (Util.isContainExactWord(listItem.getName(), "JPG")) {
                                            File file = new File(Util.local_photo_path + "/" + listItem.getName());
                                            Intent intent = new Intent(ListActivity.this, GalleryActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("name", listItem.getName());
                                            bundle.putString("path", listItem.getFpath());
                                            bundle.putString("size", listItem.getSize().toString());
                                            bundle.putString("attr", listItem.getAttr().toString());
                                            bundle.putString("type", "list");
                                            // When a file with the same name exists in the local
                                            // photo folder, the viewer gets the local path and
                                            // isExists true; otherwise it gets the device URL and
                                            // false.
                                            if (file.exists()) {
                                                bundle.putBoolean("isExists", true);
                                                bundle.putString("url", Util.local_photo_path + "/" + listItem.getName());
                                            } else {
                                                bundle.putString("url", listItem.getUrl());
                                                bundle.putBoolean("isExists", false);
                                            }
                                            bundle.putInt("position", position);
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        } else {
                                            File file = new File(Util.local_movie_path + "/" + listItem.getName());
                                            Intent intent = new Intent(ListActivity.this, SuperVideoDetailsActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean("isLive", false);
                                            bundle.putString("attr", listItem.getAttr().toString());
                                            bundle.putString("size", listItem.getSize().toString());
                                            bundle.putString("name", listItem.getName());
                                            bundle.putString("path", listItem.getFpath().toString());
                                            bundle.putString("type", "list");
                                            // Same local-first choice for videos, checked against
                                            // the local movie folder.
                                            if (file.exists()) {
                                                bundle.putString("url", Util.local_movie_path + "/" + listItem.getName());
                                                bundle.putBoolean("isExists", true);
                                            } else {
                                                bundle.putString("url", listItem.getUrl());
                                                bundle.putBoolean("isExists", false);
                                            }
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }
                    });
                }
            });
        } catch (Exception e) {
            Log.e(TAG, "initFile异常：" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * 视频按着拍摄的时间降序显示
     */
    class ComparatorTime implements Comparator<ListItem> {

        @Override
        public int compare(ListItem o1, ListItem o2) {
            // Arguments are swapped to sort in descending order; times are compared as strings, so
            // the order is chronological only when every time string uses the same fixed-width,
            // most-significant-first layout.
            return o2.getTime().compareTo(o1.getTime());
        }

    }

    /**
     * 设置视频播放列表监听
     */
    private void initScrollListener() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter gets every state change first, before any of the branches below.
                mCustomListAdapter.setScrollingState(scrollState);
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    //开始滑动
                    Log.e(TAG, "开始滑动");
                    // Touch scrolling also sends command 9983 through the executor, queued like
                    // any other device command.
                    single.execute(new Runnable() {
                        @SuppressLint("NewApi")
                        @Override
                        public void run() {
                            Log.e(TAG, "发送9983");
                            NVTKitModel.customFunctionForCommand(NVTKitModel.commandUrl("9983"));
                        }
                    });
                } else if (scrollState == SCROLL_STATE_IDLE) {
                    // mVisibleCount holds the number of visible rows, so this covers exactly the
                    // visible range. For example, first 10 with count 6 gives positions 10 to 15.
                    // Before the first onScroll both values are -1, and the loop runs zero times.
                    for (int i = mFirstPosition; i < mFirstPosition + mVisibleCount; i++) {
                        mCustomListAdapter.add(i);
                    }
                } else {
                    // Any other state, in practice a fling, stops the adapter's pending loads
                    // until the list settles.
                    mCustomListAdapter.stopLoading();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                mFirstPosition = firstVisibleItem;
                mVisibleCount = visibleItemCount;
            }
        });
    }


    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case progress_bar_type: // we set this to 0
                pDialog = new ProgressDialog(this);
                pDialog.setTitle(getString(R.string.file_file_dow));
                pDialog.setMessage(getString(R.string.file_downloading));
                pDialog.setIndeterminate(false);
                pDialog.setMax(100);
                pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pDialog.setCancelable(false);
                // The cancel button stops the download task, deletes cancelFile and then closes
                // the dialog.
                pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        downloadFileFromURL.cancel(true);
                        cancelFile.delete();
                        dialog.dismiss();

                    }
                });
                pDialog.show();
                return pDialog;
            default:
                return null;
        }
    }

    private ProgressDialog pDialog;

    /**
     * Background Async Task to download file
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String fileName;

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDialog(progress_bar_type);
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                String fileurl = f_url[0];
                fileName = f_url[1];
                URL url = new URL(fileurl);
                URLConnection connection = url.openConnection();
                String outputpath;
                // The local folder follows the same JPG rule as the tabs: photos go to the photo
                // folder, everything else to the movie folder.
                if (Util.isContainExactWord(fileName, "JPG")) {
                    outputpath = Util.local_photo_path + "/" + fileName;
                } else {
                    outputpath = Util.local_movie_path + "/" + fileName;
                }
                File outputFile = new File(outputpath);
                // download the file
                OutputStream output = new FileOutputStream(outputpath, true);
                // The file is opened for appending and the request asks for bytes from the current
                // local length, so a file that is already partly written continues from where it
                // stopped; total starts at that length for the same reason.
                connection.setRequestProperty("Range", "bytes=" + outputFile.length() + "-");
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file
                InputStream input = new BufferedInputStream(connection.getInputStream());

                byte data[] = new byte[1024];

                long total = outputFile.length();
                int progress = 0;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    String proStr = "" + (int) ((total * 100) / lengthOfFile);
                    publishProgress(proStr);
                    // writing data to file
                    output.write(data, 0, count);
                    // This second value divides by the content length plus the current file size,
                    // is only logged, and only ever rises.
                    if ((progress) < (int) ((total * 100) / (lengthOfFile + outputFile.length()))) {
                        progress = (int) ((total * 100) / (lengthOfFile + outputFile.length()));
                        Log.e(TAG, "progress:" + progress);
                    }
                }

                // flushing output
                output.flush();
                // closing streams
                output.close();
                input.close();
            } catch (Exception e) {
                // Errors are only logged; the method then returns null just as on the normal path.
                Log.e(TAG, "Error: " + e.getMessage());
            }
            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // Turns the published percentage string back into an int for the bar, whose maximum
            // onCreateDialog set to 100.
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // dismiss the dialog after the file was downloaded
            dismissDialog(progress_bar_type);
            toastComon.ToastShow(ListActivity.this, 0, R.string.toast_download_success);
        }

    }

    //wifi断开监听
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
                Log.e(TAG, "网络状态改变");
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {
                    if (MyApp.isDownloading) {
                        SystemClock.sleep(2000);
                    }
                    toWifi(true);
                }
            }
        }
    };

    /**
     * 判断列表中是否包含加锁文件(attr 为 "33")
     *
     * @param list
     * @return
     */
    private boolean isContainLockFile(ArrayList<ListItem> list) {
        // Checks every item even after a match. An empty list, or items whose attr is null, give
        // false, because "33".equals(null) is false.
        boolean isContainLockFlag = false;
        for (ListItem item : list) {
            String attr = item.getAttr();
            if ("33".equals(attr)) {
                isContainLockFlag = true;
            }
        }
        return isContainLockFlag;
    }

    @Override
    public void onBackPressed() {
        mCustomListAdapter.release();
        MyApp.showC = false;
        timer.cancel();

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Decides the response to each device event by the string form of msg.obj; messages without an
     * obj are ignored.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        public MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.obj != null) {
                String result = msg.obj.toString();
                Log.e(TAG, "在线文件夹界面信息:" + result);
                if (Util.isContainExactWord(result, "qwer")) {

                } else if (Util.isContainExactWord(result, "SocketHBModel")) {
                    if (Util.isContainExactWord(result, "on")) {

                    } else if (Util.isContainExactWord(result, "off")) {

                    }
                } else if (result.equals(String.valueOf(6))) {
                    // For message 6, and message 3 below, active downloads are cancelled and the
                    // dialog closed, then the main thread sleeps 2500 ms before toWifi(false).
                    // Message 7 does the sleep and toWifi(false) without touching downloads.
                    if (MyApp.isDownloading) {
                        if (mDownloadListDialog != null) {
                            mDownloadListDialog.cancelAllDownload();
                            mDownloadListDialog.dismiss();
                        }
                    }
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (result.equals(String.valueOf(-9))) {

                } else if (result.equals(String.valueOf(3))) {
                    if (MyApp.isDownloading) {
                        if (mDownloadListDialog != null) {
                            mDownloadListDialog.cancelAllDownload();
                            mDownloadListDialog.dismiss();
                        }
                    }
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (result.equals(String.valueOf(7))) {
                    SystemClock.sleep(2500);
                    toWifi(false);
                } else if (result.equals(String.valueOf(-1001))) {
                    // -1001 and -1002 call toWifi(true) at once, with no wait.
                    toWifi(true);
                } else if (result.equals(String.valueOf(-1002))) {
                    toWifi(true);
                } else if (result.equals(String.valueOf(10))) {
                    // Message 10 takes the same path as the back key.
                    onBackPressed();
                } else if (result.equals(String.valueOf(9))) {
                    // Message 9 clears isOnPause so the direct onResume call repeats the card
                    // check and reload.
                    isOnPause = false;
                    onResume();
                } else if (result.equals("22")) {
                    Log.e(TAG, "信息 文件夹" + result + "," + MyApp.isTurnFront);
                    // When MyApp.isTurnFront is set, message 22 is ignored entirely. Otherwise the
                    // device goes to play mode 1, edit mode ends, "22" is posted on EventBus,
                    // downloads are cancelled, and the screen returns to MainActivity.
                    if (!MyApp.isTurnFront) {
                        NVTKitModel.setPlayMode(1);
                    } else {
                        return;
                    }
                    changeStatus(false);
                    EventBus.getDefault().post("22");
                    MyApp.page = 0;
                    setLoading(false);
                    if (MyApp.isDownloading) {
                        if (mDownloadListDialog != null) {
                            mDownloadListDialog.cancelAllDownload();
                            mDownloadListDialog.dismiss();
                        }
                    }

                    MyApp.isDownloading = false;
                    Intent intent = new Intent();
                    intent.setClass(ListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else if (result.equals("25")) {
                    setLoading(true);
                } else if (result.equals("initData")) {
                    // Sent by onResume after the mode change succeeds; waits 200 ms on the main
                    // thread before the load is queued.
                    SystemClock.sleep(200);
                    initFile(fileTab);
                } else if (result.equals(String.valueOf(30))) {
                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.card_un_format_free);
                } else if (result.equals(String.valueOf(31))) {
                    mToastComon.ToastShow(MyApp.getApp(), 0, R.string.card_format_free_waiting);
                }
            }
        }
    }

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper; onResume hands it to NVTKitModel as the Wi-Fi listener.
     */
    MyHandler eventHandler = new MyHandler(this);

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the pause so the next onResume skips reloading. Removing the listener and the
        // pending messages also drops any queued initData; cancelFile is then called on the
        // adapter.
        isOnPause = true;
        NVTKitModel.removeWifiEventListener();
        if (eventHandler != null) eventHandler.removeCallbacksAndMessages(null);
        if (mCustomListAdapter != null) {
            mCustomListAdapter.cancelFile();
        }
        Log.e(TAG, "onPause:" + isOnPause);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing the adapter's dialog and releasing it sit inside a try, so any exception from
        // them is ignored and teardown goes on.
        try {
            if (mCustomListAdapter != null) {
                mCustomListAdapter.dialog.dismiss();
                mCustomListAdapter.release();
            }
        } catch (Exception e) {
        }
        // The copy dialog is dismissed only while it is showing, before the activity's window goes
        // away.
        if (copyListDailog != null) {
            if (copyListDailog.isShowing()) {
                copyListDailog.dismiss();
            }
        }
        EventBus.getDefault().unregister(this);
        if (mReceiver != null) unregisterReceiver(mReceiver);//注销wifi断开广播
        // shutdown lets tasks already queued finish but accepts no new ones; the heartbeat Timer
        // is cancelled separately, since it does not run on this executor.
        if (single != null) single.shutdown();
        if (heartTimer != null) heartTimer.cancel();
        MyApp.showC = false;
        isOnPause = false;
    }

}
