/*
 * Opens the policy screen for a given policy kind. It hosts the Privacy, Terms of Service or
 * Refund fragment in a container layout. Callers use the static startActivity helpers, which pass
 * the kind as its enum name and a menu flag in the intent extras. onCreate reads these extras
 * back, builds the matching fragment for the current profile section and, when the screen was not
 * reached from the menu, switches the fragment's navbar to back-button mode.
 */
package com.obvizo.v2.commerce.core.policy.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.policy.fragments.CommercePolicyBaseFragment;
import com.obvizo.v2.commerce.core.policy.fragments.PrivacyPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.RefundPolicyFragment;
import com.obvizo.v2.commerce.core.policy.fragments.TermsOfServiceFragment;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.data.Settings;

/**
 * This activity is used to start request policy fragment
 * (Privacy/Term of service/refund)
 */
public class RootingPrivacyActivity extends AppCompatActivity {

    /**
     * Log tag built from the class name; used when the chosen fragment is logged.
     */
    private static final String TAG = RootingPrivacyActivity.class.getSimpleName();

    /**
     * The policy type
     */
    public enum PolicyFragmentType {
        TOS,
        PRIVACY,
        REFUND,
        NORMAL
    }

    /**
     * Holds the fragment built in onCreate; it stays null for NORMAL or when no extras arrive.
     */
    private CommercePolicyBaseFragment mPolicyFragment;


    /**
     * Same as the three-argument form with isFromMenu false, so the fragment is shown with a back
     * button and no right buttons.
     */
    public static void startActivity(Context context, PolicyFragmentType type) {
        startActivity(context, type,  false);
    }

    public static void startActivity(Context context, PolicyFragmentType type, boolean isFromMenu) {
        // A null type starts nothing.
        if (type == null) return;

        Intent policyIntent = new Intent(context, RootingPrivacyActivity.class);
        // The enum is sent by name and turned back into a constant with valueOf in onCreate, so
        // both keys here must match the ones read there.
        policyIntent.putExtra("FRAGMENT_TYPE", type.name());
        policyIntent.putExtra("NAVIGATION_CONTEXT", isFromMenu);
        context.startActivity(policyIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commerce_privacy_rooting_activity);

        Bundle extras = getIntent().getExtras();

        // Without extras only the empty layout is shown.
        if (extras == null) return;

        boolean isFromMenu = extras.getBoolean("NAVIGATION_CONTEXT");
        // valueOf throws if the string is missing or is not an enum constant name.
        PolicyFragmentType fragmentType = PolicyFragmentType.valueOf(extras.getString("FRAGMENT_TYPE"));

        // NORMAL has no case, so mPolicyFragment stays null and nothing is added.
        switch (fragmentType) {
            case PRIVACY:
                mPolicyFragment = PrivacyPolicyFragment.newInstance(Settings.getProfileSectionId());
                break;
            case TOS:
                mPolicyFragment = TermsOfServiceFragment.newInstance(Settings.getProfileSectionId());
                break;
            case REFUND:
                mPolicyFragment = RefundPolicyFragment.newInstance(Settings.getProfileSectionId());
                break;
        }

        if (mPolicyFragment != null) {
            GBLog.v(TAG, "Rooting to: " + fragmentType.name());
            // commit is asynchronous, so the fragment's view may not exist yet when the calls
            // below run.
            getSupportFragmentManager().beginTransaction().replace(R.id.view_fragment_container, mPolicyFragment).commit();

            // removeRightButtons stores a flag that the fragment's onCreateView applies later, so
            // it takes effect even if the navbar is not built yet.
            if (!isFromMenu) {
                mPolicyFragment.showMenuButton(false);
                mPolicyFragment.showBackButton(true);
                mPolicyFragment.removeRightButtons();
            }
        }
    }
}
