/*
 * Plain mutable record tying a slot number to a drawable and a bitmap drawable.
 */
package com.example.taxipro;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public final class IconHolder
    {
        public int slot;
        public Drawable drawable;
        public BitmapDrawable bitmapDrawable;
    }
