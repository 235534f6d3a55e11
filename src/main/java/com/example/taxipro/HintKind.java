/*
 * Four hint kinds: a hint and a picker for each of portrait and landscape.
 */
package com.example.taxipro;

public enum HintKind {

    PORTRAIT_HINT,
    PORTRAIT_PICKER,
    LANDSCAPE_HINT,
    LANDSCAPE_PICKER;
}
