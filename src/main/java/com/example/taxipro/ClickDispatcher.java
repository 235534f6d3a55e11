/*
 * Routes button clicks by mode. Modes 0 and 1 dismiss an HttpRequest prompt and run a route task.
 * Mode 2 confirms a password dialog and passes the password to chooseGoogleAccount. Other modes
 * start a phone request from the SMS registration screen. The container and target fields are cast
 * according to the mode, so the constructor arguments must match the branch that reads them.
 */
package com.example.taxipro;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import eu.lanlenor.authtest.AuthTestActivity;
import eu.lanlenor.authtest.PasswordFieldView;
import eu.lanlenor.authtest.RegistrationView;
import eu.lanlenor.authtest.SmsRegistrationActivity;

import org.json.JSONObject;

import ui.HttpRequest;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final ViewGroup container;
    public final Object target;

    public ClickDispatcher(Object owner, ViewGroup viewGroup, Object targetObj, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.container = viewGroup;
        this.target = targetObj;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                HttpRequest httpRequest = (HttpRequest) owner;
                // The check uses reference equality: the click acts only if the prompt this
                // listener was built for is still the current one, so a click from a replaced
                // prompt does nothing.
                if (httpRequest.promptLayout == (FrameLayout) container) {
                    httpRequest.dismissPrompt();
                    RouteJourneyTask routeJourneyTaskLoad = (RouteJourneyTask) target;
                    routeJourneyTaskLoad.run();
                }
                break;
            case 1:
                HttpRequest httpRequest2 = (HttpRequest) owner;
                if (httpRequest2.promptLayout == (FrameLayout) container) {
                    httpRequest2.dismissPrompt();
                    RouteJourneyTask routeJourneyTaskLoad2 = (RouteJourneyTask) target;
                    routeJourneyTaskLoad2.run();
                }
                break;
            case 2:
                AuthTestActivity authTestActivity = (AuthTestActivity) owner;
                EditText currentPasswordInput = ((PasswordFieldView) container).passwordField;
                AlertDialog dialog = (AlertDialog) target;

                String currentPassword = currentPasswordInput.getText().toString();
                // An empty password leaves the dialog open and does nothing else.
                if (!currentPassword.isEmpty()) {
                    dialog.dismiss();
                    authTestActivity.chooseGoogleAccount(currentPassword, true);
                }
                break;
            default:
                SmsRegistrationActivity smsActivity = (SmsRegistrationActivity) owner;
                PasswordFieldView passwordFieldView = (PasswordFieldView) container;
                String phoneText = (String) target;
                smsActivity.getClass();
                String currentPasswordText = passwordFieldView.passwordField.getText().toString();
                // An empty password shows an error on the field and keeps the dialog open; no
                // request is sent.
                if (currentPasswordText.isEmpty()) {
                    passwordFieldView.passwordField.setError(smsActivity.localize("Въведи текущата парола."));
                    break;
                }

                JSONObject request;
                try {
                    request = new JSONObject().put("action", "phone").put("phone", phoneText)
                            .put("current_password", currentPasswordText);
                } catch (Exception e) {
                    break;
                }

                // The screen is marked busy and the code is marked as sent before the request
                // starts, so the registration view updates its enabled state right away.
                smsActivity.passwordDialog.dismiss();
                smsActivity.busy = true;
                RegistrationView registrationView = smsActivity.registrationView;
                registrationView.codeSent = true;
                registrationView.codeVerified = false;
                registrationView.updateEnabledState();

                // The current token is captured now and handed to the runnable on the executor
                // together with the phone and the request.
                int requestToken = smsActivity.requestToken;
                smsActivity.executor.execute(new DeferredActionRunnable(smsActivity, request, phoneText, requestToken));
                break;
        }
    }
}
