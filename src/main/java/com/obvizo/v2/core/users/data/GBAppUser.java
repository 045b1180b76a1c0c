package com.obvizo.v2.core.users.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.common.utils.GBLog;

import org.json.JSONObject;

/**
 * The logged-in user, built from the user API's JSON ({"id", "email", ... the customer fields})
 * and kept in the app's preferences so the session survives a restart. Without a user id it is
 * not valid (nobody is logged in).
 */
public class GBAppUser {

    private static final String TAG = "GBAppUser";
    private static final String PREFS_NAME = "app_user";
    private static final String KEY_USER_JSON = "user_json";

    private static GBAppUser sInstance;

    private String userId;
    private String email;
    /** Nobody logged in: an empty customer (no names, no addresses). */
    private GBCustomer customer = new GBCustomer(new JSONObject());
    private JSONObject userJson;

    public static synchronized GBAppUser instance() {
        if (sInstance == null) {
            sInstance = new GBAppUser();
            // Restored on first access, under the class lock, so the first reader already gets the
            // saved user.
            sInstance.restore();
        }
        return sInstance;
    }

    public synchronized String getUserId() {
        return userId;
    }

    public synchronized String getEmail() {
        return email;
    }

    public synchronized GBCustomer getCustomer() {
        return customer;
    }

    /**
     * @return true when a user is logged in
     */
    public synchronized boolean isValid() {
        // An empty id counts as nobody logged in, like a null one.
        return userId != null && !userId.isEmpty();
    }

    public synchronized boolean isValidCustomer() {
        return isValid() && customer != null;
    }

    /**
     * Takes the user from the user API's JSON; the saved cards already known are kept.
     */
    public synchronized void refreshWithJson(JSONObject json) {
        userJson = json;
        // A missing or JSON-null "id" gives null, so that user is not valid.
        userId = json.isNull("id") ? null : json.optString("id");
        email = json.isNull("email") ? null : json.optString("email");
        // The saved cards are not in the user JSON, so they are carried from the old customer to
        // the new one.
        GBCustomerStripeData stripeData = customer != null ? customer.getStripeData() : null;
        customer = new GBCustomer(json);
        customer.setPaymentData(stripeData);
    }

    /**
     * Adds an address the server has just created (its JSON).
     */
    public synchronized void addAddress(JSONObject jsonAddress) {
        if (customer == null || jsonAddress == null) return;
        customer.addAddress(new GBCustomerAddress(jsonAddress));
    }

    /**
     * @param clearDefault true to forget the default address when it is the one removed
     */
    public synchronized void removeAddress(String addressId, boolean clearDefault) {
        if (customer == null) return;
        customer.removeAddress(addressId, clearDefault);
    }

    /**
     * Forgets the user, here and in the preferences.
     */
    public synchronized void resetUser() {
        userId = null;
        email = null;
        customer = new GBCustomer(new JSONObject());
        userJson = null;
        SharedPreferences prefs = getPreferences();
        // The session ends at once in memory; apply() writes the removal to disk in the
        // background.
        if (prefs != null) prefs.edit().remove(KEY_USER_JSON).apply();
    }

    /**
     * Keeps the user's last JSON in the preferences (addresses changed here included).
     */
    public synchronized void save() {
        SharedPreferences prefs = getPreferences();
        // Nothing is saved until a JSON has been taken, for instance after resetUser.
        if (prefs == null || userJson == null) return;
        try {
            // Works on a copy, so putting the addresses leaves userJson as the server sent it.
            JSONObject json = new JSONObject(userJson.toString());
            if (customer != null) {
                org.json.JSONArray addresses = new org.json.JSONArray();
                for (GBCustomerAddress address : customer.getAllAddresses()) {
                    addresses.put(address.getJSONObject());
                }
                json.put("addresses", addresses);
                // No default is written as JSON null, which the customer reads back as null.
                json.put("default_address", customer.getDefaultAddress() != null ? customer.getDefaultAddress() : JSONObject.NULL);
            }
            prefs.edit().putString(KEY_USER_JSON, json.toString()).apply();
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to save the user", e);
        }
    }

    private void restore() {
        SharedPreferences prefs = getPreferences();
        if (prefs == null) return;
        String saved = prefs.getString(KEY_USER_JSON, null);
        if (saved == null) return;
        try {
            // A damaged saved user is only logged; the user then stays logged out.
            refreshWithJson(new JSONObject(saved));
        } catch (Exception e) {
            GBLog.e(TAG, "Impossible to restore the user", e);
        }
    }

    private static SharedPreferences getPreferences() {
        Context context = GBApplication.getAppContext();
        if (context == null) return null;
        return context.getSharedPreferences(GBApplication.getSandboxDirPrefix() + PREFS_NAME, Context.MODE_PRIVATE);
    }
}
