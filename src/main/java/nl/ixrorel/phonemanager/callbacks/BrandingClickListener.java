/*
 * Click handler that opens BrandingActivity and passes the owner fragment's current state name as
 * the extra. BrandingActivity.onCreate turns that name back into an ApplicationState to choose its
 * colour layouts.
 */
package nl.ixrorel.phonemanager.callbacks;

import android.content.Intent;
import android.view.View;

import nl.ixrorel.phonemanager.activities.BrandingActivity;

class BrandingClickListener implements View.OnClickListener {

    final MoodSelectorFragment owner;
    
    BrandingClickListener(final MoodSelectorFragment moodSelectorFragment) {
        this.owner = moodSelectorFragment;
    }

    public void onClick(View v) {
        final Intent i = new Intent(this.owner.getActivity(), BrandingActivity.class);
        i.putExtra(MoodSelectorFragment.applicationStateExtra, this.owner.state.getName());
        this.owner.startActivity(i);
        
    }
}
