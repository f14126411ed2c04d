/*
 * Stand-in for the commonadapter library, which no registry serves. A holder inflates the layout
 * its @LayoutId names and fills each @ViewId field with the view of that id; bindData shows one
 * item.
 */
package com.twiceyuan.commonadapter.library.holder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.twiceyuan.commonadapter.library.LayoutId;
import com.twiceyuan.commonadapter.library.ViewId;

import java.lang.reflect.Field;

public abstract class CommonHolder<T> {

    private View itemView;

    public abstract void bindData(T data);

    public View getItemView() {
        return itemView;
    }

    /** Inflates this holder's layout into parent's kind of layout params and fills its views. */
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        itemView = inflater.inflate(getClass().getAnnotation(LayoutId.class).value(), parent, false);
        for (Class<?> type = getClass(); type != CommonHolder.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                ViewId viewId = field.getAnnotation(ViewId.class);
                if (viewId == null) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(this, itemView.findViewById(viewId.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return itemView;
    }
}
