/*
 * Drives the horizontal scroll of a single-line TextView with a linear Scroller. The run restarts
 * whenever the text or size changes or a run finishes, so the text loops at a fixed speed.
 */
package com.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * One-line ticker: the text enters at the right edge, runs to the left until it has left the
 * view, and starts again.
 */
public class ScrollTextView extends TextView {

    /** Time the text takes to move one pixel. */
    private static final int MS_PER_PIXEL = 10;

    private final Scroller scroller;

    public ScrollTextView(Context context) {
        this(context, null);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // With no ellipsis, the whole text is drawn and scrolled instead of being cut short.
        setEllipsize(null);
        scroller = new Scroller(context, new LinearInterpolator());
        setScroller(scroller);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // TextView's constructor sets the text before this class has its scroller.
        if (scroller != null) {
            restart();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        restart();
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // A finished run starts the next one, but nothing starts before the view has a width.
        if (scroller.isFinished() && getWidth() > 0) {
            restart();
        }
    }

    private void restart() {
        // The travel is the text width plus the view width, starting from scrollX -width. A 300 px
        // text in a 200 px view runs from -200 to 300 over 5000 ms.
        int distance = (int) getPaint().measureText(getText().toString()) + getWidth();
        scroller.startScroll(-getWidth(), 0, distance, 0, distance * MS_PER_PIXEL);
        invalidate();
    }
}
