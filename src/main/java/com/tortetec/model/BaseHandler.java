/*
 * Android Handler that logs each message's non-null obj and calls the overridable
 * onRecordModeSwitch hook when that obj reads as 22.
 */
package com.tortetec.model;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public abstract class  BaseHandler extends Handler {
    String TAG = this.getClass().getSimpleName();
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if(msg.obj!=null){
            String msgStr = msg.obj.toString();
            Log.e(TAG,"BaseHandler:"+msgStr);
            // The comparison is on text, so an Integer 22 and the String "22" both trigger the
            // hook.
            if(String.valueOf(22).equals(msgStr)){//录制模式切换
                onRecordModeSwitch();
            }

        }
    }
    protected void onRecordModeSwitch(){

    }
}
