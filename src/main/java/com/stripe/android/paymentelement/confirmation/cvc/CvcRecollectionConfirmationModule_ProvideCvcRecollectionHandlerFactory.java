/*
 * Supplies a CvcRecollectionHandler to Dagger by delegating to the module's provider method each
 * time get is called, checking the result for null.
 */
package com.stripe.android.paymentelement.confirmation.cvc;

import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory implements Factory<CvcRecollectionHandler> {
  private final CvcRecollectionConfirmationModule module;

  public CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory(
      CvcRecollectionConfirmationModule module) {
    this.module = module;
  }

  @Override
  public CvcRecollectionHandler get() {
    return provideCvcRecollectionHandler(module);
  }

  public static CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory create(
      CvcRecollectionConfirmationModule module) {
    return new CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory(module);
  }

  /**
   * Static form lets callers obtain the handler without a factory instance;
   * checkNotNullFromProvides throws if the module returns null, so a null never reaches dependent
   * bindings.
   */
  public static CvcRecollectionHandler provideCvcRecollectionHandler(
      CvcRecollectionConfirmationModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideCvcRecollectionHandler());
  }
}
