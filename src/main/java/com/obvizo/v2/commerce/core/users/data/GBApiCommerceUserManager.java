/*
 * Implements the commerce user manager: each public operation, such as login, registration,
 * password change or reset, logout, account and address edits, card management and payment setup
 * intents, starts an AsyncTask that calls commerce endpoints built by
 * GBapiUserCommerceRequestUtils, mostly through AuthJWTRequests. The tasks share one result
 * convention: doInBackground returns null on success or an error message, and onPostExecute on the
 * main thread dismisses any progress dialog and calls the listener's success or failure callback.
 * Responses carrying "token" replace the JWT held by JWTokenManager, and responses carrying "id"
 * refresh the shared GBAppUser through refreshUserWithJson, which also reloads payment services.
 * The device push token from shared preferences is registered after login, registration and a user
 * fetch, and deleted before logout. Setting a default card and deleting a card both end by
 * re-fetching the card list, so the customer's Stripe data matches the server.
 */
package com.obvizo.v2.commerce.core.users.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.GBApplication;
import com.obvizo.v2.commerce.core.data.cache.CommerceCacheManager;
import com.obvizo.v2.commerce.core.data.requests.data.CommerceAPIResponse;
import com.obvizo.v2.core.common.utils.GBLog;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.common.utils.network.GBNetworkManager;
import com.obvizo.v2.core.common.utils.network.HttpResult;
import com.obvizo.v2.core.common.utils.network.HttpResultAuth;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.core.data.stats.StatsManager;
import com.obvizo.v2.core.users.data.GBApiUserHelper;
import com.obvizo.v2.core.users.data.GBApiUserManager;
import com.obvizo.v2.core.users.data.GBAppUser;
import com.obvizo.v2.core.users.data.GBCustomerSource;
import com.obvizo.v2.core.users.data.GBCustomerStripeData;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;
import com.obvizo.v2.modules.externalStats.ExternalStatsModuleManager;
import com.obvizo.v2.modules.externalStats.interfaces.IExternalStatsModuleInterface;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Most public entry points return as soon as their task is started, and the outcome arrives later
 * on the main thread through the listener. The exceptions are doGetUserAndGetError,
 * doRefreshTokenSync, doRefreshAnonymJWToken and updateListCardsAPIRequest, which block on the
 * network and return their result directly, so they belong on a worker thread.
 */
public class GBApiCommerceUserManager extends GBApiUserManager{

    private static final String TAG = "GBApiCommerceUserManager";

    /**
     * Returns the base-class singleton cast to this subclass. The instanceof check guards that
     * cast: if the app set up another GBApiUserManager subclass, callers get an
     * IllegalStateException naming the actual class and whether isCommerceAPI() reports a commerce
     * API, rather than a bare ClassCastException. Being static synchronized, concurrent callers
     * pass through the check one at a time.
     */
    public static synchronized GBApiCommerceUserManager instance() {
        if (!(GBApiUserManager.instance() instanceof GBApiCommerceUserManager) ) {
            throw new IllegalStateException("The instance of the current api is not GBApiCommerceUserManager, "
                    + "current instance:"+GBApiUserManager.instance().getClass().getSimpleName()+"\nAPI "+((isCommerceAPI()) ? "is" : "isn't ")+" commerce");
        }

        return (GBApiCommerceUserManager) GBApiUserManager.mInstance;
    }

    @Override
    public void doInternLogin(Context context, String login, String passwd, GBApiUserListener listener) {
        // The credentials are passed positionally: LoginAsyncTask reads params[0] as the login and
        // params[1] as the password, so this order must match.
        new LoginAsyncTask(context, listener).execute(login, passwd);
    }

    @Override
    public void doInternCreateWithAttribs(Context context, String login, String firstName,
                                             String lastName, JSONObject dictData, String phonenumber,
                                             String email, String password, GBApiUserListener listener) {
    }

    @Override
    public void doInternCreate(Context context, String username, String email, String password, GBApiUserListener listener) {
        // RegisterAsyncTask reads params[0] as the email and params[1] as the password when it
        // builds the register body; only these two values are passed to it.
        new RegisterAsyncTask(context, listener).execute(email, password);
    }

    @Override
    public void doUpdateUserAndUpdatePhoto(Context context,String key,String value,String field,
                                              JSONObject mediaMap,JSONObject dataMap, String imgPath,GBApiUserListener listener) {
    }

    @Override
    protected String doUpdateGeoloc() {
        return null;
    }

    public void doInternCreate(Context context, JSONObject jsonBody, GBApiUserListener listener) {
        // Registration with a body the caller has built. The task is executed with no arguments,
        // and because jsonParams is set, doInBackground never reads params[0] or params[1]. This
        // constructor creates no progress dialog, so nothing is shown while the request runs.
        new RegisterAsyncTask(context, jsonBody, listener).execute();
    }

    @Override
    public void doUpdatePassword(Context context, String oldPassword, String newPassword,
                                 GBApiUserListener listener) {
        // Old password first, new password second, matching
        // getJsonParamsForPasswordChange(params[0], params[1]) in the task.
        new ChangePasswordAsyncTask(context, listener).execute(oldPassword,newPassword);

    }

    @Override
    public void doResetPassword(Context context, String newPassword, String userId, String JWT, GBApiUserListener listener) {
        // The reset token and the user id come from the caller, not from the stored session; the
        // task sends them as the JWT and JWT-User-Id request headers.
        new ResetPasswordAsyncTask(context, newPassword, userId, JWT, listener).execute();
    }

    public void doUpdateDefaultShippingAddress(Context context, String addressId, GBApiUserListener listener) {
        // Passes isBilling as false, so this entry point only changes the default shipping
        // address.
        new UpdateDefaultAddressAsyncTask(context, listener, addressId, false).execute();
    }

    @Override
    public void doLogout(Context context, GBApiUserListener listener) {
        // When no one is logged in, no task starts and the listener is never called. The email and
        // the current JWT are read here, on the calling thread, and travel as task arguments,
        // before the task's onPostExecute runs doLocalLogout and cleans the token.
        if(isLoggedIn()){
            new LogoutAsyncTask(context, listener).execute(GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken());
        }
    }

