package com.example.taxipro;

/**
 * Kind 0 recreates the partner when the access check disagrees with locked. Any other kind
 * finishes it.
 */
public final class PartnerRunnable implements Runnable {

    public final int kind;
    public final MyPartner partner;

    public PartnerRunnable(MyPartner partner, int kind) {
        this.kind = kind;
        this.partner = partner;
    }

    @Override
    public final void run() {
        MyPartner partner = this.partner;
        switch (this.kind) {
            case 0: {
                int action = MyPartner.NONE;
                // Recreate only on a change, so repeated checks with the same result do nothing.
                if (PartnerAccessManager.isAccessRestricted(partner) != partner.locked) {
                    partner.recreate();
                }
                break;
            }
            default:
                partner.finish();
                break;
        }
    }
}
