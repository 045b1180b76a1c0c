/*
 * Shows a content section as a paged list of visual cards. onCreateView builds the list and its
 * ContentSectionAdapter, and onViewCreated requests page 1 through ContentFeedLoader. A scroll
 * listener asks for the next page near the end of the list. The loader's callbacks come back to
 * this fragment, which replaces or appends the adapter's data and stores the next page number. The
 * loading flag and nextPage are the only state that keeps requests from overlapping and stops
 * paging at the end. Each time, the adapter rebuilds a card config and indicator for every loaded
 * item, chosen by the section's service.
 */
package com.obvizo.v2.core.common.content

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter
import com.obvizo.recyclerindicator.GBRecyclerView
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator
import com.obvizo.v2.R
import com.obvizo.v2.core.articles.list.indicators.ArticleVisualCardsIndicator
import com.obvizo.v2.core.common.cell_parameters.helpers.UniversalSectionUIParametersHelper
import com.obvizo.v2.core.common.indicators.universal.helpers.GBUniversalIndicatorHelper
import com.obvizo.v2.core.common.routes.NavigationAndDetailsFactory
import com.obvizo.v2.core.common.views.cells.universal.configs.elements.configurations.CellDecorationVerticalConf
import com.obvizo.v2.core.data.models.config.GBCellConfigItem
import com.obvizo.v2.core.data.models.content.GBItem
import com.obvizo.v2.core.data.models.content.GBSound
import com.obvizo.v2.core.data.models.settings.GBSettingsFont
import com.obvizo.v2.core.events.list.indicators.EventVisualCardsIndicator
import com.obvizo.v2.core.maps.list.indicators.MapVisualCardsIndicator
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell
import com.obvizo.v2.core.meta.visual.VisualCardMetaCell.VisualCardMetaCellUIParameters
import com.obvizo.v2.core.sounds.list.indicators.SoundListVisualCardsIndicator
import com.obvizo.v2.data.Settings
import com.obvizo.v2.data.SettingsConstants
import unnamed.GBSoundPlaylistData

/**
 * The screen of a content section (articles, events, places or sounds): its items as visual cards,
 * a page at a time from the content server, the next page loaded when the list reaches its end. A
 * tap opens the item's detail.
 */
class ContentSectionFragment : Fragment(), ContentFeedLoader.Listener {

