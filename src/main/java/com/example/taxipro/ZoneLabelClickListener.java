/*
 * Click handler whose behaviour is fixed by the constructor used. The DeviceSettingsActivity
 * constructor (mode 0) shows an explanatory dialog whose title and text are picked by radarZones:
 * true gives English text, false the other text. The Context constructor (mode 1) is used on
 * MessageSender's banner panel. It hides the banner and opens MessagesActivity when radarZones is
 * true, or Map otherwise.
 */
package com.example.taxipro;

import android.content.Context;
import android.content.Intent;
import android.view.View;

public final class ZoneLabelClickListener
implements View.OnClickListener {
    public final int mode;
    public final Context context;
    public final boolean radarZones;

    public ZoneLabelClickListener(Context context, boolean radarZones) {
        this.mode = 1;
        this.radarZones = radarZones;
        this.context = context;
    }

    public ZoneLabelClickListener(DeviceSettingsActivity context, boolean radarZones) {
        this.mode = 0;
        this.context = context;
        this.radarZones = radarZones;
    }

    @Override
    public final void onClick(View view) {
        String message;
        switch (this.mode) {
            case 0: {
                message = this.radarZones ? "The sign shows recorded limits from our saved radar zones and stationary cameras while moving, even below the limit. Outside these zones the regular floating button is shown." : "\u0417\u043d\u0430\u043a\u044a\u0442 \u043f\u043e\u043a\u0430\u0437\u0432\u0430 \u0437\u0430\u043f\u0438\u0441\u0430\u043d\u0438\u0442\u0435 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u044f \u043e\u0442 \u043d\u0430\u0448\u0438\u0442\u0435 \u0440\u0430\u0434\u0430\u0440\u043d\u0438 \u0437\u043e\u043d\u0438 \u0438 \u0441\u0442\u0430\u0446\u0438\u043e\u043d\u0430\u0440\u043d\u0438\u0442\u0435 \u0440\u0430\u0434\u0430\u0440\u0438 \u043f\u0440\u0438 \u0434\u0432\u0438\u0436\u0435\u043d\u0438\u0435, \u0434\u043e\u0440\u0438 \u0431\u0435\u0437 \u043f\u0440\u0435\u0432\u0438\u0448\u0430\u0432\u0430\u043d\u0435. \u0417\u0430 \u0441\u0442\u0430\u0446\u0438\u043e\u043d\u0430\u0440\u043d\u0438\u0442\u0435 \u043e\u0431\u0445\u0432\u0430\u0442\u044a\u0442 \u0435 4 \u00d7 \u043e\u0433\u0440\u0430\u043d\u0438\u0447\u0435\u043d\u0438\u0435\u0442\u043e \u0432 \u043c\u0435\u0442\u0440\u0438. \u0418\u0437\u0432\u044a\u043d \u0442\u0435\u0437\u0438 \u0437\u043e\u043d\u0438 \u0441\u0435 \u043f\u043e\u043a\u0430\u0437\u0432\u0430 \u043e\u0431\u0438\u043a\u043d\u043e\u0432\u0435\u043d\u0438\u044f\u0442 \u043f\u043b\u0430\u0432\u0430\u0449 \u0431\u0443\u0442\u043e\u043d.";
                // A null positive-button listener gives a plain OK button with no extra action.
                new StyledAlertDialogBuilder((DeviceSettingsActivity)this.context).setTitle(this.radarZones ? "Radar zones" : "\u0420\u0430\u0434\u0430\u0440\u043d\u0438 \u0437\u043e\u043d\u0438").setMessage(message).setPositiveButton("OK", null).show();
                break;
            }
            // Only modes 0 and 1 are ever set, so this branch is the mode 1 behaviour.
            default: {
                if (this.radarZones) {
                    MessageSender.hide();
                    // 335544320 is FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP. NEW_TASK is
                    // needed when the context is not an activity. CLEAR_TOP brings an existing
                    // instance forward and drops the screens above it.
                    this.context.startActivity(new Intent(this.context, MessagesActivity.class).setFlags(335544320));
                    break;
                }
                // The banner is hidden before the activity starts in both branches.
                MessageSender.hide();
                this.context.startActivity(new Intent(this.context, Map.class).setFlags(335544320));
            }
        }
    }
}
