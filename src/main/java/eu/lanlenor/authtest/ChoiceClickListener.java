/*
 * Handles a pick in a list dialog for a registration view: with this.which 0 the pick sets the
 * language, otherwise the country. Both paths then refresh the view's texts and dismiss the
 * dialog.
 */
package eu.lanlenor.authtest;

import android.content.DialogInterface;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    /**
     * Chooses the handler, not the picked item; onClick's which parameter carries the chosen
     * position.
     */
    public final int which;
    public final RegistrationView owner;

    public ChoiceClickListener(RegistrationView owner, int which) {
        this.which = which;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.which) {
            case 0:
                // Language choice: store it and refresh every visible text.
                owner.languageIndex = which;
                AuthStrings.setLanguage(owner.getContext(), which);
                owner.refreshTexts();
                dialog.dismiss();
                break;
            default:
                // onDone fires only when the country really changes; picking the current country
                // again just refreshes the texts and closes the dialog.
                if (owner.countryIndex != which) {
                    owner.countryIndex = which;
                    owner.callbacks.onDone();
                }
                owner.refreshTexts();
                dialog.dismiss();
        }
    }
}
