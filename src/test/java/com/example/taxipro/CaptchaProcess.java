package com.example.taxipro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import eu.lanlenor.authtest.ColdCaptchaService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * The device's own process for ColdCaptchaService (the manifest's android:process=":captcha_recovery").
 * Robolectric runs one process, so the service is created as that process would create it (under its
 * process name) and a bind from the app gets its binder, as a bind to another process would.
 */
final class CaptchaProcess {
    private CaptchaProcess() {
    }

    static void start(Application app) {
        String appProcess = Application.getProcessName();
        ShadowApplication.setProcessName(app.getPackageName() + ":captcha_recovery");
        ColdCaptchaService service;
        try {
            service = Robolectric.buildService(ColdCaptchaService.class).create().get();
        } finally {
            ShadowApplication.setProcessName(appProcess);
        }
        Intent intent = new Intent(app, ColdCaptchaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ColdCaptchaService.class), service.onBind(intent));
    }
}
