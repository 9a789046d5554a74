/*
 * Binds a list of MenuGroup titles to RecyclerView rows and hands each row's focus changes and key
 * events, together with its holder, to a SettingItemListener. Binding always draws the neutral
 * look (epg colour, hidden selector); any focused or selected look is applied by the listener
 * through the holder's public views. Rows get no click listener, so only focus and key events
 * reach the listener.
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
import com.seltalio.lt.adapter.SettingItemListener;
import com.seltalio.lt.b.MenuGroup;

import java.util.List;

/**
 * The settings group column: one row per settings group with its title. Focus changes and keys
 * of a row go to the {@link SettingItemListener}.
 */
public class ListAdapterHelper extends RecyclerView.Adapter<ListAdapterHelper.ViewHolder> {

    private final Context context;
    private final List<MenuGroup> groups;
    /**
     * Read when an event arrives, so it may be set after rows are created; while it is null, keys
     * go unhandled.
     */
    private SettingItemListener listener;

    /**
     * {@code position} (the row the menu opens on) does not change how the rows are drawn: the
     * listener marks the focused row.
     */
    public ListAdapterHelper(Context context, List<MenuGroup> groups, int position) {
        this.context = context;
        this.groups = groups;
    }

    public void setItemListener(SettingItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return groups.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_setting_classification, parent, false));
        // The listener gets getAdapterPosition at event time, which is RecyclerView.NO_POSITION
        // (-1) while the holder's position is pending a layout.
        holder.rootView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onItemFocusChanged(holder, v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        holder.rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return listener != null && listener.onItemKey(holder, v, holder.getAdapterPosition(), event);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A recycled holder may still carry the look a listener gave it on focus, so every bind
        // resets both the colour and the selector.
        holder.titleView.setText(groups.get(position).title);
        holder.titleView.setTextColor(context.getResources().getColorStateList(R.color.epg));
        holder.selectorView.setVisibility(View.INVISIBLE);
    }

    /** A settings group row. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Public so the listener can restyle the row it is handed.
         */
        public final View rootView;
        public final TextView titleView;
        public final View selectorView;

        ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            titleView = (TextView) rootView.findViewById(R.id.tv_setting_classification);
            selectorView = rootView.findViewById(R.id.tv_setting_classification_selector);
        }
    }
}
