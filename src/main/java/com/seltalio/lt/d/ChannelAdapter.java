/*
 * RecyclerView adapter for the player's channel column. It shows channelItems, which callers point
 * at a group's own channel list. At bind time it reads PlayerActivity.channelGroups and
 * channelData to decide each row's favourite star. Row clicks, long presses, focus changes and
 * keys are forwarded to one listener together with the adapter position. A lock is armed by
 * lockOnNextRefresh and takes effect at the next refresh, when getItemCount drops to 0.
 */
package com.seltalio.lt.d;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalio.lt.PlayerActivity;
import com.seltalio.lt.R;
import com.seltalio.lt.b.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel column: one row per channel of a group with its number, name, the playing mark and
 * the favourite star. A locked group lists no channel until it is unlocked (see
 * {@link #lockOnNextRefresh()}). Row events go to the {@link ItemEventListener}: long press =
 * onItemLongClick, click = onItemClick, focus change = onItemFocusChange, keys = onItemKey.
 */
public class ChannelAdapter extends RecyclerView.Adapter<ChannelAdapter.ViewHolder> {

    /** The channels listed (the group's own list; the caller swaps it for another group's). */
    public List<ChannelItem> channelItems;

    private final Context context;
    /**
     * Row index drawn as playing; it is compared with each position at bind time.
     */
    private int playingPosition;
    /** Set by lockOnNextRefresh: the next refresh shows the group as locked. */
    private boolean lockOnRefresh;
    /**
     * While this is true, the adapter reports no rows, which also makes every getChannelState
     * return 0.
     */
    private boolean locked;
    private ItemEventListener listener;

    public ChannelAdapter(Context context, List<ChannelItem> channelItems, int playingPosition) {
        this.context = context;
        this.channelItems = channelItems;
        this.playingPosition = playingPosition;
    }

    /**
     * The group's channel sources are not loaded (the group is locked and not yet unlocked): the
     * next {@link #refresh()} lists no channel and every channel state is 0.
     */
    public void lockOnNextRefresh() {
        lockOnRefresh = true;
    }

    /**
     * Lists {@link #channelItems} again; locked only if {@link #lockOnNextRefresh()} came just
     * before.
     */
    public void refresh() {
        // Consumes the armed flag, so a second refresh without a new lockOnNextRefresh shows the
        // channels again.
        locked = lockOnRefresh;
        lockOnRefresh = false;
        notifyDataSetChanged();
    }

    /** Empties the list (the group's own channel list is left as it is). */
    public void clear() {
        // Replaces the reference instead of emptying the list, so the group's channels are
        // untouched. The new list matches no group, so stars stay hidden.
        channelItems = new ArrayList<ChannelItem>();
        locked = false;
        notifyDataSetChanged();
    }

    /** 1 when the row holds a playable channel, 0 when not (no such row, or the group is locked). */
    public int getChannelState(int position) {
        return position >= 0 && position < getItemCount() ? 1 : 0;
    }

    /** Marks the playing row. */
    public void setPlayingPosition(int position) {
        // Redraws both the old row and the new row, which moves the mark: going from 3 to 5
        // rebinds rows 3 and 5. Indexes outside the list, such as -1, are only stored.
        int old = playingPosition;
        playingPosition = position;
        if (old >= 0 && old < getItemCount()) {
            notifyItemChanged(old);
        }
        if (position >= 0 && position < getItemCount()) {
            notifyItemChanged(position);
        }
    }

    public void setItemListener(ItemEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return locked || channelItems == null ? 0 : channelItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Listeners are attached once per holder. The position is read from getAdapterPosition at
        // event time, because a holder is rebound to other rows, and it can be NO_POSITION (-1)
        // while the list changes.
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_channel, parent, false));
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false, so the long press is not consumed.
                return listener != null && listener.onItemLongClick(holder, v, holder.getAdapterPosition());
            }
        });
        holder.view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onItemFocusChange(holder, v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        holder.view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returns false when there is no listener, leaving the key to default handling.
                return listener != null && listener.onItemKey(holder, v, holder.getAdapterPosition(), event);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ChannelItem item = channelItems.get(position);
        boolean playing = position == playingPosition;
        holder.numberView.setText(String.valueOf(item.number));
        holder.nameView.setText(item.name);
        holder.nameView.setTextColor(context.getResources().getColorStateList(playing ? R.color.lightblue : R.color.epg));
        holder.selectorView.setVisibility(playing ? View.VISIBLE : View.INVISIBLE);
        int group = groupIndex();
        // The star shows only when the shown list is one of the player's groups and channelData
        // holds that (group, row) pair.
        holder.starView.setVisibility(group >= 0 && PlayerActivity.channelData != null
                && PlayerActivity.channelData.isFavorite(group, position) ? View.VISIBLE : View.INVISIBLE);
    }

    /** Index of the group whose list is shown, in the player's group list; -1 if none. */
    private int groupIndex() {
        if (PlayerActivity.channelGroups != null) {
            for (int i = 0; i < PlayerActivity.channelGroups.size(); i++) {
                // Reference comparison: a copy holding the same channels would not match.
                if (PlayerActivity.channelGroups.get(i).channels == channelItems) {
                    return i;
                }
            }
        }
        return -1;
    }

    /** A channel row; {@link #view} is the row itself. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        final TextView numberView;
        final TextView nameView;
        final View selectorView;
        final View starView;

        ViewHolder(View view) {
            super(view);
            this.view = view;
            numberView = (TextView) view.findViewById(R.id.tv_channel_number);
            nameView = (TextView) view.findViewById(R.id.tv_channel_name);
            selectorView = view.findViewById(R.id.tv_channel_selector);
            starView = view.findViewById(R.id.iv_flavor);
        }
    }
}
