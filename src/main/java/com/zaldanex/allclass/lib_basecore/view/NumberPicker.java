package com.zaldanex.allclass.lib_basecore.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The platform number picker, for pages' own layouts; callers use its min/max value, displayed
 * values and value-change listener.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
