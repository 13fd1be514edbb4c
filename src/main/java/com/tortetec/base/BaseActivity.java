package com.tortetec.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.mediaCut.view.CustomDialog;
import com.tortetec.DaZhong.R;
import com.tortetec.activity.MainActivity;
import com.tortetec.bean.PermissionDesc;
import com.tortetec.fragment.PermisstonDescribeDialogFragment;
import com.tortetec.util.ToastComon;

import java.util.ArrayList;

public class BaseActivity extends Activity {
    protected ToastComon mToastComon = ToastComon.createToastConfig();
    /**
     * The loading dialog that setLoading shows; a screen creates it.
     */
    protected CustomDialog mLoadDialog;

    /**
     * Shows or hides the loading dialog; may be called from any thread.
     */
    public void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLoadDialog == null || isFinishing()) return;
                if (loading) {
                    mLoadDialog.show();
                } else {
                    mLoadDialog.dismiss();
                }
            }
        });
    }

    /**
     * Tells the user when the device's card status is not ready ("1" or "3028"); may be called
     * from any thread.
     */
    public void hintDeviceCardStatus(final Context context, final String status) {
        if ("1".equals(status) || "3028".equals(status)) return;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(context, "0".equals(status) ? R.string.toast_no_sdcard : R.string.card_error);
            }
        });
    }

    public void showToast(Context context, int res) {
        mToastComon.ToastShow(context, 0, res);
    }

    /**
     * Leaves for the start screen; lost tells the user that the Wi-Fi link was lost.
     */
    public void toWifi(boolean lost) {
        if (lost) showToast(this, R.string.wifi_lost);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Requests the permissions that are missing; the first time (key), it also tells why.
     */
    public void permissionPopup(String[] permissions, String key) {
        ArrayList<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) missing.add(permission);
        }
        if (missing.isEmpty()) return;
        requestPermissions(missing.toArray(new String[0]), 1);
        SharedPreferences preferences = getSharedPreferences("permission", MODE_PRIVATE);
        if (!preferences.getBoolean(key, false)) {
            preferences.edit().putBoolean(key, true).apply();
            PermissionDesc desc = new PermissionDesc(getString(R.string.permission_storage), getString(R.string.permission_storage_desc));
            PermisstonDescribeDialogFragment.DialogBuild build = new PermisstonDescribeDialogFragment.DialogBuild()
                    .setTitleText(desc.name).setContentText(desc.describe);
            build.build(build).show(getFragmentManager(), key);
        }
    }
}
