/*
 * Subclasses supply the card layout, build holders from inflated cards and bind items to them.
 * This base inflates the cards, binds items by position, attaches the click handler and reports
 * every bound position. changeDataSet swaps the list and redraws all rows.
 */
package com.lanlalor.framework.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlalor.framework.callbacks.AdapterScrollCallBack;
import com.lanlalor.framework.holders.Holder;

import java.util.List;

/**
 * RecyclerView adapter over the caller's list, kept by reference. Each bound position is reported
 * to the scroll listener; a click on an item view goes to the item click listener.
 */
public abstract class CollectionAdapter<T, H extends Holder> extends RecyclerView.Adapter<H> {
    private final Context context;
    /**
     * Held by reference: changes made to the caller's list show only after changeDataSet or
     * another notify call.
     */
    private List<T> items;
    private OnItemClickListener<T, H> onItemClickListener;
    private AdapterScrollCallBack scrollListener;

    public CollectionAdapter(Context context, List<T> dataSet) {
        this.context = context;
        this.items = dataSet;
    }

    public interface OnItemClickListener<T, H> {
        void onItemClick(T item, H holder, int position);
    }

    public abstract H createHolder(View cardView, int viewType);

    public abstract void bindHolder(T item, H holder, int position);

    public abstract int getCardViewResource();

    public Context getContext() {
        return context;
    }

    public void setOnItemClickListener(OnItemClickListener<T, H> listener) {
        onItemClickListener = listener;
    }

    public void setScrollListener(AdapterScrollCallBack listener) {
        scrollListener = listener;
    }

    /** Shows the given list (it may be the list already held). */
    public void changeDataSet(List<T> list) {
        items = list;
        // Redraws every row, because no finer change is known here.
        notifyDataSetChanged();
    }

    @Override
    public H onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent so its layout params apply, but not attached; RecyclerView
        // attaches the view itself.
        View cardView = LayoutInflater.from(parent.getContext()).inflate(getCardViewResource(), parent, false);
        return createHolder(cardView, viewType);
    }

    @Override
    public void onBindViewHolder(final H holder, final int position) {
        final T item = items.get(position);
        bindHolder(item, holder, position);
        // A new listener is set on each bind, so a click reports the item and position of the most
        // recent bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(item, holder, position);
                }
            }
        });
        if (scrollListener != null) {
            // Called for every bound position, including when scrolling back up; the listener
            // decides what counts as near the end.
            scrollListener.onScrollEnded(position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can exist before any data arrives.
        return items == null ? 0 : items.size();
    }
}
