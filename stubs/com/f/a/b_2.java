package com.f.a;

import android.content.Context;

/**
 * Stand-in for an obfuscated start-up library (the calls the player's onCreate makes); the real
 * library is not served by any registry here. Its start-up steps have nothing to prepare in the
 * stand-in.
 */
public class b_2 {

    public static void a() {
    }

    public static void b() {
    }

    public static void a(Context context) {
    }

    public static void c() {
    }
}
