/*
 * Shows a header over a recycler list of one section's recent searches, read from
 * RecentSearchManager. initUI must run first. It binds the views, applies either the given
 * UIParams or defaults taken from section settings, creates the adapter, and registers this view
 * for row clicks and delete clicks. Tapping a row passes its stored string to
 * OnRecentSearchSelectedListener. Tapping delete removes the entry from the manager and reloads
 * the list. setVisibility is overridden so that showing the panel reloads the list, and the panel
 * stays GONE when the list is empty.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.GBBaseRecyclerAdapter;
import com.obvizo.recyclerindicator.GBRecyclerView;
import com.obvizo.recyclerindicator.GBRecyclerViewIndicator;
import com.obvizo.v2.R;
import com.obvizo.v2.commerce.core.search.adapters.CommerceRecentSearchRecyclerAdapter;
import com.obvizo.v2.commerce.core.search.indicator.CommerceRecentSearchRecyclerIndicator;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.core.searchv4.data.RecentSearchManager;
import com.obvizo.v2.data.Settings;

import java.util.List;

public class CommerceRecentSearchContainerView
    extends RelativeLayout
    implements GBBaseRecyclerAdapter.OnClickRecyclerAdapterViewListener,
        CommerceRecentSearchRecyclerAdapter.OnDeleteClickListener
{

    private static final int LAYOUT_ID = R.layout.search_recent_container_layout;

    /**
     * Created in initUI. Both setVisibility(VISIBLE) and onDeletedClicked use it, so they need
     * initUI to have run first.
     */
    private CommerceRecentSearchRecyclerAdapter mRecyclerAdapter;
    private GBRecyclerView mRecyclerView;
    private GBTextView mTitleView;
    private View mBottomDivider;

    private GBRelativeLayout mHeaderContainer;

    private String mSectionId;

    public interface OnRecentSearchSelectedListener{
        public void onRecentSearchClick(String searchValue);
    }

    public static class UIParams{
        public int titleColor;
        public GBSettingsGradient backgroundGradient;
        public int listBackgroundColor;
        public float listBackgroundColorOpacity;
        public int separatorColor;
        public CommerceRecentSearchCellView.SearchCellUIParams searchCellUIParams;
    }

    private OnRecentSearchSelectedListener onRecentSearchSelectedListener;

    public CommerceRecentSearchContainerView(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchContainerView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(LAYOUT_ID, this, true);
    }

    public void initUI(String sectionId, UIParams uiParams){
        mSectionId = sectionId;

        // When no params are passed, defaults are built from section settings. backgroundGradient
        // stays null in that case, so the solid list colour is used.
        if(uiParams == null){
            uiParams = new UIParams();
            uiParams.titleColor = Settings.getGbsettingsSectionsSubtitlefont(mSectionId).getColor();
            uiParams.listBackgroundColor = Settings.getGbsettingsSectionsListbackgroundcolor(mSectionId);
            uiParams.listBackgroundColorOpacity = Settings.getGbsettingsSectionsListbackgroundopacity(mSectionId);
            uiParams.separatorColor = Settings.getGbsettingsSectionsSeparatorcolor(mSectionId);
            uiParams.searchCellUIParams = new CommerceRecentSearchCellView.SearchCellUIParams(mSectionId);
        }

        mRecyclerView = (GBRecyclerView)findViewById(R.id.cell_recyclerview);
        mTitleView = (GBTextView)findViewById(R.id.header_title);
        mHeaderContainer = (GBRelativeLayout) findViewById(R.id.header_container);
        mBottomDivider = findViewById(R.id.divider_bottom);

        mHeaderContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(mSectionId));
        mTitleView.setText(Languages.getRecentSearchTitle());
        mTitleView.setTextColor(uiParams.titleColor);

        // An enabled gradient takes priority. Otherwise the background is the list colour with the
        // list opacity applied; for example, opacity 0.5 gives a half-transparent panel.
        if(uiParams.backgroundGradient != null && uiParams.backgroundGradient.isEnabled()) {
            setBackground(uiParams.backgroundGradient.generateDrawable());
        }
        else {
            setBackgroundColor(UiUtils.addOpacity(uiParams.listBackgroundColor, uiParams.listBackgroundColorOpacity));
        }

        // This view is passed as the adapter's delete listener, and it is registered for row
        // clicks a few lines below.
        mRecyclerAdapter = new CommerceRecentSearchRecyclerAdapter(getContext(), sectionId, uiParams.searchCellUIParams, this);

        mRecyclerView.setGBAdapter(mRecyclerAdapter);
        List<String> listSearch = RecentSearchManager.getInstance().getListRecentSearchs(mSectionId);
        mRecyclerAdapter.addListData(listSearch, true);

        mRecyclerAdapter.setOnClickRecyclerAdapterViewListener(this);

        mBottomDivider.setBackgroundColor(uiParams.separatorColor);

        // Being clickable makes the panel consume touches on its empty areas, so they do not reach
        // the views behind it.
        setClickable(true);
    }

    @Override
    public void onItemClick(View view, GBRecyclerViewIndicator indicator, int rowPosition) {
        // Only rows backed by CommerceRecentSearchRecyclerIndicator are handled, and their object
        // data is the search string. Clicks are ignored while no listener is set.
        if(onRecentSearchSelectedListener != null && indicator instanceof CommerceRecentSearchRecyclerIndicator){
            String searchValue = ((CommerceRecentSearchRecyclerIndicator)indicator).getObjectData();
            onRecentSearchSelectedListener.onRecentSearchClick(searchValue);
        }
    }

    /**
     * Reloads the list each time the panel is shown. If the list is empty, a request to become
     * VISIBLE hides the panel instead.
     */
    @Override
    public void setVisibility(int visibility){
        if(visibility == View.VISIBLE){
            List<String> listSearch = RecentSearchManager.getInstance().getListRecentSearchs(mSectionId);
            mRecyclerAdapter.addListData(listSearch, true);

            if(mRecyclerAdapter.getGBItemsCount() > 0 ){
                super.setVisibility(visibility);
            }
            else{
                super.setVisibility(GONE);
            }
        }
        else{
            // Any value other than VISIBLE is passed straight through, without reloading the list.
            super.setVisibility(visibility);
        }
    }

    /**
     * May be replaced at any time. While it is null, row clicks do nothing.
     */
    public void setOnRecentSearchSelectedListener(OnRecentSearchSelectedListener onRecentSearchSelectedListener){
        this.onRecentSearchSelectedListener = onRecentSearchSelectedListener;
    }

    @Override
    public void onDeletedClicked(View view, String searchValue) {
        // After an entry is removed, the list is reloaded from the manager. When the last entry
        // goes, super.setVisibility hides the panel directly and skips the reload in this class's
        // override.
        RecentSearchManager.getInstance().removeSearch(mSectionId, searchValue);
        List<String> listSearch = RecentSearchManager.getInstance().getListRecentSearchs(mSectionId);
        mRecyclerAdapter.addListData(listSearch, true);
        if(mRecyclerAdapter.getGBItemsCount() == 0 ) {
            super.setVisibility(GONE);
        }
    }

}
