package com.obvizo.v2.commerce.module.implementations;

import com.obvizo.v2.modules.commerce.interfaces.ICommerceBagModule;

/**
 * The commerce module's bag, as the core holds it.
 */
public class GBCommerceBagModule implements ICommerceBagModule {
}
