/*
 * Every public getter ends in getLanguageByKey, which fetches the languages node through
 * getLanguages and hands that node, the key and a fallback to Settings.getString. The fixed
 * getters go through get, whose fallback is the empty string, while getLanguageString passes null
 * or the caller's own fallback. Getters that take arguments use the looked-up word as a
 * String.format pattern and fill it with their arguments in order. Nothing is cached or stored in
 * this class, so each call repeats the whole lookup and the getters can be called in any order.
 */
package com.obvizo.v2.core.data.languages;

import com.fasterxml.jackson.databind.JsonNode;
import com.obvizo.v2.data.Settings;

/**
 * The app's words, from the "languages" object of the settings file: a getter per word, each
 * reading the key made of its name in snake case (getShopConnect reads "shop_connect"). Words with
 * a %s or %d take the values the getter is given.
 */
public class Languages {

    /**
     * Walks from the whole settings object to its languages node on each call; whatever
     * Settings.getObject returns when that node is absent is what every lookup below receives.
     */
    private static JsonNode getLanguages() {
        return Settings.getObject(Settings.getGbsettings(), "languages");
    }

    /** The word of the given key, the default value when the settings have none. */
    public static String getLanguageByKey(String key, String defaultValue) {
        // This is the single point where a word is read. Callers pass the key in its stored
        // snake-case form, as the getters below do, e.g. "shop_connect" rather than "ShopConnect".
        return Settings.getString(getLanguages(), key, defaultValue);
    }

    /** The word of the given key (e.g. an error's language key from a server), null when none. */
    public static String getLanguageString(String key) {
        // This is the only getter that hands back null for a missing word. Its result needs a null
        // check before it is shown or used as a String.format pattern, since a null pattern throws
        // NullPointerException.
        return getLanguageByKey(key, null);
    }

    /**
     * This overload forwards the caller's fallback untouched, so it behaves exactly like
     * getLanguageByKey.
     */
    public static String getLanguageString(String key, String defaultValue) {
        return getLanguageByKey(key, defaultValue);
    }

    /**
     * The fixed getters fall back to the empty string rather than null, so their results can be
     * shown or formatted without a null check.
     */
    private static String get(String key) {
        return getLanguageByKey(key, "");
    }

    /**
     * From here on, each getter reads one fixed key: its own name without "get", in snake case.
     * For example, getAccessibilityCommerceClosePopupButton reads
     * "accessibility_commerce_close_popup_button".
     */
    public static String getAccessibilityCommerceClosePopupButton() {
        return get("accessibility_commerce_close_popup_button");
    }

    public static String getAccessibilityCustomSearchClearButton() {
        return get("accessibility_custom_search_clear_button");
    }

    public static String getAccessibilityCustomSearchClearHistoryButton() {
        return get("accessibility_custom_search_clear_history_button");
    }

    public static String getAccessibilityLoginBoxCloseButton() {
        return get("accessibility_login_box_close_button");
    }

    public static String getAccessibilitySignupCloseButton() {
        return get("accessibility_signup_close_button");
    }

    public static String getAccessibilitySoundPauseButton() {
        return get("accessibility_sound_pause_button");
    }

    public static String getAccessibilitySoundPlayButton() {
        return get("accessibility_sound_play_button");
    }

    public static String getAccessibilityWidgetSearchButton() {
        return get("accessibility_widget_search_button");
    }

    public static String getAddress() {
        return get("address");
    }

    /**
     * A digit stays joined to the word before it: getAddressLine2 reads "address_line2", with no
     * underscore before the 2.
     */
    public static String getAddressLine2() {
        return get("address_line2");
    }

    /**
     * getCancel, like getConfirm, getOk, getYes and getNo further down, reads a one-word key,
     * which is just the lower-case name.
     */
    public static String getCancel() {
        return get("cancel");
    }

    public static String getChoosePushNotifications() {
        return get("choose_push_notifications");
    }

    public static String getCity() {
        return get("city");
    }

