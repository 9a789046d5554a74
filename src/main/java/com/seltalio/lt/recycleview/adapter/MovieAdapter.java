/*
 * Binds a list of ChannelListItem movies to grid cells with a name and a picture, and forwards
 * click, long press, focus and key events, with the holder and current adapter position, to an
 * ItemEventListener. The shown count is the smaller of itemCount and the list's present size, and
 * itemCount changes only in the constructor and the three setters. So items appended by others
 * stay hidden until resetItemCount or setItemCount, while removals shrink the list at once. Each
 * setter calls notifyDataSetChanged, which rebinds every cell.
 */
package com.seltalio.lt.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.c_2;
import com.seltalio.lt.R;
import com.seltalio.lt.recycleview.listener.ItemEventListener;
import com.seltalio.lt.recycleview.model.ChannelListItem;

import java.util.List;

/**
 * The movie list: one row per movie with its picture and name. The list may grow while it is
 * shown (pages and search results are added by other threads), so the adapter shows at most the
 * count set by {@link #setItemCount(int)}, {@link #resetItemCount()} or {@link #setData(List)};
 * a removed item (a favourite) leaves at once.
 */
public class MovieAdapter extends RecyclerView.Adapter<MovieAdapter.ItemHolder> {

    /**
     * Public and replaced by setData; it is read live, so the count check and each bind see the
     * list as it is at that moment.
     */
    public List<ChannelListItem> items;
    private final Context context;
    private final com.b.a.g.e imageOptions = new com.b.a.g.e();
    /**
     * An upper limit on the shown rows, not the row count itself. Example: itemCount 20 with 25
     * items shows 20; with 19 items left after a removal it shows 19.
     */
    private int itemCount;
    private ItemEventListener listener;

    public MovieAdapter(Context context, List<ChannelListItem> items) {
        this.context = context;
        this.items = items;
        this.itemCount = items.size();
        imageOptions.a(R.drawable.image_load_err);
        imageOptions.b(R.drawable.image_load_err);
    }

    public void setItemEventListener(ItemEventListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the given list, all of it.
     */
    public void setData(List<ChannelListItem> items) {
        this.items = items;
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    /**
     * Shows the first count items.
     */
    public void setItemCount(int count) {
        // Not checked against the list size: a larger value shows every item, and later appends
        // appear up to that limit without another call.
        this.itemCount = count;
        notifyDataSetChanged();
    }

    /**
     * Shows every item the list holds now.
     */
    public void resetItemCount() {
        this.itemCount = items.size();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return Math.min(itemCount, items.size());
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.movie_item, parent, false);
        final ItemHolder holder = new ItemHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder, v, holder.getAdapterPosition());
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // When the listener returns false, the press is not consumed and the view's click
                // follows on release.
                return listener != null && listener.onItemLongClick(holder, v, holder.getAdapterPosition());
            }
        });
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (listener != null) {
                    listener.onItemSelected(holder, v, hasFocus, holder.getAdapterPosition());
                }
            }
        });
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return listener != null && listener.onItemKey(holder, v, holder.getAdapterPosition(), event);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        ChannelListItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // The picture is requested on every bind with the options set up in the constructor, so a
        // recycled cell is pointed at its new item's picture.
        c_2.b(context).a(item.getImageUrl()).a(imageOptions).a(holder.imageView);
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView nameView;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.movie_item_img);
            nameView = (TextView) itemView.findViewById(R.id.movie_item_name);
        }
    }
}
