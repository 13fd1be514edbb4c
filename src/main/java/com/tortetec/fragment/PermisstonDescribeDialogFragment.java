/*
 * Shows a dialog that explains a permission request, pinned to the top of the screen at full
 * width. A caller fills a DialogBuild with texts and listeners, then passes it to the constructor
 * or to build. onCreateDialog sets up the window and inflates dialog_custom_fragment.
 * onActivityCreated runs later and copies the builder's title and content into that layout. The
 * builder is the only state the two steps share.
 */
package com.tortetec.fragment;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.tortetec.DaZhong.R;

/**
 * 权限申请描述的弹框
 */
public class PermisstonDescribeDialogFragment extends DialogFragment {

    /**
     * Null when the no-argument constructor made the fragment, and then onActivityCreated leaves
     * the layout's texts unchanged.
     */
    DialogBuild mbuild=null;
    /**
     * The system recreates a shown dialog (after a rotation, or when the process is restored) with
     * this constructor; with no builder, the layout's default texts stay.
     */
    public PermisstonDescribeDialogFragment(){
    }
    public PermisstonDescribeDialogFragment(DialogBuild build){
        mbuild=build;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content view was already set in onCreateDialog, so the decor view already holds
        // content_tv and title_tv.
        View view = getDialog().getWindow().getDecorView();
        if (view != null) {
            if(mbuild!=null){
                TextView contentTv = view.findViewById(R.id.content_tv);
                contentTv.setText(mbuild.contentText);
                TextView titleTv = view.findViewById(R.id.title_tv);
                titleTv.setText(mbuild.titleText);

            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog mDialog = super.onCreateDialog(savedInstanceState);
        Window window = mDialog.getWindow();

        if (window != null) {
            // This must run before setContentView below, because Android rejects window feature
            // requests once content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE);

            // A transparent window background lets the inflated layout's own background and shape
            // show through.
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            window.setGravity(Gravity.TOP);


            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width fills the screen and the height fits the content; setAttributes applies
            // both to the dialog window.
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
            attributes.height=ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(attributes);
        }

        // No parent is passed, so the layout params on the XML root are dropped and the window
        // attributes above decide the size.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_custom_fragment, null);
        mDialog.setContentView(view);

        return mDialog;
    }

    /**
     * Chainable holder for the dialog's texts, listeners and bottom-hiding flag; each setter
     * returns this so that calls can be chained.
     */
    public static class DialogBuild {
        public String titleText=null;
        public String contentText=null;
        public String cancelText=null;
        public String sureText=null;
        public OnSureListener mOnSureListener=null;
        public OnCancelListener mOnCancelListener=null;
        public boolean hidBottom=false;
        public DialogBuild setHidBottom(boolean hidBottom){
            this.hidBottom=hidBottom;
            return this;
        }
        public DialogBuild setTitleText(String text){
            this.titleText=text;
            return this;
        }
        public DialogBuild setContentText(String text){
            this.contentText=text;
            return this;
        }
        public DialogBuild setCancelText(String text){
            this.cancelText=text;
            return this;
        }
        public DialogBuild setSureText(String text){
            this.sureText=text;
            return this;
        }
        public DialogBuild setmOnSureListener(OnSureListener onSureListener){
            this.mOnSureListener=onSureListener;
            return this;
        }
        public DialogBuild setmOnCancelListener(OnCancelListener onCancelListener){
            this.mOnCancelListener=onCancelListener;
            return this;
        }

        /**
         * Builds the fragment from the argument, not from this builder.
         */
        public PermisstonDescribeDialogFragment build(DialogBuild dialogBuild){
            return new PermisstonDescribeDialogFragment(dialogBuild);
        }
    }
    public interface OnSureListener {
        public void OnSure(PermisstonDescribeDialogFragment mFragment);
    }
    public interface OnCancelListener {
        public void OnCancel();
    }
}
