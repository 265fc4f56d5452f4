/*
 * Lists the reverb presets in a RecyclerView, one row per entry of ThemeResources.reverbPresets,
 * each titled from the reverb_name string array. The row whose index equals the equalizer reverb
 * index stored in AppPreferences is shaded. A tap reports the row index to a ReverbListener. The
 * adapter never writes the stored index, so the shading moves only after the caller changes it and
 * the list is bound again.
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
import com.elremex.musicplayer.prefs.ThemeResources;
import com.elremex.musicplayer.prefs.AppPreferences;

public class PresetReverbAdapter extends RecyclerView.Adapter<PresetReverbAdapter.ViewHolder> {

    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Null until setReverbListener is called. It is read at click time, so rows bound earlier use
     * a listener set later.
     */
    private ReverbListener mListener;
    private String[] reverb_names;
    public PresetReverbAdapter(Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(mContext);
        // This array must hold at least ThemeResources.reverbPresets.length entries, because rows are
        // counted from that array but titled from this one.
        reverb_names = context.getResources().getStringArray(R.array.reverb_name);

    }

    @Override
    public int getItemCount() {
        // The row count comes from the presets array, not from the names array used for titles.
        return ThemeResources.reverbPresets.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {


        // Guards against a position outside the presets array, in which case the holder is left as
        // it was.
        if (position < 0 || position >= ThemeResources.reverbPresets.length) {
            return;
        }
        // Holders are reused, so the background is set on every bind.
        if (AppPreferences.getInstance().getEqualizerReverbIndex() == position) {
            holder.parent.setBackgroundColor(mContext.getResources().getColor(R.color.color12_black_transparent));
        }else {
            holder.parent.setBackgroundColor(Color.WHITE);
        }

        // The row's position indexes the names array directly, so position 2 shows
        // reverb_names[2].
        holder.presetTitle.setText(reverb_names[position]);
        holder.parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Reports the position captured at bind time. This is both the title's index
                    // and the index that AppPreferences compares against when shading.
                    mListener.onReverbClick(position);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Uses the same row layout as the equalizer presets, so both lists look alike.
        View view = mLayoutInflater.inflate(R.layout.item_blzpopup, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Replaces any earlier listener, and passing null turns off tap reporting.
     */
    public void setReverbListener(ReverbListener listener) {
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
