package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.i;

/**
 * Stand-in for an obfuscated pull-to-refresh library's load-more listener; the real library is
 * not served by any registry here.
 */
public interface b_2 {

    /** Called when the user pulls up past the end of the content. */
    void a(i refreshLayout);
}
