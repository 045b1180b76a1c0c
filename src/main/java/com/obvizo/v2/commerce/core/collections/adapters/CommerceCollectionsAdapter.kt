/*
 * Builds the rows for a section's collection list from settings and turns each row into a display
 * indicator chosen by the section's design template. The init block reads the section's target
 * ids, pairs each id with its pretty title and collection image, and hands the items to
 * addListData. addListData wraps each item through generateIndicator and passes the whole batch to
 * addGBListIndicators. The list is laid out linearly in a single column.
 */
package com.obvizo.v2.commerce.core.collections.adapters

import android.content.Context

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListClassicIndicator
import com.obvizo.v2.commerce.core.collections.indicators.CollectionListVisualIndicator
import com.obvizo.v2.core.data.models.settings.GBSettingsImage
import com.obvizo.v2.data.DesignSettings
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants

class CommerceCollectionsAdapter(c: Context, sectionId: String?)
    : GBBaseRecyclerAdapter<CommerceCollectionsAdapter.CollectionItem>(c, sectionId) {

    /**
     * Declared above the init block so it is already set when init calls addListData, which reads
     * it through generateIndicator; Kotlin runs initializers and init blocks in textual order.
     */
    private val template: SettingsConstants.TemplateType = DesignSettings.getGbsettingsSectionsDesignTemplate(mSectionId, DesignSettings.DesignType.COMMERCE_COLLECTIONLIST)
    private val listItems = ArrayList<CollectionItem>()
    // -------------------------
    // INIT & ADD DATA
    // -------------------------

    init {
        // The targets list and every entry in it are forced non-null, so a section with no targets
        // setting, or a null entry, throws here.
        val targets = Settings.getGbsettingsSectionsTargets(mSectionId)!!// list of collection ids
        for (target in targets) {
            val title = Settings.getGbsettingsSectionsPrettytitle(target!!)
            val collectionImage = Settings.getGbsettingsSectionsCollectionimage(target)
            listItems.add(CollectionItem(target, title, collectionImage))
        }

        // Passing true asks the base adapter to clear before adding, since this is the first
        // batch.
        addListData(listItems, true)
    }

    override fun addListData(listData: MutableList<CollectionItem>?, clearListFirst: Boolean) {
        val indicatorList = mutableListOf<GBRecyclerViewIndicator<*, *, *>>()

        // A null list builds no indicators, but addGBListIndicators is still called with an empty
        // list and the same flag.
        listData?.forEach { item ->
            indicatorList.add(generateIndicator(item))
        }

        addGBListIndicators(indicatorList, clearListFirst)
    }

    fun generateIndicator(item: CollectionItem) : GBRecyclerViewIndicator<*,*,*> {

        // A template of COMMERCE_COLLECTIONS_VISUAL gives a visual row; classic and any other
        // template fall back to the classic row.
        when (template) {
            SettingsConstants.TemplateType.COMMERCE_COLLECTIONS_VISUAL ->{
                return CollectionListVisualIndicator(item)
            }
            SettingsConstants.TemplateType.COMMERCE_COLLECTIONS_CLASSIC ->{
                return CollectionListClassicIndicator(item)
            }
            else -> {
                return CollectionListClassicIndicator(item)
            }
        }

    }

    // -------------------------
    // OTHERS
    // -------------------------

    override fun getLayoutManagerType(): GBRecyclerLayoutManagerType {
        return GBRecyclerLayoutManagerType.LINEAR_LAYOUT
    }

    /**
     * One column, matching the linear layout returned above.
     */
    override fun getGBColumnsCount(): Int {
        return 1
    }

    // -------------------------
    // DATA CLASS
    // -------------------------

    data class CollectionItem(
        val sectionId : String,
        val title: String,
        val collectionImage: GBSettingsImage
    )
}
