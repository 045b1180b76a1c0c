/*
 * Shows one row of the recent-search list. Each constructor inflates the layout, and initUI then
 * looks up the child views and colours them from SearchCellUIParams. The text view and the delete
 * icon are exposed so the adapter can set the text and attach the delete click. Both return null
 * until initUI has run.
 */
package com.obvizo.v2.commerce.core.search.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obvizo.recyclerindicator.BaseUIParameters;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.viewgroups.GBRelativeLayout;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.data.Settings;

public class CommerceRecentSearchCellView extends RelativeLayout {

    private static final int LAYOUT_ID = R.layout.commerce_search_recent_cell;

    private GBTextView mSearchTextview;
    private ImageView mDeleteImageView;
    private View mDividerBottom;

    private GBRelativeLayout mContainer;

    /**
     * Holds the styling for one cell. The no-argument constructor leaves every field at its
     * default. The section-id constructor reads the title font, separator colour and list
     * background from that section's settings.
     */
    public static class SearchCellUIParams extends BaseUIParameters{
        public String sectionId;
        public GBSettingsFont mTitlefont;
        public int mDividerColor;
        public int mBackgroundColor;

        public SearchCellUIParams(){}

        public SearchCellUIParams(String sectionId){
            mTitlefont = Settings.getGbsettingsSectionsTitlefont(sectionId);
            // Sets the size to 0 on the fetched font object. In initUI, only this font's colour is
            // read.
            mTitlefont.setSize(0);
            mDividerColor = Settings.getGbsettingsSectionsSeparatorcolor(sectionId);
            // The cell background is the section's list background colour with the section's list
            // opacity applied.
            mBackgroundColor = UiUtils.addOpacity(Settings.getGbsettingsSectionsListbackgroundcolor(sectionId),
                                                  Settings.getGbsettingsSectionsListbackgroundopacity(sectionId));
        }
    }


    public CommerceRecentSearchCellView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    public CommerceRecentSearchCellView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(LAYOUT_ID, this, true);
    }

    /**
     * The view lookups happen here rather than in the constructors. That is why the getters return
     * null before the first call.
     */
    public void initUI(SearchCellUIParams params){
        mSearchTextview  = (GBTextView)findViewById(R.id.tv_cell_text);
        mDividerBottom = findViewById(R.id.divider_bottom);

        mContainer = (GBRelativeLayout)findViewById(R.id.recent_search_container);
        mContainer.setIsRtl(Settings.getGbsettingsSectionsIsrtl(params.sectionId));

        mDeleteImageView = (ImageView) findViewById(R.id.iv_cross);
        // The delete icon is tinted with the title font colour, so it matches the search text set
        // two lines below.
        mDeleteImageView.setColorFilter(params.mTitlefont.getColor());
        mDeleteImageView.setContentDescription(Languages.getAccessibilityCustomSearchClearHistoryButton());
        mSearchTextview.setTextColor(params.mTitlefont.getColor());
        mDividerBottom.setBackgroundColor(params.mDividerColor);
        setBackgroundColor(params.mBackgroundColor);
    }

    public View getDeleteView(){
       return mDeleteImageView;
    }

    public GBTextView getSearchTextview(){
        return mSearchTextview;
    }

}
