/*
 * Dialog button handler that first asks the owner fragment to show its branding logo and then
 * cancels the dialog, so one tap does both.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.DialogInterface;

class CancelDialogListener implements android.content.DialogInterface.OnClickListener {
 
    final MoodSelectorFragment owner;

    CancelDialogListener(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
        
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        this.owner.showBrandingLogo();
        dialog.cancel();
    }
}
