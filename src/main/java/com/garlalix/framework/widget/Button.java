package com.garlalix.framework.widget;

import android.content.Context;

/**
 * The button that watch apps use.
 */
public class Button extends android.widget.Button {
    public Button(Context context) {
        super(context);
    }
}
