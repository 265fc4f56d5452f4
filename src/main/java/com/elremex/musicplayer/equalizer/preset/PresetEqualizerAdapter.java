/*
 * Shows the equalizer presets held by the DoodleSQliteManager as RecyclerView rows and shades the
 * row whose title matches the manager's current preset. Taps and long presses go to a
 * PresetListener. getItemCount and onBindViewHolder each fetch the preset list from the manager
 * again on every call, so rows follow whatever the manager returns at that moment, and a null list
 * counts as empty. The listener can be set after the adapter is built, and rows that are already
 * bound use it from then on.
 */
package com.elremex.musicplayer.equalizer.preset;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;
import com.elremex.musicplayer.db.DoodleSQliteManager;
import com.elremex.musicplayer.db.Preset;

import java.util.ArrayList;

public class PresetEqualizerAdapter extends RecyclerView.Adapter<PresetEqualizerAdapter.ViewHolder> {
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setPresetListener is called. Both click handlers read this field when the click
     * happens, not when the row is bound.
     */
    private PresetListener mListener;
    private DoodleSQliteManager mDoodleSQliteManager;

    public PresetEqualizerAdapter(Context context, DoodleSQliteManager doodleSQliteManager) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        mDoodleSQliteManager = doodleSQliteManager;

    }

    @Override
    public int getItemCount() {
        // Not cached, so a change in the manager's list changes the count on the next layout pass.
        // A null list counts as zero rows.
        ArrayList<Preset> presets = mDoodleSQliteManager.getPresets();
        return presets == null ? 0 : presets.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ArrayList<Preset> presets = mDoodleSQliteManager.getPresets();

        // The list is fetched again here, so a position that was valid for getItemCount can be out
        // of range if the list shrank in between. The holder is then left as it was.
        if (presets == null || position < 0 || position >= presets.size()) {
            return;
        }

        // Captured as final so the listeners below report this row's preset. Each bind replaces
        // both listeners, so a recycled holder never reports the preset it showed before.
        final Preset preset = presets.get(position);

        // Rows match the current preset by title, so every preset sharing that title is shaded.
        // Holders are reused, so every other row must be reset to white.
        if (mDoodleSQliteManager.getCurrentPreset() != null && preset.getTitle().equals(mDoodleSQliteManager.getCurrentPreset().getTitle()))
            holder.parent.setBackgroundColor(mContext.getResources().getColor(R.color.color12_black_transparent));
        else
            holder.parent.setBackgroundColor(Color.WHITE);
        holder.presetTitle.setText(preset.getTitle());
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onPresetClick(preset);
                }
            }
        });

        holder.parent.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (mListener != null) {
                    mListener.onPresetLongClick(preset);
                    // Returning true marks the long press as handled. With no listener, false lets
                    // the press fall through to normal handling.
                    return true;
                }
                return false;

            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself. The parent is passed
        // only so the row gets its layout params.
        View view = mLayoutInflater.inflate(R.layout.item_blzpopup, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces any earlier listener, and passing null turns off click reporting.
     */
    public void setPresetListener(PresetListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the row root and its text view so each bind avoids a findViewById lookup.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public View parent;
        public TextView presetTitle;

        public ViewHolder(View v) {
            super(v);
            parent = v;
            presetTitle = (TextView) v.findViewById(R.id.text);
        }
    }
}
