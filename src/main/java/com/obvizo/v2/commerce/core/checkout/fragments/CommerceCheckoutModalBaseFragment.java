/*
 * Base fragment that keeps a section id under the "sectionId" key. The id-taking constructor
 * writes it into the arguments; onCreate restores it from saved state, or from the arguments when
 * there is none; onSaveInstanceState writes it back. Subclasses override recoverBundle to read
 * extra keys.
 */
package com.obvizo.v2.commerce.core.checkout.fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.obvizo.v2.commerce.core.users.profile.fragments.ProfileCustomerDetailBaseFragment;

public class CommerceCheckoutModalBaseFragment extends Fragment {
    private static final String TAG = ProfileCustomerDetailBaseFragment.class.getSimpleName();
    protected String mSectionId;

    public CommerceCheckoutModalBaseFragment() {
        // Arguments are not set yet during construction, so mSectionId is only filled in by
        // onCreate.
        recoverBundle(getArguments());
    }

    public CommerceCheckoutModalBaseFragment(String sectionId) {
        Bundle bundle = createOrGetBundle();
        bundle.putString("sectionId", sectionId);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        recoverBundle(savedInstanceState != null ? savedInstanceState : getArguments());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("sectionId", mSectionId);
    }

    protected void recoverBundle(Bundle b) {
       if(b != null) {
           mSectionId = b.getString("sectionId");
       }
    }


    /**
     * Callers add keys and then pass the result to setArguments, since a newly created bundle is
     * not attached.
     */
    public Bundle createOrGetBundle()
    {
        Bundle bundle = getArguments();

        if(bundle == null)
        {
            bundle = new Bundle();
        }

        return bundle;
    }

}
