package com.lanlalor.framework.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Base RecyclerView holder of the CollectionAdapter cards. */
public class Holder extends RecyclerView.ViewHolder {
    public Holder(View itemView) {
        super(itemView);
    }
}