    /**
     * None of the commerce_bag getters below takes arguments, so any %s or %d inside these words
     * is returned as stored, without formatting.
     */
    public static String getCommerceBagAlertNoStock() {
        return get("commerce_bag_alert_no_stock");
    }

    public static String getCommerceBagAlertNoStockAtAll() {
        return get("commerce_bag_alert_no_stock_at_all");
    }

    public static String getCommerceBagAlertQuantity() {
        return get("commerce_bag_alert_quantity");
    }

    public static String getCommerceBagCheckout() {
        return get("commerce_bag_checkout");
    }

    public static String getCommerceBagEmptyBaseline() {
        return get("commerce_bag_empty_baseline");
    }

    public static String getCommerceBagEmptyDeleteItem() {
        return get("commerce_bag_empty_delete_item");
    }

    public static String getCommerceBagEmptyStartShopping() {
        return get("commerce_bag_empty_start_shopping");
    }

    public static String getCommerceBagEmptyTitle() {
        return get("commerce_bag_empty_title");
    }

    public static String getCommerceBagOutOfStock() {
        return get("commerce_bag_out_of_stock");
    }

    public static String getCommerceBagSeeBag() {
        return get("commerce_bag_see_bag");
    }

    public static String getCommerceBagSubtotal() {
        return get("commerce_bag_subtotal");
    }

    /**
     * Checkout words are read one key per screen element; a word with several parts of a sentence
     * needs one getter per part.
     */
    public static String getCommerceCheckoutAccountQuestion() {
        return get("commerce_checkout_account_question");
    }

    public static String getCommerceCheckoutAddAddress() {
        return get("commerce_checkout_add_address");
    }

    public static String getCommerceCheckoutAddCard() {
        return get("commerce_checkout_add_card");
    }

    public static String getCommerceCheckoutBillDifferent() {
        return get("commerce_checkout_bill_different");
    }

    public static String getCommerceCheckoutCreateAccount() {
        return get("commerce_checkout_create_account");
    }

    public static String getCommerceCheckoutCreditCard() {
        return get("commerce_checkout_credit_card");
    }

    public static String getCommerceCheckoutCustomerNotePlaceholder() {
        return get("commerce_checkout_customer_note_placeholder");
    }

    public static String getCommerceCheckoutCustomerNoteTitle() {
        return get("commerce_checkout_customer_note_title");
    }

    /**
     * Each capital starts a new underscore-separated part:
     * getCommerceCheckoutDeliverySlotsSelectTimeSlot reads
     * "commerce_checkout_delivery_slots_select_time_slot".
     */
    public static String getCommerceCheckoutDeliverySlotsSelectDay() {
        return get("commerce_checkout_delivery_slots_select_day");
    }

    public static String getCommerceCheckoutDeliverySlotsSelectTimeSlot() {
        return get("commerce_checkout_delivery_slots_select_time_slot");
    }

    public static String getCommerceCheckoutDeliverySlotsSubtitle() {
        return get("commerce_checkout_delivery_slots_subtitle");
    }

    public static String getCommerceCheckoutDeliverySlotsUnavailablePlaceholder() {
        return get("commerce_checkout_delivery_slots_unavailable_placeholder");
    }

    public static String getCommerceCheckoutDetails() {
        return get("commerce_checkout_details");
    }

    public static String getCommerceCheckoutFakePayment() {
        return get("commerce_checkout_fake_payment");
    }

    public static String getCommerceCheckoutFree() {
        return get("commerce_checkout_free");
    }

    public static String getCommerceCheckoutInformations() {
        return get("commerce_checkout_informations");
    }

    public static String getCommerceCheckoutMercado() {
        return get("commerce_checkout_mercado");
    }

    public static String getCommerceCheckoutOfflinePayment() {
        return get("commerce_checkout_offline_payment");
    }

    /**
     * The key string is spelled letter for letter as the getter name in snake case. Changing
     * either side alone makes the lookup miss and return the empty fallback.
     */
    public static String getCommerceCheckoutOfllinePaymentConfirmText() {
        return get("commerce_checkout_oflline_payment_confirm_text");
    }

