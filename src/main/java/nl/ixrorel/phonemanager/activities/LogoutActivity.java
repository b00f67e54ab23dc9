/*
 * Shows which account, fixed or mobile, is signed in and asks for confirmation before logging out.
 * The launching intent supplies two states. originalState picks the account data, and currentState
 * picks the colours and is forced to LINKED when colorStateExtra is present. Both are set before
 * super.onCreate because the layout getters switch on currentState. The logout button opens a
 * yes/no dialog handled by listener classes, and the back button returns to MoodSelectorActivity.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.utils.BackupContactPrefs;
import nl.ixrorel.phonemanager.utils.ContactPrefs;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;

public class LogoutActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Chooses whose name, title and account number are shown.
	 */
	ApplicationState originalState;
	/**
	 * Used only to choose layout colours.
	 */
	ApplicationState currentState;

	private void addBrandingLogo() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View brandingLayout = inflater.inflate(R.layout.branding_logo_layout, null);
		ImageView logoImg = (ImageView) brandingLayout.findViewById(R.id.logoImg);

		logoImg.setImageBitmap(LogoImages.getLogo(this, PrefStrings.getLogoName(this)));
		logoImg.setOnClickListener(new LogoutBrandingListener(this));

		infoBar.addView(brandingLayout);
		infoBar.showNext();
	}

	@Override
	public int getContentLayout() {
		// Fixed states are blue, mobile states red, LINKED orange, and NONE falls back to blue.
		// getBaseLayout uses the same mapping.
		switch (currentState) {
			case FIXED:
			case UNLINKED_FIXED:
				return R.layout.logout_blue;
			case MOBILE:
			case UNLINKED_MOBILE:
				return R.layout.logout_red;
			case LINKED:
				return R.layout.logout_orange;
			case NONE:
			default:
				return R.layout.logout_blue;
		}
	}

	@Override
	public int getHeaderLayout() {
		return R.layout.logout_header;
	}

	@Override
	public int getBaseLayout() {
		switch (currentState) {
			case FIXED:
			case UNLINKED_FIXED:
				return R.layout.base_blue_layout;
			case MOBILE:
			case UNLINKED_MOBILE:
				return R.layout.base_red_layout;
			case LINKED:
				return R.layout.base_orange_layout;
			case NONE:
			default:
				return R.layout.base_blue_layout;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.backbutton:
				Intent launchMain = new Intent(this, MoodSelectorActivity.class);
				startActivity(launchMain);
				finish();
				break;
			case R.id.logout:
				// build confirm dialog
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				String message = getString(R.string.confirm_logout);
				// The confirm text is formatted with the account number of originalState's side.
				// For LINKED and NONE it is used unformatted.
				switch (originalState) {
					case FIXED:
					case UNLINKED_FIXED:
						message = String.format(message, ContactPrefs.getAccountNumber(this));
						break;
					case MOBILE:
					case UNLINKED_MOBILE:
						message = String.format(message, BackupContactPrefs.getBackupAccountNumber(this));
						break;
					case LINKED:
					case NONE:
					default:
						break;
				}
				dialogBuilder.setMessage(message).setCancelable(false)
						.setPositiveButton(getString(R.string.yes), new LogoutConfirmListener(this, this))
						.setNegativeButton(getString(R.string.no), new LogoutCancelListener(this));
				// Touching outside the dialog cancels it without calling either button listener.
				final AlertDialog alert = dialogBuilder.create();

				// show alert
				alert.setCanceledOnTouchOutside(true);
				alert.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Obtain current State
		originalState = ApplicationState.fromName(this.getIntent().getExtras().getString(MoodSelectorFragment.applicationStateExtra));
		// Only the presence of colorStateExtra matters; its value is ignored. It switches the layouts
		// to the linked colours.
		if (this.getIntent().hasExtra(MoodSelectorFragment.colorStateExtra)) {
			currentState = ApplicationState.LINKED;
		} else {
			currentState = originalState;
		}

		super.onCreate(savedInstanceState);

		TextView title = (TextView) findViewById(R.id.title);
		TextView desc = (TextView) findViewById(R.id.subtitle);
		// For LINKED and NONE the title and subtitle keep the text from the layout.
		switch (originalState) {
			case FIXED:
			case UNLINKED_FIXED:
				desc.setText(ContactPrefs.getName(this));
				title.setText(getString(R.string.fixed));
				break;
			case MOBILE:
			case UNLINKED_MOBILE:
				desc.setText(BackupContactPrefs.getBackupName(this));
				title.setText(getString(R.string.mobile));
				break;
			case NONE:
			case LINKED:
			default:
				break;
		}
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.backbutton).setOnClickListener(this);

		this.addBrandingLogo();
	}
}
