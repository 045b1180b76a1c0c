/*
 * Builds JSON request bodies for the commerce checkout endpoints and sends them as PATCH, POST or
 * DELETE calls against one order or bag, each queued on the shared GBThreadPoolExecutor as a
 * DownloadRunnable. Each queued runnable wraps the raw reply with
 * CommerceAPIResponse.handleAPIResponse and ends by handing a result to the caller's listener from
 * inside run. postOrder and recreateOrder call each other to replace an order the server names in
 * an error. recoverOrder writes the recovered bag into CommerceRepository and the cache before
 * notifying. The two register methods skip the executor and go through GBApiCommerceUserManager
 * instead.
 */
package com.obvizo.v2.commerce.core.data.requests;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.CommerceAPIUrlHelper;
import com.obvizo.v2.commerce.core.data.CommerceRepository;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.commerce.core.data.requests.interfaces.CommerceAPIManagerListener;
import com.obvizo.v2.commerce.core.users.data.AuthJWTRequests;
import com.obvizo.v2.commerce.core.users.data.GBApiCommerceUserManager;
import com.obvizo.v2.core.common.banner_message.BannerMessageManager;
import com.obvizo.v2.core.common.utils.DownloadRunnable;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.GBThreadPoolExecutor;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.commerce.models.GBBag;
import com.obvizo.v2.core.data.commerce.models.GBDeliverySlots;
import com.obvizo.v2.core.data.commerce.models.GBOrder;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.data.stats.UTMParamsManager;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerAddress;
import com.obvizo.v2.data.Settings;

import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * Holds only static methods and a log tag, so calls share state only through the singletons they
 * touch (Settings, UTMParamsManager, GBAppUser, CommerceRepository).
 */
public class CheckoutAPIManager {

    private static final String TAG = CheckoutAPIManager.class.getSimpleName();

    /**
     * Builds the order-creation URL from the commerce base URL and the webzine id. getOrderURL
     * adds the order id as a final segment: id 42 gives base +
     * /commerceapi/v1.4/front/checkout/<webzine id>/order/42/.
     */
    private static String postOrderURL() {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/checkout/%s/order/", Settings.getWebzineid());
    }

