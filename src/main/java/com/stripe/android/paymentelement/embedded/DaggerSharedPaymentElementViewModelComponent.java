/*
 * Builds the object graph behind SharedPaymentElementViewModel. A builder takes a
 * SavedStateHandle, a Context and an optional status bar color. The component then wires provider
 * objects for repositories, analytics, confirmation definitions and Link support, so that
 * getViewModel can return the view model. The component's constructor fills its provider fields in
 * three ordered passes, and each pass reads fields set by the passes before it. Providers wrapped
 * with DoubleCheck hand out one instance per component, while the rest build a new object on each
 * get. Link and Link analytics child components are created on demand through builder lambdas that
 * hold the parent component and read its provider fields.
 */
package com.stripe.android.paymentelement.embedded;

import android.content.Context;
import android.content.res.Resources;

import androidx.lifecycle.SavedStateHandle;

import com.stripe.android.PaymentConfiguration;
import com.stripe.android.cards.DefaultCardAccountRangeRepositoryFactory;
import com.stripe.android.cards.DefaultCardAccountRangeRepositoryFactory_Factory;
import com.stripe.android.core.Logger;
import com.stripe.android.core.injection.CoreCommonModule;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLocaleFactory;
import com.stripe.android.core.injection.CoreCommonModule_ProvideLoggerFactory;
import com.stripe.android.core.networking.AnalyticsRequestFactory;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor;
import com.stripe.android.core.networking.DefaultAnalyticsRequestExecutor_Factory;
import com.stripe.android.core.utils.RealUserFacingLogger;
import com.stripe.android.core.utils.RealUserFacingLogger_Factory;
import com.stripe.android.googlepaylauncher.GooglePayEnvironment;
import com.stripe.android.googlepaylauncher.GooglePayPaymentMethodLauncher_Factory;
import com.stripe.android.googlepaylauncher.GooglePayRepository;
import com.stripe.android.googlepaylauncher.injection.GooglePayLauncherModule;
import com.stripe.android.googlepaylauncher.injection.GooglePayLauncherModule_ProvideGooglePayRepositoryFactoryFactory;
import com.stripe.android.googlepaylauncher.injection.GooglePayPaymentMethodLauncherFactory;
import com.stripe.android.googlepaylauncher.injection.GooglePayPaymentMethodLauncherFactory_Impl;
import com.stripe.android.link.LinkActivityContract;
import com.stripe.android.link.LinkActivityContract_Factory;
import com.stripe.android.link.LinkConfiguration;
import com.stripe.android.link.LinkPaymentLauncher;
import com.stripe.android.link.LinkPaymentLauncher_Factory;
import com.stripe.android.link.RealLinkConfigurationCoordinator;
import com.stripe.android.link.RealLinkConfigurationCoordinator_Factory;
import com.stripe.android.link.account.DefaultLinkAccountManager;
import com.stripe.android.link.account.DefaultLinkAccountManager_Factory;
import com.stripe.android.link.account.LinkAccountManager;
import com.stripe.android.link.account.LinkStore;
import com.stripe.android.link.account.LinkStore_Factory;
import com.stripe.android.link.analytics.DefaultLinkAnalyticsHelper;
import com.stripe.android.link.analytics.DefaultLinkAnalyticsHelper_Factory;
import com.stripe.android.link.analytics.DefaultLinkEventsReporter;
import com.stripe.android.link.analytics.DefaultLinkEventsReporter_Factory;
import com.stripe.android.link.analytics.LinkAnalyticsHelper;
import com.stripe.android.link.analytics.LinkEventsReporter;
import com.stripe.android.link.injection.LinkAnalyticsComponent;
import com.stripe.android.link.injection.LinkComponent;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory;
import com.stripe.android.link.injection.LinkInlineSignupAssistedViewModelFactory_Impl;
import com.stripe.android.link.injection.LinkModule_Companion_ProvideConsumersApiServiceFactory;
import com.stripe.android.link.repositories.LinkApiRepository;
import com.stripe.android.link.repositories.LinkApiRepository_Factory;
import com.stripe.android.link.repositories.LinkRepository;
import com.stripe.android.link.ui.inline.InlineSignupViewModel_Factory;
import com.stripe.android.lpmfoundations.luxe.LpmRepository_Factory;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory;
import com.stripe.android.networking.PaymentAnalyticsRequestFactory_Factory;
import com.stripe.android.networking.StripeApiRepository;
import com.stripe.android.networking.StripeApiRepository_Factory;
import com.stripe.android.paymentelement.confirmation.ConfirmationDefinition;
import com.stripe.android.paymentelement.confirmation.ConfirmationRegistry;
import com.stripe.android.paymentelement.confirmation.DefaultConfirmationHandler;
import com.stripe.android.paymentelement.confirmation.DefaultConfirmationHandler_Factory_Factory;
import com.stripe.android.paymentelement.confirmation.bacs.BacsConfirmationModule;
import com.stripe.android.paymentelement.confirmation.bacs.BacsConfirmationModule_ProvidesBacsConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.bacs.BacsConfirmationModule_ProvidesBacsMandateConfirmationLauncherFactoryFactory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory;
import com.stripe.android.paymentelement.confirmation.cvc.CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.epms.ExternalPaymentMethodConfirmationModule;
import com.stripe.android.paymentelement.confirmation.epms.ExternalPaymentMethodConfirmationModule_ProvidesExternalPaymentMethodConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.gpay.GooglePayConfirmationModule;
import com.stripe.android.paymentelement.confirmation.gpay.GooglePayConfirmationModule_ProvidesGooglePayConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.injection.ConfirmationHandlerModule_Companion_ProvidesConfirmationRegistryFactory;
import com.stripe.android.paymentelement.confirmation.intent.DefaultIntentConfirmationInterceptor;
import com.stripe.android.paymentelement.confirmation.intent.DefaultIntentConfirmationInterceptor_Factory;
import com.stripe.android.paymentelement.confirmation.intent.IntentConfirmationModule_Companion_ProvidesIntentConfirmationDefinitionFactory;
import com.stripe.android.paymentelement.confirmation.link.LinkConfirmationModule_ProvidesLinkConfirmationDefinitionFactory;
import com.stripe.android.payments.core.analytics.RealErrorReporter;
import com.stripe.android.payments.core.analytics.RealErrorReporter_Factory;
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncherAssistedFactory;
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncherAssistedFactory_Impl;
import com.stripe.android.payments.paymentlauncher.StripePaymentLauncher_Factory;
import com.stripe.android.paymentsheet.LinkHandler;
import com.stripe.android.paymentsheet.LinkHandler_Factory;
import com.stripe.android.paymentsheet.PaymentSheet;
import com.stripe.android.paymentsheet.PrefsRepository;
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter;
import com.stripe.android.paymentsheet.analytics.DefaultEventReporter_Factory;
import com.stripe.android.paymentsheet.analytics.EventReporter;
import com.stripe.android.paymentsheet.cvcrecollection.CvcRecollectionHandler;
import com.stripe.android.paymentsheet.model.PaymentSelection;
import com.stripe.android.paymentsheet.model.PaymentSelection_IconLoader_Factory;
import com.stripe.android.paymentsheet.paymentdatacollection.bacs.BacsMandateConfirmationLauncherFactory;
import com.stripe.android.paymentsheet.paymentdatacollection.cvcrecollection.CvcRecollectionLauncherFactory;
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository;
import com.stripe.android.paymentsheet.repositories.CustomerApiRepository_Factory;
import com.stripe.android.paymentsheet.repositories.RealElementsSessionRepository;
import com.stripe.android.paymentsheet.repositories.RealElementsSessionRepository_Factory;
import com.stripe.android.paymentsheet.state.DefaultLinkAccountStatusProvider;
import com.stripe.android.paymentsheet.state.DefaultLinkAccountStatusProvider_Factory;
import com.stripe.android.paymentsheet.state.DefaultPaymentElementLoader;
import com.stripe.android.paymentsheet.state.DefaultPaymentElementLoader_Factory;
import com.stripe.android.repository.ConsumersApiService;
import com.stripe.android.ui.core.elements.ExternalPaymentMethodsRepository;
import com.stripe.android.ui.core.elements.ExternalPaymentMethodsRepository_Factory;
import com.stripe.android.uicore.image.StripeImageLoader;

