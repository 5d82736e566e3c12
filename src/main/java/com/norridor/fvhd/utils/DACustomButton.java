/*
 * Adds nothing to Button: its only constructor is the two-argument form that layout inflation
 * calls, and it passes the XML attributes straight on.
 */
package com.norridor.fvhd.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's button, inflated from the layouts.
 */
public class DACustomButton extends Button {

    public DACustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
