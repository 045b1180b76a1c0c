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

/**
 * Visual version of the collection list screen. After the base class builds the views, it colors
 * view_container with the visual list background color and applies the visual opacity. newInstance
 * creates the fragment and passes both ids to createBundle.
 */
class CollectionListVisualFragment : CollectionListBaseFragment() {

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		val view = super.onCreateView(inflater, container, savedInstanceState)

		// Uses the visual setters' color and opacity, not the classic ones. When view_container
		// cannot be found, the safe-call chain below leaves the background unchanged.
		val backgroundColor = UiUtils.addOpacity(DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST),
				DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST))

		(mViewMainContainer?.findViewById<FrameLayout>(R.id.view_container))?.setBackgroundColor(backgroundColor)

		return view
	}

	companion object {

		@JvmStatic
		fun newInstance(sectionId: String, subsectionId: Int): SimpleNavbarFragment {
			val fragment = CollectionListVisualFragment()
			fragment.createBundle(sectionId, subsectionId)
			return fragment
		}
	}

}
