package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceUserModule;

/**
 * The commerce module's user part, as the core holds it.
 */
public class GBCommerceUserModule implements ICommerceUserModule {
}
