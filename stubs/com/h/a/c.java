package com.h.a;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for an obfuscated toast library; the real library is not served by any registry here.
 * One shared host {@link Toast}: each message sets its duration and text and shows it, so a new
 * message replaces the text of one still on screen. The builder's styling (colours, icon) is left
 * to the host's default toast.
 */
public class c {

    private final Toast toast;

    c(Context context) {
        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

    /** {@link Toast#LENGTH_SHORT} or {@link Toast#LENGTH_LONG}. */
    public void setDuration(int duration) {
        toast.setDuration(duration);
    }

    public void setText(String text) {
        toast.setText(text);
    }

    public void show() {
        toast.show();
    }

    /** Builder; must be built on a thread with a Looper (the host toast needs one). */
    public static class a_2 {

        private final Context context;

        public a_2(Context context) {
            this.context = context;
        }

        /** Styling value (not shown by the host toast). */
        public a_2 a(int value) {
            return this;
        }

        /** Styling value (not shown by the host toast). */
        public a_2 b(int value) {
            return this;
        }

        /** Background colour (not shown by the host toast). */
        public a_2 c(int color) {
            return this;
        }

        /** Icon drawable (not shown by the host toast). */
        public a_2 d(int resId) {
            return this;
        }

        public c a() {
            return new c(context);
        }
    }
}
