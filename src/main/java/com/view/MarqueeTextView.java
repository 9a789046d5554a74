/*
 * A single-line TextView that scrolls overflowing text in an endless marquee and reports itself
 * focused, so the marquee runs even when focus is elsewhere.
 */
package com.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** One-line text that scrolls (marquee) when it is too long, without needing the focus. */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context) {
        this(context, null);
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
    }

    /** The marquee runs only in a focused view: this one always counts as focused. */
    @Override
    public boolean isFocused() {
        return true;
    }
}
