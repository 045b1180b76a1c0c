package com.obvizo.v2.commerce;

/**
 * Fields are static but not final, so javac does not fold them into callers as constants. Every
 * read fetches the value held at run time, and any class may reassign them.
 */
public final class R$dimen {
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
    public R$dimen() {
    }
}
