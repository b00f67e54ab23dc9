/*
 * Shows a contact and about screen whose colour scheme follows the ApplicationState passed in by
 * intent. onCreate reads that state, then fills the title, version labels and logo, and hides each
 * contact button whose preference value is empty. Each remaining button, plus the back button and
 * logo, routes to onClick, which starts a browser, dialer or email chooser intent, or finishes the
 * activity.
 */
package nl.ixrorel.phonemanager.activities;

import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.ixrorel.phonemanager.R;
import nl.ixrorel.phonemanager.callbacks.MoodSelectorFragment;
import nl.ixrorel.phonemanager.dtos.ApplicationState;
import nl.ixrorel.phonemanager.utils.LogoImages;
import nl.ixrorel.phonemanager.utils.PrefStrings;

public class BrandingActivity extends BaseActivity implements View.OnClickListener {

    private View logoView;
    /**
     * Read by getContentLayout and getBaseLayout; it must be non-null before either runs, because
     * a switch on a null enum throws NullPointerException.
     */
    private ApplicationState state;

    @Override
    public int getContentLayout() {
        // Blue is the default for any state not listed, LINKED gives orange, and both
        // UNLINKED_MOBILE and MOBILE give red.
        int retval = R.layout.branding_blue;
        switch (state) {
        case LINKED:
            retval = R.layout.branding_orange;
            break;
        case UNLINKED_MOBILE:
        case MOBILE:
            retval = R.layout.branding_red;
        default:
            break;
        }
        return retval;
    }

    @Override
    public int getHeaderLayout() {
        return R.layout.branding_header;
    }

    @Override
    /**
     * returns the layout depending on which state the application is in.
     */
    public int getBaseLayout() {
        // Uses the same state-to-colour mapping as getContentLayout, so the base and content
        // layouts always share one colour.
        int retval = R.layout.base_blue_layout;
        switch (state) {
        case LINKED:
            retval = R.layout.base_orange_layout;
            break;
        case UNLINKED_MOBILE:
        case MOBILE:
            retval = R.layout.base_red_layout;
        default:
            break;
        }
        return retval;
    }

    @Override
    /**
     * This method will open the selected option.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.website:
            // The null check guards the click path only; if no app can handle the intent, the
            // exception is swallowed and the tap does nothing.
            String uri = PrefStrings.getWebsiteUrl(this);
            if (uri != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri u = Uri.parse(uri);
                    i.setData(u);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
            break;
        case R.id.call:
            String number = PrefStrings.getPhoneNumber(this);
            if (number != null) {
                try {
                    Intent i = new Intent(Intent.ACTION_DIAL);
                    // Prefixing tel: opens the dialer with the number filled in and does not place
                    // the call.
                    Uri u = Uri.parse("tel:" + number);
                    i.setData(u);
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                }
            }
            break;
        case R.id.email:
            String address = PrefStrings.getEmailAddress(this);
            if (address != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { Uri.parse(address).getSchemeSpecificPart() });
                    // The chooser lets the user pick among the apps that accept message/rfc822.
                    startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                } catch (ActivityNotFoundException e) {
                }
            }
            break;
        // Both the back button and the logo image close this screen.
        case R.id.backbutton:
        case R.id.logoImg:
            finish();
            break;

        default:
            break;
        }
    }
    
    @Override
    /**
     * @param savedInstanceState
     *      contains saved states of activity and fragments.
     */
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the layout getters already see a state when they
        // switch on it.
        this.state = ApplicationState.fromName(getIntent().getExtras().getString(MoodSelectorFragment.applicationStateExtra));
        super.onCreate(savedInstanceState);

        TextView title = (TextView) findViewById(R.id.title);
        String brandingTitle = PrefStrings.getTitle(this);
        if (brandingTitle != null) {
            title.setText(brandingTitle);
        }
        
        // An empty preference hides the matching button, so onClick is never reached for it; any
        // other value wires the button to this listener.
        if (PrefStrings.getWebsiteUrl(this).equals("")) {
            findViewById(R.id.website).setVisibility(View.GONE);
        } else {
            findViewById(R.id.website).setOnClickListener(this);
        }

        if (PrefStrings.getPhoneNumber(this).equals("")) {
            findViewById(R.id.call).setVisibility(View.GONE);
        } else {
            findViewById(R.id.call).setOnClickListener(this);
        }

        if (PrefStrings.getEmailAddress(this).equals("")) {
            findViewById(R.id.email).setVisibility(View.GONE);
        } else {
            findViewById(R.id.email).setOnClickListener(this);
        }

        PackageInfo pInfo;
        try {
            // If the package lookup fails, the stack trace is printed and the version label keeps
            // its layout text.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            ((TextView) findViewById(R.id.version_name)).setText(getString(R.string.version) + ": " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) findViewById(R.id.android_version_name)).setText(getString(R.string.android_version) + ": " + Build.VERSION.RELEASE);

        findViewById(R.id.backbutton).setOnClickListener(this);
        
        // The logo layout is inflated without a parent; adding it to infoBar below attaches it.
        LayoutInflater factory = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        logoView = factory.inflate(R.layout.branding_logo_layout, null);
        ImageView imgView = (ImageView) logoView.findViewById(R.id.logoImg);
        imgView.setImageBitmap(LogoImages.getLogo(this, PrefStrings.getLogoName(this)));
        imgView.setOnClickListener(this);

        // showNext advances infoBar's displayed child after the logo view is added.
        this.infoBar.addView(logoView);
        this.infoBar.showNext();
    }
}
