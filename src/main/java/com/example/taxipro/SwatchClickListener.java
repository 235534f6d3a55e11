/*
 * Click handler for one of six swatches. It records its index in the one-element selectedIndex
 * array and updates the selected state of the swatch buttons. Listeners given the same array leave
 * the last tapped index in its first element.
 */
package com.example.taxipro;

import android.view.View;

public final class SwatchClickListener implements View.OnClickListener {
    public final RadioCheckView[] buttons;
    public final int index;
    public final int[] selectedIndex;


    public SwatchClickListener(int[] selectedIndex, int index, RadioCheckView[] buttons) {
        this.selectedIndex = selectedIndex;
        this.index = index;
        this.buttons = buttons;
    }

    @Override
    public final void onClick(View v) {
        int i = DeviceSettingsActivity.DEFAULT_PAGE;
        int[] arr = this.selectedIndex;
        int i2 = this.index;
        // The array serves as a mutable holder, so the owner can read the choice after the click.
        arr[0] = i2;
        // Exactly six positions are visited, so buttons must have at least six entries; null
        // entries are skipped.
        for (int i3 = 0; i3 < 6; i3++) {
            // Only swatches whose selection changes are redrawn.
            RadioCheckView radio = this.buttons[i3];
            if (radio != null) {
                boolean selected = i3 == i2;
                if (radio.isSelected() != selected) {
                    radio.setSelected(selected);
                    radio.invalidate();
                }
            }
        }


    }

}
