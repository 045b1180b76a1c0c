/*
 * Builds the CVC confirmation definition by pulling a launcher factory and a handler from their
 * providers and passing both to the module. Dependencies are resolved lazily: nothing is fetched
 * until get runs, and each get fetches values from both providers again. The result is typed with
 * four wildcards, so consumers see only the generic ConfirmationDefinition shape.
 */
package com.stripe.android.paymentelement.confirmation.cvc;

import com.stripe.android.paymentelement.confirmation.ConfirmationDefinition;
import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionLauncherFactory;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory implements Factory<ConfirmationDefinition<?, ?, ?, ?>> {
  private final CvcRecollectionConfirmationModule module;

  /**
   * Held as providers rather than values, so resolution is deferred to get and follows whatever
   * scoping those providers apply.
   */
  private final Provider<CvcRecollectionLauncherFactory> cvcRecollectionLauncherFactoryProvider;

  private final Provider<CvcRecollectionHandler> cvcRecollectionHandlerProvider;

  public CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory(
      CvcRecollectionConfirmationModule module,
      Provider<CvcRecollectionLauncherFactory> cvcRecollectionLauncherFactoryProvider,
      Provider<CvcRecollectionHandler> cvcRecollectionHandlerProvider) {
    this.module = module;
    this.cvcRecollectionLauncherFactoryProvider = cvcRecollectionLauncherFactoryProvider;
    this.cvcRecollectionHandlerProvider = cvcRecollectionHandlerProvider;
  }

  @Override
  public ConfirmationDefinition<?, ?, ?, ?> get() {
    // The launcher factory is fetched before the handler, and the argument order must match the
    // module method's parameter order.
    return providesCvcConfirmationDefinition(module, cvcRecollectionLauncherFactoryProvider.get(), cvcRecollectionHandlerProvider.get());
  }

  public static CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory create(
      CvcRecollectionConfirmationModule module,
      Provider<CvcRecollectionLauncherFactory> cvcRecollectionLauncherFactoryProvider,
      Provider<CvcRecollectionHandler> cvcRecollectionHandlerProvider) {
    return new CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory(module, cvcRecollectionLauncherFactoryProvider, cvcRecollectionHandlerProvider);
  }

  public static ConfirmationDefinition<?, ?, ?, ?> providesCvcConfirmationDefinition(
      CvcRecollectionConfirmationModule module,
      CvcRecollectionLauncherFactory cvcRecollectionLauncherFactory,
      CvcRecollectionHandler cvcRecollectionHandler) {
    // A null definition from the module is rejected with an exception at provision time.
    return Preconditions.checkNotNullFromProvides(module.providesCvcConfirmationDefinition(cvcRecollectionLauncherFactory, cvcRecollectionHandler));
  }
}
