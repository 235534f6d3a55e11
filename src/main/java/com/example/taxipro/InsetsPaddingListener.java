/*
 * Serves two unrelated callback roles: as a Volley error listener it only prints the stack trace,
 * and as a window-insets listener it sets the view's padding to the system-bar insets. Both mode
 * values produce the same padding.
 */
package com.example.taxipro;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Prints request errors and pads a view by the system-bar insets it receives.
 */
public final class InsetsPaddingListener implements Response.ErrorListener, OnApplyWindowInsetsListener {
    /**
     * Selects the insets branch; both branches pad identically.
     */
    public final int mode;

    public InsetsPaddingListener(int mode) {
        this.mode = mode;
    }

    @Override
    public void onErrorResponse(VolleyError response) {
        response.printStackTrace();
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        switch (mode) {
            case 1: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                // setPadding replaces any padding the view had, so padding from the layout is lost
                // once insets arrive.
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                // The insets are returned unconsumed, so child views still receive them.
                return insets;
            }
            default: {
                Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                return insets;
            }
        }
    }
}
