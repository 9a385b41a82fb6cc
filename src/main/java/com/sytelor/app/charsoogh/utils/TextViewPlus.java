/*
 * A TextView subclass that adds nothing beyond the code and layout-inflation constructors.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewPlus extends TextView {

    public TextViewPlus(Context context) {
        super(context);
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
