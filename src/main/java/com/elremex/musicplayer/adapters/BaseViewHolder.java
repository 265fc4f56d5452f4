package com.elremex.musicplayer.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of the list adapters. onBindViewHolder calls bind with the adapter position; each
 * row sets itself as the click listener of the views it handles.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
