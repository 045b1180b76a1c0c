/*
 * Opens the commerce search screen by putting a search fragment into the layout container, built
 * from the keyword and section id in the launching intent and marked as opened with a keyword.
 */
package com.obvizo.v2.commerce.core.search;

import android.os.Bundle;

import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchSectionFragment;
import com.obvizo.v2.commerce.core.search.fragments.CommerceSearchableSectionFragment;
import com.obvizo.v2.core.common.activities.GBBaseActivity;

public class CommerceSearchActivity extends GBBaseActivity
{
    private String KEYWORD = "keyword";
    private String SECTION_ID = "sectionId";
    private String IS_OPEN_WITH_KEYWORD = "isOpenWithKeyBoard";
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.commerce_search_activity);
        // On recreation the fragment manager restores the fragment added earlier, so adding
        // another would stack a duplicate.
        if (savedInstanceState != null)
        {
            return;
        }

        String keyword = getIntent().getStringExtra(KEYWORD);
        CommerceSearchableSectionFragment searchFragment = CommerceSearchSectionFragment.newInstance(getIntent().getStringExtra(SECTION_ID), -1, keyword);
        searchFragment.isOpenWithKeyword = true;
        getSupportFragmentManager().beginTransaction().add(R.id.layout, searchFragment).commit();
    }
}