import dagger.internal.DoubleCheck;
import dagger.internal.InstanceFactory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SetFactory;

import java.util.Locale;
import java.util.Set;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Instances of the graph come only from builder(). The private constructor below keeps this outer
 * class from being instantiated itself.
 */
public final class DaggerSharedPaymentElementViewModelComponent {
  private DaggerSharedPaymentElementViewModelComponent() {
  }

  /**
   * Returns a new Builder on each call. Two components built from separate builders share no
   * DoubleCheck-cached objects, because each component caches its own instances.
   */
  public static SharedPaymentElementViewModelComponent.Builder builder() {
    return new Builder();
  }

  /**
   * Collects the three runtime inputs before build. savedStateHandle and context are required,
   * while statusBarColor may stay null.
   */
  private static final class Builder implements SharedPaymentElementViewModelComponent.Builder {
    private SavedStateHandle savedStateHandle;

    private Context context;

    /**
     * Boxed Integer so that null can stand for no color. build passes it on without any check.
     */
    private Integer statusBarColor;

    @Override
    public Builder savedStateHandle(SavedStateHandle savedStateHandle) {
      // Rejects null here at the setter, so a null handle fails at this call rather than later in
      // build.
      this.savedStateHandle = Preconditions.checkNotNull(savedStateHandle);
      return this;
    }

    @Override
    public Builder context(Context context) {
      this.context = Preconditions.checkNotNull(context);
      return this;
    }

    @Override
    public Builder statusBarColor(Integer statusBarColor) {
      // Unlike the other two setters, this one does no null check. A null value is accepted and
      // later wrapped with InstanceFactory.createNullable.
      this.statusBarColor = statusBarColor;
      return this;
    }

    @Override
    public SharedPaymentElementViewModelComponent build() {
      // These checks throw if savedStateHandle or context was never set at all, which the null
      // checks in the setters cannot catch. statusBarColor is not checked because it is optional.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(context, Context.class);
      // Creates new module instances on each build, so no module state carries over from an
      // earlier build. The argument order matches the component constructor's parameters.
      return new SharedPaymentElementViewModelComponentImpl(new GooglePayLauncherModule(), new CoreCommonModule(), new CvcRecollectionConfirmationModule(), new BacsConfirmationModule(), new ExternalPaymentMethodConfirmationModule(), new GooglePayConfirmationModule(), savedStateHandle, context, statusBarColor);
    }
  }

  /**
   * Holds one provider field per binding. Fields start null and are filled by the constructor's
   * three passes, so no provider may be read before construction finishes.
   */
  private static final class SharedPaymentElementViewModelComponentImpl implements SharedPaymentElementViewModelComponent {
    /**
     * Alias for this, captured by the builder lambdas in initialize2. Child components built later
     * reach the parent's provider fields through it.
     */
    private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl = this;

    private Provider<EventReporter> bindsEventReporterProvider;

    private Provider<ConfirmationRegistry> providesConfirmationRegistryProvider;

    private Provider<CvcRecollectionLauncherFactory> provideCvcRecollectionLauncherFactoryProvider;

    private Provider<SavedStateHandle> savedStateHandleProvider;

    private Provider<EmbeddedSelectionHolder> embeddedSelectionHolderProvider;

    private Provider<PaymentSelection.IconLoader> iconLoaderProvider;

    private Provider<RealElementsSessionRepository> realElementsSessionRepositoryProvider;

    private Provider<DefaultAnalyticsRequestExecutor> defaultAnalyticsRequestExecutorProvider;

    private Provider<CustomerApiRepository> customerApiRepositoryProvider;

    private Provider<ExternalPaymentMethodsRepository> externalPaymentMethodsRepositoryProvider;

    private Provider<DefaultLinkAccountStatusProvider> defaultLinkAccountStatusProvider;

