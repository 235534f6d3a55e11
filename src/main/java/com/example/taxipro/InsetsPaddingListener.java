package com.example.taxipro;

import android.view.View;

/**
 * Prints request errors and pads a view by the system-bar insets it receives.
 */
public final class InsetsPaddingListener implements v0.m_2, J.q_2 {
    public final int mode;

    public InsetsPaddingListener(int mode) {
        this.mode = mode;
    }

    /**
     * Only prints the stack trace; a failed request gets no retry or user message here.
     */
    @Override
    public void a(v0.p_2 response) {
        response.printStackTrace();
    }

    /**
     * Pads the view on all four sides by the received insets and passes the insets on unchanged.
     */
    @Override
    public J.x0_2 g(View view, J.x0_2 insets) {
        switch (mode) {
            case 1: {
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
            default: {
                A.d_2 bars = insets.a.f(7);
                view.setPadding(bars.a, bars.b, bars.c, bars.d);
                return insets;
            }
        }
    }
}
