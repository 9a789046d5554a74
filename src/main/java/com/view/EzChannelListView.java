/*
 * Extends RecyclerView with a fixed vertical layout and D-pad focus routing. The target row,
 * focusedPosition or else playingPosition, is offered when focus enters or is requested on the
 * list. If that row is not laid out yet, its position waits in pendingPosition while the list
 * holds the focus itself. onLayout then posts focusPending, which moves focus to the row once its
 * holder exists.
 */
package com.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Vertical list for the D-pad. It keeps a selected row ({@link #focusedPosition}, else
 * {@link #playingPosition}) that takes the focus whenever the focus enters the list, and scrolls
 * the focused row by the focus scroll strategy.
 */
public class EzChannelListView extends RecyclerView {

    /** Keep the focused row in the middle of the list. */
    public static final int FOCUS_SCROLL_ALIGNED = 0;
    /** Scroll only as far as needed to show the focused row. */
    public static final int FOCUS_SCROLL_ITEM = 1;

    /** The selected row: it gets the focus when the focus enters the list (-1 = none). */
    public int focusedPosition = -1;
    /** The playing row: gets the focus when the focus enters the list and no row is selected. */
    public int playingPosition = -1;

    /**
     * Read only in requestChildFocus; FOCUS_SCROLL_ITEM leaves scrolling to RecyclerView's default
     * handling.
     */
    private int focusScrollStrategy = FOCUS_SCROLL_ALIGNED;
    /** Row to focus after the next layout, when the list has the focus then (-1 = none). */
    private int pendingPosition = -1;

    public EzChannelListView(Context context) {
        this(context, null);
    }

    public EzChannelListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    /**
     * Selects the row (clamped to the list): scrolls to it and, if the list has the focus, moves
     * the focus to it after the layout; otherwise it gets the focus when the focus enters the list.
     */
    public void setSelectedPosition(int position) {
        Adapter adapter = getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            return;
        }
        // Clamped to the adapter range; e.g. with 10 items, 15 becomes 9 and -3 becomes 0.
        position = Math.max(0, Math.min(position, adapter.getItemCount() - 1));
        focusedPosition = position;
        pendingPosition = position;
        // Only when a row, not the list itself, has the focus: the focus is parked on the list
        // before scrolling so it is not lost while rows are recycled, and focusPending later moves
        // it to the new row.
        if (hasFocus() && !isFocused()) {
            holdFocus();
        }
        scrollToPosition(position);
    }

    public int getFocusScrollStrategy() {
        return focusScrollStrategy;
    }

    /** {@link #FOCUS_SCROLL_ALIGNED} or {@link #FOCUS_SCROLL_ITEM}. */
    public void setFocusScrollStrategy(int focusScrollStrategy) {
        this.focusScrollStrategy = focusScrollStrategy;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Posted so the focus moves after the layout pass finishes. It is queued after every
        // layout while a position is pending, and focusPending ignores runs where the row still
        // has no holder.
        if (pendingPosition >= 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    focusPending();
                }
            });
        }
    }

    /** Remembers the focused row and, with {@link #FOCUS_SCROLL_ALIGNED}, scrolls it to the middle. */
    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        // A child whose adapter position is unknown, e.g. during an adapter update, keeps the
        // previous selection.
        if (position != NO_POSITION) {
            focusedPosition = position;
        }
        if (focusScrollStrategy == FOCUS_SCROLL_ALIGNED) {
            // Offset from the row's centre to the list's centre; e.g. a 100-px row at top 500 in
            // an 800-px list gives dy = 550 - 400 = 150, a scroll down by 150.
            int dy = (child.getTop() + child.getHeight() / 2) - getHeight() / 2;
            if (dy != 0) {
                smoothScrollBy(0, dy);
            }
        }
    }

    /** Focus entering the list from outside goes to the selected row. */
    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Once the focus is inside, the normal search among rows applies. The default is also used
        // when the row is not focusable, or not focusable in touch mode while touch-mode
        // focusables are asked for.
        View target = hasFocus() ? null : targetRow();
        if (target != null && target.isFocusable()
                && (focusableMode != FOCUSABLES_TOUCH_MODE || target.isFocusableInTouchMode())) {
            views.add(target);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    /** {@code requestFocus()} on the list focuses the selected row (after the layout if not laid out). */
    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View target = targetRow();
        if (target != null && target.requestFocus()) {
            return true;
        }
        // Reached when the target row has no holder or refused the focus; with no target position
        // at all the default handling runs.
        int position = targetPosition();
        if (position >= 0) {
            pendingPosition = position;
            scrollToPosition(position);
            if (isFocusable()) {
                // the list itself takes the focus until the row is laid out; before its rows, so
                // that the window does not pass the focus on meanwhile (see focusPending)
                setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
                return false;
            }
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    /** The selected row, else the playing row, if it is in the list; -1 otherwise. */
    private int targetPosition() {
        int position = focusedPosition >= 0 ? focusedPosition : playingPosition;
        Adapter adapter = getAdapter();
        // Positions outside the adapter, e.g. after the list shrank, give -1 instead of a stale
        // index.
        return adapter != null && position >= 0 && position < adapter.getItemCount() ? position : -1;
    }

    private View targetRow() {
        int position = targetPosition();
        if (position < 0) {
            return null;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * Moves the focus from a row to the list itself, so that it stays in the list while the rows
     * are replaced by the scroll (a focused row that leaves the list would hand the focus to the
     * window's first focusable view).
     */
    private void holdFocus() {
        int descendantFocusability = getDescendantFocusability();
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        requestFocus();
        // The earlier setting is restored right away, so only this one requestFocus lands on the
        // list itself.
        setDescendantFocusability(descendantFocusability);
    }

    private void focusPending() {
        if (pendingPosition < 0) {
            return;
        }
        ViewHolder holder = findViewHolderForAdapterPosition(pendingPosition);
        if (holder == null) {
            return;
        }
        // Cleared only once the holder exists, so a layout that does not yet include the row
        // leaves the request pending.
        pendingPosition = -1;
        if (hasFocus()) {
            holder.itemView.requestFocus();
        }
        // Set to AFTER_DESCENDANTS rather than to the earlier value, undoing the
        // FOCUS_BEFORE_DESCENDANTS that onRequestFocusInDescendants or holdFocus left behind.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }
}
