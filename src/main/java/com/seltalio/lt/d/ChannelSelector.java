/*
 * RecyclerView adapter for the items of one settings group. It draws each MenuItem's title,
 * colours checked items, and forwards clicks and focus changes to one listener together with the
 * adapter position. While binding, it also records a row in PlayerActivity.checkedItemView for
 * other code to read.
 */
package com.seltalio.lt.d;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalio.lt.PlayerActivity;
import com.seltalio.lt.R;
import com.seltalio.lt.b.MenuItem;

import java.util.List;

/**
 * The settings item column: one row per item of a settings group with its title; checked items
 * are drawn in the highlight colour. Clicks and focus changes go to the
 * {@link SettingItemListener}.
 */
public class ChannelSelector extends RecyclerView.Adapter<ChannelSelector.ChannelItemView> {

    private final Context context;
    private final List<MenuItem> items;
    private SettingItemListener listener;

    /**
     * {@code position} (the row the list opens on) does not change how the rows are drawn: the
     * checked flags do.
     */
    public ChannelSelector(Context context, List<MenuItem> items, int position) {
        this.context = context;
        // The caller's list is kept, not copied, so changes to it show only after a notify call.
        this.items = items;
    }

    public void setListener(SettingItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ChannelItemView onCreateViewHolder(ViewGroup parent, int viewType) {
        final ChannelItemView holder = new ChannelItemView(
                LayoutInflater.from(context).inflate(R.layout.item_setting_info, parent, false));
        // Set once per holder; getAdapterPosition gives the row at click time, since holders are
        // rebound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onItemFocusChange(holder, v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ChannelItemView holder, int position) {
        MenuItem item = items.get(position);
        holder.textView.setText(item.title);
        holder.textView.setTextColor(context.getResources().getColorStateList(item.checked ? R.color.lightblue : R.color.epg));
        // Clears strike-through on every bind, so a row rebound from another item never keeps it.
        holder.textView.setPaintFlags(holder.textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // No row in this column shows the arrow.
        holder.arrowView.setVisibility(View.INVISIBLE);
        // The checked row is the one PlayerActivity.selectItem resets when another is chosen.
        if (item.checked || PlayerActivity.checkedItemView == null) {
            PlayerActivity.checkedItemView = holder.itemView;
        }
    }

    /** A settings item row; {@code itemView} is the row itself. */
    public static class ChannelItemView extends RecyclerView.ViewHolder {

        public final TextView textView;
        public final View arrowView;

        ChannelItemView(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.tv_setting_info);
            arrowView = itemView.findViewById(R.id.iv_setting_arrow);
        }
    }
}
