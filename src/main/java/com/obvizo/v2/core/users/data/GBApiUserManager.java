package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;
import com.obvizo.v2.modules.commerce.GBCommerceModuleManager;

import org.json.JSONObject;

/**
 * The user account API. The shop module supplies the real one (its bridge's
 * generateAPIUserManager()); without it this base keeps the session state but can reach no
 * account server, so its requests fail with the generic error.
 */
public class GBApiUserManager {

    private static final String PREFS_NAME = "api_user";
    private static final String KEY_LAST_LOGIN = "last_valid_login";
    private static final String KEY_HAS_SKIPPED = "has_skipped";

    protected static GBApiUserManager mInstance;

    /**
     * Told how a user request ended.
     */
    public interface GBApiUserListener {
        void onRequestSuccess();

        void onRequestFailed(String error);
    }

    /**
     * Told how a user request ended, with the server's answer.
     */
    public interface GBApiUserResponseListener {
        void onRequestSuccess(GBUserAPIResponse response);

        void onRequestFailed(GBUserAPIResponse response);
    }

    /**
     * Listener of a social login that asks for more fields.
     */
    public interface GBSocialLoginApiUserListener extends GBApiUserListener {
    }

    /**
     * The answer of a user request: the HTTP code, and the error message (null on success).
     */
    public static class GBUserAPIResponse {
        /**
         * Stays -1 until a server answer sets it.
         */
        public int httpCode = -1;
        public String response;
    }

    private final MutableLiveData<GBApiUserHelper.UserEventType> mUserEventLiveData;

