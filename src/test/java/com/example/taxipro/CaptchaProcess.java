package com.example.taxipro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import eu.lanlenor.authtest.ColdCaptchaService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

/**
 * The device's own process for ColdCaptchaService (the manifest's android:process=":captcha_recovery").
 * Robolectric runs one process, so a bind from the app gets a binder that stands for that process: the
 * first request starts it, creating the service as that process would (under its process name, with the
 * service's statics fresh), and hands the request on; once the service has shut its process down, the
 * next request starts a new one.
 */
final class CaptchaProcess {
    private static ColdCaptchaService service;

    private CaptchaProcess() {
    }

    static void start(Application app) {
        Messenger process = new Messenger(new Handler(Looper.getMainLooper(), message -> {
            if (service == null || shadowOf(service).isStoppedBySelf()) {
                String appProcess = Application.getProcessName();
                ShadowApplication.setProcessName(app.getPackageName() + ":captcha_recovery");
                try {
                    ColdCaptchaService.started.set(false);
                    service = Robolectric.buildService(ColdCaptchaService.class).create().get();
                } finally {
                    ShadowApplication.setProcessName(appProcess);
                }
            }
            try {
                service.messenger.send(Message.obtain(message));
            } catch (RemoteException e) {
                throw new IllegalStateException(e);
            }
            return true;
        }));
        Intent intent = new Intent(app, ColdCaptchaService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, ColdCaptchaService.class), process.getBinder());
    }
}
