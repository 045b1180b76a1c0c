/*
 * Reads the shop customer from the user JSON, turning missing or null text fields into "" so
 * display code never meets "null". The address list and default address id start from the JSON and
 * then change only through the package-private addAddress and removeAddress. The card data is not
 * in the JSON and is set afterwards with setPaymentData. getFormattedBday reparses the stored
 * birthday on each call.
 */
package com.obvizo.v2.core.users.data;

import com.obvizo.v2.core.data.commerce.models.AbsCommerceBaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop customer of the logged-in user: JSON {"id", "first_name", "last_name", "email", "phone",
 * "birthday" (yyyy-MM-dd), "default_address" (id), "addresses": [GBCustomerAddress]}; the saved
 * cards come from their own call.
 */
public class GBCustomer extends AbsCommerceBaseModel {

    private static final String BIRTHDAY_FORMAT = "yyyy-MM-dd";

    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String birthday;
    private String defaultAddress;
    private List<GBCustomerAddress> addresses = new ArrayList<>();
    private GBCustomerStripeData stripeData;

    public GBCustomer(JSONObject json) {
        super(json);
        firstName = optText(json, "first_name");
        lastName = optText(json, "last_name");
        email = optText(json, "email");
        phone = optText(json, "phone");
        birthday = json.isNull("birthday") ? "" : json.optString("birthday");
        // Unlike the text fields this stays null when absent, and addAddress relies on that null
        // to pick a default.
        defaultAddress = json.isNull("default_address") ? null : json.optString("default_address");
        JSONArray jsonAddresses = json.optJSONArray("addresses");
        if (jsonAddresses != null) {
            for (int i = 0; i < jsonAddresses.length(); i++) {
                JSONObject jsonAddress = jsonAddresses.optJSONObject(i);
                // Entries that are not JSON objects are skipped rather than failing the whole
                // customer.
                if (jsonAddress != null) addresses.add(new GBCustomerAddress(jsonAddress));
            }
        }
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getFullName() {
        // The trim covers a missing part: "Ann" with an empty last name gives "Ann", and two empty
        // names give "".
        return (firstName + " " + lastName).trim();
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * @return the birthday written with the given pattern, "" when there is none
     */
    public String getFormattedBday(String format) {
        if (birthday == null || birthday.isEmpty()) return "";
        try {
            // The stored date is parsed with a fixed US-locale pattern and then written in the
            // device locale: "1990-03-05" with "dd/MM/yyyy" gives "05/03/1990". A bad date or
            // pattern returns "".
            Date date = new SimpleDateFormat(BIRTHDAY_FORMAT, Locale.US).parse(birthday);
            return new SimpleDateFormat(format, Locale.getDefault()).format(date);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * @return the id of the default (shipping) address
     */
    public String getDefaultAddress() {
        return defaultAddress;
    }

    public List<GBCustomerAddress> getAllAddresses() {
        // This is the live list, so a caller that changes it changes this customer too.
        return addresses;
    }

    public boolean hasAddress() {
        return !addresses.isEmpty();
    }

    public GBCustomerStripeData getStripeData() {
        return stripeData;
    }

    public void setPaymentData(GBCustomerStripeData stripeData) {
        this.stripeData = stripeData;
    }

    void addAddress(GBCustomerAddress address) {
        addresses.add(address);
        // The first address added while no default is set becomes the default.
        if (defaultAddress == null) defaultAddress = address.getId();
    }

    /**
     * @param clearDefault true to forget the default address when it is the one removed
     */
    void removeAddress(String addressId, boolean clearDefault) {
        // Every address with that id is removed, walking backwards so removals do not skip
        // entries. A null id removes nothing.
        for (int i = addresses.size() - 1; i >= 0; i--) {
            if (addressId != null && addressId.equals(addresses.get(i).getId())) {
                addresses.remove(i);
            }
        }
        // When clearDefault is false, the default id is kept even if its address is gone.
        if (clearDefault && addressId != null && addressId.equals(defaultAddress)) {
            defaultAddress = null;
        }
    }

    private static String optText(JSONObject json, String key) {
        return json.isNull(key) ? "" : json.optString(key);
    }
}
