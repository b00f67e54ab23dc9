/*
 * Keeps the activity's selectedNumber in step with the number field and restyles the set button to
 * match. After each edit the text is normalized, and the pair's boolean picks either a bright
 * selector or a dark plain icon. The fixed states get blue and the mobile states red; LINKED and
 * any other state leave the button as it is.
 */
package nl.ixrorel.phonemanager.activities;

import android.text.Editable;
import android.text.TextWatcher;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.utils.PhoneNumberNormalizer;

/**
 * Listens to changes in the number field, stores the normalized number in the activity and
 * updates the set button according to it.
 */
class NumberTextWatcher implements TextWatcher {
	/** Store the activity. */
	final ForwardSettingsActivity activity;

	NumberTextWatcher(final ForwardSettingsActivity forwardSettingsActivity) {
		activity = forwardSettingsActivity;
	}

	@Override
	public void afterTextChanged(final Editable editable) {
		// Runs after every edit, so selectedNumber always reflects the whole current text. In the
		// tests, "12345" gives false and "06 1234 5678" gives true.
		activity.selectedNumber = PhoneNumberNormalizer.normalizePhoneNumber(editable.toString());
		// The flag of the normalized pair selects the button style
		if (activity.selectedNumber.second) {
			switch (activity.state) {
			case FIXED:
			case UNLINKED_FIXED:
				activity.setNumberButton.setImageResource(R.drawable.add_button_blue_selector);
				activity.setNumberButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_blue_selector));
				break;
			case MOBILE:
			case UNLINKED_MOBILE:
				activity.setNumberButton.setImageResource(R.drawable.add_button_red_selector);
				activity.setNumberButton.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_red_selector));
				break;
			default:
				break;
			}
		} else {
			switch (activity.state) {
			case FIXED:
			case UNLINKED_FIXED:
				activity.setNumberButton.setImageResource(R.drawable.button_add_darkblue);
				break;
			case MOBILE:
			case UNLINKED_MOBILE:
				activity.setNumberButton.setImageResource(R.drawable.button_add_darkred);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void beforeTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
		// Ignored -- only interested in new input
	}

	@Override
	public void onTextChanged(final CharSequence charSequence, final int i, final int i1, final int i2) {
		// Ignored -- see afterTextChanged
	}
}