    /**
     * Kept as the concrete factory type rather than a Provider because the assisted factory
     * wrapper in initialize takes that type directly. The Stripe payment launcher and Google Pay
     * launcher factory fields below follow the same pattern.
     */
    private EmbeddedConfirmationStateHolder_Factory embeddedConfirmationStateHolderProvider;

    private Provider<EmbeddedConfirmationStateHolderFactory> embeddedConfirmationStateHolderFactoryProvider;

    private Provider<Context> contextProvider;

    private Provider<PaymentConfiguration> providePaymentConfigurationProvider;

    private Provider<Function0<String>> providePublishableKeyProvider;

    private Provider<PaymentAnalyticsRequestFactory> paymentAnalyticsRequestFactoryProvider;

    private Provider<StripeApiRepository> stripeApiRepositoryProvider;

    private Provider<Function1<GooglePayEnvironment, GooglePayRepository>> provideGooglePayRepositoryFactoryProvider;

    private Provider<CvcRecollectionHandler> provideCvcRecollectionHandlerProvider;

    private Provider<Resources> provideResourcesProvider;

    private Provider<Function1<PaymentSheet.CustomerConfiguration, PrefsRepository>> providePrefsRepositoryFactoryProvider;

    private Provider<StripeImageLoader> provideStripeImageLoaderProvider;

    private Provider<PaymentOptionDisplayDataFactory> paymentOptionDisplayDataFactoryProvider;

    private Provider<DefaultCardAccountRangeRepositoryFactory> defaultCardAccountRangeRepositoryFactoryProvider;

    private Provider<LinkStore> linkStoreProvider;

    private Provider<LinkAnalyticsComponent.Builder> linkAnalyticsComponentBuilderProvider;

    private Provider<LinkActivityContract> linkActivityContractProvider;

    private Provider<LinkPaymentLauncher> linkPaymentLauncherProvider;

    private Provider<RealErrorReporter> realErrorReporterProvider;

    private Provider<DefaultEventReporter> defaultEventReporterProvider;

    private Provider<AnalyticsRequestFactory> provideAnalyticsRequestFactoryProvider;

    private Provider<LinkComponent.Builder> linkComponentBuilderProvider;

    private Provider<RealLinkConfigurationCoordinator> realLinkConfigurationCoordinatorProvider;

    private Provider<Function0<String>> provideStripeAccountIdProvider;

    private Provider<LinkHandler> linkHandlerProvider;

    private Provider<Integer> statusBarColorProvider;

    private Provider<Locale> provideLocaleProvider;

    private Provider<RealUserFacingLogger> realUserFacingLoggerProvider;

    private Provider<DefaultIntentConfirmationInterceptor> defaultIntentConfirmationInterceptorProvider;

    private Provider<Boolean> provideAllowsManualConfirmationProvider;

    private StripePaymentLauncher_Factory stripePaymentLauncherProvider;

    private Provider<StripePaymentLauncherAssistedFactory> stripePaymentLauncherAssistedFactoryProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesCvcConfirmationDefinitionProvider;

    private Provider<BacsMandateConfirmationLauncherFactory> providesBacsMandateConfirmationLauncherFactoryProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesIntentConfirmationDefinitionProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesBacsConfirmationDefinitionProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesExternalPaymentMethodConfirmationDefinitionProvider;

    private GooglePayPaymentMethodLauncher_Factory googlePayPaymentMethodLauncherProvider;

    private Provider<GooglePayPaymentMethodLauncherFactory> googlePayPaymentMethodLauncherFactoryProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesGooglePayConfirmationDefinitionProvider;

    private Provider<ConfirmationDefinition<?, ?, ?, ?>> providesLinkConfirmationDefinitionProvider;

    private Provider<DefaultConfirmationHandler.Factory> factoryProvider;

    /**
     * Provider of the set of all six confirmation definitions. It is built in initialize2, once
     * every member provider exists.
     */
    private Provider<Set<ConfirmationDefinition<?, ?, ?, ?>>> setOfConfirmationDefinitionOfAndAndAndProvider;

    private Provider<DefaultPaymentElementLoader> defaultPaymentElementLoaderProvider;

    private Provider<DefaultEmbeddedConfigurationHandler> defaultEmbeddedConfigurationHandlerProvider;

    private Provider<DefaultEmbeddedWalletsHelper> defaultEmbeddedWalletsHelperProvider;

    private DefaultEmbeddedContentHelper_Factory defaultEmbeddedContentHelperProvider;

    private Provider<DefaultEmbeddedContentHelperFactory> defaultEmbeddedContentHelperFactoryProvider;

    private Provider<SharedPaymentElementViewModel> sharedPaymentElementViewModelProvider;

    private Provider<Logger> provideLoggerProvider;

    /**
     * Runs the three passes in order. initialize covers saved state, CVC, analytics, the API
     * repository and the intent and Bacs definitions; initialize2 covers the remaining
     * definitions, Link, the registry and the loader; initialize3 covers display, the content
     * helper and the view model. Swapping passes would hand still-null fields to factories; for
     * example, initialize2 reads realErrorReporterProvider, which initialize sets.
     */
    private SharedPaymentElementViewModelComponentImpl(GooglePayLauncherModule googlePayLauncherModuleParam, CoreCommonModule coreCommonModuleParam, CvcRecollectionConfirmationModule cvcRecollectionConfirmationModuleParam, BacsConfirmationModule bacsConfirmationModuleParam, ExternalPaymentMethodConfirmationModule externalPaymentMethodConfirmationModuleParam, GooglePayConfirmationModule googlePayConfirmationModuleParam, SavedStateHandle savedStateHandleParam, Context contextParam, Integer statusBarColorParam) {
      initialize(googlePayLauncherModuleParam, coreCommonModuleParam, cvcRecollectionConfirmationModuleParam, bacsConfirmationModuleParam, externalPaymentMethodConfirmationModuleParam, googlePayConfirmationModuleParam, savedStateHandleParam, contextParam, statusBarColorParam);
      initialize2(googlePayLauncherModuleParam, coreCommonModuleParam, cvcRecollectionConfirmationModuleParam, bacsConfirmationModuleParam, externalPaymentMethodConfirmationModuleParam, googlePayConfirmationModuleParam, savedStateHandleParam, contextParam, statusBarColorParam);
      // Must run last, because it reads factoryProvider,
      // defaultEmbeddedConfigurationHandlerProvider and realLinkConfigurationCoordinatorProvider,
      // which initialize2 sets.
      initialize3(googlePayLauncherModuleParam, coreCommonModuleParam, cvcRecollectionConfirmationModuleParam, bacsConfirmationModuleParam, externalPaymentMethodConfirmationModuleParam, googlePayConfirmationModuleParam, savedStateHandleParam, contextParam, statusBarColorParam);
    }

