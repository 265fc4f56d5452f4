/*
 * A PopupWindow wrapping a vertical RecyclerView. The first constructor inflates the layout and
 * shows any adapter. The second chains to it, then swaps in a private adapter over a string array.
 * That adapter shades the row at selectedPosition when the mode is SELECT_BACKGROUND and passes
 * taps to the listener with the row's position. setSelectedPosition rebinds every row so the
 * shading moves.
 */
package com.elremex.musicplayer.widgets;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elremex.musicplayer.R;

/**
 * A drop-down list in a popup window. The layout holds a RecyclerView (R.id.recyclerview) that
 * shows either the given adapter or a list of strings, the selected one shaded.
 */
public class DropDownPopup extends PopupWindow {

    public enum Mode {
        SELECT_BACKGROUND
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private Context context;
    private RecyclerView recyclerView;
    private String[] items;
    private Mode mode;
    /**
     * -1 matches no row, so nothing is shaded until a position is set.
     */
    private int selectedPosition = -1;
    private OnItemClickListener listener;

    public DropDownPopup(Context context, int layoutRes, RecyclerView.Adapter adapter) {
        // The last argument makes the popup focusable, so it takes input focus and the back key
        // dismisses it.
        super(LayoutInflater.from(context).inflate(layoutRes, null), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.context = context;
        recyclerView = (RecyclerView) getContentView().findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Taps outside the list dismiss the popup.
        setOutsideTouchable(true);
    }

    public DropDownPopup(Context context, int layoutRes, String[] items, Mode mode) {
        // Chains with no adapter, then installs ItemAdapter only after items and mode are set,
        // because the adapter reads both.
        this(context, layoutRes, null);
        this.items = items;
        this.mode = mode;
        recyclerView.setAdapter(new ItemAdapter());
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Rebinding all rows repaints both the old and the new selected row.
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

        @Override
        public int getItemCount() {
            return items.length;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // Every row gets its background set explicitly because row views are recycled.
            // Otherwise a reused row could keep the shade of an earlier position.
            if (mode == Mode.SELECT_BACKGROUND && position == selectedPosition) {
                holder.parent.setBackgroundColor(context.getResources().getColor(R.color.color12_black_transparent));
            } else {
                holder.parent.setBackgroundColor(Color.WHITE);
            }
            holder.title.setText(items[position]);
            // The position is captured at bind time, but the listener is read at click time, so a
            // listener set after binding still gets clicks.
            holder.parent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, position);
                    }
                }
            });
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Not attached to the parent here, because RecyclerView adds the view itself.
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_blzpopup, parent, false));
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View parent;
            TextView title;

            ViewHolder(View v) {
                super(v);
                parent = v;
                title = (TextView) v.findViewById(R.id.text);
            }
        }
    }
}
