/*
 * Search screen that opens on page 1 by default.
 */
package com.example.taxipro;

public class ArrivalsBoardActivity extends SearchBaseActivity {
    @Override
    public final int defaultPage() {
        return 1;
    }
}