    /**
     * First pass. The raw casts pass a provider of a concrete class where the receiving factory's
     * parameter has a different type argument, and the suppression silences the unchecked warnings
     * those casts produce.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize(final GooglePayLauncherModule googlePayLauncherModuleParam,
        final CoreCommonModule coreCommonModuleParam,
        final CvcRecollectionConfirmationModule cvcRecollectionConfirmationModuleParam,
        final BacsConfirmationModule bacsConfirmationModuleParam,
        final ExternalPaymentMethodConfirmationModule externalPaymentMethodConfirmationModuleParam,
        final GooglePayConfirmationModule googlePayConfirmationModuleParam,
        final SavedStateHandle savedStateHandleParam, final Context contextParam,
        final Integer statusBarColorParam) {
      // Returns the caller's handle itself on each get. The selection holder, confirmation state
      // holder, confirmation handler factory, configuration handler, Link handler and content
      // helper all read this one handle.
      this.savedStateHandleProvider = InstanceFactory.create(savedStateHandleParam);
      // DoubleCheck caches the first EmbeddedSelectionHolder. The confirmation state holder, the
      // content helper and the view model therefore all work on the same selection state within
      // this component.
      this.embeddedSelectionHolderProvider = DoubleCheck.provider(EmbeddedSelectionHolder_Factory.create(savedStateHandleProvider));
      // Plain factory, not cached, so each creation through the assisted wrapper builds a new
      // state holder. Every such holder still shares the cached selection holder.
      this.embeddedConfirmationStateHolderProvider = EmbeddedConfirmationStateHolder_Factory.create(savedStateHandleProvider, embeddedSelectionHolderProvider);
      // Wraps the factory as an assisted factory provider, so that callers of
      // EmbeddedConfirmationStateHolderFactory supply the remaining arguments when they create a
      // holder.
      this.embeddedConfirmationStateHolderFactoryProvider = EmbeddedConfirmationStateHolderFactory_Impl.createFactoryProvider(embeddedConfirmationStateHolderProvider);
      this.provideCvcRecollectionLauncherFactoryProvider = CvcRecollectionConfirmationModule_ProvideCvcRecollectionLauncherFactoryFactory.create(cvcRecollectionConfirmationModuleParam);
      this.provideCvcRecollectionHandlerProvider = CvcRecollectionConfirmationModule_ProvideCvcRecollectionHandlerFactory.create(cvcRecollectionConfirmationModuleParam);
      // The CVC definition takes both the launcher factory and the handler from the same module
      // instance. It is the first of the six members of the confirmation definition set.
      this.providesCvcConfirmationDefinitionProvider = CvcRecollectionConfirmationModule_ProvidesCvcConfirmationDefinitionFactory.create(cvcRecollectionConfirmationModuleParam, provideCvcRecollectionLauncherFactoryProvider, provideCvcRecollectionHandlerProvider);
      this.contextProvider = InstanceFactory.create(contextParam);
      // PaymentConfiguration is derived from the context and is not cached, so each get by a
      // dependent, such as the key and account id providers, calls the module method again.
      this.providePaymentConfigurationProvider = SharedPaymentElementViewModelModule_Companion_ProvidePaymentConfigurationFactory.create(contextProvider);
      // The key is provided as a Function0<String>, so consumers receive a function and read the
      // key by invoking it.
      this.providePublishableKeyProvider = SharedPaymentElementViewModelModule_Companion_ProvidePublishableKeyFactory.create(providePaymentConfigurationProvider);
      this.paymentAnalyticsRequestFactoryProvider = PaymentAnalyticsRequestFactory_Factory.create(contextProvider, providePublishableKeyProvider, SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create());
      // Logger is cached once per component and reused by the analytics executor, API repository,
      // Google Pay repository, customer repository, payment element loader and both Link child
      // components. The logging flag comes from the module's enabled-logging factory.
      this.provideLoggerProvider = DoubleCheck.provider(CoreCommonModule_ProvideLoggerFactory.create(coreCommonModuleParam, SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory.create()));
      this.defaultAnalyticsRequestExecutorProvider = DefaultAnalyticsRequestExecutor_Factory.create(provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
      // StripeApiRepository is not cached, so each consumer gets its own instance built from these
      // shared inputs. Its consumers are the intent interceptor, the Link contract, the sessions
      // and customer repositories, and the Link API repository.
      this.stripeApiRepositoryProvider = StripeApiRepository_Factory.create(contextProvider, providePublishableKeyProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create(), paymentAnalyticsRequestFactoryProvider, (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, provideLoggerProvider);
      this.provideAnalyticsRequestFactoryProvider = SharedPaymentElementViewModelModule_Companion_ProvideAnalyticsRequestFactoryFactory.create(contextProvider, providePaymentConfigurationProvider);
      // Error reporter is not cached and feeds many bindings below. It sends through the same
      // analytics executor binding that the API repository uses.
      this.realErrorReporterProvider = RealErrorReporter_Factory.create((javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, provideAnalyticsRequestFactoryProvider);
      // The manual-confirmation flag is computed once on first get and then cached for the
      // component's lifetime.
      this.provideAllowsManualConfirmationProvider = DoubleCheck.provider(SharedPaymentElementViewModelModule_Companion_ProvideAllowsManualConfirmationFactory.create());
      this.provideStripeAccountIdProvider = SharedPaymentElementViewModelModule_Companion_ProvideStripeAccountIdFactory.create(providePaymentConfigurationProvider);
      this.defaultIntentConfirmationInterceptorProvider = DefaultIntentConfirmationInterceptor_Factory.create((javax.inject.Provider) stripeApiRepositoryProvider, (javax.inject.Provider) realErrorReporterProvider, provideAllowsManualConfirmationProvider, providePublishableKeyProvider, provideStripeAccountIdProvider);
      this.stripePaymentLauncherProvider = StripePaymentLauncher_Factory.create(SharedPaymentElementViewModelModule_Companion_ProvideEnabledLoggingFactory.create(), SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create());
      this.stripePaymentLauncherAssistedFactoryProvider = StripePaymentLauncherAssistedFactory_Impl.createFactoryProvider(stripePaymentLauncherProvider);
      // createNullable allows the optional color to be null, whereas InstanceFactory.create
      // rejects a null instance.
      this.statusBarColorProvider = InstanceFactory.createNullable(statusBarColorParam);
      // The intent definition combines the confirmation interceptor, the Stripe payment launcher
      // assisted factory, the optional status bar color and the payment configuration.
      this.providesIntentConfirmationDefinitionProvider = IntentConfirmationModule_Companion_ProvidesIntentConfirmationDefinitionFactory.create((javax.inject.Provider) defaultIntentConfirmationInterceptorProvider, stripePaymentLauncherAssistedFactoryProvider, statusBarColorProvider, providePaymentConfigurationProvider);
      this.providesBacsMandateConfirmationLauncherFactoryProvider = BacsConfirmationModule_ProvidesBacsMandateConfirmationLauncherFactoryFactory.create(bacsConfirmationModuleParam);
      // The Bacs definition uses the mandate launcher factory from the same module instance and is
      // the third member of the definition set.
      this.providesBacsConfirmationDefinitionProvider = BacsConfirmationModule_ProvidesBacsConfirmationDefinitionFactory.create(bacsConfirmationModuleParam, providesBacsMandateConfirmationLauncherFactoryProvider);
    }

    /**
     * Second pass. It relies on realErrorReporterProvider, contextProvider, provideLoggerProvider,
     * stripeApiRepositoryProvider and the three definition providers from the first pass.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize2(final GooglePayLauncherModule googlePayLauncherModuleParam,
        final CoreCommonModule coreCommonModuleParam,
        final CvcRecollectionConfirmationModule cvcRecollectionConfirmationModuleParam,
        final BacsConfirmationModule bacsConfirmationModuleParam,
        final ExternalPaymentMethodConfirmationModule externalPaymentMethodConfirmationModuleParam,
        final GooglePayConfirmationModule googlePayConfirmationModuleParam,
        final SavedStateHandle savedStateHandleParam, final Context contextParam,
        final Integer statusBarColorParam) {
      this.providesExternalPaymentMethodConfirmationDefinitionProvider = ExternalPaymentMethodConfirmationModule_ProvidesExternalPaymentMethodConfirmationDefinitionFactory.create(externalPaymentMethodConfirmationModuleParam, (javax.inject.Provider) realErrorReporterProvider);
      // Provides a function from GooglePayEnvironment to GooglePayRepository, so the repository is
      // chosen per environment at call time. Both the Google Pay launcher and the payment element
      // loader receive this function.
      this.provideGooglePayRepositoryFactoryProvider = GooglePayLauncherModule_ProvideGooglePayRepositoryFactoryFactory.create(googlePayLauncherModuleParam, contextProvider, provideLoggerProvider, (javax.inject.Provider) realErrorReporterProvider);
      this.googlePayPaymentMethodLauncherProvider = GooglePayPaymentMethodLauncher_Factory.create(contextProvider, provideGooglePayRepositoryFactoryProvider, paymentAnalyticsRequestFactoryProvider, (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider);
      // Assisted wrapper, so callers of GooglePayPaymentMethodLauncherFactory supply the remaining
      // launcher arguments at creation time.
      this.googlePayPaymentMethodLauncherFactoryProvider = GooglePayPaymentMethodLauncherFactory_Impl.createFactoryProvider(googlePayPaymentMethodLauncherProvider);
      this.realUserFacingLoggerProvider = RealUserFacingLogger_Factory.create(contextProvider);
      this.providesGooglePayConfirmationDefinitionProvider = GooglePayConfirmationModule_ProvidesGooglePayConfirmationDefinitionFactory.create(googlePayConfirmationModuleParam, googlePayPaymentMethodLauncherFactoryProvider, (javax.inject.Provider) realUserFacingLoggerProvider);
      // LinkStore is cached, so the Link launcher, the Link confirmation definition, the payment
      // element loader and the Link handler all share one store.
      this.linkStoreProvider = DoubleCheck.provider(LinkStore_Factory.create(contextProvider));
      // Each get returns a new builder holding this component, so each Link analytics component is
      // built fresh against the parent's providers.
      this.linkAnalyticsComponentBuilderProvider = () -> new LinkAnalyticsComponentBuilder(sharedPaymentElementViewModelComponentImpl);
      this.linkActivityContractProvider = LinkActivityContract_Factory.create((javax.inject.Provider) stripeApiRepositoryProvider);
      // The Link launcher is cached. It receives the builder provider rather than a built
      // analytics component, so it decides when analytics components are created.
      this.linkPaymentLauncherProvider = DoubleCheck.provider(LinkPaymentLauncher_Factory.create(linkAnalyticsComponentBuilderProvider, linkActivityContractProvider, linkStoreProvider));
      this.providesLinkConfirmationDefinitionProvider = LinkConfirmationModule_ProvidesLinkConfirmationDefinitionFactory.create(linkStoreProvider, linkPaymentLauncherProvider);
      // Collects the six definitions in this order: CVC, intent, Bacs, external payment method,
      // Google Pay, Link. The arguments 6 and 0 size the builder for six single-value providers
      // and no collection providers, and the set is assembled from the member providers on each
      // get.
      this.setOfConfirmationDefinitionOfAndAndAndProvider = SetFactory.<ConfirmationDefinition<?, ?, ?, ?>>builder(6, 0).addProvider(providesCvcConfirmationDefinitionProvider).addProvider(providesIntentConfirmationDefinitionProvider).addProvider(providesBacsConfirmationDefinitionProvider).addProvider(providesExternalPaymentMethodConfirmationDefinitionProvider).addProvider(providesGooglePayConfirmationDefinitionProvider).addProvider(providesLinkConfirmationDefinitionProvider).build();
      // The registry is built from that set and is not cached, so each get builds a registry from
      // freshly provided definitions.
      this.providesConfirmationRegistryProvider = ConfirmationHandlerModule_Companion_ProvidesConfirmationRegistryFactory.create(setOfConfirmationDefinitionOfAndAndAndProvider);
      // The confirmation handler factory combines the registry, the saved state handle and the
      // error reporter. Its consumer is the view model.
      this.factoryProvider = DefaultConfirmationHandler_Factory_Factory.create(providesConfirmationRegistryProvider, savedStateHandleProvider, (javax.inject.Provider) realErrorReporterProvider);
      // Provides a function from a customer configuration to a PrefsRepository, so the loader can
      // pick the repository per customer.
      this.providePrefsRepositoryFactoryProvider = SharedPaymentElementViewModelModule_Companion_ProvidePrefsRepositoryFactoryFactory.create(contextProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
      this.realElementsSessionRepositoryProvider = RealElementsSessionRepository_Factory.create((javax.inject.Provider) stripeApiRepositoryProvider, providePaymentConfigurationProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
      // Customer repository is cached and shared by the payment element loader and the content
      // helper.
      this.customerApiRepositoryProvider = DoubleCheck.provider(CustomerApiRepository_Factory.create((javax.inject.Provider) stripeApiRepositoryProvider, providePaymentConfigurationProvider, provideLoggerProvider, (javax.inject.Provider) realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), SharedPaymentElementViewModelModule_Companion_ProvideProductUsageTokensFactory.create()));
      this.defaultEventReporterProvider = DefaultEventReporter_Factory.create(SharedPaymentElementViewModelModule_Companion_ProvideEventReporterModeFactory.create(), (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider, paymentAnalyticsRequestFactoryProvider, SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory.create(), SharedPaymentElementViewModelModule_Companion_IoContextFactory.create());
      // Exposes DefaultEventReporter as EventReporter through a raw cast and caches it, so the
      // loader and the content helper report through one instance.
      this.bindsEventReporterProvider = DoubleCheck.provider((Provider) defaultEventReporterProvider);
      // Follows the same pattern as the analytics builder: a new LinkComponentBuilder on each get,
      // each tied to this component.
      this.linkComponentBuilderProvider = () -> new LinkComponentBuilder(sharedPaymentElementViewModelComponentImpl);
      // The configuration coordinator is cached and is the only holder of the Link component
      // builder provider. The account status provider, the Link handler and the content helper all
      // reach Link components through it.
      this.realLinkConfigurationCoordinatorProvider = DoubleCheck.provider(RealLinkConfigurationCoordinator_Factory.create(linkComponentBuilderProvider));
      this.defaultLinkAccountStatusProvider = DefaultLinkAccountStatusProvider_Factory.create(realLinkConfigurationCoordinatorProvider);
      this.externalPaymentMethodsRepositoryProvider = ExternalPaymentMethodsRepository_Factory.create((javax.inject.Provider) realErrorReporterProvider);
      // The payment element loader is cached and takes fourteen inputs, among them the Google Pay
      // function, both repositories, the shared event reporter and the LinkStore. Here only the
      // configuration handler depends on it.
      this.defaultPaymentElementLoaderProvider = DoubleCheck.provider(DefaultPaymentElementLoader_Factory.create(providePrefsRepositoryFactoryProvider, provideGooglePayRepositoryFactoryProvider, (javax.inject.Provider) realElementsSessionRepositoryProvider, (javax.inject.Provider) customerApiRepositoryProvider, LpmRepository_Factory.create(), provideLoggerProvider, bindsEventReporterProvider, (javax.inject.Provider) realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), (javax.inject.Provider) defaultLinkAccountStatusProvider, linkStoreProvider, externalPaymentMethodsRepositoryProvider, (javax.inject.Provider) realUserFacingLoggerProvider, provideCvcRecollectionHandlerProvider));
      // Not cached, so a new configuration handler is built on each get, and all of them share the
      // cached loader.
      this.defaultEmbeddedConfigurationHandlerProvider = DefaultEmbeddedConfigurationHandler_Factory.create(defaultPaymentElementLoaderProvider, savedStateHandleProvider);
    }

    /**
     * Third pass. It builds the display, wallet and content helpers and finally the view model,
     * which needs providers from both earlier passes.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize3(final GooglePayLauncherModule googlePayLauncherModuleParam,
        final CoreCommonModule coreCommonModuleParam,
        final CvcRecollectionConfirmationModule cvcRecollectionConfirmationModuleParam,
        final BacsConfirmationModule bacsConfirmationModuleParam,
        final ExternalPaymentMethodConfirmationModule externalPaymentMethodConfirmationModuleParam,
        final GooglePayConfirmationModule googlePayConfirmationModuleParam,
        final SavedStateHandle savedStateHandleParam, final Context contextParam,
        final Integer statusBarColorParam) {
      // Resources are obtained from the context on each get, because this provider is not cached.
      this.provideResourcesProvider = SharedPaymentElementViewModelModule_Companion_ProvideResourcesFactory.create(contextProvider);
      // The image loader is cached, so every icon loader built below shares one image loader.
      this.provideStripeImageLoaderProvider = DoubleCheck.provider(SharedPaymentElementViewModelModule_Companion_ProvideStripeImageLoaderFactory.create(contextProvider));
      this.iconLoaderProvider = PaymentSelection_IconLoader_Factory.create(provideResourcesProvider, provideStripeImageLoaderProvider);
      // The display data factory is built from an icon loader and the context, and the view model
      // receives it.
      this.paymentOptionDisplayDataFactoryProvider = PaymentOptionDisplayDataFactory_Factory.create(iconLoaderProvider, contextProvider);
      this.defaultCardAccountRangeRepositoryFactoryProvider = DefaultCardAccountRangeRepositoryFactory_Factory.create(contextProvider, (javax.inject.Provider) defaultAnalyticsRequestExecutorProvider);
      // The Link handler is not cached. It uses the coordinator, the saved state, the shared
      // LinkStore and the analytics builder provider.
      this.linkHandlerProvider = LinkHandler_Factory.create((javax.inject.Provider) realLinkConfigurationCoordinatorProvider, savedStateHandleProvider, linkStoreProvider, linkAnalyticsComponentBuilderProvider);
      this.defaultEmbeddedWalletsHelperProvider = DefaultEmbeddedWalletsHelper_Factory.create(linkHandlerProvider);
      // The content helper takes eight inputs, including the cached selection holder, event
      // reporter and customer repository, so helpers built through it work on the same selection
      // as the view model.
      this.defaultEmbeddedContentHelperProvider = DefaultEmbeddedContentHelper_Factory.create((javax.inject.Provider) defaultCardAccountRangeRepositoryFactoryProvider, savedStateHandleProvider, bindsEventReporterProvider, (javax.inject.Provider) realLinkConfigurationCoordinatorProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), (javax.inject.Provider) customerApiRepositoryProvider, embeddedSelectionHolderProvider, (javax.inject.Provider) defaultEmbeddedWalletsHelperProvider);
      // Assisted wrapper around the content helper factory, so its creator supplies the remaining
      // arguments per helper.
      this.defaultEmbeddedContentHelperFactoryProvider = DefaultEmbeddedContentHelperFactory_Impl.createFactoryProvider(defaultEmbeddedContentHelperProvider);
      // The view model is cached, so repeated getViewModel calls on this component return the same
      // instance. The selection chooser comes straight from its own factory rather than from a
      // field.
      this.sharedPaymentElementViewModelProvider = DoubleCheck.provider(SharedPaymentElementViewModel_Factory.create(embeddedConfirmationStateHolderFactoryProvider, (javax.inject.Provider) factoryProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), (javax.inject.Provider) defaultEmbeddedConfigurationHandlerProvider, paymentOptionDisplayDataFactoryProvider, embeddedSelectionHolderProvider, (javax.inject.Provider) DefaultEmbeddedSelectionChooser_Factory.create(), (javax.inject.Provider) defaultEmbeddedContentHelperFactoryProvider));
      // Locale is cached. Here only Link components read it, when their API repository is wired
      // after this constructor has finished.
      this.provideLocaleProvider = DoubleCheck.provider(CoreCommonModule_ProvideLocaleFactory.create(coreCommonModuleParam));
    }

    @Override
    public SharedPaymentElementViewModel getViewModel() {
      // Builds the view model and its inputs on the first call; later calls return the cached
      // instance.
      return sharedPaymentElementViewModelProvider.get();
    }
  }

  /**
   * Child graph for one LinkConfiguration. It binds that configuration and builds a Link
   * repository, events reporter, account manager and inline signup factory, taking shared
   * providers from the parent component.
   */
  private static final class LinkComponentImpl extends LinkComponent {
    private final LinkComponentImpl linkComponentImpl = this;

