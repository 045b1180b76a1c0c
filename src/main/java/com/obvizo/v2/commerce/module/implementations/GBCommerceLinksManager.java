/*
 * Turns internal link data into commerce screens. Each entry point resolves the link's section to
 * a module type through Settings. Profile sections map to ProfileCustomerActivity screens or
 * detail pages, and commerce sections open a product page once the product or variant has been
 * fetched. The product paths run through network callbacks that start an activity only on success
 * and otherwise fall back, either by retrying without the variant or by going to a not-found or
 * item-not-found page. Profile item links for a logged-out user are rewritten into a login scheme
 * and reinterpreted.
 */
package com.obvizo.v2.commerce.module.implementations;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.obvizo.v2.commerce.core.catalog.detail.activities.CatalogProductDetailActivity;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.requests.CatalogAPIManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.policy.activities.RootingPrivacyActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileCustomerPushActivity;
import com.obvizo.v2.commerce.core.users.profile.activities.ProfileOrderDetailActivity;
import com.obvizo.v2.commerce.core.users.profile.loyalty.details.ProfileRewardDetailActivity;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBVariant;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.links.GBLinkContextBundle;
import com.obvizo.v2.core.data.links.GBLinkScheme;
import com.obvizo.v2.core.data.links.GBLinksManager;
import com.obvizo.v2.core.data.models.GBLinkNavigation;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;
import com.obvizo.v2.modules.commerce.interfaces.ICommerceLinksManagerModule;

import java.lang.ref.WeakReference;

public class GBCommerceLinksManager implements ICommerceLinksManagerModule {

    private static final String TAG = GBCommerceLinksManager.class.getSimpleName();


