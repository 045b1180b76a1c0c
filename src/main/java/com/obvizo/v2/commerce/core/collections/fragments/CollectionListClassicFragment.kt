/*
 * Classic version of the collection list screen. It lets the base class build the views and then
 * paints view_container with the classic list background color. That color has the classic list
 * opacity applied through UiUtils.addOpacity. newInstance builds the fragment and stores its ids
 * with createBundle.
 */
package com.obvizo.v2.commerce.core.collections.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.obvizo.v2.commerce.R
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.data.DesignSettings

class CollectionListClassicFragment : CollectionListBaseFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)

		// The color is read from the section's COMMERCE_COLLECTIONLIST design settings. If
		// mViewMainContainer is null or has no view_container, no background is set.
		val backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST),
				DesignSettings.getGbsettingsSectionsDesignClassicListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST))

		(mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container))?.setBackgroundColor(backgroundColor)

		return view
	}

	// ------------------------
	// STATIC
	// ------------------------

	companion object {

		@JvmStatic
		fun newInstance(sectionId: String, subsectionId: Int): SimpleNavbarFragment {
			val fragment = CollectionListClassicFragment()
			fragment.createBundle(sectionId, subsectionId)
			return fragment
		}
	}
}