    /**
     * Parent reference through which every shared provider, such as the logger, the error reporter
     * and the API repository, is read.
     */
    private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

    /**
     * Returned directly by the configuration getter, without going through configurationProvider.
     */
    private final LinkConfiguration configuration;

    private Provider<LinkConfiguration> configurationProvider;

    private Provider<ConsumersApiService> provideConsumersApiServiceProvider;

    private Provider<LinkApiRepository> linkApiRepositoryProvider;

    private Provider<LinkRepository> bindLinkRepositoryProvider;

    private Provider<DefaultLinkEventsReporter> defaultLinkEventsReporterProvider;

    private Provider<LinkEventsReporter> bindLinkEventsReporterProvider;

    private Provider<DefaultLinkAccountManager> defaultLinkAccountManagerProvider;

    private Provider<LinkAccountManager> bindLinkAccountManagerProvider;

    private InlineSignupViewModel_Factory inlineSignupViewModelProvider;

    private Provider<LinkInlineSignupAssistedViewModelFactory> linkInlineSignupAssistedViewModelFactoryProvider;

    private LinkComponentImpl(
        SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam,
        LinkConfiguration configuration) {
      this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
      this.configuration = configuration;
      // Wires providers immediately, so a Link component is complete when build returns.
      initialize(configuration);
    }

