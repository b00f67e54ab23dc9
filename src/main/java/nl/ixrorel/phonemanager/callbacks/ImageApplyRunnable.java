/*
 * Sets the logo bitmap on an ImageView. ImageLoadRunnable posts it to the UI thread once
 * LogoImages reports the logo exists, and it reaches the activity through that loader's owner
 * fragment.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.widget.ImageView;

import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;

class ImageApplyRunnable implements Runnable {

    final ImageLoadRunnable loader;

    private final ImageView view;
    
    ImageApplyRunnable(final ImageLoadRunnable imageLoadRunnable, final ImageView imgView) {
        this.loader = imageLoadRunnable;
        this.view = imgView;
    }

    @Override
    public void run() {
        this.view.setImageBitmap(LogoImages.getLogo(this.loader.owner.getActivity(), 
                PrefStrings.getLogoName(loader.owner.getActivity())));
    }
}
