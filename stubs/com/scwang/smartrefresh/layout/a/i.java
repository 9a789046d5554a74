package com.scwang.smartrefresh.layout.a;

/**
 * Stand-in for an obfuscated pull-to-refresh library's layout interface; the real library is not
 * served by any registry here. Pull down = refresh, pull up = load more.
 */
public interface i {

    /** Enables or disables pull-up (load more). */
    i c(boolean enabled);

    /** Enables or disables pull-down (refresh). */
    i b(boolean enabled);

    /** Sets the load-more listener. */
    i a(com.scwang.smartrefresh.layout.f.b_2 listener);

    /** Sets the refresh listener. */
    i a(com.scwang.smartrefresh.layout.f.d listener);

    /** Ends a load-more, so the next pull up can start another. */
    i g(boolean success);

    /** Ends a refresh, so the next pull down can start another. */
    i f(boolean success);
}
