package com.scwang.smartrefresh.layout.f;

import com.scwang.smartrefresh.layout.a.i;

/**
 * Stand-in for an obfuscated pull-to-refresh library's refresh listener; the real library is not
 * served by any registry here.
 */
public interface d {

    /** Called when the user pulls down at the top of the content. */
    void a(i refreshLayout);
}
