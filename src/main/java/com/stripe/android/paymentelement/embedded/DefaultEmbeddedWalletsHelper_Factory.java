/*
 * Builds a DefaultEmbeddedWalletsHelper around a LinkHandler fetched from its provider, producing
 * a new helper on each get call.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentsheet.LinkHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DefaultEmbeddedWalletsHelper_Factory implements Factory<DefaultEmbeddedWalletsHelper> {
  private final Provider<LinkHandler> linkHandlerProvider;

  public DefaultEmbeddedWalletsHelper_Factory(Provider<LinkHandler> linkHandlerProvider) {
    this.linkHandlerProvider = linkHandlerProvider;
  }

  @Override
  public DefaultEmbeddedWalletsHelper get() {
    // The LinkHandler is resolved at call time, so each helper receives whatever instance the
    // provider yields then, shared or new depending on its scope.
    return newInstance(linkHandlerProvider.get());
  }

  public static DefaultEmbeddedWalletsHelper_Factory create(
      Provider<LinkHandler> linkHandlerProvider) {
    return new DefaultEmbeddedWalletsHelper_Factory(linkHandlerProvider);
  }

  public static DefaultEmbeddedWalletsHelper newInstance(LinkHandler linkHandler) {
    return new DefaultEmbeddedWalletsHelper(linkHandler);
  }
}
