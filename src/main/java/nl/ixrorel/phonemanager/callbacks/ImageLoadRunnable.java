package nl.ixrorel.phonemanager.callbacks;

import android.widget.ImageView;

import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;

class ImageLoadRunnable implements Runnable {

    final MoodSelectorFragment owner;
    
    private final ImageView view;
    
    ImageLoadRunnable(final MoodSelectorFragment moodSelectorFragment, final ImageView imgView) {
        this.owner = moodSelectorFragment;
        this.view = imgView;
    }

    /**
     * Blocks its thread while polling. The wait has no limit; an interrupt ends it.
     */
    @Override
    public void run() {
        // poll until the logo is available
        while (!LogoImages.hasLogo(owner.getActivity(), PrefStrings.getLogoName(owner.getActivity()))) {
            try {
                // Polls every 1000 * 3 / 10 = 300 ms.
                Thread.sleep(1000 * 3 / 10);
            } catch (InterruptedException e) {
                return;
            }
        }

        // The ImageView is updated on the UI thread, so the bitmap is applied there.
        owner.getActivity().runOnUiThread(new ImageApplyRunnable(this, this.view));
    }
}