    public static String getCommerceCheckoutOneClickPay() {
        return get("commerce_checkout_one_click_pay");
    }

    public static String getCommerceCheckoutOrder() {
        return get("commerce_checkout_order");
    }

    public static String getCommerceCheckoutOrderDetail() {
        return get("commerce_checkout_order_detail");
    }

    public static String getCommerceCheckoutOrderShipping() {
        return get("commerce_checkout_order_shipping");
    }

    /**
     * An abbreviation counts as one part: TaxIncl becomes "tax_incl" in
     * "commerce_checkout_order_shipping_tax_incl".
     */
    public static String getCommerceCheckoutOrderShippingTaxIncl() {
        return get("commerce_checkout_order_shipping_tax_incl");
    }

    public static String getCommerceCheckoutOrderSubtotal() {
        return get("commerce_checkout_order_subtotal");
    }

    public static String getCommerceCheckoutPayment() {
        return get("commerce_checkout_payment");
    }

    public static String getCommerceCheckoutPaymentConfirmReturnHomeButton() {
        return get("commerce_checkout_payment_confirm_return_home_button");
    }

    public static String getCommerceCheckoutPaymentConfirmSubtitle() {
        return get("commerce_checkout_payment_confirm_subtitle");
    }

    public static String getCommerceCheckoutPaymentConfirmText() {
        return get("commerce_checkout_payment_confirm_text");
    }

    public static String getCommerceCheckoutPaymentConfirmTitle() {
        return get("commerce_checkout_payment_confirm_title");
    }

    public static String getCommerceCheckoutPaymentEmptyMessage() {
        return get("commerce_checkout_payment_empty_message");
    }

    public static String getCommerceCheckoutPaymentLoading() {
        return get("commerce_checkout_payment_loading");
    }

    public static String getCommerceCheckoutPaymentSubtitle() {
        return get("commerce_checkout_payment_subtitle");
    }

    public static String getCommerceCheckoutPickupUnavailable() {
        return get("commerce_checkout_pickup_unavailable");
    }

    public static String getCommerceCheckoutProceed() {
        return get("commerce_checkout_proceed");
    }

