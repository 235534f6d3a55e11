package com.example.taxipro;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * The "SAVED + FIXED RADAR ZONES" note under the floating-button settings: a tap explains which
 * speed limits the floating speed sign shows, in English or Bulgarian.
 */
public final class SignalNoticeClickListener implements View.OnClickListener {
    public final Context context;
    public final boolean english;

    public SignalNoticeClickListener(Context context, boolean english) {
        this.context = context;
        this.english = english;
    }

    @Override
    public void onClick(View view) {
        new AlertDialog.Builder(context)
                .setTitle(english ? "RADAR ZONE SIGN" : "ЗНАК В РАДАРНА ЗОНА")
                .setMessage(english
                        ? "The floating sign shows the speed limit of your saved zones and of the fixed speed cameras nearby. It appears only with a precise, fresh GPS fix."
                        : "Плаващият знак показва ограничението на скоростта в нашите зони и при стационарните радари наблизо. Появява се само при точен и пресен GPS сигнал.")
                .setPositiveButton("OK", null)
                .show();
    }
}
