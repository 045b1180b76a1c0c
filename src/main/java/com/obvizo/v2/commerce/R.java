package com.obvizo.v2.commerce;

/**
 * The app package's resource ids, fixed: the resource build links the table to these values.
 */
public final class R {
    private R() {
    }

    /**
     * Fields are static but not final, so javac does not fold them into callers as constants. Every
     * read fetches the value held at run time, and any class may reassign them.
     */
    public static final class dimen {
        /**
         * Values rise in declaration order and no two are equal. For example,
         * collection_list_visual_padding is -2113863677, two below commerce_bag_item_image_width at
         * -2113863675.
         */
        public static int collection_list_visual_padding=-2113863677;
        public static int commerce_bag_item_image_width=-2113863675;
        public static int commerce_bag_item_padding=-2113863674;
        public static int commerce_checkout_side_margins=-2113863668;
        public static int commerce_checkout_vertical_margins=-2113863667;
        public static int commerce_details_big_padding=-2113863666;
        public static int commerce_details_padding=-2113863663;
        public static int commerce_details_quantity_dropdown_elevation=-2113863662;
        public static int commerce_details_quantity_dropdown_width=-2113863661;
        public static int commerce_details_similar_width=-2113863660;
        public static int commerce_list_grid_between_cells_space=-2113863655;
        public static int commerce_list_padding=-2113863654;
        public static int commerce_search_list_padding=-2113863652;
        public static int customer_radiobox_common_padding=-2113863651;
        public static int product_list_price_margin=-2113863646;
        public static int profile_order_cell_padding=-2113863645;
        public static int profile_shop_address_button_margin=-2113863636;
        public static int profile_shop_address_margin=-2113863633;
        public static int profile_shop_address_padding=-2113863631;
        public static int profile_shop_avatar_text_size=-2113863628;
        public static int profile_shop_button_horizontal_padding=-2113863625;
        public static int profile_shop_button_icon_size=-2113863624;
        public static int profile_shop_button_vertical_padding=-2113863623;
        public static int profile_shop_buttons_height=-2113863622;
        public static int profile_shop_cards_button_margin=-2113863621;
        public static int profile_shop_logout_button_height=-2113863612;
        public static int profile_shop_separator_height=-2113863611;
        /**
         * Every value here is negative, so a check such as id > 0 would treat each one as missing. No
         * field is 0.
         */
        public static int widget_product_banner_image_w=-2113863605;

        /**
         * The constructor holds no state; all fields are static.
         */
        public dimen() {
        }
    }

    /**
     * Same rules as the dimension class: static non-final ints, unique, negative, and rising down the
     * list, mostly by one. For example, ic_card_amex is -2113798138 and ic_card_cb is -2113798137.
     */
    public static final class drawable {
        public static int ic_card_amex=-2113798138;
        public static int ic_card_cb=-2113798137;
        public static int ic_card_diners=-2113798136;
        public static int ic_card_discover=-2113798135;
        public static int ic_card_jcb=-2113798134;
        public static int ic_card_mastercard=-2113798133;
        public static int ic_card_placeholder=-2113798132;
        public static int ic_card_unionpay=-2113798131;
        public static int ic_card_visa=-2113798130;
        public static int ic_cbset=-2113798129;
        public static int ic_mercado_pago=-2113798128;
        public static int ic_payment_gpay=-2113798127;
        public static int ic_payment_paypal=-2113798126;
        public static int ic_profile_shop_addresses_icon=-2113798125;
        public static int ic_profile_shop_cards_icon=-2113798124;
        public static int ic_profile_shop_contact_icon=-2113798123;
        public static int ic_profile_shop_info_icon=-2113798122;
        public static int ic_profile_shop_logout_icon=-2113798121;
        public static int ic_profile_shop_my_rewards_icon=-2113798120;
        public static int ic_profile_shop_order_icon=-2113798119;
        public static int ic_shipping_pickup=-2113798118;
        public static int ic_shipping_transport=-2113798117;
        public static int ic_shipping_zipcode=-2113798116;
        public static int ic_shop_wishlist_icon=-2113798115;
        /**
         * A gap of three lies before this field (-2113798115 to -2113798112), so a value cannot be
         * worked out by counting positions.
         */
        public static int range_seekbar_pressed_thumb=-2113798112;
        public static int range_seekbar_thumb=-2113798111;