    /**
     * The first call fixes the implementation. Whether the shop module is active at that moment
     * decides it for the rest of the process.
     */
    public static synchronized GBApiUserManager instance() {
        if (mInstance == null) {
            if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
                mInstance = GBCommerceModuleManager.getInstance().getBridgeImplementation().generateAPIUserManager();
            } else {
                mInstance = new GBApiUserManager();
            }
        }
        return mInstance;
    }

    protected GBApiUserManager() {
        // Given at construction, which may happen off the main thread.
        mUserEventLiveData = new MutableLiveData<>(GBAppUser.instance().isValid()
                ? GBApiUserHelper.UserEventType.LOGGEDIN
                : GBApiUserHelper.UserEventType.LOGGEDOUT);
    }

    /**
     * @return true when the account API is the shop's
     */
    protected static boolean isCommerceAPI() {
        return GBCommerceModuleManager.getInstance().isModuleActivated();
    }

    /*************************************************************************/
    // session state
    /*************************************************************************/
    public boolean isLoggedIn() {
        return GBAppUser.instance().isValid();
    }

    public MutableLiveData<GBApiUserHelper.UserEventType> getUserEventLiveData() {
        return mUserEventLiveData;
    }

    /**
     * @return the email of the last successful login, to fill the login form
     */
    public String getLastValidLogin() {
        SharedPreferences prefs = getPreferences();
        // Empty when nobody logged in yet, or when there is no app context.
        return prefs != null ? prefs.getString(KEY_LAST_LOGIN, "") : "";
    }

    /**
     * Remembers that the user chose to go on without logging in.
     */
    public void setHasSkipped(boolean hasSkipped) {
        SharedPreferences prefs = getPreferences();
        if (prefs != null) prefs.edit().putBoolean(KEY_HAS_SKIPPED, hasSkipped).apply();
    }

    /**
     * Called once a login or sign up succeeded: saves the user and tells the app and the shop.
     */
    protected void putInLoggedInState() {
        // The user is saved before LOGGEDIN is posted, so an observer reading the stored user gets
        // the new one.
        saveUserInCache();
        SharedPreferences prefs = getPreferences();
        if (prefs != null) {
            // A login clears the earlier choice to go on without logging in.
            prefs.edit().putString(KEY_LAST_LOGIN, GBAppUser.instance().getEmail())
                    .putBoolean(KEY_HAS_SKIPPED, false).apply();
        }
        // postValue works from any thread. Several posts made before the main thread runs deliver
        // only the last value.
        mUserEventLiveData.postValue(GBApiUserHelper.UserEventType.LOGGEDIN);
        notifyUserStateChanged();
    }

    protected void putInLogoutState() {
        mUserEventLiveData.postValue(GBApiUserHelper.UserEventType.LOGGEDOUT);
        notifyUserStateChanged();
    }

    private void notifyUserStateChanged() {
        if (GBCommerceModuleManager.getInstance().isModuleActivated()) {
            // The bridge is told on the main thread, and only when the shop module is active.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    GBCommerceModuleManager.getInstance().getBridgeImplementation().onUserStateChanged();
                }
            });
        }
    }

    /**
     * Ends the session on this device only.
     */
    public void doLocalLogout() {
        // The user is forgotten before LOGGEDOUT is posted, so observers find nobody logged in.
        GBAppUser.instance().resetUser();
        putInLogoutState();
    }

    protected void refreshUserWithJson(JSONObject userJsonObject) {
        GBAppUser.instance().refreshWithJson(userJsonObject);
        saveUserInCache();
    }

    /**
     * Takes the user the customer update returned.
     */
    protected void refreshCustomerWithJson(JSONObject customerJsonObject) {
        refreshUserWithJson(customerJsonObject);
    }

    protected void saveUserInCache() {
        GBAppUser.instance().save();
    }

    protected String getErrorString() {
        return Languages.getSomethingWrongHappened();
    }

    /**
     * Shows a message to the user, from any thread.
     */
    protected void showMessage(final String message) {
        final Context context = GBApplication.getAppContext();
        // With no app context or no message, nothing is shown.
        if (context == null || message == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    protected boolean shouldGetUser() {
        return isLoggedIn();
    }

    /*************************************************************************/
    // requests
    /*************************************************************************/

    /**
     * Reads the user from the server, blocking; the response is null on success.
     */
    public GBUserAPIResponse doGetUserAndGetError() {
        GBUserAPIResponse response = new GBUserAPIResponse();
        // In this base the read always fails with the generic error; any non-null message means
        // failure.
        response.response = getErrorString();
        return response;
    }

    /**
     * Reads the user from the server, blocking.
     */
    public void doGetuserSynchronously() {
        // Nobody logged in: no request. The error returned is not looked at.
        if (shouldGetUser()) {
            doGetUserAndGetError();
        }
    }

    public void doGetuserAsync(final GBApiUserResponseListener listener) {
        // Nobody logged in: no request is made, and the listener is never called.
        if (!shouldGetUser()) return;
        new AsyncTask<Void, Void, GBUserAPIResponse>() {
            @Override
            protected GBUserAPIResponse doInBackground(Void... voids) {
                return doGetUserAndGetError();
            }

            @Override
            protected void onPostExecute(GBUserAPIResponse response) {
                if (listener == null) return;
                // A null message means success; httpCode may still be -1.
                if (response.response == null) listener.onRequestSuccess(response);
                else listener.onRequestFailed(response);
            }
        }.execute();
    }

    public void doInternLogin(Context context, String login, String passwd, GBApiUserListener listener) {
        fail(listener);
    }

    public void doInternCreate(Context context, String username, String email, String password, GBApiUserListener listener) {
        fail(listener);
    }

    public void doInternCreateWithAttribs(Context context, String login, String firstName, String lastName, JSONObject dictData,
                                          String phonenumber, String email, String password, GBApiUserListener listener) {
        fail(listener);
    }

    public void doUpdateUserAndUpdatePhoto(Context context, String key, String value, String field, JSONObject mediaMap,
                                           JSONObject dataMap, String imgPath, GBApiUserListener listener) {
        fail(listener);
    }

    /**
     * @return the error message, null when the position was sent
     */
    protected String doUpdateGeoloc() {
        // This base never sends the position, so the answer is always the error.
        return getErrorString();
    }

    public void doUpdatePassword(Context context, String oldPassword, String newPassword, GBApiUserListener listener) {
        fail(listener);
    }

    public void doResetPassword(Context context, String newPassword, String userId, String JWT, GBApiUserListener listener) {
        fail(listener);
    }

    public void doForgotPassword(Context context, String email, GBApiUserListener listener) {
        fail(listener);
    }

    public void showAndManageForgotPasswordDialog(Context context) {
        showMessage(getErrorString());
    }

    /**
     * Without an account server, logging out ends the local session.
     */
    public void doLogout(Context context, GBApiUserListener listener) {
        // The listener always hears success here, since only the local session is ended.
        doLocalLogout();
        if (listener != null) listener.onRequestSuccess();
    }

    public void doDelete(Context context, GBApiUserListener listener) {
        fail(listener);
    }

    public void doSocialLoginWithMandatoryFieldsSecondStep(Context context, String twitterToken, String twitterTokenSecret,
                                                           String twitterId, JSONObject mandatoryData, String htmlPassword,
                                                           GBApiUserListener listener) {
        fail(listener);
    }

    public void doSaveProfileSettings(Context context, String key, String value, GBApiUserListener listener) {
        fail(listener);
    }

    public void doIsAvailable(Context context, String login, GBApiUserListener listener) {
        fail(listener);
    }

    public void doTwitterLogin(Context context, GBApiUserListener listener) {
        fail(listener);
    }

    public void doTwitterSocialLoginWithMandatoryFields(Context context, GBSocialLoginApiUserListener listener) {
        fail(listener);
    }

    private void fail(GBApiUserListener listener) {
        // Every request of this base fails through here. A null listener is allowed and hears
        // nothing.
        if (listener != null) listener.onRequestFailed(getErrorString());
    }

    private static SharedPreferences getPreferences() {
        Context context = GBApplication.getAppContext();
        if (context == null) return null;
        return context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFS_NAME, Context.MODE_PRIVATE);
    }
}
