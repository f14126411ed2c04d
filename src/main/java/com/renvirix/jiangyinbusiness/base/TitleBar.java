/*
 * Holds the left and right image views and the title text view that BaseActivity finds in a layout
 * with a title bar. The views are fixed at construction and only exposed through getters, so
 * callers change the views themselves and never which views are held.
 */
package com.renvirix.jiangyinbusiness.base;

import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar {

    private ImageView left;

    private ImageView right;

    private TextView title;

    public TitleBar(ImageView left, ImageView right, TextView title) {
        this.left = left;
        this.right = right;
        this.title = title;
    }

    public ImageView getLeft() {
        return left;
    }

    public ImageView getRight() {
        return right;
    }

    public TextView getTitle() {
        return title;
    }
}
