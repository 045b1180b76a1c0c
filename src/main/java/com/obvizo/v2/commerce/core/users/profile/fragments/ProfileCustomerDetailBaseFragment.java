package com.obvizo.v2.commerce.core.users.profile.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the profile screens shown in a profile activity: they know the section they belong to,
 * from their arguments ("sectionId").
 */
public abstract class ProfileCustomerDetailBaseFragment extends Fragment {

    protected String mSectionId;

    /**
     * @return the fragment's arguments, created when there are none yet
     */
    public Bundle createOrGetBundle() {
        // Callers fill the returned bundle in place, so a new one is stored as the arguments
        // first; otherwise their writes would land in a bundle the fragment never reads.
        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }
        return bundle;
    }

    protected void recoverBundle(Bundle bundle) {
        // A missing key leaves the current section id as it is; a key present with a null value
        // does set it to null.
        if (bundle != null && bundle.containsKey("sectionId")) {
            mSectionId = bundle.getString("sectionId");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The section is read from the arguments, which the framework keeps when it recreates the
        // fragment.
        recoverBundle(getArguments());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same key as in the arguments, so recoverBundle can read either bundle.
        outState.putString("sectionId", mSectionId);
    }
}
