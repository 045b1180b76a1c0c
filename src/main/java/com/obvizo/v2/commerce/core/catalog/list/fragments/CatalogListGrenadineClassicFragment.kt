/*
 * Builds the catalog list screen for a commerce section in the Grenadine Classic style.
 * newInstance records a select-content stat for the section's collection and puts the section id
 * in the fragment arguments. onCreateView takes the base list view and adds the section's design
 * margins, with the navbar height added to the top margin. Side-margin-free layouts also get the
 * list background colour. The overrides supply a CatalogListGrenadineClassicAdapter and a load
 * threshold of 3.
 */
package com.obvizo.v2.commerce.core.catalog.list.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListBaseAdapter
import com.obvizo.v2.commerce.core.catalog.list.adapters.CatalogListGrenadineClassicAdapter
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings

class CatalogListGrenadineClassicFragment : CatalogBaseListFragment() {

    companion object {
        fun newInstance(sectionId: String?): CatalogBaseListFragment {

            // The stat is tracked on every call, before the fragment is ever shown, using the
            // collection id from the section's commerce source settings.
            StatsManager.getInstance()
                .commerceStatsManager?.trackSelectContent(
                    "COLLECTION",
                    Settings.getGbsettingsSectionsCommercesource(
                        sectionId).collectionId)

            val fragment = CatalogListGrenadineClassicFragment()
            val bundle = Bundle()
            // Arguments survive fragment recreation, so the section id is not lost when Android
            // rebuilds the fragment.
            bundle.putString("sectionId", sectionId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View? {

        // The base view is built first, and the steps below adjust it.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val gbMargin = DesignSettings.getGbsettingsSectionsDesignMargin(mSectionId, DesignSettings.DesignType.COMMERCE, true)

        // Shift the top margin by the navbar height whenever it changes
        val navbarLiveData = mNavbar.getNavbarHeightLiveData()
        // The observer is bound to the view lifecycle, so it stops when the view is destroyed.
        // `it!!` throws if a null height is posted. For example, a top margin of 16 and a navbar
        // of 56 give a top margin of 72.
        navbarLiveData.observe(viewLifecycleOwner, {
            setTemplateMargins(
                gbMargin.marginLeft,
                gbMargin.marginTop + it!!,
                gbMargin.marginRight,
                gbMargin.marginBottom)
        })


        // With clipping off, children such as shadows can draw outside their bounds and into the
        // padding area.
        mRecyclerView.setClipChildren(false)
        mRecyclerView.setClipToPadding(false)

        // The list background colour is applied only when both side margins are zero.
        if (gbMargin.marginLeft == 0 && gbMargin.marginRight == 0) {
            mRecyclerView.setBackgroundColor(
                DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(
                    mSectionId,
                    DesignSettings.DesignType.COMMERCE))
        }
        return view

    }

    override fun generateAdapter(): CatalogListBaseAdapter {
        return CatalogListGrenadineClassicAdapter(requireContext(), mSectionId)
    }

    override fun getNumberItemsUntilLoad(): Int {
        return 3
    }
}
