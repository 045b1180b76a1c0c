/*
 * Hands out the CvcRecollectionLauncherFactory from the module on every get call; nothing is
 * cached here, so any scoping must be applied by whatever wraps this factory.
 */
package com.stripe.android.paymentelement.confirmation.cvc;

import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionLauncherFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory implements Factory<CvcRecollectionLauncherFactory> {
  private final CvcRecollectionConfirmationModule module;

  public CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory(
      CvcRecollectionConfirmationModule module) {
    this.module = module;
  }

  @Override
  public CvcRecollectionLauncherFactory get() {
    return provideCvcRecollectionLauncherFactory(module);
  }

  public static CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory create(
      CvcRecollectionConfirmationModule module) {
    return new CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory(module);
  }

  /**
   * Calls the module's method once per invocation; a null return fails immediately through
   * checkNotNullFromProvides instead of spreading into the objects that depend on it.
   */
  public static CvcRecollectionLauncherFactory provideCvcRecollectionLauncherFactory(
      CvcRecollectionConfirmationModule module) {
    return Preconditions.checkNotNullFromProvides(module.provideCvcRecollectionLauncherFactory());
  }
}
