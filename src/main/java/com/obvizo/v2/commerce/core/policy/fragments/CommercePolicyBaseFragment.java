/*
 * Renders a policy text as an HTML page inside a plugin web view placed in a scroll view. The page
 * takes the section's fonts, colors, alignment and RTL setting. Subclasses call setLayout in
 * onCreate, before onCreateView inflates that layout. They then call setTitle and setTextContent
 * and trigger refreshData once data arrives. refreshData fills the raw policy_html template
 * through formatHtml, then loadWV writes the navbar height into the top padding and loads the
 * page. Anchor links in the page call back through AnchorsInterface to scroll the native scroll
 * view.
 */
package com.obvizo.v2.commerce.core.policy.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obvizo.v2.InsetsManager;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.core.common.fragments.SimpleNavbarFragment;
import com.obvizo.v2.core.common.navbar.utils.NavbarScrollHelper;
import com.obvizo.v2.core.common.utils.AnchorsJavascriptInterface;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.ObservableScrollView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.Settings;

import java.util.regex.Pattern;

/**
 * This class holds all shared logic between policies Fragment
 */
@SuppressLint("SetJavaScriptEnabled")
public abstract class CommercePolicyBaseFragment extends SimpleNavbarFragment {

    /**
     * Paddings
     */
    protected int mPaddingLeft = 12;
    /**
     * Paddings are written into the template as CSS px values, unscaled.
     */
    protected int mPaddingRight = 12;
    private int mPaddingTop = 10;
    private int mPaddingBottom = 10;

    /**
     * Margins
     */
    protected int mMarginLeft = 0;
    /**
     * Margins also go into the template as CSS px; mMarginTop is additionally scaled by density
     * and added to the navbar offset in refreshData.
     */
    protected int mMarginRight = 0;
    protected int mMarginTop = 0;
    protected int mMarginBottom = 0;

    /**
     * Title alignment
     */
    private String mTitleAlign = "left";

    /**
     * Device density
     */
    private float screenDensity;

    /**
     * Read once in onCreate from the section settings; it mirrors the title alignment and
     * right-aligns the body text.
     */
    private boolean mIsRtl;

    private ObservableScrollView mScrollView;
    private PluginWebView mWebView;

    private String mTitle;
    protected String mTextContent;

    /**
     * Layout resource inflated into the content view; it must be set before onCreateView runs.
     */
    private int mLayout;
    /**
     * Last formatted page, kept so loadWV can rewrite its top padding before loading.
     */
    private String htmlContent;

    /**
     * Whether the navbar right buttons must be removed
     */
    protected boolean removeRightButtons;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        screenDensity = getResources().getDisplayMetrics().density;
        // The integer cast means any density below 1 is replaced by 1, e.g. 0.75 → (int) 0 → 1;
        // this prevents division by zero in loadWV.
        screenDensity = (int) screenDensity == 0 ? 1 : screenDensity;

        mIsRtl = Settings.getGbsettingsSectionsIsrtl(mSectionId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Attaches the subclass layout, which must contain scroll_view and webview, to the
        // parent's content view.
        inflater.inflate(mLayout, getContentView(), true);

        mScrollView = v.findViewById(R.id.scroll_view);
        mScrollView.setClipToPadding(false);
        mScrollView.setBackgroundColor(DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_TOS));

        mWebView = v.findViewById(R.id.webview);
        mWebView.setBackgroundColor(0x01000000);

        PluginParams params = new PluginParams();
        params.setAllMethodsAccess(true);
        PluginWebView.PluginSettings pluginSettings = new PluginWebView.PluginSettings(mSectionId, mSubsectionIndex, params);
        mWebView.init(pluginSettings);

        mWebView.getSettings().setJavaScriptEnabled(true);
        // Page script calls this interface with a Y offset, and the native scroll view animates to
        // it; the name must match the one listed in getJavascriptInterfaceNames.
        mWebView.addJavascriptInterface(new AnchorsJavascriptInterface(
                newScrollY -> mScrollView.smoothScrollTo(0, newScrollY)),
                "AnchorsInterface");
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAllowContentAccess(true);

