/*
 * Binds one collection item to a card in the visual collection list, and opens the item's section,
 * or runs its click-to-call link, when the card is tapped. The view is created in getViewCell and
 * styled once in initCell with the UIParams built by getUIParameters. refreshCell fills title and
 * picture, sets padding that depends on the row position, and attaches the click handler. The tap
 * handling is the same as in the classic list indicator.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.commerce.R as CommerceR
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListVisualView
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

/**
 * The Visual indicator
 */
class CollectionListVisualIndicator(dataObject: CollectionItem?) :
    GBRecyclerViewIndicator<CollectionListVisualView?, CollectionItem, CollectionListVisualView.UIParams?>(
        dataObject
    ) {

    override fun getViewCell(context : Context, container: ViewGroup?): CollectionListVisualView {
        return CollectionListVisualView(context)
    }
    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CollectionListVisualView?>?,
        uiParams: CollectionListVisualView.UIParams?
    ) {
        // The !! throws when uiParams is null; getUIParameters here never returns null even though
        // its type allows it.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CollectionListVisualView?>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CollectionListVisualView.UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // title
        viewHolder?.view?.titleTextView?.text = objectData.title

        // picture
        viewHolder?.view?.pictureImageView?.setGBSettingsImage(objectData.collectionImage,false)

        // padding
        val padding: Int =
            viewHolder!!.view!!.resources.getDimensionPixelSize(CommerceR.dimen.collection_list_visual_padding)
        // The padding lookup above uses !!, so a null holder or view throws there before these
        // safe calls run. With a padding of 16 px, row 0 gets a top of 16 and every other row gets
        // 8. The bottom is always 8, so two adjacent cards are separated by 8 + 8 = 16, the same
        // as the outer edges.
        viewHolder?.view?.setPadding(
            padding,
            if (position == 0) padding else padding / 2,
            padding,
            padding / 2
        )

        // click
        viewHolder?.view?.setOnClickListener { v: View ->
            val context = v.context
            val sectionId = objectData.sectionId
            // Tapping a CLICKTO section runs its click-to-call link rather than opening a screen.
            if (Settings.getGbsettingsSectionsType(sectionId) === SettingsConstants.ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                // Any other section opens HomeRootActivity with the id under the "sectionId"
                // extra.
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)
                // The slide animation is applied only when the context is an Activity, because
                // only Activity has overridePendingTransition.
                if (context is Activity) {
                    context.overridePendingTransition(
                        R.anim.activity_forward_enter_lateral_animation,
                        R.anim.activity_forward_exit_lateral_animation
                    )
                }
            }
        }
    }

    /**
     * Returns a new params object on each call, read from the visual design of
     * COMMERCE_COLLECTIONLIST for the given section.
     */
    override fun getUIParameters(sectionId: String?): CollectionListVisualView.UIParams? {
        val params = CollectionListVisualView.UIParams()
        val designTarget = DesignSettings.DesignType.COMMERCE_COLLECTIONLIST
        // The list background colour and its opacity are stored as separate settings and are
        // merged into one value by UiUtils.addOpacity.
        params.listBackgroundColor = UiUtils.addOpacity(
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundcolor(sectionId, designTarget),
            DesignSettings.getGbsettingsSectionsDesignVisualListbackgroundopacity(sectionId, designTarget)
        )
        params.titleFont = DesignSettings.getGbsettingsSectionsDesignVisualTitlefont(sectionId, designTarget)
        params.effectImage = DesignSettings.getGbsettingsSectionsDesignVisualEffectimage(sectionId, designTarget)
        // The effect image and its gradient colour are read separately.
        params.effectImageGradient =
            DesignSettings.getGbsettingsSectionsDesignVisualEffectimagebackgroundcolorgradient(sectionId, designTarget)
        // The shape setting is passed to the view unchanged.
        params.shape = DesignSettings.getGbsettingsSectionsDesignVisualShape(sectionId, designTarget)
        return params
    }
}
