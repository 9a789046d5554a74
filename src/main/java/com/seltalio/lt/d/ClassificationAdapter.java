/*
 * Binds a ChannelGroupList to RecyclerView rows, one per group, and forwards each row's click,
 * long press, focus and key events to a single ViewEventListener with the row's current adapter
 * position. The adapter holds no selection logic of its own: selectedIndex is only read while a
 * row is bound, so a caller that changes it must also ask the adapter to rebind. The event
 * listeners are attached once per holder in onCreateViewHolder and read the listener field when
 * the event arrives, so setEventListener works before or after rows exist.
 */
package com.seltalio.lt.d;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalio.lt.R;
import com.seltalio.lt.b.ChannelGroupList;

/**
 * The channel group column: one row per group with its name. The selected group (the one whose
 * channels are listed) is drawn with the selector and the highlight colour. Row events go to the
 * {@link ViewEventListener}: click = onItemClick, focus change = onItemFocusChange, long press =
 * onItemLongClick, keys = onItemKey.
 */
public class ClassificationAdapter extends RecyclerView.Adapter<ClassificationAdapter.ViewHolder> {

    private final Context context;
    private final ChannelGroupList groups;
    /**
     * Compared with each bound position; a value outside 0..size-1 leaves every row drawn
     * unselected.
     */
    private int selectedIndex;
    private ViewEventListener listener;

    public ClassificationAdapter(Context context, ChannelGroupList groups, int selectedIndex) {
        this.context = context;
        this.groups = groups;
        this.selectedIndex = selectedIndex;
    }

    /** The group drawn as selected when its row is bound. */
    public void setSelectedIndex(int selectedIndex) {
        // Only rows bound after this call show the change; rows already on screen keep their
        // colours until the caller notifies the adapter.
        this.selectedIndex = selectedIndex;
    }

    public void setEventListener(ViewEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_classification, parent, false));
        // Positions come from getAdapterPosition at event time, not from the bind, so a recycled
        // holder reports the row it shows now; this is RecyclerView.NO_POSITION (-1) while the
        // holder's position is pending a layout.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Always consumes the long press, even without a listener, so no click follows it.
                return true;
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onItemFocusChange(v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Without a listener the key is left unhandled, so the framework's focus movement
                // still runs; the holder is passed so the listener can reach the row's views.
                return listener != null && listener.onItemKey(v, holder.getAdapterPosition(), event, holder);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Example: selectedIndex 2 gives row 2 lightblue text and a visible selector, and every
        // other row epg text with an invisible selector that still keeps its space.
        boolean selected = position == selectedIndex;
        holder.nameView.setText(groups.get(position).name);
        holder.nameView.setTextColor(context.getResources().getColorStateList(selected ? R.color.lightblue : R.color.epg));
        holder.selectorView.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    /** A group row. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView nameView;
        final View selectorView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_classification);
            selectorView = itemView.findViewById(R.id.tv_classification_selector);
        }
    }
}
