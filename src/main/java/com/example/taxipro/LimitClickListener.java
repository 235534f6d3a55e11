/*
 * Handles the confirm tap for a pending request by sending a "yes" answer with a token through
 * PendingView.sendResponse. One mode reads a speed limit from the input, checks it, and then looks
 * up or creates a token for that limit in the shared map. The other mode sends a fixed token with
 * no limit.
 */
package com.example.taxipro;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.UUID;

public final class LimitClickListener implements View.OnClickListener {
    public final EditText input;

    public final Serializable cache;

    public final Context context;

    public final int index;

    public final LinearLayout layout;

    public final Button primaryButton;

    public final Button secondaryButton;

    public final int mode;

    public LimitClickListener(EditText input, HashMap cache, Context context, int index,
             LinearLayout layout, Button primaryButton, Button secondaryButton) {
        mode = 0;
        this.input = input;
        this.cache = cache;
        this.context = context;
        this.index = index;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }
    @Override
    public final void onClick(View v) {
        switch (mode) {
            case 0: {
                EditText input = this.input;
                String raw = input.getText().toString().trim();
                Integer limit = null;

                // Only one to three digits are parsed, so "1000" or "-5" never reach parseInt. A 0
                // passes this check but is turned back below, which leaves 10 to 160 as the
                // accepted range; for example, "9" and "161" both show the error.
                if (raw != null && raw.matches("[0-9]{1,3}")) {
                    int n = Integer.parseInt(raw);
                    if (n == 0 || (n >= 10 && n <= 160)) limit = n;
                }

                if (limit == null || limit == 0) {
                    input.setError("Въведи ограничение от 10 до 160 км/ч");
                    return;
                }

                @SuppressWarnings("unchecked")
                HashMap<String, String> limitTokens = (HashMap<String, String>) cache;

                // Tokens are keyed by the limit's text, so confirming the same limit again reuses
                // its token. A new limit gets a fresh 32-character hex value, made from a random
                // UUID with its dashes removed.
                String lim = Integer.toString(limit);
                String token = limitTokens.get(lim);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    limitTokens.put(lim, token);
                }
                PendingView.sendResponse(context, index, "yes", token, layout, primaryButton, secondaryButton, limit, input);
                break;
            }
            default: {
                // Here the cache field holds the token itself, and no limit is passed.
                PendingView.sendResponse(context, index, "yes", (String) cache, layout, primaryButton, secondaryButton, null, input);
                break;
            }
        }
    }

    public LimitClickListener(Context context, int index, String cache,
                       LinearLayout layout, Button primaryButton, Button secondaryButton, EditText input) {

        mode = 1;
        this.context = context;
        this.index = index;
        this.cache = cache;
        this.layout = layout;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
        this.input = input;
    }
}
