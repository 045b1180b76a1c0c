package com.obvizo.v2.modules.commerce.interfaces;

/**
 * A part of the commerce module that the core holds through the bridge.
 */
public interface ICommerceUserModule {
}
