/*
 * Click handler that opens BrandingActivity for a SearchPhoneBookActivity.
 */
package nl.ixrorel.phonemanager.activities;

import android.content.Intent;
import android.view.View;

import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;

class BrandingClickListener implements View.OnClickListener {
    final SearchPhoneBookActivity activity;

    BrandingClickListener(SearchPhoneBookActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(activity, BrandingActivity.class);
        // Reads the activity's state at click time and passes its name under the mood-selector
        // state extra.
        intent.putExtra(MoodSelectorFragment.applicationStateExtra,
                activity.state.getName());
        activity.startActivity(intent);
    }
}
