/*
 * Binds the data array of an EPG JSON answer to programme rows, colouring the row at
 * currentPosition and marking earlier rows as replayable when canReplay is set. The array is taken
 * once in the constructor and kept by reference; setCurrentPosition moves the highlight and
 * redraws every row. Each holder gets click, focus and key listeners that read the listener field
 * at event time and report getAdapterPosition, which is RecyclerView.NO_POSITION (-1) while a
 * layout is pending.
 */
package com.seltalio.lt.epg;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.seltalio.lt.R;
import com.seltalio.lt.d.KeyEventListener;

/**
 * The programme column: one row per programme of the EPG answer ({@code data} array of objects
 * with {@code starttime} and {@code name}), the current programme highlighted. Programmes before
 * the current one carry the catch-up mark ({@code ez_backview}) when the channel can replay.
 * Row events go to the {@link KeyEventListener}: focus change = onItemFocusChange, click (and
 * OK/Enter) = onItemClick with the {@code data} array; keys other than up/down/OK/Enter =
 * onItemKey (up/down move through the list, OK/Enter click).
 */
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.ViewHolder> {

    private final Context context;
    /**
     * Null when the answer has no data array; getItemCount then reports no rows, so
     * onBindViewHolder is never reached.
     */
    private final JSONArray data;
    private final boolean canReplay;
    /**
     * Rows before this one count as past; a value beyond the last row makes every row past and
     * highlights none.
     */
    private int currentPosition;
    private KeyEventListener listener;

    /**
     * @param json          the EPG answer
     * @param position      the current programme's row
     * @param canReplay     whether the channel can play past programmes
     */
    public EpgAdapter(Context context, JSONObject json, int position, boolean canReplay) {
        this.context = context;
        this.data = json.getJSONArray("data");
        this.currentPosition = position;
        this.canReplay = canReplay;
    }

    /** The current programme's row (the rows before it are past programmes). */
    public void setCurrentPosition(int position) {
        currentPosition = position;
        // Every row's colour and catch-up mark depend on this value, so the whole list is rebound,
        // not just the old and new rows.
        notifyDataSetChanged();
    }

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener gets the whole array and indexes it with the position itself.
                    listener.onItemClick(v, holder.getAdapterPosition(), data);
                }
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
                // Returning false leaves these keys to the framework: up and down move focus
                // between rows, and OK or Enter make the focused row perform its click, which
                // reaches onItemClick.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_UP:
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        return false;
                    default:
                        return listener != null && listener.onItemKey(v, holder.getAdapterPosition(), event);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        JSONObject programme = data.getJSONObject(position);
        // Example: currentPosition 3 with canReplay true gives rows 0 to 2 the catch-up mark in
        // epg colour, row 3 lightblue with no mark, and plain rows from 4 on; with canReplay false
        // no row shows the mark.
        int color = position == currentPosition ? R.color.lightblue : R.color.epg;
        holder.timeView.setText(programme.getString("starttime"));
        holder.nameView.setText(programme.getString("name"));
        holder.timeView.setTextColor(context.getResources().getColorStateList(color));
        holder.nameView.setTextColor(context.getResources().getColorStateList(color));
        // GONE rather than INVISIBLE, so rows without the mark do not keep its space.
        holder.backView.setVisibility(canReplay && position < currentPosition ? View.VISIBLE : View.GONE);
    }

    /** A programme row. */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView timeView;
        final TextView nameView;
        final View backView;

        ViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_epg_time);
            nameView = (TextView) itemView.findViewById(R.id.tv_epg_name);
            backView = itemView.findViewById(R.id.ez_backview);
        }
    }
}
