/*
 * Shows a commerce search section on top of the searchable base fragment, adding its own layout
 * into the base's content area and hosting a result fragment inside it. The keyword comes from the
 * fragment arguments or, if those hold none, from the activity's link scheme. It seeds the result
 * fragment, the navbar search field and the recent-search store. Later searches typed in the
 * navbar go to the same result fragment.
 */
package com.obvizo.v2.commerce.core.search.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;

public class CommerceSearchSectionFragment extends CommerceSearchableSectionFragment {

    private static final String   TAG       = "CommerceSearchSectionFragment";
    private static final int      LAYOUT_ID = R.layout.commerce_search_section_layout;
    private View                  mFragmentLayout;
    private String                target    = "GBModuleTypeCommercesearch";

    private String keyword;
    private CommerceSearchResultFragment searchResultFragment;

    public static CommerceSearchSectionFragment newInstance(String sectionId, int pageIndex) {
        CommerceSearchSectionFragment f = new CommerceSearchSectionFragment();
        f.createBundle(sectionId, pageIndex);
        return f;
    }

    public static CommerceSearchSectionFragment newInstance(String sectionId, int pageIndex, String keyword) {
        CommerceSearchSectionFragment f = new CommerceSearchSectionFragment();
        Bundle b = f.createBundle(sectionId, pageIndex);
        // Stored under "keyword" so recoverBundle can read it back when the fragment is rebuilt
        // from its arguments.
        b.putString("keyword", keyword);
        f.setArguments(b);
        return f;
    }

    @Override
    protected void recoverBundle(Bundle b) {
        // The base restores its own values first; a null bundle leaves keyword as it was, and any
        // failure is only logged.
        super.recoverBundle(b);
        try {
            if (b != null) {
                this.keyword = b.getString("keyword");
            }
        } catch (Exception e) {
            GBLog.d(TAG, "Failed to recover bundle");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the view once per instance and returns the cached layout afterwards; with a null
        // mSectionId nothing is built and null is returned.
        if (mFragmentLayout == null && mSectionId != null) {
            mFragmentLayout = super.onCreateView(inflater, container, savedInstanceState);
            LayoutInflater lInflater = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), androidx.appcompat.R.style.Theme_AppCompat_NoActionBar));
            lInflater.inflate(LAYOUT_ID, getLayoutContent(), true);

            // A valid keyword from the arguments wins; the link scheme is read only when the
            // arguments give none.
            if (!Utils.isStringValid(keyword))
                keyword = getKeywordFromPageParams();

            // The result fragment gets the same keyword that reaches the navbar and recent searches;
            // a restored one (found by its tag) is reused instead of adding a second.
            String resultTag = "commerceSearchResults:" + mSectionId;
            searchResultFragment = (CommerceSearchResultFragment) getFragmentManager().findFragmentByTag(resultTag);
            if (searchResultFragment == null) {
                searchResultFragment = CommerceSearchResultFragment.newInstance(mSectionId,keyword);
                getFragmentManager().beginTransaction().add(R.id.linear_layout, searchResultFragment, resultTag).commit();
            }
            // Only a non-null keyword is written to the navbar field and recent searches; the
            // result fragment is still created with a null keyword.
            if (keyword != null) {
                mNavbarSearchView.setSearchKeyword(keyword);
                RecentSearchManager.getInstance().putSearch(mSectionId, keyword);
            }
        }
        return mFragmentLayout;
    }


    private String getKeywordFromPageParams() {
        // Returns null when there is no link scheme or it has no extra path params.
        GBLinkScheme linkScheme = (GBLinkScheme) getActivity().getIntent().getSerializableExtra("EXTRA_LINK_SCHEME");
        String keyword = null;
        if (linkScheme != null) {
            if (linkScheme.hasExtraPathParams()) {
                String pathParams = linkScheme.getExtraPathParams().get(0);
                // Keeps the text before the first '#': "shoes#top" gives "shoes"; a param of just
                // "#" splits to an empty array, so keyword stays null.
                String[] split = pathParams.split("#");
                if(split.length>0)
                    keyword = split[0];
            }
        }
        return keyword;
    }

    @Override
    public void onSearchPressed(String keyword) {
        // searchResultFragment is assigned in onCreateView, so this must not run before the view
        // is built.
        this.searchResultFragment.doSearchKeyword(keyword);
        mRecentSearchContainerView.setVisibility(View.GONE);
    }
}