    private static String getOrderURL(String orderId) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/checkout/%s/order/%s/", Settings.getWebzineid(), orderId);
    }

    /**
     * Bag recovery sits under the bag path, not checkout. The id passed in fills the last segment,
     * and the trailing slash is kept as in the other builders.
     */
    private static String getRecoverOrderURL(String uuid) {
        return CommerceAPIUrlHelper.getCommerceApiBaseUrl(false) + String.format("/commerceapi/v1.4/front/bag/%s/recover/%s/", Settings.getWebzineid(), uuid);
    }

    /**
     * Update the current order's promo code
     */
    @Deprecated
    public static void patchOrderPromoCode (final String orderId, String promo, final CommerceAPIManagerListener<GBOrder> listener){
        // The body holds the promo code plus the device's default time-zone id with any
        // backslashes stripped. Unlike the other order patches, it goes through the two-argument
        // patch, without UTM parameters.
        final JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("promo_code", promo);
            paramsJSON.put("timezone", TimeZone.getDefault().getID().replace("\\", ""));

            String urlStr = getOrderURL(orderId);
            // The JSON is filled before the task is queued, so the runnable only reads it. A JSON
            // error is logged, and then no request is sent and the listener is not called.
            GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
                @Override
                public void run() {
                    CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Sets or clears the order's shipping method through patchOrderParams. A valid id becomes an
     * object with id and, when deliverySlots is non-null, selected_delivery_subslot. A null or
     * empty id sends shipping_method as an explicit JSON null instead of leaving the key out.
     */
    public static void patchOrderShippingMethod (final String orderId, final String shippingMethodId, final GBDeliverySlots deliverySlots, final CommerceAPIManagerListener<GBOrder> listener){
        JSONObject paramsJSON = new JSONObject();
        try {

            JSONObject jsonShippingMethod = new JSONObject();
            if (Utils.isStringValid(shippingMethodId)) {
                jsonShippingMethod.put("id", shippingMethodId);
                if (deliverySlots != null) {
                    jsonShippingMethod.put("selected_delivery_subslot", deliverySlots.getJSONObject());
                }
                paramsJSON.put("shipping_method", jsonShippingMethod);
            } else {
                paramsJSON.put("shipping_method", JSONObject.NULL);
            }

            patchOrderParams (orderId, paramsJSON, listener);
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Points the order at a saved address by id, sending each address key as an empty object next
     * to its *_id key. With isShipping true, the billing pair also gets the same id when
     * areAddressesTheSame is false. With isShipping false, only billing is set. company and
     * vat_number are reset to empty strings on every call.
     */
    public static void patchOrderAddressIdChanged (final String orderId, boolean isShipping, final String addressId, final CommerceAPIManagerListener<GBOrder> listener, boolean areAddressesTheSame){
        final JSONObject paramsJSON = new JSONObject();
        try {
            if (isShipping) {
                paramsJSON.put("shipping_address", new JSONObject());
                paramsJSON.put("shipping_address_id", addressId);
                if (!areAddressesTheSame) {
                    paramsJSON.put("billing_address", new JSONObject());
                    paramsJSON.put("billing_address_id", addressId);
                }
            } else {
                paramsJSON.put("billing_address", new JSONObject());
                paramsJSON.put("billing_address_id", addressId);
            }
            paramsJSON.put("company", "");
            paramsJSON.put("vat_number", "");

            String urlStr = getOrderURL(orderId);
            GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
                @Override
                public void run() {
                    // UTM parameters are read when the task runs, not when it is queued, so they
                    // reflect the state at send time.
                    Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                    CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Attaches a user and their saved addresses to the order. Each pair is added only when its id
     * is valid, so null or empty ids leave those keys out. A valid userId also sends accept_terms
     * true. If all three ids are invalid, the body is an empty object but the PATCH is still sent.
     */
    @Deprecated
    public static void patchOrderUserLoggedinChanged (final String orderId, final String userId, final String shippingId, final String billingId, final CommerceAPIManagerListener<GBOrder> listener){
        final JSONObject paramsJSON = new JSONObject();
        try {
            if (Utils.isStringValid(shippingId)) {
                paramsJSON.put("shipping_address", new JSONObject());
                paramsJSON.put("shipping_address_id", shippingId);
            }
            if (Utils.isStringValid(billingId)) {
                paramsJSON.put("billing_address", new JSONObject());
                paramsJSON.put("billing_address_id", billingId);
            }
            if (Utils.isStringValid(userId)) {
                paramsJSON.put("user_id", userId);
                paramsJSON.put("accept_terms", true);
            }

            String urlStr = getOrderURL(orderId);
            GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
                @Override
                public void run() {
                    Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                    CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Update the current order's addresses
     */
    @Deprecated
    public static void patchOrderAddressChanged (final String orderId, final String email, GBCustomerAddress shippingAddress, GBCustomerAddress billingAddress, final String phone, final boolean acceptTOS, final boolean areDifferent, final CommerceAPIManagerListener<GBOrder> listener){
        // Sends full address objects rather than ids. isShipping is set to true on the caller's
        // own shippingAddress object before it is serialized, so the caller sees that change
        // afterwards.
        final JSONObject paramsJSON = new JSONObject();
        try {
            if (shippingAddress != null) {
                shippingAddress.isShipping = true;
                paramsJSON.put("shipping_address", shippingAddress.getJSONObject());
            }
            if (billingAddress != null) {
                paramsJSON.put("billing_address", billingAddress.getJSONObject());
            }
            // A null or empty email or phone is sent as an empty string, so both keys are present
            // in every body.
            paramsJSON.put("email", !Utils.isStringValid(email) ? "" : email);

            // Top-level names come from a fast-checkout shipping address. A non-fast billing
            // address then overwrites first_name and last_name, because JSONObject.put replaces an
            // existing key. Example: fast shipping named A plus standard billing named B sends B.
            if (shippingAddress != null && shippingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
                paramsJSON.put("first_name", Utils.isStringValid(shippingAddress.firstName) ? shippingAddress.firstName : "");
                paramsJSON.put("last_name", Utils.isStringValid(shippingAddress.lastName) ? shippingAddress.lastName : "");
            }

            if (billingAddress != null) {
                // A fast billing address contributes only company and VAT number, so any names
                // taken from the shipping address stay in place.
                if (billingAddress.checkoutAddressType == GBCustomerAddress.CheckoutAddressType.CHECKOUT_ADDRESS_FAST) {
                    paramsJSON.put("company", Utils.isStringValid(billingAddress.company) ? billingAddress.company : "");
                    paramsJSON.put("vat_number", Utils.isStringValid(billingAddress.vatNumber) ? billingAddress.vatNumber : "");
                } else {
                    paramsJSON.put("first_name", Utils.isStringValid(billingAddress.firstName) ? billingAddress.firstName : "");
                    paramsJSON.put("last_name", Utils.isStringValid(billingAddress.lastName) ? billingAddress.lastName : "");
                    paramsJSON.put("company", Utils.isStringValid(billingAddress.company) ? billingAddress.company : "");
                    paramsJSON.put("vat_number", Utils.isStringValid(billingAddress.vatNumber) ? billingAddress.vatNumber : "");
                }
            }

            paramsJSON.put("phone", !Utils.isStringValid(phone) ? "" : phone);
            // Both flags are sent exactly as given, even when both addresses are null.
            paramsJSON.put("accept_terms", acceptTOS);
            paramsJSON.put("shipping_differs_from_billing", areDifferent);

            String urlStr = getOrderURL(orderId);
            GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
                @Override
                public void run() {
                    Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                    CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Patches only the accept_terms flag. The listener receives the updated order or the error as
     * wrapped by handleAPIResponse.
     */
    @Deprecated
    public static void patchOrderTermsOfService (final String orderId, final boolean isAccepted, final CommerceAPIManagerListener<GBOrder> listener){
        final JSONObject paramsJSON = new JSONObject();
        try {
            paramsJSON.put("accept_terms", isAccepted);

            String urlStr = getOrderURL(orderId);
            GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
                @Override
                public void run() {
                    Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                    CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * Shared sender for any prebuilt body; patchOrderShippingMethod uses it. paramsJSON is read
     * later, when the queued task runs, so changes made to it after this call may or may not be
     * sent.
     */
    public static void patchOrderParams (final String orderId, final JSONObject paramsJSON, final CommerceAPIManagerListener<GBOrder> listener){
        String urlStr = getOrderURL(orderId);
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
            @Override
            public void run() {
                Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.patch(mUrl, paramsJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                listener.onRequestResponse(apiResponse);
            }
        });
    }

    /**
     * Recover the bag of an order and store it as the current bag
     */
    public static void recoverOrder(final String bagPrefixedId, final CommerceAPIManagerListener<GBBag> listener){

        // bagPrefixedId fills the URL path, while the body carries the device UDID from
        // StatsManager under the key uuid.
        String urlRecoverOrderStr = getRecoverOrderURL(bagPrefixedId);

        final JSONObject paramJSON = new JSONObject();
        // A failure here is only logged; the POST still goes out with whatever the body holds.
        try {
            paramJSON.put("uuid", StatsManager.getDeviceUdid());
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlRecoverOrderStr) {
            @Override
            public void run() {
                Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                CommerceAPIResponse<GBBag> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramJSON, params, -1), GBBag.class, false, new CommerceAPIResponse<GBBag>());
                // Success with a body replaces the current bag in three steps: the id first, then
                // the bag object, then the cached copy. All three run before the listener, so the
                // listener sees the recovered bag. Any other result, including success with no
                // data, is passed to BannerMessageManager. The listener is called in both cases.
                if (apiResponse.isSuccess() && apiResponse.getDataResponse() != null) {
                    CommerceRepository.getInstance().getBagRepository().setBagId((apiResponse.getDataResponse()).id);
                    CommerceRepository.getInstance().getBagRepository().setGBBag((apiResponse.getDataResponse()));
                    CommerceCacheManager.getInstance().saveCommerceBag((apiResponse.getDataResponse()));
                } else {//display the error message
                    BannerMessageManager.getInstance().onAPIResponse(apiResponse.getErrorResponse());
                }
                listener.onRequestResponse(apiResponse);
            }
        });
    }

    /**
     * Request a new order
     */
    public static void postOrder (final GBBag bag, final CommerceAPIManagerListener<GBOrder> listener){

        // The body names the bag, sets origin to ANDROID and lists real_quantities from the bag's
        // order items. A logged-in user also adds user_id and accept_terms true. JSON errors are
        // logged, and the POST is still sent.
        final JSONObject paramJSON = new JSONObject();
        String userId = GBAppUser.instance().getUserId();

        String urlOrderStr = postOrderURL();

        try {
            paramJSON.put("bag_id", bag.id);
            paramJSON.put("origin", "ANDROID");
            if (Utils.isStringValid(userId)) {
                paramJSON.put("user_id", userId);
                paramJSON.put("accept_terms", true);
            }
            paramJSON.put("real_quantities", bag.getJsonOrderItems());
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
        }

        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlOrderStr) {
            @Override
            public void run() {
                Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.post(mUrl, paramJSON, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                // A failed POST whose JSON reply carries an order_id goes to recreateOrder, which
                // deletes that order and posts again. The listener then hears only that later
                // outcome. A failure without an order_id, and any success, go straight to the
                // listener.
                if (!apiResponse.isSuccess()) {
                    String orderId = apiResponse.getJsonResponse().optString("order_id");
                    if (Utils.isStringValid(orderId)) {
                        recreateOrder(bag, orderId, listener);
                    } else {
                        listener.onRequestResponse(apiResponse);
                    }
                } else {
                    listener.onRequestResponse(apiResponse);
                }
            }
        });
    }

    /**
     * Delete an order
     */
    public static void deleteOrder (final String orderId, final CommerceAPIManagerListener listener){
        // Sends DELETE with no body. The reply is parsed as a GBOrder, while the listener
        // parameter is raw-typed.
        String urlStr = getOrderURL(orderId);
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
            @Override
            public void run() {
                Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.delete(mUrl, null, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());
                listener.onRequestResponse(apiResponse);
            }
        });
    }

    /**
     * Delete the existing order, then request a new one for the bag
     */
    private static void recreateOrder (final GBBag bag, final String orderId, final CommerceAPIManagerListener listener){

        // Runs as its own queued task. On a successful DELETE it calls postOrder, which queues a
        // fresh POST for the same bag and listener. If the delete fails, the listener receives
        // that failure and no new order is requested.
        String urlStr = getOrderURL(orderId);
        GBThreadPoolExecutor.instance().execute(new DownloadRunnable(1, urlStr) {
            @Override
            public void run() {
                Map<String, String> params = UTMParamsManager.getInstance().getUTMParams();
                CommerceAPIResponse<GBOrder> apiResponse = CommerceAPIResponse.handleAPIResponse(AuthJWTRequests.delete(mUrl, null, params, -1), GBOrder.class, false, new CommerceAPIResponse<GBOrder>());

                if (apiResponse.isSuccess()) {
                    postOrder(bag, listener);
                } else {
                    listener.onRequestResponse(apiResponse);
                }
            }
        });
    }


    /**
     * Create a user account from the checkout
     */
    public static void registerUserNoAddress (String email, String password, String phone, String firstName, String lastName, final CommerceAPIManagerListener listener){

        final JSONObject paramsJSON = new JSONObject();

        // No executor is used here: doInternCreate performs the request and reports through
        // GBApiUserListener. One CommerceAPIResponse is built up front and filled by whichever
        // path fires.
        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();
        try {
            paramsJSON.put("email", email);
            paramsJSON.put("password", password);
            paramsJSON.put("first_name", firstName);
            paramsJSON.put("last_name", lastName);
            if (Utils.isStringValid(phone)) {
                paramsJSON.put("phone", phone);
            }

            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), paramsJSON, new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    // The customer is read from GBAppUser when the callback fires, after the
                    // account has been created.
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }

                @Override
                public void onRequestFailed(String errorMsg) {
                    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            // A JSON error reports failure to the listener at once, on the calling thread, without
            // any request being made.
            listener.onRequestResponse(apiResponse.setSuccess(false));
        }
    }

    /**
     * Create a user account from the checkout
     */
    public static void registerUser (String email, String password, String phone, GBCustomerAddress shippingAddress, GBCustomerAddress billingAddress, boolean isShippingSaved, final CommerceAPIManagerListener listener){

        // Clears isShipping on the caller's billing address object before it is serialized.
        billingAddress.isShipping = false;

        final JSONObject paramsJSON = new JSONObject();

        final CommerceAPIResponse apiResponse = new CommerceAPIResponse();
        try {
            // billing_address is included only when isShippingSaved is true, while
            // shipping_address is sent in every case. The account's first and last name come from
            // the billing address.
            if (isShippingSaved) {
                paramsJSON.put("billing_address", billingAddress.getJSONObject());
            }

            paramsJSON.put("shipping_address", shippingAddress.getJSONObject());
            paramsJSON.put("email", email);
            paramsJSON.put("password", password);
            paramsJSON.put("first_name", billingAddress.firstName);
            paramsJSON.put("last_name", billingAddress.lastName);
            if (Utils.isStringValid(phone)) {
                paramsJSON.put("phone", phone);
            }

            // Callbacks behave as in registerUserNoAddress: success carries the current customer
            // from GBAppUser, and failure carries a response with success set to false.
            GBApiCommerceUserManager.instance().doInternCreate(GBApplication.getAppContext(), paramsJSON, new GBApiUserManager.GBApiUserListener() {
                @Override
                public void onRequestSuccess() {
                    apiResponse.setSuccess(true);
                    apiResponse.setDataResponse(GBAppUser.instance().getCustomer());
                    listener.onRequestResponse(apiResponse);
                }

                @Override
                public void onRequestFailed(String errorMsg) {
                    apiResponse.setSuccess(false);
                    listener.onRequestResponse(apiResponse);
                }
            });
        } catch (Exception e) {
            GBLog.e(TAG, e.getMessage(), e);
            listener.onRequestResponse(apiResponse.setSuccess(false));
        }
    }
}
