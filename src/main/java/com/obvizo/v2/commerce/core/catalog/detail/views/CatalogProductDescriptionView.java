/*
 * Shows a product's description in a themed WebView, with an optional tappable PDF attachment row.
 * initUI builds the page HTML from the section's top template, the product's description HTML and
 * the bottom template, with the template tags filled from the variant. It then sets visibility and
 * the PDF row and, when there is HTML, calls initializeWebView and then loadHTML. loadHTML passes
 * the HTML through formatHtml, which fills the placeholders of the raw product_html template from
 * the section's design settings. Links tapped in the page go to the app's link manager, a YouTube
 * check or the plugin WebView, and image taps reach a JavaScript bridge that opens the photo
 * gallery.
 */
package com.obvizo.v2.commerce.core.catalog.detail.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.obvizo.gbuikit.utils.GBUiUtils;
import com.obvizo.v2.commerce.R;
import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.catalog.detail.fragments.CatalogDetailClassicFragment;
import com.obvizo.v2.commerce.core.data.CommerceUtils;
import com.obvizo.v2.core.common.activities.OpenPhotoGalleryActivity;
import com.obvizo.v2.core.common.cell_parameters.CommonListCellBaseUIParameters;
import com.obvizo.v2.core.common.utils.CustomWebChromeClient;
import com.obvizo.v2.core.common.utils.CustomWebViewClient;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.HTML5VideoInterface;
import com.obvizo.v2.core.common.utils.IntentUtils;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.ui.UiUtils;
import com.obvizo.v2.core.common.views.GBTextView;
import com.obvizo.v2.core.common.views.PluginWebView;
import com.obvizo.v2.core.data.commerce.models.GBProduct;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBPhotoGalleryContent;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBUISettingsHelper;
import com.obvizo.v2.core.html.utils.PluginParams;
import com.obvizo.v2.data.DesignSettings;
import com.obvizo.v2.data.DesignSettings.DesignType;
import com.obvizo.v2.data.Settings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Every constructor inflates the same layout, so the child view fields are set before initUI is
 * called.
 */
public class CatalogProductDescriptionView extends RelativeLayout {

    private static final String TAG = CatalogProductDescriptionView.class.getSimpleName();

    private static final int LAYOUT_ID = R.layout.catalog_product_description_html;

    /**
     * Public fields assigned in initializeLayout from the inflated layout.
     */
    public PluginWebView mWebView;
    public ViewGroup mPDFContainer;
    public GBTextView mPDFTitle;

    /**
     * Section id from the latest initUI call, read later by the WebView setup, the page-finished
     * and URL handlers, and the video script step of formatHtml.
     */
    private String mSectionId;


    public CatalogProductDescriptionView(Context context, AttributeSet attrs, int def)
    {
        super(context, attrs, def);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeLayout();
    }

    public CatalogProductDescriptionView(Context context) {
        super(context);
        initializeLayout();
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view.
     * tv_title is looked up inside the PDF container, so the layout must nest it there.
     */
    private void initializeLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(LAYOUT_ID, this, true);
        mWebView = (PluginWebView) findViewById(R.id.webview);
        mPDFContainer = findViewById(R.id.pdf_container);
        mPDFTitle = mPDFContainer.findViewById(R.id.tv_title);
    }