    @Override
    public void processLinkNavigation(final Context context, final GBLinkNavigation linkNav) {

        // Only profile commerce sections are handled; links to any other section type do nothing.
        SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(linkNav.getSectionid());

        switch (type) {
            case PROFILE_COMMERCE:
                // The link type's value picks the profile screen. Push notifications have their
                // own activity, and UNKNOWN or unmapped values start nothing.
                ProfileCustomerActivity.ProfileScreenType screenNav = ProfileCustomerActivity.ProfileScreenType.getTypeLink(linkNav.getType().getTypeValue());
                switch (screenNav) {
                    case MYCARDS:
                    case MYREWARDS:
                    case ADDRESSES:
                    case ORDERS:
                    case INFOS:
                        // The last argument is false here, while processSectionByTypeLink passes
                        // the bundle's isFromOtherApp in the same position.
                        ProfileCustomerActivity.startActivity(context, screenNav, linkNav.getSectionid(), false);
                        break;
                    case MYPUSHS:
                        ProfileCustomerPushActivity.startActivity(context, linkNav.getSectionid(), false, false);
                        break;
                    case UNKNOWN:
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void processSectionByTypeLink(GBLinkContextBundle multiLinksBundle) {
        SettingsConstants.ModuleType type = Settings.getGbsettingsSectionsType(multiLinksBundle.getGbLinkScheme().getSectionId());
        switch (type) {
            case PROFILE_COMMERCE:
                ProfileCustomerActivity.ProfileScreenType screenNav = ProfileCustomerActivity.ProfileScreenType.getTypeLink(multiLinksBundle.getGbLinkScheme().getTypeLink());
                switch (screenNav) {
                    case MYCARDS:
                    case MYREWARDS:
                    case ADDRESSES:
                    case ORDERS:
                    case INFOS:
                        ProfileCustomerActivity.startActivity(multiLinksBundle.getContext(), screenNav, multiLinksBundle.getGbLinkScheme().getSectionId(), multiLinksBundle.isFromOtherApp());
                        break;
                    case MYPUSHS:
                        ProfileCustomerPushActivity.startActivity(multiLinksBundle.getContext(), multiLinksBundle.getGbLinkScheme().getSectionId(), false, multiLinksBundle.isFromOtherApp());
                        break;
                    case UNKNOWN:
                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void processProductDetails(final String productSlug, final String variantSlug, final GBLinkContextBundle linkContextBundle) {
        // The request is asynchronous; navigation happens only inside the callback.
        CatalogAPIManager.getProductDetailsBySlug(productSlug, variantSlug, new CommerceAPIManagerListener<GBVariant>() {
            @Override
            public void onRequestResponse(CommerceAPIResponse<GBVariant> response) {

                if(response.isSuccess()){

                    // The product id comes from the variant's parent product and the variant id
                    // from the variant itself. Both are also registered through addVariantId so
                    // the detail screen has the pairing.
                    String productId = response.getDataResponse().getProduct().getId();
                    String variantId = response.getDataResponse().id;
                    CatalogProductDetailActivity.ProductDetailsDataExtra extra = new CatalogProductDetailActivity.ProductDetailsDataExtra(variantId, productId, null, linkContextBundle.getGbLinkScheme());
                    extra.addVariantId(productId, variantId);
                    CatalogProductDetailActivity.startActivity(linkContextBundle.getContext(), extra, true);

                } else {

                    // In case the given variant was invalid we try to open the parent instead
                    if(Utils.isStringValid(variantSlug)){
                        // A retry happens only while a variant slug is present, and the retry
                        // passes null for it, so there is at most one retry. Example: product "p"
                        // with an invalid variant "v" fails, then ("p", null) is requested, and if
                        // that fails too the not-found page opens.
                        processProductDetails(productSlug, null, linkContextBundle);
                    } else {
                        GBLog.e(TAG, "Was not possible to open the expected link");
                        GBLinksManager.instance().navigateToNotfound(linkContextBundle.getContext(), linkContextBundle.getSectionId());
                    }
                }

            }
        });
    }

    @Override
    public void processItemByIdLink(GBLinkContextBundle contextBundle) {

        SettingsConstants.ModuleType modType = Settings.getGbsettingsSectionsType(contextBundle.getGbLinkScheme().getSectionId());

        switch (modType) {
            case PROFILE_COMMERCE:

                // Item links into a profile section require a logged-in user.
                if(GBApiUserManager.instance().isLoggedIn()){


                    ProfileCustomerActivity.ProfileScreenType sectionNavType = null;

                    // Without extra path parameters nothing opens.
                    if(contextBundle.getGbLinkScheme().hasExtraPathParams()){
                        // The first extra parameter names the screen. Only ORDERS and MYREWARDS
                        // open a detail page, and only when the item id is valid; the other
                        // screens start nothing.
                        sectionNavType = ProfileCustomerActivity.ProfileScreenType.getTypeLinkFromUrl(contextBundle.getGbLinkScheme().getExtraPathParams().get(0));

                        switch (sectionNavType){
                            case ORDERS:
                                if(Utils.isStringValid(contextBundle.getGbLinkScheme().getItemId())){
                                    ProfileOrderDetailActivity.startActivity(contextBundle.getContext(), contextBundle.getGbLinkScheme().getSectionId(), contextBundle.getGbLinkScheme().getItemId(), contextBundle.isFromOtherApp());
                                }
                                break;

                            case INFOS:
                            case ADDRESSES:
                            case MYPUSHS:
                            case MYCARDS:
                                break;

                            case MYREWARDS:
                                if(Utils.isStringValid(contextBundle.getGbLinkScheme().getItemId())){
                                    ProfileRewardDetailActivity.Companion.startActivity(contextBundle.getContext(), contextBundle.getGbLinkScheme().getSectionId(), null, contextBundle.getGbLinkScheme().getItemId());
                                }
                                break;

                            default:
                                break;
                        }
                    }

                } else {
                    // If not connected, go to login or register page
                    contextBundle.getGbLinkScheme().generateLoginScheme();
                    // The scheme was rewritten in place just above, so reinterpreting the same
                    // bundle routes to the login or register page.
                    GBLinksManager.instance().interpretInternalLink(contextBundle);
                }
                break;

            case COMMERCE:

                // Looks for the extra parameter equal to the item id (case-insensitively) and
                // takes the following parameter as the variant id if it is all digits. Example:
                // params ["products","42","7"] with item id "42" match at i = 1, and "7" is
                // numeric, so variantIndex becomes 2. If the next parameter were "red",
                // variantIndex would stay -1.
                int variantIndex = -1;
                GBLinkScheme scheme = contextBundle.getGbLinkScheme();
                if(scheme.hasExtraPathParams()){
                    for(int i = 0; i < scheme.getExtraPathParams().size(); i++){

                        if(scheme.getExtraPathParams().get(i).equalsIgnoreCase(scheme.getItemId())){

                            if(scheme.getExtraPathParams().size() > (i + 1)) {
                                String variantId = scheme.getExtraPathParams().get(i + 1);

                                if(TextUtils.isDigitsOnly(variantId)){
                                    variantIndex = i + 1;
                                    // This break leaves only the for loop, stopping at the first
                                    // numeric match; execution continues in the COMMERCE case.
                                    break;
                                }
                            }
                        }
                    }
                }

                // The item id serves as the product id; the variant id is null when no numeric
                // variant was found.
                final CatalogProductDetailActivity.ProductDetailsDataExtra dataExtra = new CatalogProductDetailActivity.ProductDetailsDataExtra(variantIndex > -1? scheme.getExtraPathParams().get(variantIndex) : null, contextBundle.getGbLinkScheme().getItemId(), contextBundle.getGbLinkScheme().getSectionId());
                dataExtra.addVariantId(contextBundle.getGbLinkScheme().getItemId(), variantIndex > -1? scheme.getExtraPathParams().get(variantIndex) : null);

                // A cancelable loading dialog is shown while the variant details load.
                final ProgressDialog progressDialog = new ProgressDialog(contextBundle.getContext());
                progressDialog.setMessage(Languages.getPullToRefreshLoading());
                progressDialog.setCancelable(true);
                progressDialog.show();

                // Only this weak reference is captured by the callback, so the pending request
                // does not keep the dialog alive. If it has already been collected, dismissal is
                // skipped.
                final WeakReference<ProgressDialog> refProgressDialog = new WeakReference<>(progressDialog);


                CommerceRepository.getInstance().loadVariantDetails(dataExtra.getSelectedProductId(), dataExtra.getSelectedVariantId(), new CommerceAPIManagerListener(){

                    @Override
                    public void onRequestResponse(CommerceAPIResponse response) {
                        // On a null or failed response the link is handed to the item-not-found
                        // handling instead of opening the product page.
                        if(response != null && response.isSuccess()){
                            CatalogProductDetailActivity.startActivity(contextBundle.getContext(), dataExtra, contextBundle.isFromOtherApp());

                        } else {
                            GBLinksManager.instance().processItemNotFound(contextBundle);
                        }

                        // Dismissal is posted to the context's main looper, so it runs on the main
                        // thread whichever thread delivers the callback. It happens on both
                        // success and failure.
                        Handler handler = new Handler(contextBundle.getContext().getMainLooper());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(refProgressDialog != null && refProgressDialog.get() != null){
                                    refProgressDialog.get().dismiss();
                                }
                            }
                        });
                    }
                });

                break;

            default:
                break;
        }

    }

    @Override
    public void processPrivacySection(Context context) {

        // Privacy and terms of service open the same activity; only the policy fragment type
        // differs.
        RootingPrivacyActivity.startActivity(context, RootingPrivacyActivity.PolicyFragmentType.PRIVACY);
    }

    @Override
    public void processTosSection(Context context) {

        RootingPrivacyActivity.startActivity(context, RootingPrivacyActivity.PolicyFragmentType.TOS);
    }
}
