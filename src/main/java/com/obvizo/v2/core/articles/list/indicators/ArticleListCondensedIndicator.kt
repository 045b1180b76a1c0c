/*
 * Supplies the condensed cell for an article row and fills it on each refresh: the shared base
 * indicator does its part first, then an infos line built from a tag template is bound together
 * with the article.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.meta.condensed.CondensedMetaCell

/**
 * An article in a condensed list or widget: its thumbnail, title and infos (the section's or the
 * widget's infos template, else its author).
 */
class ArticleListCondensedIndicator(cellConfigItem: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, CondensedMetaCell.CondensedMetaCellUIParameters, CondensedMetaCell>(cellConfigItem) {

    override fun getViewCell(context: Context, parent: ViewGroup?): CondensedMetaCell = CondensedMetaCell(context)

    override fun refreshCell(
        holder: GBRecyclerViewHolder<CondensedMetaCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: CondensedMetaCell.CondensedMetaCellUIParameters,
        position: Int,
        column: Int
    ) {
        super.refreshCell(holder, adapter, uiParameters, position, column)
        // A row whose data is not an article keeps only what the base refresh set, and nothing is
        // bound.
        val article = objectData._gbData as? GBArticle ?: return
        // With no template in the UI parameters the string "[AUTHOR]" is used, so the line falls
        // back to what the article puts in place of that tag.
        holder?.view?.bind(article, article.replaceTagsInString(uiParameters.mInfosContentType ?: "[AUTHOR]"))
    }
}