    /**
     * Needs a variant with a non-null product, because gbVariant.product is dereferenced at once;
     * the section id is kept for later steps.
     */
    public void initUI(Activity activity, Fragment fragment, final String sectionId, final GBVariant gbVariant) {
        mSectionId = sectionId;
        final GBProduct gbProduct = gbVariant.product;
        DesignType model = DesignType.COMMERCE_PRODUCTDETAILS;

        String TemplateTop = DesignSettings.getGbsettingsSectionsDesignDescriptionTopTemplate(sectionId, model);
        TemplateTop = CommerceUtils.replaceTagsInString(gbVariant, TemplateTop);

        String TemplateBottom = DesignSettings.getGbsettingsSectionsDesignDescriptionBottomTemplate(mSectionId, model);
        TemplateBottom = CommerceUtils.replaceTagsInString(gbVariant, TemplateBottom);

        // The parts are joined with no separator. Only the templates go through tag replacement;
        // the product description is inserted as is.
        final String completeHTML = TemplateTop + gbProduct.getDescriptionHtml() + TemplateBottom;

        // The view stays visible when there is a PDF or when the HTML still passes
        // Utils.isStringValid after Utils.stripHTMLTags. This test uses the stripped text, while
        // the branch below tests the raw HTML.
        final boolean shouldInflatDescriptionWebview = Utils.isStringValid(gbProduct.pdf) || Utils.isStringValid(Utils.stripHTMLTags(completeHTML));

        // Bottom padding for the PDF row, and both top and bottom padding when the PDF is shown
        // without HTML.
        final int padding = getResources().getDimensionPixelOffset(R.dimen.commerce_details_padding);

        // One UIParams instance holds the section's cell parameters plus the description
        // background colour, and is shared by the WebView setup and the HTML formatter.
        final UIParams uiParams = new UIParams().generateParameters(sectionId);

        setBackgroundColor(uiParams.backgroundColor);

        // This test is isStringValid, as above, so only a valid pdf value shows the attachment row.
        if (Utils.isStringValid(gbProduct.pdf)) {
            GBSettingsFont font = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionId, model);

            mPDFContainer.setVisibility(View.VISIBLE);
            mPDFTitle.setGBSettingsFont(font);
            mPDFTitle.setText(Utils.isStringValid(gbProduct.pdf_name) ? gbProduct.pdf_name : Languages.getCommerceProductSeeAttachment());

            mPDFContainer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast requires this view's context to be an Activity.
                    IntentUtils.openInternalBrowser(sectionId, gbProduct.pdf, new WeakReference<Activity>((Activity)CatalogProductDescriptionView.this.getContext()));
                }
            });

            // Only the bottom padding is replaced; left, top and right keep their layout values.
            mPDFContainer.setPadding(mPDFContainer.getPaddingLeft(),
                    mPDFContainer.getPaddingTop(),
                    mPDFContainer.getPaddingRight(),
                    padding);

        }
        else {
            mPDFContainer.setVisibility(View.GONE);
        }

        // Three outcomes: raw HTML present means the WebView is set up and loaded; no raw HTML
        // means the PDF row gets top and bottom padding and nothing is loaded; neither PDF nor
        // text hides the whole view.
        if(shouldInflatDescriptionWebview) {
            setVisibility(View.VISIBLE);
            // Raw HTML is tested here, so templates made only of markup still load the WebView.
            if (Utils.isStringValid(completeHTML)) {
                initializeWebView(activity, fragment, gbProduct, uiParams);
                loadHTML(completeHTML, sectionId, uiParams);
            } else {
                // In case there is only a pdf link, extra padding around the pdf container is needed
                setVisibility(View.VISIBLE);
                mPDFContainer.setPadding(mPDFContainer.getPaddingLeft(),
                        padding,
                        mPDFContainer.getPaddingRight(),
                        padding);
            }
        }
        else {
            setVisibility(View.GONE);
        }
    }

    /**
     * Configures the plugin WebView; loadHTML runs after this so the clients, bridges and settings
     * are in place when the page loads.
     */
    private void initializeWebView(Activity activity, final Fragment fragment, GBProduct gbProduct, final UIParams uiParams) {
        PluginParams pParams = new PluginParams();
        pParams.setAllMethodsAccess(true);

        // A null section id is replaced by an empty string before it reaches the plugin settings.
        mWebView.init(new PluginWebView.PluginSettings(mSectionId != null ? mSectionId : "", -1, pParams));
        mWebView.setGbHref(gbProduct.getShareUrl(mSectionId));

        //Case of fullparams urls
        if(activity.getIntent().getExtras()!=null){
            // The product-details extra is read from the launching activity's intent. Its full
            // params go to the page only when it has a link scheme with non-empty full params.
            CatalogProductDetailActivity.ProductDetailsDataExtra productDetailsExtra=(CatalogProductDetailActivity.ProductDetailsDataExtra) activity.getIntent().getExtras().get("EXTRA_PRODUCT_DETAILS_DATA_KEY");
            if(productDetailsExtra!=null && productDetailsExtra.getGbLinkScheme()!=null && !productDetailsExtra.getGbLinkScheme().getqFullparams().isEmpty()){
                mWebView.setPageParams(productDetailsExtra.getGbLinkScheme().getqFullparams());
            }
        }

        mWebView.setWebChromeClient(new CustomWebChromeClient());

        mWebView.setWebViewClient(new CustomWebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // After each page load, iframes are adjusted first, then the plugin view is told
                // the page finished with the owning fragment, then the base client runs.
                Utils.handleDetailIframes(mWebView, mSectionId);
                mWebView.onPageFinish(fragment);
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Starts true, so the WebView does not load the URL itself for null or empty URLs,
                // internal links, YouTube links, or after any caught exception. Only the result of
                // interpretUrl can make it false.
                boolean result = true;

                if(url != null && url.length() > 0) {
                    try {

                        if(GBLinksManager.instance().processInternalLink(url, GBLinkContextBundle.createWebviewContext(getContext(), url, uiParams.mSectionId)))
                        {
                            result = true;
                        }
                        else
                        {
                            // A URL with a YouTube id is opened through a view action on the
                            // original link, and the WebView stays on its page.
                            String youtubeID = Utils.getYoutubeIdFromUrl(url);

                            if(youtubeID == null)
                                result = mWebView.interpretUrl(url);
                            else
                                startYoutubeStandAlonePlayer(youtubeID, url);
                        }

                    }catch (Exception e) {
                        GBLog.e(TAG, e.getMessage(), e);
                    }
                }

                return result;
            }

            @Override
            protected String[] getJavascriptInterfaceNames() {
                // These names match the bridges added with addJavascriptInterface below, plus the
                // plugin's post interface.
                return new String[]{PluginWebView.Companion.getGBPOST_JAVASCRIPT_INTERFACE_NAME(), "image", "VideoHTML5"};
            }
        });

        // Only a fully transparent section background is copied to the WebView, letting this
        // view's background show through; other colours come from the page CSS through
        // [BACKGROUNDCOLOR].
        if(uiParams.backgroundColor == Color.TRANSPARENT)
            mWebView.setBackgroundColor(Color.TRANSPARENT);

        mWebView.getSettings().setLoadWithOverviewMode(true);

        // The wide viewport lets the viewport meta tag in the template set the layout width.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setAllowFileAccess(true);

        mWebView.addJavascriptInterface(new HTML5VideoInterface(activity, mSectionId), "VideoHTML5");
        // The image bridge gets the description's image URLs, so a tap can open the gallery over
        // that list.
        mWebView.addJavascriptInterface(new OpenPhotoJavascriptInterface(activity, gbProduct.getDescriptionListImages(), uiParams.mSectionId), "image");
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // An https page loads no plain http content: the page runs JavaScript with native interfaces
        mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    /**
     * The app base URL is the page origin, so relative links and resources resolve against it; no
     * history URL is given.
     */
    public void loadHTML(String completeHTML, String sectionId, UIParams uiParams) {
        mWebView.loadDataWithBaseURL(GBLinksManager.getAppBaseURL(), formatHtml(completeHTML, sectionId, uiParams), "text/html", "UTF-8", null);
    }

    /**
     * Format HTML (CSS, styles...) for the webview
     */
    private String formatHtml(String html, String sectionID, UIParams uiParams) {
        // RTL forces right text alignment, the RTL blockquote format and dir="rtl" on the main
        // div.
        boolean isrtl = Settings.getGbsettingsIsrtl();
        // 1dp converted to pixels, used as the CSS border width.
        int borderWidth = UiUtils.convertDpToPixel(1);

        // Each "<img " tag gets max-width and auto height attributes, then
        // Utils.encapsulateIframes wraps the iframes.
        html = Utils.encapsulateIframes(html.replaceAll("<img ", "<img max-width=\"100%\" height=auto "));
        String templateString = DataManager.instance().getStringFromResources(R.raw.product_html);

        DesignType desType = DesignType.COMMERCE_PRODUCTDETAILS;
        String customCss = DesignSettings.getGbsettingsSectionsDesignCustomcss(sectionID, desType);
        // String.replace acts on every occurrence, so the custom CSS block is added after each
        // closing style tag in the template.
        if(customCss != null)
            templateString = templateString.replace("</style>", "</style><style type=\"text/css\">" + customCss + "</style>");

        if(Settings.getGbsettingsSectionDetailHidephotos(sectionID))
        {
            // This rule replaces every closing style tag, including the one added for custom CSS,
            // so images are hidden in each style block.
            String imgCss = "\nimg {\ndisplay:none\n}\n</style>";
            templateString = templateString.replace("</style>", imgCss);
        }

        // The viewport becomes "width=device-width user-scalable=no, initial-scale=1,
        // maximum-scale=1, minimum-scale=1" and each margin and padding placeholder becomes 0px.
        // Pattern.quote keeps the brackets literal, because replaceAll reads its first argument as
        // a regex.
        templateString = templateString
                .replace("[VIEWPORT]", String.format("width=%s user-scalable=no, initial-scale=1, maximum-scale=1, minimum-scale=1", "device-width"))
                .replaceAll(Pattern.quote("[MARGINLEFT]"), "0" + "px")
                .replaceAll(Pattern.quote("[MARGINRIGHT]"), "0" + "px")
                .replaceAll(Pattern.quote("[MARGINTOP]"), "0" + "px")
                .replaceAll(Pattern.quote("[MARGINBOTTOM]"), "0" + "px")
                .replaceAll(Pattern.quote("[PADDINGLEFT]"), "0" + "px")
                .replaceAll(Pattern.quote("[PADDINGRIGHT]"), "0" + "px")
                .replaceAll(Pattern.quote("[PADDINGTOP]"), "0" + "px")
                .replaceAll(Pattern.quote("[PADDINGBOTTOM]"), "0" + "px")
        ;

        // Corner radius of the section's background shape, converted from pixels with
        // convertPixelsToDp, truncated to an int and written as a CSS px value.
        float radius = GBUiUtils.INSTANCE.getRadiusForShape(getContext(), GBUISettingsHelper.INSTANCE.buildGBUIShape(uiParams.mBackgroundShape));
        templateString = templateString.replaceAll(Pattern.quote("[RADIUSIMAGE]"), (int)UiUtils.convertPixelsToDp(radius) + "px");

        GBSettingsFont linkFont = DesignSettings.getGbsettingsSectionsDesignLinkfont(sectionID, desType);
        GBSettingsFont textFont = DesignSettings.getGbsettingsSectionsDesignTextfont(sectionID, desType);

        String fontAlign = isrtl ? "right" : DesignSettings.getGbsettingsSectionsDesignTextalign(sectionID, desType);

        String textFontCss = Utils.fontCss(textFont, fontAlign);

        // The text font URL is made absolute and passed to Utils.fontFaceCss; that CSS, plus a
        // newline, fills [FONT-FACE].
        String urlFont = DataManager.instance().getItemsAbsoluteUrl(textFont.getUrlFont());
        String fontFaceCss = String.format("%s\n",Utils.fontFaceCss(textFont.getFontType(), urlFont));


        templateString = templateString.replace("[FONT-FACE]", fontFaceCss);
        templateString = templateString.replaceAll(Pattern.quote("[TEXTFONT]"), textFontCss);

        int linkColor = linkFont.getColor();
        // A link colour of 0, which is Color.TRANSPARENT, falls back to the subtitle font colour.
        if(linkColor == 0)
            linkColor = DesignSettings.getGbsettingsSectionsDesignSubtitlefont(sectionID, desType).getColor();

        templateString = templateString.replaceAll(Pattern.quote("[LINKCOLOR]"), UiUtils.colorForCss(linkColor));

        int backgroundColor = uiParams.backgroundColor;
        templateString = templateString.replaceAll(Pattern.quote("[BACKGROUNDCOLOR]"), UiUtils.colorForCss(backgroundColor));

        int borderColor = DesignSettings.getGbsettingsSectionsDesignBordercolor(sectionID, desType);

        templateString = templateString.replaceAll(Pattern.quote("[BORDERCOLOR]"), UiUtils.colorForCss(borderColor));
        templateString = templateString.replaceAll(Pattern.quote("[BORDER_WIDTH]"), borderWidth+"px");
        // The direction-specific blockquote format is followed by the text font CSS on a new line.
        templateString = templateString.replace("[BLOCKQUOTE]", (isrtl ? Utils.getRTLBlockquoteFormat() : Utils.getLTRBlockquoteFormat()) + "\n" + textFontCss);

        // The match is exact, so the template must have a newline between <body> and the main div
        // for dir="rtl" to be added.
        if(isrtl)
            templateString = templateString.replace("<body>\n<div class=\"main\">", "<body>\n<div class=\"main\" dir=\"rtl\">");

        // Content goes in after every placeholder pass, so bracketed text inside the description
        // is not replaced. String.replace is literal, so dollar signs and backslashes in the
        // description are kept.
        templateString = templateString.replace("[CONTENT]", html);

        // Uses the section id from the last initUI call rather than the sectionID argument.
        templateString = Utils.replaceHtml5VideosScript(mSectionId, templateString);

        return templateString;
    }

    /**
     * Adds the section's description background colour to the shared list-cell parameters;
     * generateParameters fills both and returns this so it can follow new directly.
     */
    public static class UIParams extends CommonListCellBaseUIParameters {
        public int backgroundColor;

        @Override
        public UIParams generateParameters(String sectionId) {
            super.generateParameters(sectionId);
            backgroundColor = DesignSettings.getGbsettingsSectionsDesignInfosBackgroundColor(sectionId, DesignType.COMMERCE_PRODUCTDETAILS);

            return this;
        }
    }



    /**
     * The YouTube id is not used; the original link goes to a view action on this view's context.
     */
    private void startYoutubeStandAlonePlayer(String youtubeID, String originalLink)
    {
        IntentUtils.doActionView(getContext(), originalLink);
    }

    /**
     * Bridge exposed to the page as "image". It builds its own gallery list at construction, so
     * later changes to the product's image list are not seen.
     */
    private class OpenPhotoJavascriptInterface {

        private final Activity mActivity;
        private final ArrayList<GBPhotoGalleryContent> listImages;
        private final String sectionId;

        /**
         * Instantiate the interface and set the context
         */
        public OpenPhotoJavascriptInterface(Activity activity, List<String> list, String sectionId) {
            mActivity = activity;
            listImages = new ArrayList<>();
            for (String item : list) {
                // The same URL is passed as both GBPhotoGalleryContent arguments.
                listImages.add(new GBPhotoGalleryContent(item, item));
            }
            this.sectionId = sectionId;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void onImageClick(final String imageUrl) {
            // JavaScript interface calls arrive off the UI thread
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The gallery starts at the first image when no entry matches the tapped URL.
                    int clickedIndex = 0;

                    for (int i = 0; i < listImages.size(); i++) {
                        if (listImages.get(i).equals(imageUrl)) {
                            clickedIndex = i;
                            break;
                        }
                    }
                    // The gallery gets the index, the section, the full image list, and half the
                    // screen height as both offsetTop and webViewTop; a screen height of 2000
                    // gives 1000.0 for each.
                    mActivity.startActivity(
                            new Intent(mActivity, OpenPhotoGalleryActivity.class)
                                    .putExtra("clickedIndex", clickedIndex)
                                    .putExtra("sectionID", sectionId)
                                    .putParcelableArrayListExtra("itemList", listImages)
                                    .putExtra("offsetTop", ((double) UiUtils.getScreenHeight(mActivity)) * 0.50)
                                    .putExtra("fragClass", CatalogDetailClassicFragment.class.getSimpleName())
                                    .putExtra("webViewTop", ((double) UiUtils.getScreenHeight(mActivity)) * 0.50));
                }
            });
        }
    }

}
