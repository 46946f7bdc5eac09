/*
 * Handles a tap on one row of the resolution list, making that row the single checked choice in
 * the adapter.
 */
package com.fast.vid.downloader;

import android.view.View;

class ItemClickListener implements View.OnClickListener {
    final ResolutionAdapter adapter;
    final int position;
    final ResolutionAdapter.ItemViewHolder holder;

    ItemClickListener(ResolutionAdapter adapter,int position,ResolutionAdapter.ItemViewHolder holder){
        this.adapter=adapter;
        this.position=position;
        this.holder=holder;
    }

    @Override
    public void onClick(View v) {
        // The position was fixed when the row was bound, so the URL comes from that index in the
        // adapter's list.
        adapter.selectedUrl = adapter.items.get(position).url;
        adapter.selectedPosition = position;
        holder.radioButton.setChecked(true);
        // uncheck the previously selected row
        if (adapter.selectedHolder != holder) {
            adapter.selectedHolder.radioButton.setChecked(false);
        }
        adapter.selectedHolder = holder;
    }
}