    @Override
    public void doLocalLogout() {
        // Base cleanup runs first; then the JWT and the commerce cache are cleared, so neither the
        // token nor cached commerce data outlives a local logout.
        super.doLocalLogout();
        JWTokenManager.instance().cleanToken();
        CommerceCacheManager.getInstance().clearCommerceCache();
    }

    @Override
    public void doGetuserAsync(final GBApiUserResponseListener listener) {
        // When shouldGetUser is false this returns silently, and the listener receives neither a
        // success nor a failure callback.
        if (!shouldGetUser()) return;

        new GetUserAsyncTask(listener).execute();
    }

    @Override
    protected boolean shouldGetUser() {
        // A fetch needs both a valid stored user and an available network; if either is missing
        // the fetch is skipped.
        if(!GBAppUser.instance().isValid()){
            return false;
        }
        if(!GBNetworkManager.isNetworkAvailable()){
            return false;
        }
        return true;
    }

    @Override
    public void doDelete(Context context, GBApiUserListener listener) {
        // Not logged in: returns without starting the task, so the listener gets no callback.
        if(!GBApiUserHelper.INSTANCE.isLoggedIn()){
            return;
        }
        new DeleteAccountAsyncTask(context, listener).execute();
    }

    public void doDeleteAddress(Context context, GBApiUserListener listener, String addressBdId, boolean isFromShippingTable) {
        new DeleteAddressAsyncTask(context, listener, addressBdId, isFromShippingTable).execute();
    }

    public void doAddAddress(Context context, GBApiUserListener listener, String firstName, String lastName, String company, String vat, String shippingAddress, String shippingAddress2, String shippingCP, String shippingCity, String shippingCountry, String shippingState){
        // The field values go to the task in the same order, which passes them to
        // getJsonParamsForAddAdress with a trailing true.
        new AddAddressAsyncTask(context, listener, firstName, lastName, company, vat, shippingAddress, shippingAddress2, shippingCP, shippingCity, shippingCountry, shippingState).execute();
    }

    @Override
    public void doForgotPassword(Context context, String email, GBApiUserListener listener) {
        // The email becomes params[0], the only argument the task reads.
        new SendForgotPasswordMailAsyncTask(context, listener).execute(email);
    }

    @Override
    public void showAndManageForgotPasswordDialog(final Context context) {
        // The forgot-password dialog comes from the commerce module bridge; when the module is not
        // activated, this method shows nothing.
        if(GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().getCommerceUserLoginV2().showForgotPasswordDialog(context);
        }
    }

