package com.b.a.g;

/**
 * Stand-in for an obfuscated image loader's request options; the real library is not served by
 * any registry here. Holds the drawable shown while loading and the one shown when loading fails
 * (0 = none).
 */
public class e {

    private int placeholder;
    private int error;

    /** Drawable shown while the image loads. */
    public e a(int resId) {
        placeholder = resId;
        return this;
    }

    /** Drawable shown when the image cannot be loaded. */
    public e b(int resId) {
        error = resId;
        return this;
    }

    public int getPlaceholder() {
        return placeholder;
    }

    public int getError() {
        return error;
    }
}
