package com.garlalix.framework.app;

import android.content.Context;
import android.content.DialogInterface;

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
}
