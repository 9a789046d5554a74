/*
 * Binds a ClassificationList to rows whose text colour follows each item's selected state, and
 * forwards clicks and focus changes, with the holder and current adapter position, to a
 * ClassificationItemListener. Selection lives in the items, not in the adapter: a click first sets
 * every item's state to 0 and then hands the whole list to the listener to mark the chosen one.
 * The adapter calls no notify method itself, so rows keep their old colours until someone rebinds
 * them.
 */
package com.seltalio.lt.recycleview.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltalio.lt.R;
import com.seltalio.lt.recycleview.listener.ClassificationItemListener;
import com.seltalio.lt.recycleview.model.ClassificationItem;
import com.seltalio.lt.recycleview.model.ClassificationList;

/**
 * The movie classifications, one row each; the selected one (state 1) is highlighted. A click
 * clears every selection before the listener picks the new one.
 */
public class ClassificationAdapter extends RecyclerView.Adapter<ClassificationAdapter.ViewHolder> {

    private final Context context;
    private final ClassificationList list;
    /**
     * Read at event time; while it is null, clicks still clear the selection and focus changes are
     * dropped.
     */
    private ClassificationItemListener listener;

    public ClassificationAdapter(Context context, ClassificationList list) {
        this.context = context;
        this.list = list;
    }

    public void setListener(ClassificationItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.classification_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clearing runs even with no listener, so such a click leaves no item
                // selected.
                for (ClassificationItem item : list) {
                    item.setSelectedState(0);
                }
                if (listener != null) {
                    listener.onItemClick(holder, v, holder.getAdapterPosition(), list);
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
        ClassificationItem item = list.get(position);
        // Example: states 0, 1, 0 give a lightblue second row; a state of 2 or -1 is drawn
        // lightwhite like 0, since only exactly 1 counts.
        holder.nameView.setText(item.getName());
        holder.nameView.setTextColor(context.getResources().getColorStateList(
                item.getSelectedState() == 1 ? R.color.lightblue : R.color.lightwhite));
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.classification_item_name);
        }
    }
}
