package com.obvizo.v2.commerce.core.catalog.detail.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of the product detail fragments. It keeps whether the fragment is the one the user is
 * looking at: a detail fragment is selected while it is resumed, and subclasses do their
 * "now shown" work (tracking, accessibility announcement) in setSelectedFragment.
 */
public abstract class CatalogDetailBaseFragment extends Fragment {

    private boolean mIsSelectedFragment;

    public CatalogDetailBaseFragment() {
        super();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume(), so the subclass's selection work runs on a fragment that is
        // already resumed.
        setSelectedFragment(true);
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause(), so subclasses see the unselection while the fragment is
        // still resumed.
        setSelectedFragment(false);
        super.onPause();
    }

    public void setSelectedFragment(boolean isSelectedFragment) {
        mIsSelectedFragment = isSelectedFragment;
    }

    public boolean isSelectedFragment() {
        return mIsSelectedFragment;
    }
}
