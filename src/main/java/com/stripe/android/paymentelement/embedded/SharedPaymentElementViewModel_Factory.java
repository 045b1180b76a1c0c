/*
 * Assembles a SharedPaymentElementViewModel from eight dependencies, each held as a provider and
 * resolved only when get is called. get fetches one value from every provider, in constructor
 * parameter order, and passes them through newInstance. Code that already holds the values can
 * call newInstance directly. Each get call creates a new view model instance, and whether its
 * dependencies are shared depends on how each provider is scoped.
 */
package com.stripe.android.paymentelement.embedded;

import com.stripe.android.paymentelement.confirmation.ConfirmationHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlin.coroutines.CoroutineContext;

public final class SharedPaymentElementViewModel_Factory implements Factory<SharedPaymentElementViewModel> {
  private final Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider;

  private final Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider;

  /**
   * Supplies the coroutine context passed on as ioContext; which dispatcher it carries is decided
   * by the binding that feeds this provider.
   */
  private final Provider<CoroutineContext> ioContextProvider;

  private final Provider<EmbeddedConfigurationHandler> configurationHandlerProvider;

  private final Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider;

  private final Provider<EmbeddedSelectionHolder> selectionHolderProvider;

  private final Provider<EmbeddedSelectionChooser> selectionChooserProvider;

  private final Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider;

  /**
   * The parameter order here, in create and in newInstance matches the view model constructor.
   * Every type is distinct, so a mismatch shows up as a compile error rather than as wrong wiring.
   */
  public SharedPaymentElementViewModel_Factory(
      Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider,
      Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider<CoroutineContext> ioContextProvider,
      Provider<EmbeddedConfigurationHandler> configurationHandlerProvider,
      Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider,
      Provider<EmbeddedSelectionHolder> selectionHolderProvider,
      Provider<EmbeddedSelectionChooser> selectionChooserProvider,
      Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider) {
    this.confirmationStateHolderFactoryProvider = confirmationStateHolderFactoryProvider;
    this.confirmationHandlerFactoryProvider = confirmationHandlerFactoryProvider;
    this.ioContextProvider = ioContextProvider;
    this.configurationHandlerProvider = configurationHandlerProvider;
    this.paymentOptionDisplayDataFactoryProvider = paymentOptionDisplayDataFactoryProvider;
    this.selectionHolderProvider = selectionHolderProvider;
    this.selectionChooserProvider = selectionChooserProvider;
    this.embeddedContentHelperFactoryProvider = embeddedContentHelperFactoryProvider;
  }

  @Override
  public SharedPaymentElementViewModel get() {
    // Each call resolves all eight providers again, so any unscoped provider yields fresh
    // instances for every view model built.
    return newInstance(confirmationStateHolderFactoryProvider.get(), confirmationHandlerFactoryProvider.get(), ioContextProvider.get(), configurationHandlerProvider.get(), paymentOptionDisplayDataFactoryProvider.get(), selectionHolderProvider.get(), selectionChooserProvider.get(), embeddedContentHelperFactoryProvider.get());
  }

  /**
   * Static entry point for wiring this factory into a component; it only stores the providers and
   * resolves nothing yet.
   */
  public static SharedPaymentElementViewModel_Factory create(
      Provider<EmbeddedConfirmationStateHolderFactory> confirmationStateHolderFactoryProvider,
      Provider<ConfirmationHandler.Factory> confirmationHandlerFactoryProvider,
      Provider<CoroutineContext> ioContextProvider,
      Provider<EmbeddedConfigurationHandler> configurationHandlerProvider,
      Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider,
      Provider<EmbeddedSelectionHolder> selectionHolderProvider,
      Provider<EmbeddedSelectionChooser> selectionChooserProvider,
      Provider<EmbeddedContentHelperFactory> embeddedContentHelperFactoryProvider) {
    return new SharedPaymentElementViewModel_Factory(confirmationStateHolderFactoryProvider, confirmationHandlerFactoryProvider, ioContextProvider, configurationHandlerProvider, paymentOptionDisplayDataFactoryProvider, selectionHolderProvider, selectionChooserProvider, embeddedContentHelperFactoryProvider);
  }

  /**
   * Skips the providers entirely and constructs the view model from ready values, letting callers
   * bypass lazy resolution.
   */
  public static SharedPaymentElementViewModel newInstance(
      EmbeddedConfirmationStateHolderFactory confirmationStateHolderFactory,
      ConfirmationHandler.Factory confirmationHandlerFactory, CoroutineContext ioContext,
      EmbeddedConfigurationHandler configurationHandler,
      PaymentOptionDisplayDataFactory paymentOptionDisplayDataFactory,
      EmbeddedSelectionHolder selectionHolder, EmbeddedSelectionChooser selectionChooser,
      EmbeddedContentHelperFactory embeddedContentHelperFactory) {
    return new SharedPaymentElementViewModel(confirmationStateHolderFactory, confirmationHandlerFactory, ioContext, configurationHandler, paymentOptionDisplayDataFactory, selectionHolder, selectionChooser, embeddedContentHelperFactory);
  }
}
