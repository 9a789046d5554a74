/*
 * Binds a list of ChannelEntry episodes to name rows, highlighting each entry whose selected flag
 * is set, and forwards clicks (with the whole list) and focus changes, with the holder and current
 * adapter position, to a SourceItemListener. The list is kept by reference, so marking entries or
 * adding to the list shows only after the caller rebinds; the adapter never notifies itself. Any
 * number of entries may be marked, and each marked one is drawn highlighted.
 */
package com.seltalio.lt.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalio.lt.R;
import com.seltalio.lt.recycleview.listener.SourceItemListener;
import com.seltalio.lt.recycleview.model.ChannelEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * The episode chooser of a movie, one row per episode; the played one is highlighted. A movie
 * whose episodes are not fetched yet (a favourite) has none (null).
 */
public class SourceAdapter extends RecyclerView.Adapter<SourceAdapter.ViewHolder> {

    private final Context context;
    private final List<ChannelEntry> data;
    private SourceItemListener listener;

    public SourceAdapter(Context context, List<ChannelEntry> data) {
        this.context = context;
        // A null list becomes a new empty one that nothing outside can reach, so the chooser shows
        // no rows, no method has to test for null, and episodes fetched later need a new adapter.
        this.data = data != null ? data : new ArrayList<ChannelEntry>();
    }

    public void setListener(SourceItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.source_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the adapter's own list and indexes it with the position.
                    listener.onItemClick(holder, v, holder.getAdapterPosition(), data);
                }
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onFocusChange(holder, v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelEntry entry = data.get(position);
        holder.nameView.setText(entry.getName());
        holder.nameView.setTextColor(context.getResources().getColorStateList(
                entry.isSelected() ? R.color.lightblue : R.color.lightwhite));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.source_item_name);
        }
    }
}
