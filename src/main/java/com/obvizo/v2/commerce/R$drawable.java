package com.obvizo.v2.commerce;

/**
 * Same rules as the dimension class: static non-final ints, unique, negative, and rising down the
 * list, mostly by one. For example, ic_card_amex is -2113798138 and ic_card_cb is -2113798137.
 */
public final class R$drawable {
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

    public R$drawable() {
    }
}
