/*
 * Runs one of two UserSettingsActivity actions, chosen by mode. Mode 0 hides the keyboard and
 * closes the screen unless a save is in progress; any other mode validates the form and submits
 * it. Validation stops at the first failing field and marks it with an error and focus, or writes
 * to statusView for the spinners. Only a fully valid form is packed into a JSONObject and handed
 * to saveProfile.
 */
package com.example.taxipro;

import org.json.JSONObject;

public final class UserSettingsTask implements Runnable {
    public final int mode;
    public final UserSettingsActivity activity;

    public UserSettingsTask(UserSettingsActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        UserSettingsActivity activity = this.activity;
        switch (mode) {
            case 0:
                int i = UserSettingsActivity.DEFAULT_FLAGS;
                if (!activity.saving) {
                    activity.hideKeyboard();
                    activity.finish();
                    break;
                }
                break;
            default:
                // Nothing happens while a save is running, before the screen is ready, when the
                // session check fails, or before the profile is loaded.
                if (activity.saving || !activity.ready || !activity.isSessionMatching() || activity.profile == null) {
                    return;
                }
                String phone = activity.readText(activity.phoneField);
                String lastName = activity.readText(activity.lastNameField);
                String newPassword = activity.readText(activity.newPasswordField);
                // The phone must be 9 to 15 ASCII digits and nothing else, so "0888123456" passes
                // while "+359888123456" fails on the plus sign.
                if (!phone.matches("[0-9]{9,15}")) {
                    activity.phoneField.setError("Въведете от 9 до 15 цифри");
                    activity.phoneField.requestFocus();
                    break;
                } else if (activity.regionSpinner.getSelectedItemPosition() < 1 || activity.municipalitySpinner.getSelectedItemPosition() < 1) {
                    activity.statusView.setText("Изберете област и община.");
                    break;
                } else if (lastName.isEmpty()) {
                    activity.lastNameField.setError("Въведете фамилия");
                    activity.lastNameField.requestFocus();
                    break;
                } else if (!newPassword.isEmpty() && !SessionUtils.isDigitsOnly(newPassword)) {
                    activity.newPasswordField.setError("Паролата трябва да съдържа само цифри (до 64)");
                    activity.newPasswordField.requestFocus();
                    break;
                } else if (!newPassword.equals(activity.readText(activity.confirmPasswordField))) {
                    activity.confirmPasswordField.setError("Паролите не съвпадат");
                    activity.confirmPasswordField.requestFocus();
                    break;
                } else if (phone.equals(activity.profile.optString("phone")) && newPassword.isEmpty() || !activity.readText(activity.currentPasswordField).isEmpty()) {
                    try {
                        JSONObject body = new JSONObject();
                        body.put("revision", activity.revision);
                        body.put("phone", phone);
                        body.put("region", activity.regionSpinner.getSelectedItem());
                        body.put("municipality", activity.municipalitySpinner.getSelectedItem());
                        body.put("last_name", lastName);
                        body.put("nickname", activity.readText(activity.nicknameField));
                        body.put("current_password", activity.readText(activity.currentPasswordField));
                        body.put("new_password", newPassword);
                        activity.hideKeyboard();
                        activity.saveProfile(body);
                        break;
                    } catch (Exception exception) {
                        activity.statusView.setText("Данните не могат да бъдат запаметени.");
                        break;
                    }
                } else {
                    activity.currentPasswordField.setError("Въведете текущата парола");
                    activity.currentPasswordField.requestFocus();
                    break;
                }
        }
    }
}
