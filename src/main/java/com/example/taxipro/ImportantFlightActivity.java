/*
 * Search screen built on SearchBaseActivity whose default page is 2.
 */
package com.example.taxipro;

public class ImportantFlightActivity extends SearchBaseActivity {
    @Override public final int defaultPage() { return 2; }
}
