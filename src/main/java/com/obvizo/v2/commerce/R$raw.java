package com.obvizo.v2.commerce;

public final class R$raw {
    /**
     * Two consecutive keys: policy_html is -2113601536 and product_html is one above.
     */
    public static int policy_html=-2113601536;
    public static int product_html=-2113601535;

    public R$raw() {
    }
}
