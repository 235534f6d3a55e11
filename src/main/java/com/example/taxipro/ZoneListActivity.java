/*
 * Lists zones loaded from zones_list.php in a ListView, binding each string in items to the zlText
 * view of a row. ZoneListResponse kind 0 gets the response. Taps go to ListItemClickHandler kind
 * 2, long presses to ZoneDeleteListener, and the add button to ClickAction2 kind 12.
 */
package com.example.taxipro;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import com.android.volley.toolbox.JsonObjectRequest;

public class ZoneListActivity extends BaseActivity {

    public static final int NONE;
    static final int DEFAULT_MODE = 0;
    static final int DEFAULT_INDEX = 0;

    /** The row texts, "name (radius m)". */
    public final ArrayList items = new ArrayList();
    /** The zone ids, in the order of items. */
    public final ArrayList extras = new ArrayList();
    public ArrayAdapter adapter;

    static {
        NONE = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_zone_list);

        ListView listView = findViewById(R.id.zonesList);
        ImageButton addButton = findViewById(R.id.btnAdd);

        addButton.setOnClickListener(new ClickAction2(12, this));

        // The adapter wraps the items list itself, so changes to items appear once the adapter is
        // notified.
        adapter = new ArrayAdapter(this,
                R.layout.activity_zone_list_item,
                R.id.zlText,
                items);

        listView.setAdapter(adapter);

        String url = BackendConfig.API + "zones_list.php";

        // NONE is 0, which is Volley's GET method, and the null body means no JSON payload is
        // sent.
        JsonObjectRequest request = new JsonObjectRequest(
                NONE,
                url,
                null,
                new ZoneListResponse(this, 0),
                new InsetsListener(29));

        RequestQueueHolder.getRequestQueue(this).add(request);

        listView.setOnItemClickListener(new ListItemClickHandler(this, 2));
        listView.setOnItemLongClickListener(new ZoneDeleteListener(this));
    }
}
