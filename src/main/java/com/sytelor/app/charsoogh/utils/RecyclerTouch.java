/*
 * A RecyclerView subclass whose two constructors only pass the context and layout attributes on to
 * RecyclerView, adding nothing of its own.
 */
package com.sytelor.app.charsoogh.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerTouch extends RecyclerView {

    public RecyclerTouch(Context context) {
        super(context);
    }

    public RecyclerTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
