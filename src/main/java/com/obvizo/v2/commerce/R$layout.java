package com.obvizo.v2.commerce;

/**
 * Each field is an int key for a layout. As in the other classes here, the fields are static, not
 * final, unique and negative. Reads are not folded into callers, and a check like id > 0 fails for
 * all of them.
 */
public final class R$layout {
    /**
     * Values follow ASCII name order, mostly one apart. For example, bag_reminder_buttons_view is
     * -2113667072 and bag_reminder_dialog_fragment is -2113667071.
     */
    public static int bag_reminder_buttons_view=-2113667072;
    public static int bag_reminder_dialog_fragment=-2113667071;
    public static int bag_reminder_item_cell=-2113667070;
    public static int bag_reminder_subtotal_layout=-2113667069;
    public static int catalog_details_addtocart_button=-2113667068;
    public static int catalog_details_similar_container=-2113667067;
    public static int catalog_filter_bottom_results_button=-2113667066;
    public static int catalog_filter_checkable_button=-2113667065;
    public static int catalog_filter_circle_band_container=-2113667064;
    /**
     * Gaps occur, as from catalog_filter_circle_band_container at -2113667064 to this field at
     * -2113667061, so a key cannot be worked out from a neighbour's position.
     */
    public static int catalog_filter_floating_button=-2113667061;
    public static int catalog_filter_floating_button_container=-2113667060;
    public static int catalog_filter_price_slider=-2113667058;
    public static int catalog_filter_radiobutton_container=-2113667057;
    public static int catalog_filter_showmore_line=-2113667055;
    public static int catalog_filter_sort_circleband_option=-2113667054;
    public static int catalog_filter_title_separator=-2113667052;
    public static int catalog_list_card_item_view=-2113667051;
    public static int catalog_list_grenadine_classic_cell=-2113667050;
    public static int catalog_list_products=-2113667049;
    public static int catalog_product_add_to_cart_container_view=-2113667048;
    public static int catalog_product_description_html=-2113667047;
    public static int catalog_product_detail=-2113667045;
    public static int catalog_product_detail_activity=-2113667044;
    public static int catalog_product_dropdown_default=-2113667043;
    public static int catalog_product_dropdown_option=-2113667042;
    public static int catalog_product_header_description=-2113667040;
    public static int catalog_product_option_dropdown=-2113667039;
    public static int catalog_product_quantity_dialog=-2113667037;
    public static int catalog_product_quantity_dropdown=-2113667036;
    public static int catalog_product_quantity_dropdown_default=-2113667035;
    public static int catalog_slideshow_item=-2113667034;
    public static int co_branded_card_dropdown=-2113667033;
    public static int co_branded_card_item=-2113667032;
    public static int commerce_bag_add_quantity_layout=-2113667031;
    public static int commerce_bag_empty_layout=-2113667030;
    public static int commerce_bag_item_layout=-2113667029;
    public static int commerce_bag_list_layout=-2113667028;
    public static int commerce_bag_subtotal_layout=-2113667027;
    public static int commerce_checkout_activity=-2113667026;
    public static int commerce_checkout_checkbox_layout=-2113667025;
    public static int commerce_checkout_customer_note_container=-2113667024;
    public static int commerce_checkout_delivery_slots_layout=-2113667023;
    /**
     * commerce_checkout_fragment_container (-2113667020) is a layout key. R$id has its own
     * fragment_container at -2113732507, in a different range, and a key from one class never
     * matches the other.
     */
    public static int commerce_checkout_fragment_container=-2113667020;
    public static int commerce_checkout_loading_dialog=-2113667019;
    public static int commerce_checkout_mandatory_form_layout=-2113667018;
    public static int commerce_checkout_optional_form_layout=-2113667016;
    public static int commerce_checkout_order_total_layout=-2113667015;
    public static int commerce_checkout_paymentmethod_layout=-2113667014;
    public static int commerce_checkout_promotecode_layout=-2113667013;
    public static int commerce_checkout_radiobutton_layout=-2113667012;
    public static int commerce_checkout_recap_layout=-2113667011;
    public static int commerce_checkout_recap_line=-2113667010;
    public static int commerce_checkout_shippingmethod_layout=-2113667009;
    public static int commerce_checkout_signup_layout=-2113667008;
    public static int commerce_checkout_title_layout=-2113667007;
    public static int commerce_checkout_toggle_line=-2113667006;
    public static int commerce_checkout_tos_activity=-2113667005;
    public static int commerce_checkout_useraddress_layout=-2113667004;
    public static int commerce_checkout_userdetails_layout=-2113667003;
    public static int commerce_checkout_userform_container=-2113667002;
    public static int commerce_checkout_userform_layout=-2113667001;
    public static int commerce_collection_list=-2113667000;
    public static int commerce_collection_list_classic_cell=-2113666999;
    public static int commerce_collection_list_visual_cell=-2113666998;
    /**
     * commerce_fast_checkout_* and commerce_fastcheckout_* are separate prefixes; only the exact
     * spelling shown matches a field.
     */
    public static int commerce_fast_checkout_mandatory_form_layout=-2113666997;
    public static int commerce_fast_checkout_user_details_form_view=-2113666996;
    public static int commerce_fast_checkout_user_details_view=-2113666995;
    public static int commerce_fast_checkout_user_different_billing_form_layout=-2113666994;
    public static int commerce_fast_checkout_user_form_layout=-2113666993;
    public static int commerce_fast_checkout_userdetails_address_view=-2113666992;
    public static int commerce_fast_checkout_userform_container=-2113666991;
    public static int commerce_fastcheckout_shippingtype_layout=-2113666990;
    public static int commerce_fastcheckout_shippingtype_pickup=-2113666989;
    public static int commerce_offline_payment_success=-2113666988;
    public static int commerce_payment_success=-2113666987;
    public static int commerce_privacy_rooting_activity=-2113666986;
    public static int commerce_search_activity=-2113666985;
    public static int commerce_search_recent_cell=-2113666984;
    public static int commerce_search_section_layout=-2113666983;
    public static int commerce_searchable_section_base_layout=-2113666982;
    public static int commerce_stripeauthorization_layout=-2113666981;
    /**
     * Values jump by seven before this field, from -2113666981 to -2113666974.
     */
    public static int login_forgot_password_activity=-2113666974;
    public static int login_or_signup_v2_activity=-2113666973;
    public static int login_or_signup_v2_fragment=-2113666972;
    public static int login_v2_change_password=-2113666971;
    public static int login_v2_view_long=-2113666970;
    public static int login_v2_view_short=-2113666969;
    public static int login_v2_view_social=-2113666968;
    public static int my_rewards_empty_list_view=-2113666967;
    public static int my_rewards_item_view=-2113666966;
    public static int order_item_detail_cell=-2113666965;
    public static int photo_slideshow_layout=-2113666964;
    public static int privacy_policy_fragment=-2113666963;
    public static int profile_commerce_radiobutton_container=-2113666962;
    public static int profile_list_customer=-2113666961;
    public static int profile_my_rewards_activity=-2113666960;
    public static int profile_my_rewards_details_fragment=-2113666959;
    public static int profile_my_rewards_list_fragment=-2113666958;
    public static int quick_buy_classic_grenadine_button=-2113666957;
    public static int quick_buy_container=-2113666956;
    public static int quick_buy_popup_view=-2113666955;
    public static int refund_policy_fragment=-2113666954;
    public static int shop_order_detail_address_cell=-2113666953;
    public static int shop_order_detail_customer_note_cell=-2113666952;
    /**
     * shop_order_detail_item_cell (-2113666951) and order_item_detail_cell (-2113666965) are
     * distinct layouts.
     */
    public static int shop_order_detail_item_cell=-2113666951;
    public static int shop_order_detail_summary_cell=-2113666950;
    public static int shop_order_detail_total_cell=-2113666949;
    public static int shop_orders_list=-2113666948;
    public static int shop_profile_add_address_fragment=-2113666947;
    public static int shop_profile_add_card_fragment=-2113666946;
    public static int shop_profile_address_fragment=-2113666945;
    public static int shop_profile_cards_fragment=-2113666944;
    public static int shop_profile_change_password_layout=-2113666943;
    public static int shop_profile_infos_fragment=-2113666941;
    public static int shop_profile_order_details=-2113666940;
    public static int shop_profile_orders_fragment=-2113666939;
    public static int shop_profile_push_fragment=-2113666938;
    public static int shop_profile_push_settings_fragment=-2113666937;
    public static int shop_profile_pushs_list_activity=-2113666936;
    public static int shop_radio_cell=-2113666935;
    public static int terms_of_service_fragment=-2113666934;
    public static int view_card_input=-2113666933;
    public static int widget_banner_navigation_commerce_slideshow_layout=-2113666932;
    public static int widget_catalog_button=-2113666931;
    public static int widget_catalog_card_cell=-2113666930;
    public static int widget_catalog_separator=-2113666929;
    public static int widget_catalog_slideshow_cell=-2113666928;
    public static int widget_commerce_search_classic=-2113666927;
    /**
     * The last key is -2113666926, so all layout keys here lie between -2113667072 and
     * -2113666926.
     */
    public static int widget_promo_banner=-2113666926;

    /**
     * The constructor holds no state; all fields are static.
     */
    public R$layout() {
    }
}
