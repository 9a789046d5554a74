package com.b.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Stand-in for an obfuscated image loader's entry point; the real library is not served by any
 * registry here. One request: {@code b(context).a(address).a(options).a(imageView)} shows the
 * placeholder, loads the bytes off the main thread with HttpURLConnection and BitmapFactory, and
 * then shows the bitmap, or the error drawable when the address gives no image.
 */
public class c_2 {

    private String address;
    private com.b.a.g.e options;

    public static c_2 b(Context context) {
        return new c_2();
    }

    /** The image address. */
    public c_2 a(String address) {
        this.address = address;
        return this;
    }

    public c_2 a(com.b.a.g.e options) {
        this.options = options;
        return this;
    }

    /** Starts the load into the view; the result is set on the main thread. */
    public void a(final ImageView view) {
        final String address = this.address;
        final int error = options.getError();
        if (options.getPlaceholder() != 0) {
            view.setImageResource(options.getPlaceholder());
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
                    try {
                        InputStream in = connection.getInputStream();
                        bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception ignored) {
                    // Any failure shows the error drawable.
                }
                final Bitmap result = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                        } else if (error != 0) {
                            view.setImageResource(error);
                        }
                    }
                });
            }
        }).start();
    }
}
