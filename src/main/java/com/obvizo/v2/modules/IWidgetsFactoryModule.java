package com.obvizo.v2.modules;

/**
 * The widget loaders a module brings to the home and widget sections.
 */
public interface IWidgetsFactoryModule {
}