        // Per page load, the page is finished first, then anchors are handled, then the base
        // handler runs.
        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mWebView.onPageFinish();
                mWebView.handleAnchors();
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView wv, String url) {
                // A null or empty URL returns true, which stops the WebView loading it; any other
                // URL is handled by interpretUrl.
                if (url != null && url.length() > 0) {
                    return mWebView.interpretUrl(url);
                }
                return true;
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(),
                        "AnchorsInterface"};
            }
        });

        // Applies a request made through removeRightButtons before the view existed.
        if (removeRightButtons) {
            this.mNavbar.removeRightButtons();
        }

        boolean isTextSelectionEnabled = Settings.getGbsettingsSectionsTextselectionenabled(mSectionId);
        Utils.allowTextSelection(mWebView, isTextSelectionEnabled);
        return v;
    }

    @Override
    protected void onScreenStateChanged(InsetsManager.OnScreenState state) {
        // The inset becomes bottom padding; with clipToPadding false, content can still scroll
        // under that area.
        int inset = InsetsManager.INSTANCE.getInsetValue(mSectionId,true, true, false, true);
        mScrollView.setPadding(0, 0, 0, inset);
    }

    @Override
    protected boolean isNavbarCollapsed() {
        return true;
    }

    public void removeRightButtons() {
        removeRightButtons = true;
        // If the navbar is not built yet, only the flag is set and onCreateView applies it.
        if (mNavbar != null)
            mNavbar.removeRightButtons();
    }

    /**
     * Build the html content and load it into the webview
     */
    protected void refreshData() {
        // Needs mNavbar and mWebView, so it may only run after onCreateView. The top offset is in
        // device pixels, e.g. navbar 168 + margin 0 at density 3 gives 168, which loadWV turns
        // into 56 CSS px.
        htmlContent = formatHtml();
        loadWV(mNavbar.getCurrentNavbarHeightValue() + ((int) (mMarginTop * screenDensity)));

        new NavbarScrollHelper.Builder(this.mNavbar)
                .setWebview(mWebView)
                .setAnimThreshold(getTemplateNavbarAnimationThreshold()).build();
    }


    /**
     * Prepare the html content
     *
     * @return formatted html
     */
    private String formatHtml() {
        // Requires mTextContent to be non-null; the title paragraph is added only when
        // Utils.isStringValid accepts mTitle.
        sanitizeHtml();

        String title = "";
        if (Utils.isStringValid(mTitle)) {
            title = "<p class=\"title\">" + mTitle + "</p>";
        }
        String content = title + "<div class=\"content\">" + mTextContent + "</div>";

        String html = DataManager.instance().getStringFromResources(R.raw.policy_html);

        String viewport = String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width");
        html = html.replace("[VIEWPORT]", viewport);

        // Pattern.quote makes the bracketed tokens match literally instead of as regex character
        // classes.
        html = html.replaceAll(Pattern.quote("[MARGINLEFT]"), mMarginLeft + "px");
        html = html.replaceAll(Pattern.quote("[MARGINRIGHT]"), mMarginRight + "px");
        html = html.replaceAll(Pattern.quote("[MARGINTOP]"), mMarginTop + "px");
        html = html.replaceAll(Pattern.quote("[MARGINBOTTOM]"), mMarginBottom + "px");

        html = html.replaceAll(Pattern.quote("[PADDINGLEFT]"), mPaddingLeft + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGRIGHT]"), mPaddingRight + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGTOP]"), mPaddingTop + "px");
        html = html.replaceAll(Pattern.quote("[PADDINGBOTTOM]"), mPaddingBottom + "px");

        GBSettingsFont gbTitleFont = DesignSettings.getGbsettingsSectionsDesignTitlefont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);

        // Stored in the field as well as used for the title style.
        mTitleAlign = treatTitleAlignment();

        String titleStyle = Utils.fontCss(gbTitleFont, mTitleAlign);
        String titleFontFace = Utils.fontFaceCss(gbTitleFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(gbTitleFont.getUrlFont()));

        GBSettingsFont gbTextFont = DesignSettings.getGbsettingsSectionsDesignTextfont(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);

        // Body text is right-aligned in RTL and left-aligned otherwise, independent of the title
        // setting.
        String textStyle = Utils.fontCss(gbTextFont, mIsRtl ? "right" : "left");
        String textFontFace = Utils.fontFaceCss(gbTextFont.getFontType(), DataManager.instance().getItemsAbsoluteUrl(gbTextFont.getUrlFont()));

        html = html.replace("[FONT-FACE]", String.format("%s\n%s\n", titleFontFace, textFontFace));

        html = html.replaceAll(Pattern.quote("[TITLEFONT]"), titleStyle);
        html = html.replaceAll(Pattern.quote("[TEXTFONT]"), textStyle);
        html = html.replaceAll(Pattern.quote("[FONTSIZE]"), gbTextFont.getSize() + "px");

        int linkColor = DesignSettings.getGbsettingsSectionsDesignLinkcolor(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
        // A link color of 0 falls back to the text font color.
        linkColor = linkColor != 0 ? linkColor : gbTextFont.getColor();
        html = html.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int bgColor = DesignSettings.getGbsettingsSectionsDesignListbackgroundcolorWithOpacity(mSectionId, DesignSettings.DesignType.COMMERCE_TOS);
        html = html.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(bgColor));

        // The policy content goes in last, so bracketed tokens inside the policy text are not
        // replaced by the earlier steps.
        return html.replace("[CONTENT]", content);
    }

    /**
     * Load html page into our webview
     */
    private void loadWV(int paddingViewHeight) {
        screenDensity = screenDensity == 0 ? 1 : screenDensity;
        // Only the first "padding-top:Npx" match (digits, no space) is overwritten, converted from
        // device pixels to CSS px; if none matches, the page is unchanged.
        htmlContent = htmlContent.replaceFirst("padding-top:\\d+px", "padding-top:" + (int) (paddingViewHeight / screenDensity) + "px");
        mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), htmlContent, "text/html", "UTF-8", null);
    }

    private String treatTitleAlignment() {
        String titleAlign = DesignSettings.getGbsettingsSectionsDesignTitlealign(this.mSectionId, DesignSettings.DesignType.COMMERCE_TOS);

        // In LTR the setting is returned as is; in RTL "left" and "right" swap, and any other
        // value, including "center", becomes "center".
        if (!mIsRtl) return titleAlign;

        if (titleAlign.equals("left")) {
            return "right";
        } else if (titleAlign.equals("right")) {
            return "left";
        }
        return "center";
    }

    protected void setLayout(int layout) {
        this.mLayout = layout;
    }

    protected void setTitle(String title) {
        this.mTitle = title;
    }

    protected void setTextContent(String content) {
        this.mTextContent = content;
    }

    protected void sanitizeHtml() {
        // The regex matches the literal characters backslash-r-backslash-n (escaped text), not
        // real line breaks, and turns each pair into a break tag.
        this.mTextContent = mTextContent.replaceAll("\\\\r\\\\n", "<br>");
        // Turns an escaped quote (backslash then apostrophe) back into a plain apostrophe.
        this.mTextContent = mTextContent.replace("\\'", "'");
    }
}