        public drawable() {
        }
    }

    /**
     * Each value is an int key for a view, and lookups need exact equality. These values share no
     * range with the dimension, drawable, layout or raw classes, so a key from another class matches
     * no field here.
     */
    public static final class id {
        /**
         * Fields are static and not final, so reads are not inlined as constants, and a reassignment
         * at run time changes what every later reader sees. Every value is negative, so a test like id
         * > 0 rejects each one; no field is 0.
         */
        public static int addAddressContainer=-2113732608;
        public static int add_card_container=-2113732607;
        public static int add_product_container=-2113732606;
        public static int add_product_fixed_container=-2113732605;
        public static int addtocart_btn=-2113732604;
        public static int addtocart_container_bottom=-2113732603;
        public static int addtocart_container_inside=-2113732602;
        /**
         * Values are not contiguous. addtocart_container_inside is -2113732602 and bottom_line is
         * -2113732597, so a key cannot be made by adding a position to the first value.
         */
        public static int bottom_line=-2113732597;
        public static int btnResultsButton=-2113732596;
        /**
         * btn_addtocart (-2113732595) is a different key from addtocart_btn (-2113732604); word order
         * in the name is part of the key.
         */
        public static int btn_addtocart=-2113732595;
        public static int btn_checkout=-2113732594;
        public static int btn_container_login=-2113732592;
        public static int btn_filter_button=-2113732591;
        public static int btn_gpay=-2113732590;
        public static int btn_left_delete_container=-2113732589;
        public static int btn_login=-2113732588;
        public static int btn_minus_quantity=-2113732587;
        public static int btn_plus_quantity=-2113732586;
        public static int btn_register=-2113732585;
        public static int btn_share_button=-2113732584;
        public static int btn_startshopping=-2113732583;
        public static int button_container=-2113732582;
        public static int card_cvc=-2113732581;
        public static int card_exp_date=-2113732580;
        public static int card_input_view=-2113732579;
        public static int card_number=-2113732578;
        public static int card_owner_name=-2113732577;
        public static int catalog_button=-2113732576;
        public static int cell_buy_button_container=-2113732575;
        public static int cell_description=-2113732574;
        public static int cell_infos_container=-2113732573;
        public static int cell_left_thumb_shadow=-2113732572;
        public static int cell_out_of_stock=-2113732571;
        public static int cell_pricecontainer=-2113732570;
        public static int cell_quick_buy_container=-2113732569;
        public static int cell_recyclerview=-2113732568;
        public static int cell_right_thumb_shadow=-2113732567;
        /**
         * cell_salePrice and cell_sale_price differ by one (-2113732566, -2113732565) and are separate
         * keys. A view tagged with one is not found through the other.
         */
        public static int cell_salePrice=-2113732566;
        public static int cell_sale_price=-2113732565;
        public static int cell_sold_out_label=-2113732564;
        /**
         * The same holds for cell_strikePrice and cell_strike_price, at -2113732563 and -2113732562.
         */
        public static int cell_strikePrice=-2113732563;
        public static int cell_strike_price=-2113732562;
        /**
         * cell_thumb (-2113732561) and cell_thumbnail (-2113732559) are also distinct keys, two apart.
         */
        public static int cell_thumb=-2113732561;
        public static int cell_thumbnail=-2113732559;
        public static int cell_title=-2113732558;
        public static int change_password_container=-2113732557;
        public static int checkbox_layout_container=-2113732556;
        public static int co_branded_card_brand=-2113732555;
        public static int co_branded_card_icon=-2113732554;
        public static int co_branded_card_selection_icon=-2113732553;
        public static int confidentiality_container=-2113732552;
        /**
         * Every reference to a short name such as container, layout or list reads this one shared
         * field, so all of those lookups move together if the value changes.
         */
        public static int container=-2113732551;
        public static int container_btn_startshopping=-2113732550;
        public static int container_delete=-2113732549;
        public static int container_layout=-2113732548;
        public static int container_quantity=-2113732546;
        public static int content_corner_background_view=-2113732545;
        public static int content_corner_view=-2113732544;
        public static int content_zone=-2113732543;
        public static int customer_note_cell_view=-2113732542;
        public static int customer_push_date=-2113732541;
        public static int customer_push_message=-2113732540;
        public static int detail_address_cell_view=-2113732539;
        public static int detail_item_cell_view=-2113732538;
        public static int detail_summary_cell_view=-2113732537;
        public static int detail_total_cell_view=-2113732536;
        public static int details_similar_title_container=-2113732535;
        public static int dismiss_layer=-2113732534;
        public static int divider_bottom=-2113732533;
        public static int dropdown_arrow=-2113732532;
        public static int dropdown_title=-2113732530;
        public static int dropdown_value_selection=-2113732529;
        public static int empty_action_button=-2113732528;
        public static int empty_container=-2113732527;
        public static int empty_icon_imageview=-2113732526;
        public static int empty_list_button=-2113732525;
        public static int empty_list_icon=-2113732524;
        public static int empty_list_label=-2113732523;
        public static int empty_list_view=-2113732522;
        public static int empty_textview=-2113732521;
        public static int fastcheckout_billing_dropdowns_container=-2113732520;
        public static int fastcheckout_shippingtype_container=-2113732519;
        public static int fastcheckout_user_details_container=-2113732518;
        /**
         * fastcheckout_userform_dropdowns_container (-2113732517) and userform_dropdowns_container
         * (-2113732286) are separate keys.
         */
        public static int fastcheckout_userform_dropdowns_container=-2113732517;
        public static int filter_button_container=-2113732515;
        public static int filter_circle_band_container=-2113732514;
        public static int filter_circle_filter_item=-2113732513;
        public static int filter_circle_sort_item=-2113732512;
        public static int floating_addtocart_container=-2113732509;
        public static int floating_button=-2113732508;
        public static int fragment_container=-2113732507;
        public static int header_container=-2113732506;
        public static int icon_container=-2113732505;
        public static int image_container=-2113732504;
        public static int item_detail_cell_container=-2113732502;
        /**
         * Declaration order and value order both follow ASCII name order, with uppercase before
         * underscore. So ivWListNavigationCellBackgroundImage (-2113732501) precedes iv_add_bg
         * (-2113732500).
         */
        public static int ivWListNavigationCellBackgroundImage=-2113732501;
        public static int iv_add_bg=-2113732500;
        public static int iv_cross=-2113732499;
        public static int iv_icon=-2113732498;
        public static int iv_icon_check=-2113732497;
        public static int iv_image=-2113732496;
        public static int iv_logo=-2113732495;
        public static int keyword=-2113732491;
        public static int layout=-2113732490;
        public static int layoutPagerIndicatorDotsContainer=-2113732489;
        public static int layoutWListNavigationCellOverlay=-2113732488;
        public static int layoutWPromoCellOverlay=-2113732487;
        public static int layout_content=-2113732486;
        public static int linear_layout=-2113732485;
        public static int list=-2113732484;
        public static int list_container=-2113732483;
        public static int loading=-2113732482;
        public static int login_background=-2113732481;
        public static int login_baseline=-2113732480;
        public static int login_break_container=-2113732479;
        public static int login_confirm_password_edit=-2113732478;
        public static int login_cross=-2113732476;
        public static int login_forgot_pass_button=-2113732475;
        public static int login_left_line=-2113732474;
        public static int login_login_button=-2113732473;
        public static int login_login_edit=-2113732472;
        public static int login_login_or_register_button=-2113732471;
        public static int login_logo=-2113732470;
        public static int login_or_register_fragment_container=-2113732469;
        public static int login_or_text=-2113732468;
        public static int login_password_edit=-2113732467;
        public static int login_right_line=-2113732466;
        /**
         * login_scroll_view and login_scrollview are separate keys one apart (-2113732465,
         * -2113732464). Swapping the names in a lookup selects a different key.
         */
        public static int login_scroll_view=-2113732465;
        public static int login_scrollview=-2113732464;
        public static int login_separator_left=-2113732462;
        public static int login_separator_right=-2113732461;
        public static int login_signup_button=-2113732460;
        public static int login_skip_button=-2113732459;
        public static int login_terms_of_service=-2113732458;
        public static int login_title=-2113732457;
        public static int option_spinner=-2113732456;
        public static int options_list=-2113732455;
        public static int order_date=-2113732454;
        public static int order_details_bill_address=-2113732453;
        public static int order_details_bill_address_content=-2113732452;
        public static int order_details_buy_again=-2113732451;
        public static int order_details_customer_note_text=-2113732450;
        public static int order_details_customer_note_title=-2113732449;
        public static int order_details_date=-2113732448;
        public static int order_details_delivery=-2113732447;
        public static int order_details_delivery_address=-2113732446;
        public static int order_details_delivery_address_content=-2113732445;
        public static int order_details_delivery_content=-2113732444;
        public static int order_details_delivery_mode=-2113732443;
        public static int order_details_delivery_time=-2113732442;
        public static int order_details_instructions=-2113732441;
        /**
         * The order_details_item_* fields have view_order_details_item_* twins further down with
         * different values. For example, order_details_item_image is -2113732440 and
         * view_order_details_item_image is -2113732198, so the prefix is part of the key.
         */
        public static int order_details_item_image=-2113732440;
        public static int order_details_item_image_container=-2113732439;
        public static int order_details_item_infos=-2113732438;
        public static int order_details_item_quantity=-2113732437;
        public static int order_details_item_sale_price=-2113732436;
        public static int order_details_item_strike_price=-2113732435;
        public static int order_details_item_title=-2113732434;
        public static int order_details_payment_method=-2113732433;
        public static int order_details_promo=-2113732432;
        public static int order_details_promo_container=-2113732431;
        public static int order_details_promo_content=-2113732430;
        public static int order_details_see_bill=-2113732429;
        public static int order_details_shipping_container=-2113732428;
        public static int order_details_status=-2113732427;
        public static int order_details_subtot=-2113732426;
        public static int order_details_subtot_content=-2113732425;
        public static int order_details_taxes=-2113732424;
        public static int order_details_taxes_container=-2113732423;
        public static int order_details_taxes_content=-2113732422;
        public static int order_details_tot=-2113732421;
        public static int order_details_tot_content=-2113732420;
        public static int order_details_track_order=-2113732419;
        public static int order_image=-2113732418;
        public static int order_note_title_container=-2113732417;
        public static int order_number=-2113732416;
        public static int order_price=-2113732415;
        public static int order_status=-2113732414;
        public static int order_totals_containers=-2113732413;
        public static int orders_recycler=-2113732412;
        public static int password_container=-2113732409;
        public static int pdf_container=-2113732408;
        public static int price_container=-2113732407;
        public static int price_slider=-2113732406;
        public static int product_description=-2113732405;
        public static int product_quantity_dialog_container=-2113732404;
        public static int product_quantity_selector=-2113732403;
        /**
         * The profile_add_address_* fields run one apart from -2113732402 to -2113732391 in name
         * order, so address2 comes before address.
         */
        public static int profile_add_address_address2_field=-2113732402;
        public static int profile_add_address_address_field=-2113732401;
        public static int profile_add_address_city_field=-2113732400;
        public static int profile_add_address_company_field=-2113732399;
        public static int profile_add_address_country_field=-2113732398;
        public static int profile_add_address_firstname_field=-2113732397;
        public static int profile_add_address_lastname_field=-2113732396;
        public static int profile_add_address_save_button=-2113732395;
        public static int profile_add_address_scrollview=-2113732394;
        public static int profile_add_address_state_field=-2113732393;
        public static int profile_add_address_vat_number_field=-2113732392;
        public static int profile_add_address_zipcode_field=-2113732391;
        public static int profile_add_card_save_button=-2113732390;
        public static int profile_addresses_container=-2113732389;
        public static int profile_addresses_scrollview=-2113732388;
        public static int profile_avatar=-2113732387;
        public static int profile_banner_container=-2113732386;
        public static int profile_buttons_container=-2113732385;
        public static int profile_cards_container=-2113732384;
        public static int profile_cards_scrollview=-2113732383;
        public static int profile_container=-2113732382;
        public static int profile_current_password_field=-2113732381;
        public static int profile_hello=-2113732380;
        public static int profile_infos_birthday_field=-2113732379;
        public static int profile_infos_confidentiality_button=-2113732378;
        public static int profile_infos_confidentiality_textview=-2113732377;
        public static int profile_infos_email_field=-2113732376;
        public static int profile_infos_firstname_field=-2113732375;
        public static int profile_infos_lastname_field=-2113732374;
        public static int profile_infos_password_button=-2113732373;
        public static int profile_infos_password_textview=-2113732372;
        public static int profile_infos_phone_field=-2113732371;
        public static int profile_infos_save_button=-2113732370;
        public static int profile_infos_scrollview=-2113732369;
        public static int profile_loyalty_banner_container=-2113732368;
        public static int profile_loyalty_hello=-2113732367;
        public static int profile_loyalty_points=-2113732366;
        public static int profile_loyalty_points_info=-2113732365;
        public static int profile_name=-2113732364;
        public static int profile_new_password_field=-2113732363;
        public static int profile_orders_cell_view=-2113732362;
        public static int profile_repeat_new_password_field=-2113732360;
        public static int profile_save_button=-2113732359;
        public static int profile_scroll_view=-2113732358;
        public static int progress_bar=-2113732357;
        public static int promo_button=-2113732356;
        public static int quantity_edit=-2113732354;
        public static int quantity_spinner=-2113732353;
        public static int quick_buy_button=-2113732352;
        public static int quick_buy_progress_bar=-2113732351;
        public static int quick_buy_success_button=-2113732350;
        public static int radioGroup=-2113732349;
        public static int recent_search_container=-2113732348;
        public static int reward_cell_container=-2113732347;
        public static int reward_infos=-2113732346;
        public static int reward_separator=-2113732345;
        public static int reward_thumb_view=-2113732344;
        public static int reward_title=-2113732343;
        public static int rewards_detail_code=-2113732342;
        public static int rewards_detail_code_button=-2113732341;
        public static int rewards_detail_code_title=-2113732340;
        public static int rewards_detail_description=-2113732339;
        public static int rewards_detail_terms_title=-2113732338;
        public static int rewards_detail_terms_use=-2113732337;
        public static int rewards_detail_title=-2113732336;
        public static int rewards_details_sv=-2113732335;
        public static int rewards_recyclerview=-2113732334;
        /**
         * scrollView and scroll_view are separate keys one apart (-2113732333, -2113732332), and
         * scrollview_container is a third.
         */
        public static int scrollView=-2113732333;
        public static int scroll_view=-2113732332;
        public static int scrollview_container=-2113732331;
        public static int selector_icon_container=-2113732330;
        public static int selector_radio_view=-2113732329;
        public static int selector_text=-2113732328;
        public static int separator=-2113732327;
        public static int shop_profile_pushs_settings_container=-2113732326;
        public static int shop_profile_pushs_settings_hint=-2113732325;
        public static int shop_profile_pushs_settings_list=-2113732324;
        public static int shop_profile_pushs_settings_loader=-2113732323;
        public static int signup_terms_checkbox=-2113732322;
        public static int signup_terms_container=-2113732321;
        public static int signup_terms_text=-2113732320;
        public static int signup_title_container=-2113732319;
        public static int similar_container=-2113732318;
        public static int slideshow_image=-2113732317;
        public static int spinner_container=-2113732316;
        public static int subtotal_container=-2113732315;
        public static int subtotal_info_label=-2113732314;
        public static int swipe_layout=-2113732313;
        public static int swipe_reveal_layout=-2113732312;
        public static int title=-2113732311;
        public static int title_bottom_border=-2113732310;
        public static int tvWListNavigationCellButton=-2113732307;
        public static int tvWListNavigationCellDescription=-2113732306;
        public static int tvWListNavigationCellTitle=-2113732305;
        public static int tv_cell_text=-2113732304;
        public static int tv_delete_label=-2113732303;
        public static int tv_description=-2113732302;
        public static int tv_error=-2113732301;
        public static int tv_max_price=-2113732300;
        public static int tv_min_price=-2113732299;
        public static int tv_nostock=-2113732298;
        public static int tv_or_separator=-2113732297;
        public static int tv_order_note_title=-2113732296;
        public static int tv_out_of_stock=-2113732295;
        public static int tv_price=-2113732294;
        public static int tv_quantity=-2113732293;
        public static int tv_strike_price=-2113732292;
        public static int tv_subtitle=-2113732291;
        public static int tv_subtotal_label=-2113732290;
        public static int tv_subtotal_value=-2113732289;
        public static int tv_symbol=-2113732288;
        public static int tv_title=-2113732287;
        public static int userform_dropdowns_container=-2113732286;
        public static int viewGoneFishingCell=-2113732285;
        public static int view_accept_order_terms=-2113732284;
        public static int view_add_to_card_button=-2113732283;
        public static int view_background=-2113732282;
        public static int view_background_container=-2113732281;
        public static int view_background_image=-2113732280;
        public static int view_bag_buttons_container=-2113732279;
        public static int view_band=-2113732278;
        /**
         * view_bill_address_container (-2113732277) and view_billing_address_container (-2113732275)
         * are separate keys two apart.
         */
        public static int view_bill_address_container=-2113732277;
        public static int view_billing_address=-2113732276;
        public static int view_billing_address_container=-2113732275;
        public static int view_billing_mandatory_form=-2113732274;
        public static int view_btn_apply_coupon=-2113732273;
        public static int view_btn_cancel=-2113732272;
        public static int view_btn_change_pass=-2113732271;
        public static int view_btn_home=-2113732270;
        public static int view_btn_login=-2113732269;
        public static int view_btn_modify=-2113732268;
        public static int view_btn_oneclick_pay=-2113732267;
        public static int view_btn_send=-2113732266;
        public static int view_checkbox=-2113732264;
        public static int view_checkout_button=-2113732263;
        public static int view_checkout_title_container=-2113732262;
        public static int view_close_button=-2113732261;
        public static int view_close_button_container=-2113732260;
        public static int view_code_container=-2113732259;
        public static int view_container=-2113732258;
        public static int view_container_quantity=-2113732257;
        public static int view_delivery_address_container=-2113732256;
        public static int view_delivery_slots_container=-2113732255;
        public static int view_delivery_slots_dropdowns_container=-2113732254;
        public static int view_dialog_buttons_view=-2113732253;
        public static int view_dialog_container=-2113732252;
        public static int view_dialog_header_container=-2113732251;
        public static int view_dialog_recycler_container=-2113732250;
        public static int view_dialog_subtotal=-2113732249;
        public static int view_dropdown_country_field=-2113732248;
        public static int view_dropdown_day_field=-2113732247;
        public static int view_dropdown_state_field=-2113732246;
        public static int view_dropdown_time_field=-2113732245;
        public static int view_edt_entercode_input=-2113732244;
        public static int view_edt_first_name=-2113732243;
        public static int view_edt_last_name=-2113732242;
        public static int view_edt_password_input=-2113732241;
        public static int view_effect_container=-2113732240;
        public static int view_empty_container=-2113732239;
        /**
         * view_emptylist (-2113732238) and empty_list_view (-2113732522) are separate keys, as are
         * view_empty_container and empty_container.
         */
        public static int view_emptylist=-2113732238;
        public static int view_entercode_base_container=-2113732237;
        public static int view_entercode_container=-2113732236;
        public static int view_error_code_container=-2113732235;
        public static int view_et_login=-2113732234;
        public static int view_et_password=-2113732233;
        public static int view_extra_container=-2113732232;
        /**
         * A gap of fifteen precedes this field: view_extra_container is -2113732232 and
         * view_foreground is -2113732217, so no field holds the values in between.
         */
        public static int view_foreground=-2113732217;
        public static int view_form_container=-2113732216;
        public static int view_fragment_container=-2113732215;
        public static int view_header_container=-2113732212;
        public static int view_horizontal_container=-2113732211;
        public static int view_image=-2113732210;
        public static int view_image_container=-2113732209;
        public static int view_infos_container=-2113732208;
        public static int view_iv_icon=-2113732206;
        public static int view_iv_image=-2113732205;
        public static int view_iv_radio_button=-2113732204;
        public static int view_list=-2113732203;
        public static int view_list_costs_containers=-2113732202;
        public static int view_mandatory_container=-2113732201;
        public static int view_options_list=-2113732200;
        public static int view_order_details_item_image=-2113732198;
        public static int view_order_details_item_infos=-2113732197;
        public static int view_order_details_item_quantity=-2113732196;
        public static int view_order_details_item_sale_price=-2113732195;
        public static int view_order_details_item_strike_price=-2113732194;
        public static int view_order_details_item_title=-2113732193;
        public static int view_order_proceed_button=-2113732192;
        public static int view_order_promotion_container=-2113732191;
        public static int view_order_shipping_container=-2113732190;
        public static int view_order_subtotal_container=-2113732189;
        public static int view_order_taxes_incl_container=-2113732188;
        public static int view_order_terms=-2113732187;
        public static int view_order_total_container=-2113732185;
        public static int view_out_of_stock=-2113732184;
        public static int view_overlay_container=-2113732182;
        public static int view_overlay_effect=-2113732181;
        public static int view_password_base_container=-2113732180;
        public static int view_password_container=-2113732179;
        public static int view_password_toggle_container=-2113732178;
        public static int view_paymentmethod_title_container=-2113732176;
        public static int view_pickup_description=-2113732175;
        public static int view_pickup_map=-2113732174;
        public static int view_picture=-2113732173;
        public static int view_popup_title=-2113732172;
        public static int view_price=-2113732171;
        public static int view_price_container=-2113732170;
        public static int view_product_image=-2113732169;
        public static int view_product_name=-2113732168;
        public static int view_progress_bar_loading=-2113732167;
        public static int view_promotecode_container=-2113732166;
        public static int view_quantity_dropdown=-2113732165;
        public static int view_quick_buy_container=-2113732164;
        public static int view_rd_btn_container=-2113732163;
        public static int view_recap_discount_container=-2113732162;
        public static int view_recap_shipping_container=-2113732161;
        public static int view_recap_subtotal_container=-2113732160;
        public static int view_recap_taxes_incl_container=-2113732159;
        public static int view_recap_total_container=-2113732158;
        public static int view_recycler_view=-2113732157;
        public static int view_recycler_view_separator_bottom=-2113732156;
        public static int view_see_button=-2113732155;
        public static int view_separator=-2113732154;
        public static int view_separator_bottom=-2113732153;
        public static int view_shipping_address_container=-2113732152;
        public static int view_shipping_mandatory_form=-2113732151;
        public static int view_slots_empty_container=-2113732150;
        public static int view_slots_tv_empty_message=-2113732149;
        public static int view_strike_price=-2113732148;
        public static int view_subtitle=-2113732147;
        public static int view_text_container=-2113732146;
        public static int view_title=-2113732145;
        public static int view_title_container=-2113732144;
        public static int view_title_separator_bottom=-2113732143;
        public static int view_toggle_container=-2113732142;
        public static int view_toggle_different_invoice=-2113732141;
        public static int view_toggle_main_container=-2113732140;
        public static int view_toggle_switch=-2113732139;
        public static int view_top_banner=-2113732138;
        public static int view_tv_address2_field=-2113732137;
        public static int view_tv_address_field=-2113732136;
        public static int view_tv_city_field=-2113732135;
        public static int view_tv_code_error=-2113732134;
        public static int view_tv_company_field=-2113732133;
        public static int view_tv_company_mandatory_field=-2113732132;
        public static int view_tv_dialog_title=-2113732131;
        public static int view_tv_email_field=-2113732130;
        public static int view_tv_emptymessage=-2113732129;
        public static int view_tv_firstname_field=-2113732128;
        public static int view_tv_header_title=-2113732127;
        public static int view_tv_infos=-2113732126;
        public static int view_tv_label=-2113732125;
        public static int view_tv_lastname_field=-2113732124;
        public static int view_tv_left_text=-2113732123;
        public static int view_tv_order_note_field=-2113732122;
        public static int view_tv_out_of_stock=-2113732121;
        /**
         * view_tv_phone_number_field (-2113732120) and view_tv_phonenumber_field (-2113732118) are
         * different keys; only the underscore tells their names apart.
         */
        public static int view_tv_phone_number_field=-2113732120;
        public static int view_tv_phone_number_mandatory_field=-2113732119;
        public static int view_tv_phonenumber_field=-2113732118;
        public static int view_tv_price=-2113732117;
        public static int view_tv_quantity=-2113732116;
        public static int view_tv_right_text=-2113732115;
        public static int view_tv_strike_price=-2113732114;
        public static int view_tv_subtitle=-2113732113;
        public static int view_tv_subtotal_label=-2113732112;
        public static int view_tv_subtotal_value=-2113732111;
        public static int view_tv_text=-2113732110;
        public static int view_tv_title=-2113732109;
        public static int view_tv_title_container=-2113732108;
        public static int view_tv_user_email=-2113732107;
        public static int view_tv_user_name=-2113732106;
        public static int view_tv_user_phone_number=-2113732105;
        public static int view_tv_vat_number_field=-2113732104;
        public static int view_tv_vat_number_mandatory_field=-2113732103;
        public static int view_tv_zipcode_field=-2113732102;
        public static int view_userform_billing=-2113732100;
        public static int view_userform_billing_container=-2113732099;
        public static int view_userform_shipping=-2113732098;
        public static int view_userform_shipping_toggle=-2113732097;
        /**
         * view_webview (-2113732096) and webview (-2113732089) are distinct keys.
         */
        public static int view_webview=-2113732096;
        public static int view_widget_cell_button=-2113732095;
        public static int view_widget_cell_infos_container=-2113732094;
        public static int view_widget_cell_sold_out_label=-2113732093;
        public static int view_widget_cell_subtitle=-2113732092;
        public static int view_widget_cell_thumbnail=-2113732091;
        public static int view_widget_cell_title=-2113732090;
        public static int webview=-2113732089;
        /**
         * Widget cells have only the camel-case price names. cell_sale_price and cell_strike_price
         * have no widget_cell counterpart here.
         */
        public static int widget_cell_pricecontainer=-2113732088;
        public static int widget_cell_quick_buy_container=-2113732087;
        public static int widget_cell_salePrice=-2113732086;
        /**
         * Every key in this class lies between -2113732608 and -2113732085.
         */
        public static int widget_cell_strikePrice=-2113732085;

        /**
         * The constructor holds no state; all fields are static.
         */
        public id() {
        }
    }

    /**
     * Each field is an int key for a layout. As in the other classes here, the fields are static, not
     * final, unique and negative. Reads are not folded into callers, and a check like id > 0 fails for
     * all of them.
     */
    public static final class layout {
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
        public layout() {
        }
    }

    public static final class raw {
        /**
         * Two consecutive keys: policy_html is -2113601536 and product_html is one above.
         */
        public static int policy_html=-2113601536;
        public static int product_html=-2113601535;

        public raw() {
        }
    }
}
