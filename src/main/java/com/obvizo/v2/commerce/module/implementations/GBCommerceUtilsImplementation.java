package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceUtils;

/**
 * The commerce module's utilities, as the core holds them.
 */
public class GBCommerceUtilsImplementation implements ICommerceUtils {
}