    /**
     * Runs only when a Link builder's build is called, which follows the parent's construction, so
     * every parent field it reads is already set, including provideLocaleProvider from the last
     * pass.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize(final LinkConfiguration configuration) {
      this.configurationProvider = InstanceFactory.create(configuration);
      // The consumers API service is cached per Link component, so separate Link components each
      // build their own.
      this.provideConsumersApiServiceProvider = DoubleCheck.provider(LinkModule_Companion_ProvideConsumersApiServiceFactory.create(sharedPaymentElementViewModelComponentImpl.provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create()));
      // The Link API repository combines the parent's key and account id functions, a parent
      // StripeApiRepository provider, this component's consumers service, the parent locale and
      // the error reporter.
      this.linkApiRepositoryProvider = LinkApiRepository_Factory.create(sharedPaymentElementViewModelComponentImpl.providePublishableKeyProvider, sharedPaymentElementViewModelComponentImpl.provideStripeAccountIdProvider, (javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.stripeApiRepositoryProvider, provideConsumersApiServiceProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), sharedPaymentElementViewModelComponentImpl.provideLocaleProvider, (javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider);
      // Exposes the repository as LinkRepository and caches it, and the account manager is its
      // consumer.
      this.bindLinkRepositoryProvider = DoubleCheck.provider((Provider) linkApiRepositoryProvider);
      this.defaultLinkEventsReporterProvider = DefaultLinkEventsReporter_Factory.create((javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.defaultAnalyticsRequestExecutorProvider, sharedPaymentElementViewModelComponentImpl.paymentAnalyticsRequestFactoryProvider, (javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), sharedPaymentElementViewModelComponentImpl.provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory.create());
      // Cached per Link component, so the account manager and the inline signup view models built
      // here share one events reporter, separate from the one in any Link analytics component.
      this.bindLinkEventsReporterProvider = DoubleCheck.provider((Provider) defaultLinkEventsReporterProvider);
      this.defaultLinkAccountManagerProvider = DefaultLinkAccountManager_Factory.create(configurationProvider, bindLinkRepositoryProvider, bindLinkEventsReporterProvider, (javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider);
      // The account manager is cached per Link component, so getLinkAccountManager returns one
      // instance and inline signup view models receive that same one.
      this.bindLinkAccountManagerProvider = DoubleCheck.provider((Provider) defaultLinkAccountManagerProvider);
      this.inlineSignupViewModelProvider = InlineSignupViewModel_Factory.create(configurationProvider, bindLinkAccountManagerProvider, bindLinkEventsReporterProvider, sharedPaymentElementViewModelComponentImpl.provideLoggerProvider);
      // The inline signup factory is not cached. Through the assisted wrapper, callers supply the
      // remaining arguments per view model, and each view model gets the cached account manager
      // and reporter.
      this.linkInlineSignupAssistedViewModelFactoryProvider = LinkInlineSignupAssistedViewModelFactory_Impl.createFactoryProvider(inlineSignupViewModelProvider);
    }

    @Override
    public LinkAccountManager getLinkAccountManager$paymentsheet_release() {
      // Returns the account manager cached for this Link component, the same one the inline signup
      // view models use.
      return bindLinkAccountManagerProvider.get();
    }

    @Override
    public LinkConfiguration getConfiguration$paymentsheet_release() {
      return configuration;
    }

    @Override
    public LinkInlineSignupAssistedViewModelFactory getInlineSignupViewModelFactory$paymentsheet_release(
        ) {
      // Each call builds a new assisted factory wrapper from a non-cached provider; view models
      // created through it still share this component's cached managers.
      return linkInlineSignupAssistedViewModelFactoryProvider.get();
    }
  }

  /**
   * Collects the required LinkConfiguration and builds a LinkComponentImpl attached to the parent
   * component.
   */
  private static final class LinkComponentBuilder implements LinkComponent.Builder {
    private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

