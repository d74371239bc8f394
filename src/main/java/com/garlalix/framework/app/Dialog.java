package com.garlalix.framework.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;

/**
 * The dialog that watch apps extend.
 */
public class Dialog extends android.app.Dialog {
    public Dialog(Context context) {
        super(context);
    }

    protected Dialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /** Fills the watch's screen; set here because installing the content resets a floating window to wrap content. */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