    @Override
    public void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String twitterToken, String twitterTokenSecret, String twitterId, JSONObject mandatoryData,
                                                           String htmlPassword, GBApiUserListener listener) {

    }

    public void doUpdateUserInfos(Context context, GBApiCommerceUserManager.GBApiUserListener listener, String firstName, String lastName, String email, String phoneNumber, Calendar mCalendar) {
        // The Calendar carries the birthday that the task passes to getJsonParamsForUpdateInfos
        // along with the other fields.
        new UpdateInfosAsyncTask(context, listener, firstName, lastName, email, phoneNumber, mCalendar).execute();
    }

    @Override
    public void doSaveProfileSettings(Context context, String key, String value, GBApiUserListener listener) {

    }

    @Override
    public void doIsAvailable(Context context, String login, GBApiUserListener listener) {

    }

    public void getCardsList(Context context, GBApiUserListener listener, boolean doProgress) {
        // With doProgress false the task is built without a progress dialog and runs with no
        // visible indicator.
        new CardsListAsynckTask(context, listener, doProgress).execute();
    }

    public void doSetDefaultCard(Context context, GBApiUserListener listener, String cardId) {
        // Sets the card as default on the server, then the task re-fetches the card list before
        // reporting.
        new SetDefaultCardAsynckTask(context, listener, cardId).execute();
    }

    public void doDeleteCard(Context context, GBApiUserListener listener, String cardId) {
        // Deletes the card on the server, then the task re-fetches the card list before reporting.
        new DeleteCardAsynckTask(context, listener, cardId).execute();
    }

    public void doUpdateNetwork(Context context, GBApiUserListener listener, String paymentmethod, String network) {
        // Sends the preferred card network for a payment method; the task stores the Stripe data
        // returned in the response.
        new UpdateNetworkAsyncTask(context, listener, paymentmethod, network).execute();
    }

    public void generateSetupIntentAPI(final GBApiUserListener listener,
                                       MutableLiveData<String> clientSecretLiveData) {
        // On success the client secret is posted to clientSecretLiveData before the listener's
        // success callback, both on the main thread.
        new GenerateSetupIntentAPIAsynckTask(listener, clientSecretLiveData).execute();
    }


    @Override
    public void doTwitterLogin(Context context, GBApiUserListener listener) {

    }

    @Override
    public void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener listener) {

    }

    /**
     * Blocks on the network, so it belongs off the main thread, as GetUserAsyncTask runs it. The
     * returned GBUserAPIResponse holds the HTTP code and a message that is null on success.
     */
    @Override
    public GBUserAPIResponse doGetUserAndGetError(){
        GBUserAPIResponse response = new GBUserAPIResponse();
        // Starts pessimistic: response keeps the generic error unless a user with an id is parsed,
        // so a 2xx body without an id still reports failure to the listener.
        response.response = getErrorString();
        HttpResultAuth result = null;
        try {
            result = AuthJWTRequests.get( GBapiUserCommerceRequestUtils.getGetUserUrl(), null);

            // The HTTP code is recorded before the status check, so failed responses also carry
            // their code to the listener.
            response.httpCode = result.getHTTPCode();

            if(!result.is2XX()){
                response.response = createLocalizedErrorMessage(result.getJsonBody());
                return response;
            }

            JSONObject content = null;
            try {
                content = result.getJsonBody();

                // A returned token replaces the stored one even when the body has no id and the
                // call ends as a failure.
                if(content.has("token")){
                    JWTokenManager.instance().saveJWTToken(content.optString("token"));

                }
                // An id marks a complete user: the shared user is refreshed, the push token
                // re-registered, and response.response set to null, which listeners read as
                // success.
                if(content.has("id")){
                    //User valid
                    refreshUserWithJson(content);
                    // This runs on a worker thread; updatePushToken posts its task start to the
                    // main looper for that reason.
                    updatePushToken();
                    response.response = null;
                    return response;
                }

            } catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while doInternCreate", e);
            }

            return response;

        } catch (Exception e) {
            // If the request throws, httpCode keeps whatever default GBUserAPIResponse has, and
            // the generic error string set at the start is returned.
            GBLog.e(TAG, "Error while doInternCreate ", e);
        }
        return response;
    }

    /**
     * Turns a server error body into a user-facing message. error_language_var selects a localized
     * string; the fallback is the generic "something went wrong" text plus " - " and error_code.
     * Example: {"error_language_var":"k","error_code":"E12"} looks up k with the default
     * "<something wrong> - E12". A null body yields getErrorString() directly.
     */
    private String createLocalizedErrorMessage(JSONObject errorBody) {
        if(errorBody != null){
            // error_description is only written to the log, never shown to the user.
            GBLog.e(TAG, "error description "+ errorBody.optString("error_description", "no description"));
            return getLocalizedMessage(errorBody.optString("error_language_var"), Languages.getSomethingWrongHappened()+" - "+errorBody.optString("error_code"));
        }
        return getErrorString();
    }

    /**
     * Resolves error_language_var through Languages.getLanguageByKey with defaultMessage as its
     * fallback. An invalid default is replaced by getErrorString() first, so the fallback is the
     * generic error rather than an unusable string.
     */
    private String getLocalizedMessage(String error_language_var, String defaultMessage) {
        String message;
        if(!Utils.isStringValid(defaultMessage)){
            defaultMessage = getErrorString();
        }
        message = Languages.getLanguageByKey(error_language_var, defaultMessage);
        return message;
    }

    /**
     * Blocks while exchanging the current JWT, together with the user's email, for a new one.
     * Returns true only when the response body has a token and it has been saved; a non-2xx
     * status, a body without a token or any exception returns false and leaves the old token in
     * JWTokenManager.
     */
    public boolean doRefreshTokenSync(){
        try {

            HttpResult result = GBNetworkManager.instance().post(
                    GBapiUserCommerceRequestUtils.getRefreshTokenUrl(),
                    GBapiUserCommerceRequestUtils.getHttpParamsForRefreshToken(GBAppUser.instance().getEmail(), JWTokenManager.instance().getCurrentJwToken()));

            if(!result.is2XX()){
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }

            try {
                // The body is read from the download stream as text and parsed here; a parse
                // failure is logged and ends in false.
                JSONObject content = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                if(content.has("token")) {
                    JWTokenManager.instance().saveJWTToken(content.optString("token"));
                    return true;
                }

            } catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
            }

        } catch (Exception e) {
            GBLog.e(TAG, "Error while doRefreshTokenSync ", e);
        }
        return false;
    }

    /**
     * Same contract as doRefreshTokenSync but for the anonymous token: a GET with no query
     * parameters whose credentials come from getRefreshTokenAnonymHeaders. true means a new token
     * was saved; every other outcome returns false.
     */
    public boolean doRefreshAnonymJWToken(){
        try {

            final String url = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymUrl();
            Map<String, String> headers = GBapiUserCommerceRequestUtils.getRefreshTokenAnonymHeaders();

            HttpResult result = GBNetworkManager.instance().get(url, null, headers, -1);
            // The body stream is drained before the status check, so it is consumed on both the
            // success and the failure path.
            String responseBody = Utils.getTextFromStream(result.getDownloadStream());

            if(!result.is2XX()){
                GBLog.w(TAG, "Impossible to doRefreshTokenSync");
                return false;
            }

            try {
                JSONObject content = new JSONObject(responseBody);
                if(content.has("token")) {
                    JWTokenManager.instance().saveJWTToken(content.optString("token"));
                    return true;
                }

            } catch (Exception e) {
                GBLog.e(TAG, "error while parsing json while doRefreshTokenSync", e);
            }

        } catch (Exception e) {
            GBLog.e(TAG, "Error while doRefreshTokenSync ", e);
        }
        return false;
    }

    private void updatePushToken() {
        // Reads the device push token saved under "deviceToken" in the stats preferences, whose
        // file name carries the sandbox prefix; without a valid token there is nothing to
        // register.
        SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
        final String token = prefs.getString("deviceToken", "");
        if (!Utils.isStringValid(token)) {
            return;
        }
        // AsyncTask.execute must be called on the main thread, and this method is also reached
        // from doGetUserAndGetError on a worker thread, so starting the task is posted to the main
        // looper.
        new Handler(Looper.getMainLooper()).post(() -> {
            new UpdatePushTokenAsyncTask().execute(token);

        });

    }

    /**
     * Unregisters the device push token with a JWT-authenticated DELETE, blocking the calling
     * thread. LogoutAsyncTask calls it first in doInBackground, before the logout request and
     * before onPostExecute runs doLocalLogout and cleans the token. Every failure, including an
     * exception, is only logged, so logout carries on regardless.
     */
    private void deletePushTokenSynchronously() {
        try {
            SharedPreferences prefs = GBApplication.getAppContext().getSharedPreferences(GBApplication.getSandboxDirPrefix() + CommonConstants.STAT_SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String token = prefs.getString("deviceToken", "");
            if (!Utils.isStringValid(token)) {
                return;
            }
            final String url = GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl();
            final JSONObject requestParams = GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(token);
            HttpResultAuth result = AuthJWTRequests.delete(url
                    , requestParams);

            if (!result.is2XX()) {
                GBLog.e(TAG, "error while removing communication");
            } else {
                GBLog.i(TAG, "Communication mode removed successfully");
            }
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to do request for removing token", e);
        }
    }


    /**
     * The base refresh runs first so GBAppUser holds the new data; then, when the commerce module
     * is active, its bridge reloads payment services against that user.
     */
    @Override
    protected void refreshUserWithJson(JSONObject userJsonObject) {
        super.refreshUserWithJson(userJsonObject);
        if(GBCommerceModuleManager.getInstance().isModuleActivated()) {
            GBCommerceModuleManager.getInstance().getBridgeImplementation().loadPaymentServices();
        }
    }

    /**
     * Stores the Stripe data on the customer only when GBAppUser has a valid customer; otherwise
     * the data is dropped and an error logged. Both callers still return null afterwards, so the
     * listener is told of success in either case.
     */
    private void refreshCustomerStripeData(GBCustomerStripeData data){
            if (GBAppUser.instance().isValidCustomer()) {
                GBAppUser.instance().getCustomer().setPaymentData(data);
            } else {
                GBLog.e(TAG, "refreshCustomerStripeData: Customer is not valid");
            }
        }

    /**
     * Blocks while fetching the saved cards; used by CardsListAsynckTask and, after their change,
     * by the set-default and delete card tasks. Returns null when a 2xx body has a data object,
     * which becomes the customer's Stripe data. A non-2xx yields the localized server message; any
     * other outcome, including a 2xx without data or an exception, yields getErrorString().
     */
    public String updateListCardsAPIRequest() {
        try {
            HttpResultAuth result = AuthJWTRequests.get( GBapiUserCommerceRequestUtils.getCardsListUrl(), null);

            if(!result.is2XX()){
                GBLog.w(TAG, "Impossible to do CardsListAsynckTask");
                try {
                    GBLog.d(TAG, result.getJsonBody().toString());
                    return createLocalizedErrorMessage(result.getJsonBody());

                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                }
            }else{
                JSONObject content = result.getJsonBody();
                if(content.has("data")){
                    JSONObject dataObj = content.optJSONObject("data");
                    GBCustomerStripeData data = new GBCustomerStripeData(dataObj);
                    refreshCustomerStripeData(data);
                    return null;

                }
            }


        } catch (Exception e) {
            GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
        }
        return getErrorString();
    }


    /**
     * Posts the credentials to the login endpoint with plain JSON and no JWT. Both the dialog and
     * the listener are held weakly, so the task does not keep them reachable; if either has been
     * collected, its part of onPostExecute is skipped.
     */
    private class LoginAsyncTask extends AsyncTask<String, Void, String> {

        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;

        LoginAsyncTask(Context context, GBApiUserListener listener) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = new WeakReference<GBApiUserListener>(listener);
        }

        @Override
        protected void onPreExecute() {
            try {
                // show() is wrapped because the weak dialog may already be cleared or its window
                // gone; the failure is logged and the login request still runs.
                progressDialogRef.get().show();
            } catch (Exception e) {
                GBLog.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpResult result = GBNetworkManager.instance().postWithJson(
                        GBapiUserCommerceRequestUtils.getLoginUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForLogin(params[0], params[1]));

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do login");
                    try {
                        JSONObject json = null;
                        try {
                            // An unreadable error body is replaced by the stub {"stat":"ko"},
                            // which has no error fields, so the message falls back to the generic
                            // "something went wrong" text with an empty error code.
                            json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                        } catch (Exception e) {
                            json = new JSONObject("{\"stat\" : \"ko\"}");
                        }

                        return createLocalizedErrorMessage(json);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while login", e);
                        return getErrorString();
                    }
                }

                try {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    } catch (Exception e) {
                        json = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    // The token is stored before the id check, so a body with a token but no id
                    // keeps the new token yet the task still reports failure.
                    if (json.has("token")) {
                        JWTokenManager.instance().saveJWTToken(json.optString("token"));
                    }

                    if (json.has("id")) {
                        // The user JSON is applied here on the worker thread, so the user data is
                        // in place before onPostExecute marks the session as logged in.
                        refreshUserWithJson(json);
                        return null;
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while login", e);
                }

                return getErrorString();
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doInternCreate ", e);
                return getErrorString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(error)) {
                    // Logged-in state, login tracking and the success callback run on the main
                    // thread in that order; push token registration follows the callback.
                    putInLoggedInState();
                    if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                        ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackLogin(StatsManager.LoginOrSignupMethod.STANDARD.valueName);
                    }
                    listenerRef.get().onRequestSuccess();
                    updatePushToken();
                } else {
                    // The error is displayed through showMessage before the listener receives it.
                    showMessage(error);
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Same flow as login but against the register endpoint, tracked as a sign-up. The constructor
     * taking a JSONObject leaves progressDialogRef null, which is why show and dismiss both check
     * it for null.
     */
    private class RegisterAsyncTask extends AsyncTask<String, Void, String> {

        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;
        /**
         * When set, this object is the whole request body and any execute arguments are ignored.
         */
        private JSONObject jsonParams;

        RegisterAsyncTask(Context context, GBApiUserListener listener) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = listener;
        }

        RegisterAsyncTask(Context context, JSONObject jsonParams, GBApiUserListener listener) {
            this.jsonParams = jsonParams;
            listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {
            if((progressDialogRef!= null) && (progressDialogRef.get() != null)){
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                String url = GBapiUserCommerceRequestUtils.getRegisterUrl();
                HttpResult result = GBNetworkManager.instance().postWithJson(
                        url,
                        jsonParams == null ? GBapiUserCommerceRequestUtils.getJsonParamsForRegister(params[0], params[1]) : jsonParams);

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do register");
                    try {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                        } catch (Exception e) {
                            json = new JSONObject("{\"stat\" : \"ko\"}");
                        }

                        return createLocalizedErrorMessage(json);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while register", e);
                        return getErrorString();
                    }
                }

                try {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                    } catch (Exception e) {
                        json = new JSONObject("{\"stat\" : \"ko\"}");
                    }

                    // As in login, the token is kept even when the body then lacks an id and the
                    // task reports failure.
                    if (json.has("token")) {
                        JWTokenManager.instance().saveJWTToken(json.optString("token"));
                    }

                    if (json.has("id")) {
                        refreshUserWithJson(json);
                        return null;
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while register", e);
                }

                return getErrorString();
            } catch (Exception e) {
                GBLog.e(TAG, "Error while register ", e);
                return getErrorString();
            }
        }

        @Override
        protected void onPostExecute(String error) {
            if((progressDialogRef!= null) && (progressDialogRef.get() != null)){
                progressDialogRef.get().dismiss();
            }
            if (listenerRef != null) {
                if (!Utils.isStringValid(error)) {
                    // Registration leaves the app logged in on success, exactly as a login does,
                    // then tracks the sign-up and registers the push token after the success
                    // callback.
                    putInLoggedInState();
                    if (ExternalStatsModuleManager.INSTANCE.isModuleActivated()) {
                        ExternalStatsModuleManager.INSTANCE.getBridgeImplementation().trackSignUp(StatsManager.LoginOrSignupMethod.STANDARD.valueName);
                    }
                    listenerRef.onRequestSuccess();
                    updatePushToken();
                } else {
                    showMessage(error);
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * JWT-authenticated password change; the server may return a replacement token for the
     * session.
     */
    private class ChangePasswordAsyncTask extends AsyncTask<String, Void, String> {

        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;

        ChangePasswordAsyncTask(Context context, GBApiUserListener listener) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<>(dialog);
            listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getPasswordChangeUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForPasswordChange(params[0],params[1])
                );

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do ChangePasswordAsyncTask");
                    try {
                        // The error body is logged before it is converted; if reading it throws,
                        // control falls through to the generic error at the end of the method.
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while ChangePasswordAsyncTask", e);
                    }
                }else {
                    JSONObject content = result.getJsonBody();
                    // A 2xx body with a new token keeps the session under that token; a 2xx
                    // without one logs the user out locally. Both cases return null, so the
                    // listener sees success either way.
                    if (content.has("token")) {
                        JWTokenManager.instance().saveJWTToken(content.optString("token"));
                    }
                    else {
                        doLocalLogout();
                    }
                    return null;
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while ChangePasswordAsyncTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }
            if (listenerRef != null) {
                if (!Utils.isStringValid(error)) {
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Sets a new password using a reset token and user id given by the caller instead of the
     * stored session; on success the local session is ended.
     */
    private class ResetPasswordAsyncTask extends AsyncTask<Void, Void, String> {

        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String newPassword;
        private String userId;
        private String JWT;

        ResetPasswordAsyncTask(Context context, String newPassword, String userId, String JWT, GBApiUserListener listener) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<>(dialog);
            listenerRef = new WeakReference<>(listener);
            this.newPassword = newPassword;
            this.userId = userId;
            this.JWT = JWT;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... voids) {
            try {
                String url = GBapiUserCommerceRequestUtils.getResetPasswordUrl(userId);

                JSONObject params = new JSONObject();
                // The request body holds only the new password, under the key "newpwd".
                params.put("newpwd", newPassword);

                Map<String, String> requestHeaders = new HashMap<>();
                // The reset credentials travel as explicit headers: the caller's token as JWT and
                // the user id as JWT-User-Id.
                requestHeaders.put("JWT", JWT);
                requestHeaders.put("JWT-User-Id", userId);

                HttpResultAuth result = AuthJWTRequests.post(url, params, requestHeaders, -1);

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do ResetPasswordAsyncTask");
                    try {
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while ResetPasswordAsyncTask", e);
                    }
                } else
                    return null;

            } catch (Exception e) {
                GBLog.e(TAG, "Error while ResetPasswordAsyncTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }
            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(error)) {
                    // The local session is ended before the listener is told of success, so the
                    // listener already sees a logged-out state.
                    doLocalLogout();
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Changes which saved address is the customer's default through a PATCH on the customer
     * resource.
     */
    private class UpdateDefaultAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String defaultAddress;
        /**
         * Chooses which default the params builder sets; doUpdateDefaultShippingAddress passes
         * false.
         */
        private boolean isBilling;

        UpdateDefaultAddressAsyncTask(Context context, GBApiUserListener listener, String defaultAddress, boolean isBilling) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = new WeakReference<GBApiUserListener>(listener);
            this.defaultAddress = defaultAddress;
            this.isBilling = isBilling;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.patch(
                        GBapiUserCommerceRequestUtils.getUpdateCustomerUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForUpdateDefaultAddress(defaultAddress, isBilling));

                if (!result.is2XX()) {
                    // Non-2xx returns the localized server message at once, without logging.
                    return createLocalizedErrorMessage(result.getJsonBody());
                }

                try {
                    JSONObject json = result.getJsonBody();

                    if (json.has("token")) {
                        JWTokenManager.instance().saveJWTToken(json.optString("token"));
                    }

                    if (json.has("id")) {
                        // The response describes the customer, so refreshCustomerWithJson updates
                        // the customer rather than the whole user; a 2xx body without an id ends
                        // as the generic error.
                        refreshCustomerWithJson(json);
                        return null;
                    }

                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while doInternCreate", e);
                }

                return getErrorString();
            } catch (Exception e) {
                GBLog.e(TAG, "Error while doInternCreate ", e);
                return getErrorString();
            }

        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(error)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Signs out on the server, then ends the local session in onPostExecute whatever the server
     * answered.
     */
    private class LogoutAsyncTask extends AsyncTask<String, Void, String> {

        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;

        LogoutAsyncTask(Context context,GBApiUserListener listener) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<>(dialog);
            listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // The push token is removed first, while the JWT is still stored.
                deletePushTokenSynchronously();
                // Logout is posted as plain JSON using the email and token that doLogout captured
                // when it started the task.
                HttpResult result = GBNetworkManager.instance().postWithJson(GBapiUserCommerceRequestUtils.getLogoutUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForLogout(params[0],params[1]));

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do login");
                    try {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));

                        } catch (Exception e) {
                            json = new JSONObject("{\"stat\" : \"ko\"}");
                        }

                        GBLog.d(TAG, json.toString());
                        return createLocalizedErrorMessage(json);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while Logout", e);
                        return getErrorString();
                    }
                }
                // On 2xx the body is read and parsed, but its content is not used; this path
                // returns null.
                try {
                    new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));
                } catch (Exception e) {
                    try {
                        new JSONObject("{\"stat\" : \"ko\"}");
                    } catch (Exception e2) {
                        GBLog.e(TAG, "error while parsing json while Logout", e2);
                        return getErrorString();
                    }
                }
                return null;

            } catch (Exception e) {
                GBLog.e(TAG, "Error while Logout ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            // The local session is cleared first and unconditionally, so even a failed server
            // logout leaves the app logged out before the listener is called.
            doLocalLogout();
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef != null){
                if(!Utils.isStringValid(error)) {
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Runs doGetUserAndGetError off the main thread with no dialog and hands the whole
     * GBUserAPIResponse, including its HTTP code, to the listener.
     */
    private class GetUserAsyncTask extends AsyncTask<String, Void, GBUserAPIResponse>{

        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserResponseListener listenerRef;

        GetUserAsyncTask(GBApiUserResponseListener listener) {
            listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected GBUserAPIResponse doInBackground(String... params) {
            return doGetUserAndGetError();
        }

        @Override
        protected void onPostExecute(GBUserAPIResponse response) {
            if (listenerRef != null) {
                // Success when response.response is null; any message means failure, and the
                // listener receives the same response object in both cases.
                if(!Utils.isStringValid(response.response)){
                    listenerRef.onRequestSuccess(response);
                } else {
                    listenerRef.onRequestFailed(response);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Deletes the user's account on the server and resets the shared user on success.
     */
    private class DeleteAccountAsyncTask extends AsyncTask<String, Void, String>{

        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;

        DeleteAccountAsyncTask(Context context, GBApiUserListener listener){
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef= new WeakReference<>(dialog);
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // DELETE with no body on the user resource.
                HttpResultAuth result = AuthJWTRequests.delete(GBapiUserCommerceRequestUtils.getDeleteUserUrl(), null);

                if(!result.is2XX()){
                    return createLocalizedErrorMessage(result.getJsonBody());
                }

                // After a 2xx, the shared user is reset and the logout state set here on the
                // worker thread, before the listener hears of success on the main thread.
                GBAppUser.instance().resetUser();
                putInLogoutState();
                return null;

            } catch (Exception e) {
                GBLog.e(TAG, "Error while doDelete ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef.get() != null){
                if(!Utils.isStringValid(error)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Deletes one saved address on the server, then mirrors the removal in the local user.
     */
    private class DeleteAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;
        private String address;

        DeleteAddressAsyncTask(Context context, GBApiUserListener listener, String address, boolean isFromShippingTable) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = listener;
            this.address = address;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The address id goes into the URL; the body comes from
                // getJsonParamsForDeleteAddress.
                HttpResultAuth result = AuthJWTRequests.delete(GBapiUserCommerceRequestUtils.getAddressUrl(address), GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if (!result.is2XX()) {
                    return createLocalizedErrorMessage(result.getJsonBody());
                }

                try {
                    // The server is not queried again: the address is removed from the in-memory
                    // user and the user written to the cache, so local state follows the
                    // successful delete.
                    GBAppUser.instance().removeAddress(address, true);
                    saveUserInCache();
                    return null;
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while deleting address", e);
                }

                return getErrorString();
            } catch (Exception e) {
                GBLog.e(TAG, "Error while address ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if (listenerRef != null) {
                if (!Utils.isStringValid(error)) {
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Creates an address on the server, adds it to the local user, then reloads the whole user
     * before reporting.
     */
    private class AddAddressAsyncTask extends AsyncTask<Void, Void, String> {
        private final Context context;
        private final String firstName;
        private final String lastName;
        private final String company;
        private final String vatNumber;
        private final String address2;
        private final String zipcode;
        private final String city;
        private final String country;
        private final String state;
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String address;

        public AddAddressAsyncTask(Context context, GBApiUserListener listener, String firstName, String lastName, String company, String vatNumber, String address, String address2, String zipcode, String city, String country, String state) {
            this.context = context;
            this.firstName = firstName;
            this.lastName = lastName;
            this.company = company;
            this.vatNumber = vatNumber;
            this.address = address;
            this.address2 = address2;
            this.zipcode = zipcode;
            this.city = city;
            this.country = country;
            this.state = state;
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = new WeakReference<GBApiUserListener>(listener);
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.post(GBapiUserCommerceRequestUtils.getAddAddressUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForAddAdress(firstName, lastName, company, vatNumber, address, address2, zipcode, city, country, state, true));

                if (!result.is2XX()) {
                    return createLocalizedErrorMessage(result.getJsonBody());
                }

                try {
                    // The created address in the response body is added locally and cached, then
                    // the whole user is fetched again synchronously on this worker thread; the
                    // listener is called only after that reload.
                    GBAppUser.instance().addAddress(result.getJsonBody());
                    saveUserInCache();
                    // reload the user from the server
                    GBApiUserManager.instance().doGetuserSynchronously();

                    return null;
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while adding address", e);
                }

                return getErrorString();
            } catch (Exception e) {
                GBLog.e(TAG, "Error while adding address ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }

            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(error)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Requests a password-reset mail and shows a toast with the outcome; the listener is optional.
     */
    private class SendForgotPasswordMailAsyncTask extends AsyncTask<String, Void, String>{

        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener apiUserListener;
        private WeakReference<ProgressDialog> progressDialogRef;
        SendForgotPasswordMailAsyncTask(Context context, GBApiUserListener apiUserListener){
            this.apiUserListener = apiUserListener;
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef.get() != null){
                progressDialogRef.get().show();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Sent through GBNetworkManager as plain JSON, without a JWT.
                HttpResult result = GBNetworkManager.instance().postWithJson(GBapiUserCommerceRequestUtils.getSendForgotMailUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForSendForgotMailUrl(params[0]));

                if (!result.is2XX()) {
                    GBLog.w(TAG, "Impossible to do SendForgotPasswordMailAsyncTask");
                    try {
                        JSONObject json = null;
                        try {
                            json = new JSONObject(Utils.getTextFromStream(result.getDownloadStream()));

                        } catch (Exception e) {
                            json = new JSONObject("{\"stat\" : \"ko\"}");
                        }

                        GBLog.d(TAG, json.toString());
                        return createLocalizedErrorMessage(json);
                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while send forgot", e);
                        return getErrorString();
                    }
                }
                // Any 2xx is success; the body is not read.
                return null;
            } catch (Exception e) {
                GBLog.e(TAG, "Error while send forgot ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }
            // A toast is shown on both outcomes through the application context, so feedback
            // appears even when no listener was passed.
            if (!Utils.isStringValid(error)) {
                Toast.makeText(GBApplication.getAppContext(), Languages.getShopSuccessSendPassword(), Toast.LENGTH_SHORT).show();
                // The listener is optional.
                if(apiUserListener != null)
                    apiUserListener.onRequestSuccess();
            } else {
                Toast.makeText(GBApplication.getAppContext(), error,
                        Toast.LENGTH_SHORT).show();
                if(apiUserListener != null)
                    apiUserListener.onRequestFailed(error);
            }
            apiUserListener = null;
        }

    }

    /**
     * Updates the user's name, email, phone number and birthday through a PATCH on the user
     * resource.
     */
    private class UpdateInfosAsyncTask extends AsyncTask<Void, Void, String> {
        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String firstname;
        private String lastname;
        private String email;
        private String phoneNumber;
        private Calendar bday;

        UpdateInfosAsyncTask(Context context, GBApiUserListener listener, String firstname, String lastname, String email, String phoneNumber, Calendar bday) {
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = new WeakReference<GBApiUserListener>(listener);
            this.firstname = firstname;
            this.lastname = lastname;
            this.email = email;
            this.phoneNumber = phoneNumber;
            this.bday = bday;
        }

        @Override
        protected void onPreExecute() {
            progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.patch(
                        GBapiUserCommerceRequestUtils.getUpdateUserUrl(),
                        GBapiUserCommerceRequestUtils.getJsonParamsForUpdateInfos(firstname, lastname, email, phoneNumber, bday)
                );

                // Non-2xx returns at once; a 2xx body must contain an id for success, otherwise
                // control falls through to the generic error.
                if (!result.is2XX())
                    return createLocalizedErrorMessage(result.getJsonBody());

                try {
                    JSONObject content = result.getJsonBody();
                    if (content.has("token")) {
                        JWTokenManager.instance().saveJWTToken(content.optString("token"));
                    }

                    if (content.has("id")) {
                        // Refreshing the whole user also reloads payment services through the
                        // refreshUserWithJson override.
                        refreshUserWithJson(content);
                        return null;
                    }
                } catch (Exception e) {
                    GBLog.e(TAG, "error while parsing json while UpdateInfos", e);
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while UpdateInfos ", e);
                return getErrorString();
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if (progressDialogRef.get() != null) {
                progressDialogRef.get().dismiss();
            }
            if (listenerRef.get() != null) {
                if (!Utils.isStringValid(error)) {
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Wraps updateListCardsAPIRequest; the task only adds the optional dialog and delivery of the
     * result to the listener.
     */
    private class CardsListAsynckTask extends AsyncTask<Void, Void, String>{

        private WeakReference<ProgressDialog> progressDialogRef;
        private GBApiUserListener listenerRef;

        CardsListAsynckTask(Context context, GBApiUserListener listener, boolean doProgress){
            // Without doProgress, progressDialogRef stays null, which onPreExecute and
            // onPostExecute both check.
            if(doProgress){
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(Languages.getPullToRefreshLoading());
                dialog.setCancelable(false);
                progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            }

            listenerRef = listener;
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null)
                progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            return updateListCardsAPIRequest();
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef != null){
                if(!Utils.isStringValid(error)){
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }

            // The listener is held strongly here, unlike in most other tasks. It is released once
            // the result has been delivered, so the task does not keep it alive any longer.
            listenerRef = null;
        }
    }

    /**
     * Makes a saved card the customer's default, then re-fetches the card list before reporting.
     */
    private class SetDefaultCardAsynckTask extends AsyncTask<Void, Void, String>{

        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;
        private String sourceId;

        SetDefaultCardAsynckTask(Context context, GBApiUserListener listener, String sourceId){
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = listener;
            this.sourceId = sourceId;
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null)
                progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.post( GBapiUserCommerceRequestUtils.getSetDefaultCardUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForSetDefaultCard(sourceId));

                if(!result.is2XX()){
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");
                    try {
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                    }
                }else{
                    CommerceAPIResponse response = new CommerceAPIResponse<GBCustomerSource>();
                    // CommerceAPIResponse parses the body as a GBCustomerSource. On success the
                    // card list is fetched again and that fetch's null or error becomes this
                    // task's result, so the listener hears of success only when both calls
                    // succeed.
                    response.handleAPIResponse(result, GBCustomerSource.class, false);
                    if(response.isSuccess()){
                        return updateListCardsAPIRequest();
                    }else{
                        return getErrorString();

                    }

                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef != null){
                if(!Utils.isStringValid(error)){
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Deletes a saved card, then re-fetches the card list before reporting.
     */
    private class DeleteCardAsynckTask extends AsyncTask<Void, Void, String>{

        private WeakReference<ProgressDialog> progressDialogRef;
        /** Held strongly, as in CardsListAsynckTask (callers pass listeners nothing else holds). */
        private GBApiUserListener listenerRef;
        private String cardId;

        DeleteCardAsynckTask(Context context, GBApiUserListener listener, String cardId){
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = listener;
            this.cardId = cardId;
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null)
                progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // The card id goes into the URL, and the request body reuses
                // getJsonParamsForDeleteAddress.
                HttpResultAuth result = AuthJWTRequests.delete( GBapiUserCommerceRequestUtils.getDeleteCardUrl(cardId), GBapiUserCommerceRequestUtils.getJsonParamsForDeleteAddress());

                if(!result.is2XX()){
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");
                    try {
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                    }
                }else{
                    JSONObject content= result.getJsonBody();
                    content.toString();
                    // A 2xx needs a data object; then the card list is re-fetched and its result
                    // returned. Without data, the generic error is returned.
                    if(content.has("data")){
                       return updateListCardsAPIRequest();
                    }

                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef != null){
                if(!Utils.isStringValid(error)){
                    listenerRef.onRequestSuccess();
                } else {
                    listenerRef.onRequestFailed(error);
                }
            }
            listenerRef = null;
        }
    }

    /**
     * Sets the preferred card network for a payment method and stores the Stripe data the server
     * sends back.
     */
    private class UpdateNetworkAsyncTask extends AsyncTask<Void, Void, String>{

        private WeakReference<ProgressDialog> progressDialogRef;
        private WeakReference<GBApiUserListener> listenerRef;
        private String paymentMethodId;
        private String preferredNetwork;

        UpdateNetworkAsyncTask(Context context, GBApiUserListener listener, String paymentMethodId, String preferredNetwork){
            ProgressDialog dialog = new ProgressDialog(context);
            dialog.setMessage(Languages.getPullToRefreshLoading());
            dialog.setCancelable(false);
            progressDialogRef = new WeakReference<ProgressDialog>(dialog);
            listenerRef = new WeakReference<GBApiUserListener>(listener);
            this.paymentMethodId = paymentMethodId;
            this.preferredNetwork = preferredNetwork;
        }

        @Override
        protected void onPreExecute() {
            if(progressDialogRef != null)
                progressDialogRef.get().show();
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                HttpResultAuth result = AuthJWTRequests.post( GBapiUserCommerceRequestUtils.getUpdateNetworkUrl(), GBapiUserCommerceRequestUtils.getJsonParamsForUpdateNetwork(paymentMethodId, preferredNetwork));

                if(!result.is2XX()){
                    GBLog.w(TAG, "Impossible to do UpdateNetwork");
                    try {
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while UpdateNetworkAsyncTask", e);
                    }
                }else{
                    JSONObject content = result.getJsonBody();
                    // Unlike the set-default and delete card tasks, the returned data replaces the
                    // customer's Stripe data directly, with no second fetch; a 2xx without data
                    // ends as the generic error.
                    if(content.has("data")){
                        JSONObject dataObj = content.optJSONObject("data");
                        GBCustomerStripeData data = new GBCustomerStripeData(dataObj);
                        refreshCustomerStripeData(data);
                        return null;

                    }

                }
            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if(progressDialogRef != null && progressDialogRef.get() != null){
                progressDialogRef.get().dismiss();
            }
            if(listenerRef.get() != null){
                if(!Utils.isStringValid(error)){
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Asks the server for a payment setup intent and delivers its client secret through LiveData;
     * no progress dialog is shown.
     */
    private class GenerateSetupIntentAPIAsynckTask extends AsyncTask<Void, Void, String>{
        private WeakReference<GBApiUserListener> listenerRef;
        private MutableLiveData<String> clientSecretLiveData;
        /**
         * Written in doInBackground and read in onPostExecute, because the task's String result
         * carries only the error message.
         */
        private String responseClientSecret;

        GenerateSetupIntentAPIAsynckTask(final GBApiUserListener listener, MutableLiveData<String> clientSecretLiveData){
            listenerRef = new WeakReference<GBApiUserListener>(listener);
            this.clientSecretLiveData = clientSecretLiveData;
        }

        @Override
        protected String doInBackground(Void... params) {
            try {
                // POST with an empty JSON object as its body.
                HttpResultAuth result = AuthJWTRequests.post( GBapiUserCommerceRequestUtils.getSetupIntent(), new JSONObject());

                if(!result.is2XX()){
                    GBLog.w(TAG, "Impossible to do CardsListAsynckTask");
                    try {
                        GBLog.d(TAG, result.getJsonBody().toString());
                        return createLocalizedErrorMessage(result.getJsonBody());

                    } catch (Exception e) {
                        GBLog.e(TAG, "error while parsing json while CardsListAsynckTask", e);
                    }
                }else{

                    JSONObject content = null;

                    content = result.getJsonBody();
                    responseClientSecret = content.optString("client_secret");
                    // A 2xx whose client_secret is missing or invalid is reported as the generic
                    // error.
                    if(Utils.isStringValid(responseClientSecret)){
                        return null;
                    }
                }

            } catch (Exception e) {
                GBLog.e(TAG, "Error while CardsListAsynckTask ", e);
            }
            return getErrorString();
        }

        @Override
        protected void onPostExecute(String error) {
            if(listenerRef.get() != null){
                if(!Utils.isStringValid(error)){
                    // LiveData.setValue must run on the main thread, which onPostExecute provides;
                    // observers get the secret before the listener's success callback.
                    clientSecretLiveData.setValue(responseClientSecret);
                    listenerRef.get().onRequestSuccess();
                } else {
                    listenerRef.get().onRequestFailed(error);
                }
            }
        }
    }

    /**
     * Registers the push token without telling anyone the outcome: the result is only logged and
     * there is no listener.
     */
    private class UpdatePushTokenAsyncTask extends AsyncTask<String, Void, Void> {

        UpdatePushTokenAsyncTask() {
        }

        @Override
        protected Void doInBackground(String... params) {
            try {
                String token = params[0];
                final String url = GBapiUserCommerceRequestUtils.getUpdatePushTokenUrl();
                final JSONObject requestParams = GBapiUserCommerceRequestUtils.getJsonParamsForUpdatePushToken(token);
                // JWT-authenticated POST, the counterpart of the DELETE in
                // deletePushTokenSynchronously; the token is params[0], supplied by
                // updatePushToken.
                HttpResultAuth result = AuthJWTRequests.post(url
                        , requestParams);

                if (!result.is2XX()) {
                    GBLog.e(TAG, "error while updating communication");
                } else {
                    GBLog.i(TAG, "Communication mode updated successfully");
                }
            } catch (Exception e) {
                GBLog.e(TAG, "Impossible to do request for updating token", e);
            }

            return null;
        }
    }


}
