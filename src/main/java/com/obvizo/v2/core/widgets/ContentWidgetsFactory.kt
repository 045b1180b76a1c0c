/*
 * Maps a content widget's type string to the loader that fetches its content, and a cell's numeric
 * type to the indicator that draws that cell. Both functions are plain when lookups with no state,
 * and both return null for any value not listed, which leaves handling it to the caller. Two type
 * strings share the story loader, and cell types 112 and 116 share one indicator. Every loader
 * gets the same context, widget id and listener, and every indicator gets the item it is meant to
 * draw.
 */
package com.obvizo.v2.core.widgets

import android.content.Context
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleImmersiveCardStoryIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListCondensedIndicator
import com.obvizo.v2.core.articles.list.indicators.ArticleListEnrichedIndicator
import com.obvizo.v2.core.events.list.indicators.EventVisualCardsIndicator
import com.obvizo.v2.core.maps.list.indicators.MapVisualCardsIndicator
import com.obvizo.v2.core.sounds.list.indicators.SoundListVisualCardsIndicator
import com.obvizo.v2.core.widgets.content.ContentImmersiveCardIndicator
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleCondensed
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleEnriched
import com.obvizo.v2.core.widgets.content.articles.loaders.WidgetLoaderArticleImmersiveCardStory
import com.obvizo.v2.core.widgets.content.events.loaders.WidgetLoaderEventImmersiveCardBanner
import com.obvizo.v2.core.widgets.content.events.loaders.WidgetLoaderEventVisualCards
import com.obvizo.v2.core.widgets.content.maps.loaders.WidgetLoaderMapVisualCards
import com.obvizo.v2.core.widgets.content.podcast.loaders.WidgetLoaderPodcastImmersiveCardBanner
import com.obvizo.v2.core.widgets.content.podcast.loaders.WidgetLoaderSoundVisualCards
import com.obvizo.v2.core.widgets.story.GBWidgetBannerUniversalStoryIndicator

/**
 * The core's content widgets: the loader of each content widget type and the indicator of each
 * content cell type.
 */
object ContentWidgetsFactory {

    @JvmStatic
    fun createWidgetLoader(type: String?, context: Context, widgetId: String, listener: WidgetLoader.WidgetLoaderListener): WidgetLoader? =
        when (type) {
            "articleEnriched" -> WidgetLoaderArticleEnriched(context, widgetId, listener)
            "articleCondensed" -> WidgetLoaderArticleCondensed(context, widgetId, listener)
            "articleImmersiveCardStory", "bannerUniversalStory" -> WidgetLoaderArticleImmersiveCardStory(context, widgetId, listener)
            "eventVisualCards" -> WidgetLoaderEventVisualCards(context, widgetId, listener)
            "eventImmersiveCardBanner" -> WidgetLoaderEventImmersiveCardBanner(context, widgetId, listener)
            "mapVisualCards" -> WidgetLoaderMapVisualCards(context, widgetId, listener)
            "soundVisualCards" -> WidgetLoaderSoundVisualCards(context, widgetId, listener)
            "podcastImmersiveCardBanner" -> WidgetLoaderPodcastImmersiveCardBanner(context, widgetId, listener)
            else -> null
        }

    /**
     * The lookup is keyed on item.cellType alone. 112 and 116 both give a
     * ContentImmersiveCardIndicator, while any value not listed, such as 113, gives null.
     */
    @JvmStatic
    fun createIndicator(item: GBWidgetItem): GBRecyclerViewIndicator<*, *, *>? =
        when (item.cellType) {
            112, 116 -> ContentImmersiveCardIndicator(item)
            118 -> ArticleListEnrichedIndicator(item)
            120 -> ArticleListCondensedIndicator(item)
            123 -> ArticleImmersiveCardStoryIndicator(item)
            124 -> GBWidgetBannerUniversalStoryIndicator(item)
            125 -> MapVisualCardsIndicator(item)
            126 -> EventVisualCardsIndicator(item)
            127 -> SoundListVisualCardsIndicator(item)
            else -> null
        }
}
