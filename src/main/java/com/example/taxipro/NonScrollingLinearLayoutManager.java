package com.example.taxipro;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * Overrides e() to always return false; all other behaviour comes from LinearLayoutManager.
 */
public final class NonScrollingLinearLayoutManager extends LinearLayoutManager {
    public NonScrollingLinearLayoutManager(int orientation) {
        super(orientation);
    }

    @Override
    public final boolean e() {
        return false;
    }
}
