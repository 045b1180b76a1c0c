/*
 * Binds one collection item to a row of the classic collection list and sends the user to that
 * collection's section when the row is tapped. getViewCell builds a bare
 * CollectionListClassicView, and initCell styles it with UIParams that getUIParameters reads from
 * the section's design settings. refreshCell then fills the view from objectData and attaches the
 * click handler. initCell needs non-null UIParams and throws on null.
 */
package com.obvizo.v2.commerce.core.collections.indicators

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter
import com.obvizo.v2.commerce.core.collections.adapters.CommerceCollectionsAdapter.CollectionItem
import com.obvizo.v2.commerce.core.collections.views.CollectionListClassicView
import com.obvizo.v2.core.common.activities.HomeRootActivity
import com.obvizo.v2.core.common.utils.ui.UiUtils
import com.obvizo.v2.core.data.links.GBLinksManager
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CollectionListClassicIndicator(dataObject: CommerceCollectionsAdapter.CollectionItem?) :
    GBRecyclerViewIndicator<CollectionListClassicView?, CollectionItem, CollectionListClassicView.UIParams?>(
        dataObject
    ) {
    override fun getViewCell(
        context: Context,
        container: ViewGroup?
    ): CollectionListClassicView = CollectionListClassicView(context)

    override fun initCell(
        viewHolder: GBRecyclerViewHolder<CollectionListClassicView?>?,
        uiParams: CollectionListClassicView.UIParams?
    ) {
        // The !! throws if uiParams is null, so the params from getUIParameters must reach this
        // call; that method always returns a non-null object.
        viewHolder?.view?.initUI(uiParams!!)
    }

    override fun refreshCell(
        viewHolder: GBRecyclerViewHolder<CollectionListClassicView?>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParams: CollectionListClassicView.UIParams?,
        position: Int,
        columnPosition: Int
    ) {
        // The title, placeholder, image and listener are all set again on every refresh, so a
        // reused view never keeps another item's content.
        viewHolder?.view?.titleTextView?.text = objectData.title

        // placeholder
        viewHolder?.view?.imageView?.background = if (uiParams?.thumbFormat == SettingsConstants.ThumbFormat.SQUARE || uiParams?.thumbFormat == SettingsConstants.ThumbFormat.RATIO_43) {
            // SQUARE and RATIO_43 thumbnails get a plain rectangle with corner radius 0. Any other
            // format, including a null uiParams, gets an oval, so the placeholder matches the
            // thumbnail's shape.
            UiUtils.createRectangleBackground(Color.parseColor("#F1F1F1"), 0)
        } else {
            UiUtils.createOvalBackground(Color.parseColor("#F1F1F1"))
        }
        // picture
        viewHolder?.view?.imageView?.setGBSettingsImage(objectData.collectionImage,true)

        // click
        viewHolder?.view?.setOnClickListener { v: View ->
            val context = v.context
            // sectionId is read when the tap happens, so it follows whatever item objectData holds
            // at that moment.
            val sectionId = objectData.sectionId
            // CLICKTO sections have no screen to open, so the tap goes to the links manager's
            // click-to-call handling instead of starting an activity.
            if (Settings.getGbsettingsSectionsType(sectionId) === SettingsConstants.ModuleType.CLICKTO) {
                GBLinksManager.instance().manageClickToCallLink(context, sectionId)
            } else {
                // Every other section type opens HomeRootActivity, passing the section id under
                // the "sectionId" extra.
                val intent = Intent(context, HomeRootActivity::class.java)
                intent.putExtra("sectionId", sectionId)
                context.startActivity(intent)
                // overridePendingTransition exists only on Activity. If the view's context is not
                // an Activity, the screen still opens, but without the lateral animation.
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
     * Builds a fresh params object for each call. Separator colour, thumb format and title font
     * come from the classic design of COMMERCE_COLLECTIONLIST, while the RTL flag comes from the
     * section's general settings.
     */
    override fun getUIParameters(sectionId: String?): CollectionListClassicView.UIParams {
        val params = CollectionListClassicView.UIParams()
        val designTarget = DesignSettings.DesignType.COMMERCE_COLLECTIONLIST
        params.separatorColor = DesignSettings.getGbsettingsSectionsDesignClassicSeparatorcolor(sectionId, designTarget)
        params.thumbFormat = DesignSettings.getGbsettingsSectionsDesignClassicThumbformat(sectionId, designTarget)
        params.titleFont = DesignSettings.getGbsettingsSectionsDesignClassicTitlefont(sectionId, designTarget)
        params.mIsRtl = Settings.getGbsettingsSectionsIsrtl(sectionId)
        return params
    }
}
