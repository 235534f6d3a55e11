/*
 * Opens the registration form's choice dialogs: language, phone country code, and car brand. Each
 * branch does nothing while the form is busy. Otherwise it first calls dismissDialog and then
 * stores the new dialog in form.dialog, so the form keeps a reference to the dialog it shows last.
 * Item taps go to ChoiceClickListener or ButtonClickListener, which receive the form and an action
 * index.
 */
package eu.lanlenor.authtest;

import android.app.AlertDialog;
import android.view.View;

public final class FormDialogListener implements View.OnClickListener {
    public final int action;
    public final RegistrationView form;

    public FormDialogListener(RegistrationView registrationView, int action) {
        this.action = action;
        form = registrationView;
    }

    @Override
    public final void onClick(View view) {
        RegistrationView v;
        boolean isBusy;
        switch (this.action) {
            case 0:
                v = form;
                isBusy = v.busy;
                if (!isBusy) {
                    v.dismissDialog();
                    // The current languageIndex is passed as the checked item, so the active
                    // language appears selected.
                    form.dialog = new AlertDialog
                            .Builder(form.getContext(), android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(AuthStrings.lookupTranslation(form.languageIndex, "ЕЗИК"))
                            .setSingleChoiceItems(AuthStrings.LANG_NAMES, form.languageIndex, new ChoiceClickListener(form, 0))
                            .setNegativeButton(AuthStrings.lookupTranslation(form.languageIndex, "ОТКАЗ"), null)
                            .create();
                    form.dialog.show();
                    break;
                }
                break;
            case 1:
                v = form;
                isBusy = v.busy;
                if (!isBusy) {
                    v.dismissDialog();
                    // Exactly three country labels are translated from
                    // RegistrationView.COUNTRY_LABELS; countryIndex marks the checked one.
                    String[] countryLabels = new String[3];
                    int index = 0;
                    while (index < 3) {
                        countryLabels[index] = AuthStrings.lookupTranslation(form.languageIndex, RegistrationView.COUNTRY_LABELS[index]);
                        ++index;
                    }
                    form.dialog = new AlertDialog
                            .Builder(form.getContext(), android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(AuthStrings.lookupTranslation(form.languageIndex, "ТЕЛЕФОНЕН КОД"))
                            .setSingleChoiceItems(countryLabels, form.countryIndex, new ChoiceClickListener(form, 1))
                            .setNegativeButton(AuthStrings.lookupTranslation(form.languageIndex, "ОТКАЗ"), null)
                            .create();
                    form.dialog.show();
                    break;
                }
                break;
            default:
                v = form;
                isBusy = v.busy;
                if (!isBusy) {
                    v.dismissDialog();
                    // Entry 0 is a translated "no choice" label and the brand names follow
                    // untranslated; the same array goes to ButtonClickListener.
                    String[] brands = new String[]{
                            AuthStrings.lookupTranslation(form.languageIndex, "Без избор"), "Audi", "BMW", "Chevrolet",
                            "Citroën", "Dacia", "Fiat", "Ford",
                            "Honda", "Hyundai", "Kia", "Mazda",
                            "Mercedes-Benz", "Mitsubishi", "Nissan", "Opel",
                            "Peugeot", "Renault", "SEAT", "Škoda",
                            "Subaru", "Suzuki", "Tesla", "Toyota", "Volkswagen", "Volvo"
                    };
                    // setItems shows a plain list with no checked entry, unlike the two
                    // single-choice dialogs above.
                    form.dialog = new AlertDialog.Builder(form.getContext(), android.R.style.Theme_Material_Dialog_Alert)
                            .setTitle(AuthStrings.lookupTranslation(form.languageIndex, "МАРКА"))
                            .setItems(brands, new ButtonClickListener(form, brands, 2))
                            .setNegativeButton(AuthStrings.lookupTranslation(form.languageIndex, "ОТКАЗ"), null)
                            .create();
                    form.dialog.show();
                    break;
                }
                break;
        }
    }
}