    private LinkConfiguration configuration;

    private LinkComponentBuilder(
        SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam) {
      this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
    }

    @Override
    public LinkComponentBuilder configuration(LinkConfiguration configuration) {
      // Rejects a null configuration at the setter.
      this.configuration = Preconditions.checkNotNull(configuration);
      return this;
    }

    @Override
    public LinkComponent build() {
      // Throws if configuration was never set, so a Link component cannot be built without one.
      Preconditions.checkBuilderRequirement(configuration, LinkConfiguration.class);
      return new LinkComponentImpl(sharedPaymentElementViewModelComponentImpl, configuration);
    }
  }

  /**
   * Child graph for Link analytics. It builds a Link events reporter and an analytics helper over
   * it, both cached per analytics component, from the parent's executor, request factory, error
   * reporter and logger.
   */
  private static final class LinkAnalyticsComponentImpl implements LinkAnalyticsComponent {
    private final LinkAnalyticsComponentImpl linkAnalyticsComponentImpl = this;

    private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

    private Provider<DefaultLinkEventsReporter> defaultLinkEventsReporterProvider;

    private Provider<LinkEventsReporter> bindLinkEventsReporterProvider;

    private Provider<DefaultLinkAnalyticsHelper> defaultLinkAnalyticsHelperProvider;

