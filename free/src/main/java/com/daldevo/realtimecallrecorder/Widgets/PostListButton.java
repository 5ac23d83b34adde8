/*
 * A plain AppCompatButton subclass with no extra behaviour; its single constructor takes the
 * AttributeSet that layout inflation passes.
 */
package com.daldevo.realtimecallrecorder.Widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The small word buttons on the home card and on each list row (Edit, Share, More, Delete ...).
 */
public class PostListButton extends AppCompatButton {

    public PostListButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
