/*
 * Click handler for the MyPartner screen, where action picks the result. Action 0 finishes the
 * activity. Actions 1 and 2 open the partner list with the first or second image. Any other value
 * opens it with the third image.
 */
package com.example.taxipro;

import android.view.View;

public final class PartnerClickListener implements View.OnClickListener {
    public final int action;
    public final MyPartner partner;

    public PartnerClickListener(MyPartner partner, int action) {
        this.action = action;
        this.partner = partner;
    }

    @Override
    public final void onClick(View view) {
        MyPartner self = this.partner;
        switch (action) {
            case 0:
                int i = MyPartner.NONE;
                self.finish();
                break;
            case 1:
                i = MyPartner.NONE;
                // The drawable id passed here selects which partner list is opened.
                self.openPartnerList(R.drawable.partner_first);
                break;
            case 2:
                i = MyPartner.NONE;
                self.openPartnerList(R.drawable.partner_second);
                break;
            default:
                i = MyPartner.NONE;
                self.openPartnerList(R.drawable.partner_third);
                break;
        }
    }


}