    private Provider<LinkAnalyticsHelper> bindLinkAnalyticsHelperProvider;

    private LinkAnalyticsComponentImpl(
        SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam) {
      this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
      // Wires both providers at construction, so the helper is ready as soon as build returns.
      initialize();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void initialize() {
      // Takes the same inputs as the Link component's events reporter but yields a separate cached
      // instance, so analytics components and Link components do not share reporters.
      this.defaultLinkEventsReporterProvider = DefaultLinkEventsReporter_Factory.create((javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.defaultAnalyticsRequestExecutorProvider, sharedPaymentElementViewModelComponentImpl.paymentAnalyticsRequestFactoryProvider, (javax.inject.Provider) sharedPaymentElementViewModelComponentImpl.realErrorReporterProvider, SharedPaymentElementViewModelModule_Companion_IoContextFactory.create(), sharedPaymentElementViewModelComponentImpl.provideLoggerProvider, SharedPaymentElementViewModelModule_Companion_ProvideDurationProviderFactory.create());
      this.bindLinkEventsReporterProvider = DoubleCheck.provider((Provider) defaultLinkEventsReporterProvider);
      this.defaultLinkAnalyticsHelperProvider = DefaultLinkAnalyticsHelper_Factory.create(bindLinkEventsReporterProvider);
      // Exposes the helper as LinkAnalyticsHelper and caches it, so it wraps the one reporter
      // cached above.
      this.bindLinkAnalyticsHelperProvider = DoubleCheck.provider((Provider) defaultLinkAnalyticsHelperProvider);
    }

    @Override
    public LinkAnalyticsHelper getLinkAnalyticsHelper() {
      // Returns the same helper on each call for this analytics component.
      return bindLinkAnalyticsHelperProvider.get();
    }
  }

  /**
   * Needs no input beyond the parent, so build can be called at once. Each build creates a new
   * analytics component with its own cached reporter and helper.
   */
  private static final class LinkAnalyticsComponentBuilder implements LinkAnalyticsComponent.Builder {
    private final SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImpl;

    private LinkAnalyticsComponentBuilder(
        SharedPaymentElementViewModelComponentImpl sharedPaymentElementViewModelComponentImplParam) {
      this.sharedPaymentElementViewModelComponentImpl = sharedPaymentElementViewModelComponentImplParam;
    }

    @Override
    public LinkAnalyticsComponent build() {
      return new LinkAnalyticsComponentImpl(sharedPaymentElementViewModelComponentImpl);
    }
  }
}
