/*
 * Abstract View base offering the code-only constructor and the attribute-set constructor used
 * when inflating from layout, plus a DEFAULT_MODE constant of zero.
 */
package com.example.taxipro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseCustomView extends View {

    public static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    public BaseCustomView(Context context) {
        super(context);
    }

    public BaseCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
