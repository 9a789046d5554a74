package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.a.i;
import com.scwang.smartrefresh.layout.f.b_2;
import com.scwang.smartrefresh.layout.f.d;

/**
 * Stand-in for an obfuscated pull-to-refresh library's layout; the real library is not served by
 * any registry here. Wraps one scrolling child (its first child). A drag up while the child cannot
 * scroll further down starts a load-more, a drag down while it cannot scroll further up starts a
 * refresh (both on release). A RecyclerView child that scrolls down to its end without a finger on
 * it (a fling, or keys moving the focus) also starts a load-more. A new load-more or refresh
 * starts only after the previous one has been ended with {@link #g(boolean)} / {@link #f(boolean)}.
 * No header or footer is drawn.
 */
public class SmartRefreshLayout extends FrameLayout implements i {

    private final int touchSlop;
    private boolean loadMoreEnabled = true;
    private boolean refreshEnabled = true;
    private b_2 loadMoreListener;
    private d refreshListener;
    private boolean loadingMore;
    private boolean refreshing;
    private boolean touching;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content instanceof RecyclerView) {
            ((RecyclerView) content).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (!touching && loadMoreEnabled && dy > 0 && !recyclerView.canScrollVertically(1)) {
                        loadMore();
                    }
                }
            });
        }
    }

    @Override
    public i c(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    @Override
    public i b(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    @Override
    public i a(b_2 listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public i a(d listener) {
        refreshListener = listener;
        return this;
    }

    /**
     * The success flag is ignored in this stub, which only clears the busy state;
     * SmartRefreshLayout's finish calls also close the footer and can show a failed state when
     * passed false.
     */
    @Override
    public i g(boolean success) {
        loadingMore = false;
        return this;
    }

    /**
     * The success flag is ignored here too; SmartRefreshLayout's finish call also closes the
     * header, showing a failed state for false.
     */
    @Override
    public i f(boolean success) {
        refreshing = false;
        return this;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the gesture over once it has become a pull past an end of the child. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return isPullUp(dy) || isPullDown(dy);
        }
        return false;
    }

    /**
     * The content never follows the finger and the action starts on release once past the touch
     * slop, unlike SmartRefreshLayout, which drags the content with the pull and triggers only
     * past a set distance.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (isPullUp(dy)) {
                loadMore();
            } else if (isPullDown(dy)) {
                refresh();
            }
        }
        return true;
    }

    private boolean isPullUp(float dy) {
        return dy < -touchSlop && loadMoreEnabled && !canScroll(1);
    }

    private boolean isPullDown(float dy) {
        return dy > touchSlop && refreshEnabled && !canScroll(-1);
    }

    private boolean canScroll(int direction) {
        View content = getChildAt(0);
        return content != null && content.canScrollVertically(direction);
    }

    private void loadMore() {
        if (!loadingMore && loadMoreListener != null) {
            loadingMore = true;
            loadMoreListener.a(this);
        }
    }

    private void refresh() {
        if (!refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.a(this);
        }
    }
}
