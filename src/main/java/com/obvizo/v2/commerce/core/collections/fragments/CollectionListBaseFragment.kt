/*
 * Shared base for the collection list screens of a section. On the first onCreateView it takes the
 * parent view from SimpleNavbarFragment, inflates the list layout into contentView, and attaches a
 * CommerceCollectionsAdapter for the section to the recycler view. It also ties the recycler to
 * the navbar's scroll and pads its top by the navbar height. The views are cached in fields, so
 * later calls reuse them. Stat tracking runs on every call. Subclasses call super.onCreateView
 * first and then style mViewMainContainer.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.v2.InsetsManager
import com.obvizo.v2.commerce.R
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.navbar.NavbarSettings
import com.obvizo.v2.core.common.utils.ui.applyNavbarHeightAsPaddingTop
import com.obvizo.v2.core.data.stats.StatsManager
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

abstract class CollectionListBaseFragment : SimpleNavbarFragment() {

	// ------------------------
	// VIEWS & ADAPTER
	// ------------------------

	private var mViewParentContainer: ViewGroup ? = null
	/**
	 * Subclasses may read this to style the list, but only this class assigns it.
	 */
	protected var mViewMainContainer: ViewGroup ? = null
		private set
	private var mAdapter: CommerceCollectionsAdapter? = null
	private var recyclerView: GBRecyclerView? = null

	// ------------------------
	// LIFECYCLE
	// ------------------------

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Views are built once per fragment instance; a repeated onCreateView skips to tracking
		// and returns the cached parent.
		if (mViewMainContainer == null) {
			mViewParentContainer = super.onCreateView(inflater, container, savedInstanceState) as ViewGroup?
			mViewMainContainer = inflater.inflate(LAYOUT_ID, contentView, true) as ViewGroup
			// Inflating with attachToRoot true returns contentView itself, so mViewMainContainer
			// is the content area and the lookup searches all of it.
			recyclerView = mViewMainContainer?.findViewById(R.id.view_list)

			mAdapter = CommerceCollectionsAdapter(requireActivity(), mSectionId)
			recyclerView?.setGBAdapter(mAdapter)

			// Attach the navbar to the list scroll
			attachNavbarToScroll(recyclerView)

			recyclerView?.applyNavbarHeightAsPaddingTop(mNavbar)

			// Set the title
			if (!Settings.isSectionOnRoot(mSectionId)) {
				mNavbar.setTitle(Settings.getGbsettingsSectionsTitle(mSectionId),
						NavbarSettings.getGbsettingsSectionsNavbarHorizontalalign(mSectionId) == SettingsConstants.HorizontalAlign.CENTER)
			}
		}

		// Tracking runs on every onCreateView, including when cached views are reused, and only
		// when a commerce stats manager exists and the section has a title.
		if(StatsManager.getInstance().commerceStatsManager != null && Settings.getGbsettingsSectionsTitle(mSectionId) != null)
			StatsManager.getInstance().commerceStatsManager!!.trackViewItemList(Settings.getGbsettingsSectionsTitle(mSectionId));
		return mViewParentContainer
	}

	// -------------------------
	// OVERRIDE FROM Base
	// -------------------------

	override fun onScreenStateChanged(onScreenState: InsetsManager.OnScreenState) {
		recyclerView?.let {
			val insetValue = InsetsManager.getInsetValue(mSectionId)
			// Only the bottom padding is replaced, so the top padding set from the navbar height
			// is kept.
			it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, insetValue)
		}
	}

	// ------------------------
	// STATIC
	// ------------------------

	companion object {

		private val LAYOUT_ID = R.layout.commerce_collection_list
	}
}
