/*
 * An ImageButton that adds nothing beyond its context constructor.
 */
package com.example.taxipro;

import android.content.Context;
import android.widget.ImageButton;

public final class PlainImageButton extends ImageButton {


    public PlainImageButton(Context context) { super(context); }
}
