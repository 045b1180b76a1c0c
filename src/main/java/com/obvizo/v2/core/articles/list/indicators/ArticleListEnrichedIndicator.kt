/*
 * Builds an enriched cell for each article row and binds it on refresh, after the base indicator's
 * own refresh, with the article and an infos line made from a tag template.
 */
package com.obvizo.v2.core.articles.list.indicators

import android.content.Context
import android.view.ViewGroup
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerViewHolder
import com.obvizo.v2.core.common.indicators.universal.UniversalIndicator
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBArticle
import com.obvizo.v2.core.meta.enriched.EnrichedMetaCell

/**
 * An article in an enriched widget: its wide picture, title and infos.
 */
class ArticleListEnrichedIndicator(cellConfigItem: GBCellConfigItem) :
    UniversalIndicator<GBCellConfigItem, EnrichedMetaCell.EnrichedMetaCellUIParameters, EnrichedMetaCell>(cellConfigItem) {

    override fun getViewCell(context: Context, parent: ViewGroup?): EnrichedMetaCell = EnrichedMetaCell(context)

    override fun refreshCell(
        holder: GBRecyclerViewHolder<EnrichedMetaCell>?,
        adapter: GBBaseRecyclerAdapter<*>?,
        uiParameters: EnrichedMetaCell.EnrichedMetaCellUIParameters,
        position: Int,
        column: Int
    ) {
        super.refreshCell(holder, adapter, uiParameters, position, column)
        // Data of any other type leaves the cell as the base refresh set it.
        val article = objectData._gbData as? GBArticle ?: return
        // A null template becomes "[AUTHOR]", and the article's replaceTagsInString turns the
        // chosen template into the text handed to the cell.
        holder?.view?.bind(article, article.replaceTagsInString(uiParameters.mInfosContentType ?: "[AUTHOR]"))
    }
}