    public static String getCommerceCheckoutPromotionLabel() {
        return get("commerce_checkout_promotion_label");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnavailable() {
        return get("commerce_checkout_shipping_placeholder_unavailable");
    }

    public static String getCommerceCheckoutShippingPlaceholderUnfilled() {
        return get("commerce_checkout_shipping_placeholder_unfilled");
    }

    public static String getCommerceCheckoutShippingSubtitle() {
        return get("commerce_checkout_shipping_subtitle");
    }

    public static String getCommerceCheckoutShippingTypeShipping() {
        return get("commerce_checkout_shipping_type_shipping");
    }

    public static String getCommerceCheckoutShippingTypeStorePickup() {
        return get("commerce_checkout_shipping_type_store_pickup");
    }

    public static String getCommerceCheckoutShippingTypeZipcode() {
        return get("commerce_checkout_shipping_type_zipcode");
    }

    public static String getCommerceCheckoutShippingifferent() {
        return get("commerce_checkout_shippingifferent");
    }

    public static String getCommerceCheckoutStripeOtherMethods() {
        return get("commerce_checkout_stripe_other_methods");
    }

    public static String getCommerceCheckoutSubtotal() {
        return get("commerce_checkout_subtotal");
    }

    public static String getCommerceCheckoutTerms() {
        return get("commerce_checkout_terms");
    }

    public static String getCommerceCheckoutTermsLogged() {
        return get("commerce_checkout_terms_logged");
    }

    public static String getCommerceCheckoutTotal() {
        return get("commerce_checkout_total");
    }

    public static String getCommerceCheckoutValidateOrder() {
        return get("commerce_checkout_validate_order");
    }

    /**
     * The product-detail words below are plain lookups; a quantity shown next to them has to be
     * joined by the caller.
     */
    public static String getCommerceDetailsAddToCart() {
        return get("commerce_details_add_to_cart");
    }

    public static String getCommerceDetailsInsertQuantity() {
        return get("commerce_details_insert_quantity");
    }

    public static String getCommerceDetailsInvalidQuantity() {
        return get("commerce_details_invalid_quantity");
    }

    public static String getCommerceDetailsNoStock() {
        return get("commerce_details_no_stock");
    }

    public static String getCommerceDetailsQuantity() {
        return get("commerce_details_quantity");
    }

    public static String getCommerceFilter() {
        return get("commerce_filter");
    }

    public static String getCommerceFilterNoResults() {
        return get("commerce_filter_no_results");
    }

    public static String getCommerceFilterSeeResults() {
        return get("commerce_filter_see_results");
    }

    public static String getCommerceOrderBillingAdress() {
        return get("commerce_order_billing_adress");
    }

    public static String getCommerceOrderCustomerNoteTitle() {
        return get("commerce_order_customer_note_title");
    }

    public static String getCommerceOrderShippinggAdress() {
        return get("commerce_order_shippingg_adress");
    }

    /**
     * Only this pending status has a getter here; no getter maps a status value to a word.
     */
    public static String getCommerceOrderStatusPending() {
        return get("commerce_order_status_pending");
    }

    public static String getCommerceOrdersBuyAgain() {
        return get("commerce_orders_buy_again");
    }

    public static String getCommerceOrdersSeeInstructions() {
        return get("commerce_orders_see_instructions");
    }

    public static String getCommerceOrdersTotal() {
        return get("commerce_orders_total");
    }

    public static String getCommerceOrdersTrackOrder() {
        return get("commerce_orders_track_order");
    }

    public static String getCommerceProductNoStock() {
        return get("commerce_product_no_stock");
    }

    public static String getCommerceProductSeeAttachment() {
        return get("commerce_product_see_attachment");
    }

    public static String getCommerceProfileInfosConfidentiality() {
        return get("commerce_profile_infos_confidentiality");
    }

    public static String getCommerceProfileInfosDeleteAccount() {
        return get("commerce_profile_infos_delete_account");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmCancel() {
        return get("commerce_profile_infos_delete_account_confirm_cancel");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmOk() {
        return get("commerce_profile_infos_delete_account_confirm_ok");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmSubtitle() {
        return get("commerce_profile_infos_delete_account_confirm_subtitle");
    }

    public static String getCommerceProfileInfosDeleteAccountConfirmTitle() {
        return get("commerce_profile_infos_delete_account_confirm_title");
    }

    /**
     * The loyalty getters start here. Plain ones return the word as stored, and the ones with
     * parameters below format it.
     */
    public static String getCommerceProfileLoyaltyCouponNextOrder() {
        return get("commerce_profile_loyalty_coupon_next_order");
    }

    public static String getCommerceProfileLoyaltyHello() {
        return get("commerce_profile_loyalty_hello");
    }

    /**
     * The looked-up word is the pattern, and firstName fills its first %s. With the word "Hello
     * %s" and "Ana", the result is "Hello Ana".
     */
    public static String getCommerceProfileLoyaltyHelloUser(String firstName) {
        // If the word holds more specifiers than arguments, String.format throws
        // MissingFormatArgumentException; extra arguments are ignored, so a missing word (empty
        // pattern) drops firstName.
        return String.format(get("commerce_profile_loyalty_hello_user"), firstName);
    }

    public static String getCommerceProfileLoyaltyMyRewards() {
        return get("commerce_profile_loyalty_my_rewards");
    }

    public static String getCommerceProfileLoyaltyNoRewards() {
        return get("commerce_profile_loyalty_no_rewards");
    }

    /**
     * Arguments fill specifiers in order. The pattern "%s %s" with "120" and "points" gives "120
     * points"; "%2$s %1$s" would swap them.
     */
    public static String getCommerceProfileLoyaltyPoints(String points, String pointsLabel) {
        return String.format(get("commerce_profile_loyalty_points"), points, pointsLabel);
    }

    /**
     * Both values arrive as strings, so a %d in the stored word throws
     * IllegalFormatConversionException; %s takes them as they are.
     */
    public static String getCommerceProfileLoyaltyPointsNeeded(String points, String pointsLabel) {
        return String.format(get("commerce_profile_loyalty_points_needed"), points, pointsLabel);
    }

    /**
     * Takes any object. %s uses its toString, while %d or %.2f throws
     * IllegalFormatConversionException unless the object is of a matching numeric type.
     */
    public static String getCommerceProfileRewardDiscountAmount(Object amount) {
        return String.format(get("commerce_profile_reward_discount_amount"), amount);
    }

    /**
     * In the stored word, %% prints one percent sign, so "%s%%" with 15 gives "15%". A lone %
     * followed by an unknown letter throws UnknownFormatConversionException.
     */
    public static String getCommerceProfileRewardDiscountPercentage(Object percentage) {
        return String.format(get("commerce_profile_reward_discount_percentage"), percentage);
    }

    /**
     * The date is inserted exactly as the caller formatted it; no date parsing or formatting
     * happens here.
     */
    public static String getCommerceProfileRewardExpireDate(String date) {
        return String.format(get("commerce_profile_reward_expire_date"), date);
    }

    public static String getCommerceQuickBuyAddToCart() {
        return get("commerce_quick_buy_add_to_cart");
    }

    public static String getCommerceQuickBuyAddToCartShort() {
        return get("commerce_quick_buy_add_to_cart_short");
    }

    public static String getCommerceQuickBuyLayerTitle() {
        return get("commerce_quick_buy_layer_title");
    }

    public static String getCommerceSimilarProducts() {
        return get("commerce_similar_products");
    }

    public static String getCommerceWidgetSeeAllProducts() {
        return get("commerce_widget_see_all_products");
    }

    /**
     * The short generic words from here on are shared by many screens and read the same keys
     * wherever they are used.
     */
    public static String getConfirm() {
        return get("confirm");
    }

    public static String getCountry() {
        return get("country");
    }

    public static String getEmail() {
        return get("email");
    }

    public static String getEnterAndConfirmNewPass() {
        return get("enter_and_confirm_new_pass");
    }

    public static String getEnterCurrentPass() {
        return get("enter_current_pass");
    }

    public static String getEnvoyer() {
        return get("envoyer");
    }

    public static String getErrorTitle() {
        return get("error_title");
    }

    /**
     * String.format applies the default locale, so the digits of length follow it. With the word
     * "at least %d" and 6, the result is "at least 6".
     */
    public static String getFieldLengthError(int length) {
        return String.format(get("field_length_error"), length);
    }

    /**
     * jour1 to jour7 are seven separate keys, each with its own getter. No getter here takes an
     * index, and the digit follows the word with no underscore.
     */
    public static String getJour1() {
        return get("jour1");
    }

    public static String getJour2() {
        return get("jour2");
    }

    public static String getJour3() {
        return get("jour3");
    }

    public static String getJour4() {
        return get("jour4");
    }

    public static String getJour5() {
        return get("jour5");
    }

    public static String getJour6() {
        return get("jour6");
    }

    public static String getJour7() {
        return get("jour7");
    }

    public static String getLogout() {
        return get("logout");
    }

    public static String getModify() {
        return get("modify");
    }

    public static String getNo() {
        return get("no");
    }

    /**
     * Like every fixed getter, this lookup needs nothing else to have run first: it reads the
     * settings at the moment of the call.
     */
    public static String getNoConnectionError() {
        return get("no_connection_error");
    }

    public static String getOk() {
        return get("ok");
    }

    public static String getOldPassword() {
        return get("old_password");
    }

    public static String getOr() {
        return get("or");
    }

    public static String getPassNotTheSame() {
        return get("pass_not_the_same");
    }

    public static String getPassword() {
        return get("password");
    }

    /**
     * This formats the same way as getFieldLengthError, but from its own key, so the two words can
     * differ.
     */
    public static String getPasswordLengthError(int length) {
        return String.format(get("password_length_error"), length);
    }

    public static String getPasswordWhiteSpaceError() {
        return get("password_white_space_error");
    }

    public static String getPostalOrZipCode() {
        return get("postal_or_zip_code");
    }

    public static String getProfileAddAdress() {
        return get("profile_add_adress");
    }

    public static String getProfileAddCard() {
        return get("profile_add_card");
    }

    public static String getProfileContactUs() {
        return get("profile_contact_us");
    }

    public static String getProfileContinueShopping() {
        return get("profile_continue_shopping");
    }

    public static String getProfileHello() {
        return get("profile_hello");
    }

    public static String getProfileInfosUpdated() {
        return get("profile_infos_updated");
    }

    public static String getProfileMyAddresses() {
        return get("profile_my_addresses");
    }

    public static String getProfileMyCards() {
        return get("profile_my_cards");
    }

    public static String getProfileMyInfo() {
        return get("profile_my_info");
    }

    public static String getProfileMyOrders() {
        return get("profile_my_orders");
    }

    public static String getProfileMyWishlist() {
        return get("profile_my_wishlist");
    }

    public static String getProfileNewAddress() {
        return get("profile_new_address");
    }

    public static String getProfileNewCard() {
        return get("profile_new_card");
    }

    public static String getProfileNoCard() {
        return get("profile_no_card");
    }

    public static String getPullToRefreshLoading() {
        return get("pull_to_refresh_loading");
    }

    public static String getPushNotifications() {
        return get("push_notifications");
    }

    public static String getRecentSearchTitle() {
        return get("recent_search_title");
    }

    public static String getSave() {
        return get("save");
    }

    /**
     * Only the pattern is parsed, so a % typed into keyword is copied as is and never read as a
     * specifier.
     */
    public static String getSearchNoResults(String keyword) {
        return String.format(get("search_no_results"), keyword);
    }

    public static String getSearchPlaceholder() {
        return get("search_placeholder");
    }

    public static String getSearchSomething() {
        return get("search_something");
    }

    public static String getSelectCardBrand() {
        return get("select_card_brand");
    }

    public static String getSettings() {
        return get("settings");
    }

    public static String getShare() {
        return get("share");
    }

    public static String getShopBirthday() {
        return get("shop_birthday");
    }

    /**
     * An all-capital abbreviation becomes one lower-case part: getShopCardCVC reads
     * "shop_card_cvc".
     */
    public static String getShopCardCVC() {
        return get("shop_card_cvc");
    }

    public static String getShopCardExpiry() {
        return get("shop_card_expiry");
    }

    public static String getShopCardNumber() {
        return get("shop_card_number");
    }

    public static String getShopCardOwnerName() {
        return get("shop_card_owner_name");
    }

    public static String getShopCardRegister() {
        return get("shop_card_register");
    }

    public static String getShopChangePassword() {
        return get("shop_change_password");
    }

    public static String getShopChangePasswordSuccess() {
        return get("shop_change_password_success");
    }

    public static String getShopCompany() {
        return get("shop_company");
    }

    public static String getShopConfirmPassword() {
        return get("shop_confirm_password");
    }

    public static String getShopConnect() {
        return get("shop_connect");
    }

    public static String getShopErrorCardInvalid() {
        return get("shop_error_card_invalid");
    }

    public static String getShopErrorDeliverySlostRequired() {
        return get("shop_error_delivery_slost_required");
    }

    public static String getShopErrorEmailRequired() {
        return get("shop_error_email_required");
    }

    public static String getShopErrorFieldRequired() {
        return get("shop_error_field_required");
    }

    public static String getShopErrorFirstnameRequired() {
        return get("shop_error_firstname_required");
    }

    /**
     * The errorCode string fills the word's placeholder as is. With the word "Error %s" and "E42",
     * the result is "Error E42".
     */
    public static String getShopErrorGeneric(String errorCode) {
        return String.format(get("shop_error_generic"), errorCode);
    }

    public static String getShopErrorLastnameRequired() {
        return get("shop_error_lastname_required");
    }

    public static String getShopErrorNoDeliverySlotsAvailable() {
        return get("shop_error_no_delivery_slots_available");
    }

    public static String getShopErrorPaymentAuthFailed() {
        return get("shop_error_payment_auth_failed");
    }

    public static String getShopErrorPaymentAuthRequired() {
        return get("shop_error_payment_auth_required");
    }

    public static String getShopErrorPaymentCardDeclined() {
        return get("shop_error_payment_card_declined");
    }

    public static String getShopErrorPaymentFailed() {
        return get("shop_error_payment_failed");
    }

    public static String getShopErrorProductNotFound() {
        return get("shop_error_product_not_found");
    }

    public static String getShopErrorPromoCodeInvalid() {
        return get("shop_error_promo_code_invalid");
    }

    /**
     * The shop_error getters return only the text of each message; which one to show is chosen
     * outside this class.
     */
    public static String getShopErrorRetry() {
        return get("shop_error_retry");
    }

    public static String getShopErrorWrongCardPayment() {
        return get("shop_error_wrong_card_payment");
    }

    public static String getShopFirstName() {
        return get("shop_first_name");
    }

    public static String getShopForgotPassword() {
        return get("shop_forgot_password");
    }

    public static String getShopForgotPasswordDescription() {
        return get("shop_forgot_password_description");
    }

    public static String getShopInvalidEmailError() {
        return get("shop_invalid_email_error");
    }

    public static String getShopLastName() {
        return get("shop_last_name");
    }

    public static String getShopLogin() {
        return get("shop_login");
    }

    public static String getShopLoginEmail() {
        return get("shop_login_email");
    }

    public static String getShopLoginNotYetRegistered() {
        return get("shop_login_not_yet_registered");
    }

    public static String getShopLoginPassword() {
        return get("shop_login_password");
    }

    /**
     * Login texts follow; any link or markup inside a word is returned untouched, since these
     * getters do no formatting.
     */
    public static String getShopLoginPrivacy() {
        return get("shop_login_privacy");
    }

    public static String getShopLoginSignup() {
        return get("shop_login_signup");
    }

    public static String getShopLoginTerms() {
        return get("shop_login_terms");
    }

    public static String getShopLoginTos() {
        return get("shop_login_tos");
    }

    public static String getShopNewPassword() {
        return get("shop_new_password");
    }

    public static String getShopPasswordMustBeDifferent() {
        return get("shop_password_must_be_different");
    }

    public static String getShopPhoneNumber() {
        return get("shop_phone_number");
    }

    public static String getShopProfileAddressSave() {
        return get("shop_profile_address_save");
    }

    public static String getShopProfileInfoSave() {
        return get("shop_profile_info_save");
    }

    public static String getShopProfileNoAddress() {
        return get("shop_profile_no_address");
    }

    public static String getShopProfileNoOrders() {
        return get("shop_profile_no_orders");
    }

    public static String getShopSuccessSendPassword() {
        return get("shop_success_send_password");
    }

    public static String getShopVatNumber() {
        return get("shop_vat_number");
    }

    public static String getSignup() {
        return get("signup");
    }

    public static String getSkip() {
        return get("skip");
    }

    public static String getSomethingWrongHappened() {
        return get("something_wrong_happened");
    }

    /**
     * This reads a key separate from getPasswordWhiteSpaceError, so the two messages are set
     * independently in the languages object.
     */
    public static String getSpacesNotAllowed() {
        return get("spaces_not_allowed");
    }

    public static String getStateOrRegion() {
        return get("state_or_region");
    }

    /**
     * today and tomorrow are plain words; no date arithmetic happens here.
     */
    public static String getToday() {
        return get("today");
    }

    public static String getTomorrow() {
        return get("tomorrow");
    }

    public static String getWidgetSearchPlaceholder() {
        return get("widget_search_placeholder");
    }

    public static String getYes() {
        return get("yes");
    }

    /**
     * The last getter follows the same rule as the rest: its key is "your_email_is_invalid", the
     * name after "get" in snake case.
     */
    public static String getYourEmailIsInvalid() {
        return get("your_email_is_invalid");
    }
}