    /**
     * Read back from the arguments that newInstance writes.
     */
    private var sectionId: String? = null
    private var recyclerView: GBRecyclerView? = null
    private var adapter: ContentSectionAdapter? = null
    /**
     * The page to request next: 1 starts the list afresh, and any value below 1, such as the
     * loader's -1, stops paging.
     */
    private var nextPage = 1
    /**
     * True while a request is in flight; both loader callbacks clear it.
     */
    private var loading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionId = arguments?.getString(ARG_SECTION_ID)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = GBRecyclerView(inflater.context)
        list.id = R.id.content_section_list
        list.setBackgroundColor(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId))
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val contentAdapter = ContentSectionAdapter(inflater.context, sectionId)
        list.setGBAdapter(contentAdapter)
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a LinearLayoutManager is handled, which is what the adapter declares; with
                // any other manager nothing loads.
                val last = (recyclerView.layoutManager as? LinearLayoutManager)?.findLastVisibleItemPosition() ?: return
                // Loads when one of the last two items is visible: with 10 items, last visible
                // position 8 triggers it. This fires on every scroll step; loadNextPage's guards
                // drop the repeats.
                if (last >= contentAdapter.itemCount - 2) loadNextPage()
            }
        })
        recyclerView = list
        adapter = contentAdapter
        return list
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset on each new view, so a view recreated after onDestroyView reloads from the first
        // page into its new adapter.
        nextPage = 1
        loadNextPage()
    }

    private fun loadNextPage() {
        val section = sectionId ?: return
        // Skips while a page is loading or after the last page.
        if (loading || nextPage < 1) return
        loading = true
        ContentFeedLoader.load(section, nextPage, PAGE_SIZE, this)
    }

    override fun onItemsLoaded(items: List<GBItem>, nextPage: Int) {
        loading = false
        // If the view is gone, the results are dropped, but loading is already cleared and
        // nextPage stays as it was.
        val contentAdapter = adapter ?: return
        // this.nextPage still holds the page just loaded, so page 1 replaces the data and later
        // pages append; this must run before the assignment below.
        contentAdapter.addListData(items, this.nextPage == 1)
        // Example: page 1 answered with next_page 2, so the next scroll asks for page 2; -1 ends
        // paging.
        this.nextPage = nextPage
    }

    override fun onItemsNotLoaded() {
        // nextPage is unchanged, so the next scroll near the end retries the same page.
        loading = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping these lets loader callbacks that arrive after the view is gone return early.
        recyclerView = null
        adapter = null
    }

    /**
     * The items of a content section as visual cards, each with the indicator of the section's
     * service.
     */
    class ContentSectionAdapter(context: Context, sectionId: String?) : GBBaseRecyclerAdapter<GBItem>(context, sectionId) {

        /**
         * Every item loaded so far across pages; each addListData rebuilds the cards from this
         * whole list.
         */
        private val items = ArrayList<GBItem>()

        /**
         * Runs before the properties below are initialised, which is harmless because the listener
         * reads an indicator's data only at tap time.
         */
        init {
            // A tap on a card runs its item's click.
            setOnClickRecyclerAdapterViewListener { view, indicator, _ ->
                (indicator?.objectData as? GBCellConfigItem)?.clickListener?.onClick(view)
            }
        }
        /**
         * Read once; it picks the card parameters, the indicator class and the detail screen.
         */
        private val service = Settings.getGbsettingsSectionsService(sectionId)

        /**
         * The top and bottom info lines share the subtitle font, and the address uses the text
         * font.
         */
        private val mapping = object : VisualCardMetaCell.VisualCardMetaMapping {
            override fun getInfoTopFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mSubtitleFont
            override fun getTitleFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTitleFont
            override fun getInfoBottomFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mSubtitleFont
            override fun getAddressFont(uiParameters: VisualCardMetaCellUIParameters): GBSettingsFont = uiParameters.mTextFont
        }

        /**
         * Each service turns on its own card elements: address, bookmark and bullet for events;
         * address, bookmark and distance for places; player and bottom container for sounds; only
         * a bookmark otherwise.
         */
        private val uiParameters: VisualCardMetaCellUIParameters = when (service) {
            SettingsConstants.Service.EVENTS -> VisualCardMetaCellUIParameters(sectionId ?: "", UniversalSectionUIParametersHelper(sectionId), mapping,
                hasAddress = true, hasBookmark = true, hasBullet = true)
            SettingsConstants.Service.PLACES -> VisualCardMetaCellUIParameters(sectionId ?: "", UniversalSectionUIParametersHelper(sectionId), mapping,
                hasAddress = true, hasBookmark = true, hasDistance = true)
            SettingsConstants.Service.SOUNDS -> VisualCardMetaCellUIParameters(sectionId ?: "", UniversalSectionUIParametersHelper(sectionId), mapping,
                hasPlayer = true, hasBottomContainer = true)
            else -> VisualCardMetaCellUIParameters(sectionId ?: "", UniversalSectionUIParametersHelper(sectionId), mapping,
                hasBookmark = true)
        }

        override fun addListData(listData: List<GBItem>, shouldClearExistingData: Boolean) {
            if (shouldClearExistingData) items.clear()
            items.addAll(listData)
            // A snapshot shared by this build's click listeners, so each tap opens the detail with
            // the list as it was when the cards were built.
            val all = ArrayList(items)
            // Every sound card gets all loaded sounds as its playlist.
            val playlist = all.filterIsInstance<GBSound>()
            // The card width is the screen width minus the side margins: a 1080 px screen with 32
            // px margins on each side gives 1016 px.
            val width = mContext.resources.displayMetrics.widthPixels - uiParameters.mMarginLeft - uiParameters.mMarginRight
            val indicators = ArrayList<GBRecyclerViewIndicator<*, *, *>>()
            // First and last flags are recomputed over the whole list, so the previous page's last
            // card loses its last-item flag and bottom margin.
            all.forEachIndexed { index, item ->
                val builder = GBCellConfigItem.Builder()
                    .setGBData(if (item is GBSound) GBSoundPlaylistData(item, playlist, mSectionId, mSectionId ?: "") else item)
                    .setId(item.id)
                    .setIsFirstItem(index == 0)
                    .setIsLastItem(index == all.size - 1)
                    .setShouldApplyMarginTop(index == 0)
                    .setShouldApplyMarginBottom(index == all.size - 1)
                    .setSpecificWidth(width)
                    .setSpecificHeight(ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setUniversalIndicatorHelper(GBUniversalIndicatorHelper())
                    .setUniversalUIParameters(uiParameters)
                    .setDecorationConfig(CellDecorationVerticalConf())
                    .setClickListener { view -> view.context.startActivity(detailIntent(all, index, view.context)) }
                val configItem = builder.build()
                // The indicator class follows the same service choice as uiParameters.
                indicators.add(
                    when (service) {
                        SettingsConstants.Service.EVENTS -> EventVisualCardsIndicator(configItem)
                        SettingsConstants.Service.PLACES -> MapVisualCardsIndicator(configItem)
                        SettingsConstants.Service.SOUNDS -> SoundListVisualCardsIndicator(configItem)
                        else -> ArticleVisualCardsIndicator(configItem)
                    }
                )
            }
            // The indicators for the whole list are handed over each time, not just the new
            // page's.
            addGBListIndicators(indicators, true)
        }

        /**
         * The factory gets the whole snapshot and the tapped item's index within it.
         */
        private fun detailIntent(all: List<GBItem>, index: Int, context: Context) = when (service) {
            SettingsConstants.Service.EVENTS -> NavigationAndDetailsFactory.createEventDetailIntent(mSectionId, all, index, context)
            SettingsConstants.Service.PLACES -> NavigationAndDetailsFactory.createMapDetailIntent(mSectionId, all, index, context)
            SettingsConstants.Service.SOUNDS -> NavigationAndDetailsFactory.createSoundDetailIntent(mSectionId, all, index, context, service, 0, null)
            else -> NavigationAndDetailsFactory.createArticleDetailIntent(mSectionId, all, index, context)
        }

        /**
         * A single-column linear list, matching the cast in the fragment's scroll listener.
         */
        override fun getLayoutManagerType() = GBRecyclerLayoutManagerType.LINEAR_LAYOUT

        override fun getGBColumnsCount() = 1
    }

    companion object {
        private const val ARG_SECTION_ID = "sectionId"
        /**
         * Items requested per page.
         */
        private const val PAGE_SIZE = 10

        @JvmStatic
        fun newInstance(sectionId: String?): ContentSectionFragment = ContentSectionFragment().apply {
            arguments = Bundle().apply { putString(ARG_SECTION_ID, sectionId) }
        }
    }
}
