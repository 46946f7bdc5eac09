/*
 * Backs a RecyclerView list of resolutions with one radio button per row and tracks which row is
 * chosen. Binding and ItemClickListener share three fields, selectedUrl, selectedPosition and
 * selectedHolder, and DownloadButtonClickListener reads the result through getSelectedUrl. When
 * the list holds a single item, that item is selected as soon as it is bound; with more, nothing
 * is chosen until the user taps a row.
 */
package com.fast.vid.downloader;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ResolutionAdapter extends RecyclerView.Adapter {

    ArrayList<ResolutionItem> items;
    Context context;
    /**
     * An empty string means nothing is chosen; DownloadButtonClickListener checks for it.
     */
    String selectedUrl = "";
    Typeface typeface;


    ItemViewHolder selectedHolder;

    /**
     * -1 means no row is chosen; each bound position is compared with it to set the radio button.
     */
    int selectedPosition = -1;


    public ResolutionAdapter(Context context, ArrayList<ResolutionItem> list)
    {
        this.items=list;
        this.context=context;
        // Loaded once and applied to every row's text in ItemViewHolder.
        typeface = Typeface.createFromAsset(
                context.getAssets(),
                "kufi.ttf");

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ItemViewHolder) holder, position);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.image_item, parent, false);

        return new ItemViewHolder(v);
    }

    public void bindItemViewHolder(ItemViewHolder holder, final int position) {
        holder.resolutionText.setText(items.get(position).resolution);
        if (position == 0) {

            // Gives ItemClickListener a previously selected row to uncheck on the first tap.
            selectedHolder = holder;
        }
        // Example: one item at position 0 sets selectedPosition to 0 and selectedUrl to its url,
        // so the only choice is checked without a tap.
        if (items.size() == 1) {
            selectedPosition = position;
            selectedUrl = items.get(position).url;
        }
        ItemClickListener clickListener= new ItemClickListener(this, position,holder);
        holder.imageLayout.setOnClickListener(clickListener);
        holder.radioButton.setOnClickListener(clickListener);
        // Set on every bind because holders are reused, so a recycled row would otherwise keep
        // another row's check state.
        holder.radioButton.setChecked(selectedPosition == position);
    }



    public String getSelectedUrl() {
        return this.selectedUrl;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder  {
        TextView resolutionText; // text of resolution
        LinearLayout imageLayout; // item row layout

        RadioButton radioButton;


        public ItemViewHolder(View itemView)
        {
            super(itemView);
            resolutionText = (TextView) itemView.findViewById(R.id.image_resolution_text);
            imageLayout = (LinearLayout) itemView.findViewById(R.id.image_layout);
            radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
            resolutionText.setTypeface(typeface);


        }


    }



}
