/*
 * Stand-in for the commonadapter library, which no registry serves. A RecyclerView adapter over a
 * list of items: each row is a new holder of the given class, bound with bindData and then passed
 * to the bind listener.
 */
package com.twiceyuan.commonadapter.library.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.twiceyuan.commonadapter.library.holder.CommonHolder;

import java.util.ArrayList;
import java.util.List;

public class CommonAdapter<T, H extends CommonHolder<T>> extends RecyclerView.Adapter<CommonAdapter.Row<H>> {

    private final Context context;
    private final Class<? extends H> holderClass;
    private final List<T> items = new ArrayList<>();
    private OnBindListener<T, H> onBindListener;

    public CommonAdapter(Context context, Class<? extends H> holderClass) {
        this.context = context;
        this.holderClass = holderClass;
    }

    public void clear() {
        items.clear();
    }

    public void addAll(List<T> newItems) {
        items.addAll(newItems);
    }

    public void setOnBindListener(OnBindListener<T, H> onBindListener) {
        this.onBindListener = onBindListener;
    }

    @NonNull
    @Override
    public Row<H> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        H holder;
        try {
            holder = holderClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + holderClass, e);
        }
        return new Row<>(holder.createView(LayoutInflater.from(context), parent), holder);
    }

    @Override
    public void onBindViewHolder(@NonNull Row<H> row, int position) {
        T item = items.get(position);
        row.holder.bindData(item);
        if (onBindListener != null) {
            onBindListener.onBind(position, item, row.holder);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnBindListener<T, H> {
        void onBind(int position, T item, H holder);
    }

    public static class Row<H> extends RecyclerView.ViewHolder {
        final H holder;

        Row(android.view.View itemView, H holder) {
            super(itemView);
            this.holder = holder;
        }
    }
}
