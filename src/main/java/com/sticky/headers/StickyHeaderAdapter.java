package com.sticky.headers;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * An adapter whose rows fall into groups, each drawn under one header.
 */
public interface StickyHeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Rows that share an id share one header; rows of one id must be adjacent.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);

    int getItemCount();
}
